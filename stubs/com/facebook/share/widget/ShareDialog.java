// Stand-in for the Facebook SDK's ShareDialog (not served here): show starts a share intent for
// result (ACTION_SEND, image/*, REQUEST_CODE); the result, fed to the CallbackManager, reaches
// the registered callback. Records with Log tag "Facebook".
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    /** Request code of the share activity. */
    public static final int REQUEST_CODE = 3101;
    private final Activity activity;
    private String launchError;

    public enum Mode {
        AUTOMATIC, NATIVE, WEB, FEED
    }

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(SharePhotoContent content, Mode mode) {
        Log.d("Facebook", "share " + content.getPhotos().size() + " photo(s) mode " + mode);
        // Here the mode only reaches the log and no photo goes into the intent, so any app taking
        // image sends gets it; Facebook's dialog posts the photos through the Facebook app.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            launchError = "No app can share: " + e.getMessage();
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        if (launchError != null) {
            // show already failed (it may run before this call): report it once registered.
            String message = launchError;
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(new FacebookException(message)));
        }
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, (resultCode, data) -> {
            Log.d("Facebook", "share result " + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Share failed: " + resultCode));
            }
        });
    }
}
