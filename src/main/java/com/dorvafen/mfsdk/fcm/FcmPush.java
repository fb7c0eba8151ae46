/*
 * Starts an asynchronous token request and returns at once. The listener writes the field only
 * when the task succeeds with a non-null result, so code reading it straight after the call, or
 * after a failure, sees its previous value.
 */
package com.dorvafen.mfsdk.fcm;

import android.content.Context;

import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.tools.MLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Fetches the FCM registration token into MFAppInfo.fcmToken, which autoLogin sends.
 */
public class FcmPush {

    public static void getToken(Context context) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    MFAppInfo.fcmToken = task.getResult();
                } else {
                    // A failed task leaves fcmToken untouched and is only logged, and MLog prints
                    // nothing until it is enabled.
                    MLog.e("FCM token failed", task.getException());
                }
            }
        });
    }
}
