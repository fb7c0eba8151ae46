/*
 * The notice text and the force flag are read once, when the dialog is built, while mHref is read
 * again on each button press. The cancel listener is the only place that clears needNotice and
 * continues the login. It runs only through cancel(), and the back key is disabled for a forced
 * notice.
 */
package com.dorvafen.mfsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.tools.MLog;

/**
 * Shows MFAppInfo.noticeContent before login. The button opens MFAppInfo.mHref when it is set.
 * Unless MFAppInfo.mForce is "1", closing the dialog (button or back) marks the notice as seen and
 * goes on with MF.autoLogin; a forced notice cannot be closed.
 */
public class MFNoticeDialog extends Dialog {

    public MFNoticeDialog(final Activity activity) {
        super(activity);
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(resources.getIdentifier("mf_notice_dialog", "layout", packageName));
        TextView content = findViewById(resources.getIdentifier("notice_content", "id", packageName));
        content.setText(MFAppInfo.noticeContent);

        // Only the exact string "1" forces the notice; null or any other value leaves it closable.
        final boolean force = "1".equals(MFAppInfo.mForce);
        setCancelable(!force);
        // Touching outside the dialog never closes it, even when the notice is not forced.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(dialog -> {
            MFAppInfo.needNotice = false;
            MF.autoLogin(activity);
        });
        findViewById(resources.getIdentifier("notice_ok", "id", packageName)).setOnClickListener(v -> {
            if (!TextUtils.isEmpty(MFAppInfo.mHref)) {
                try {
                    // When no app can handle the link, startActivity throws. The error is logged,
                    // and a notice that is not forced still closes.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MFAppInfo.mHref)));
                } catch (Exception e) {
                    MLog.w("Notice", "Cannot open " + MFAppInfo.mHref, e.getMessage());
                }
            }
            if (!force) {
                // cancel() is used rather than dismiss() so that the cancel listener runs and the
                // login continues.
                cancel();
            }
        });
    }
}
