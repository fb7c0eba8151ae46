/*
 * One process-wide instance holds at most one button view. show attaches it to an activity's
 * content frame, hide detaches it, and a click opens the user center. Both pages open in
 * MFActivity's web screen (107) with the app id and the cached "mfToken" appended to the URL, and
 * nothing opens while MF.mActivity is null.
 */
package com.dorvafen.mfsdk.view.floatbutton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.view.MFActivity;

/**
 * The floating "MF" button over the game activity and the user center / game hub pages it leads to.
 */
public class FloatManager {

    private static FloatManager instance;
    /**
     * The button that is currently attached, or null; at most one exists at a time.
     */
    private View button;

    /**
     * synchronized so that two threads cannot each create an instance.
     */
    public static synchronized FloatManager getInstance() {
        if (instance == null) {
            instance = new FloatManager();
        }
        return instance;
    }

    /**
     * Adds the button at the top-left of the activity's content; a non-activity context falls back
     * to MF.mActivity. Showing it again on the same activity adds nothing.
     */
    public void show(Context context) {
        Activity activity = context instanceof Activity ? (Activity) context : MF.mActivity;
        if (activity == null) {
            return;
        }
        FrameLayout root = activity.findViewById(android.R.id.content);
        // The same root means the button is already showing here. A button that sits on another
        // activity is removed by hide, and a fresh one is built for this activity.
        if (button != null && button.getParent() == root) {
            return;
        }
        hide();
        TextView view = new TextView(activity);
        view.setText("MF");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(activity.getResources().getIdentifier("mf_float_button", "drawable", activity.getPackageName()));
        view.setOnClickListener(v -> openUserCenter());
        // 48 dp converted to pixels: at a density of 3.0 the button is 144 by 144 px.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        root.addView(view, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START));
        button = view;
    }

    public void hide() {
        if (button != null && button.getParent() != null) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
        // The field is cleared even when the view had no parent, so the next show always builds a
        // fresh view.
        button = null;
    }

    public void openUserCenter() {
        open(MFAppInfo.userCenter);
    }

    /**
     * The game hub is off when MFAppInfo.gamehub_ctrl is "0".
     */
    public void openGameHub() {
        // Any value other than "0", including null, leaves the game hub on.
        if (!"0".equals(MFAppInfo.gamehub_ctrl)) {
            open(MFAppInfo.gameHubUrl);
        }
    }

    private void open(String url) {
        if (TextUtils.isEmpty(url) || MF.mActivity == null) {
            return;
        }
        // The token is read again on every open, so a login since the last click is reflected in
        // the link.
        String token = ECache.get(MF.mActivity).getAsString("mfToken");
        Intent intent = new Intent(MF.mActivity, MFActivity.class);
        intent.putExtra("V", 107);
        // For a page address U and app id 7 the extra becomes U?app_id=7&token= followed by the
        // cached token.
        intent.putExtra("R", url + "?app_id=" + MFAppInfo.appId + "&token=" + token);
        // SINGLE_TOP lets an MFActivity already on top receive the new URL through onNewIntent
        // instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        MF.mActivity.startActivity(intent);
    }
}
