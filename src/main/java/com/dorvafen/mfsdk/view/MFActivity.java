/*
 * One activity that swaps a single fragment into android.R.id.content for each screen number; the
 * fragments call showView on it to move between screens. An intent delivered to a running instance
 * replaces both the stored intent and the visible screen.
 */
package com.dorvafen.mfsdk.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvafen.mfsdk.fragments.MFForgotFragment;
import com.dorvafen.mfsdk.fragments.MFLoginFragment;
import com.dorvafen.mfsdk.fragments.MFSignUpFragment;
import com.dorvafen.mfsdk.fragments.MFWebFragment;

/**
 * Hosts the SDK screens. The int extra "V" names the screen (101 login, 103 sign-up, 106 forgot
 * password, 107 web page) and the string extra "R" is the web page's URL.
 */
public class MFActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the screen that was shown.
        if (savedInstanceState == null) {
            showView(getIntent().getIntExtra("V", 101));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent runs first, so a later getUrl call from the new web fragment reads this
        // intent's "R" and not the one the activity was created with.
        showView(intent.getIntExtra("V", 101));
    }

    public void showView(int v) {
        Fragment fragment;
        switch (v) {
            case 101:
                fragment = new MFLoginFragment();
                break;
            case 103:
                fragment = new MFSignUpFragment();
                break;
            case 106:
                fragment = new MFForgotFragment();
                break;
            case 107:
                fragment = new MFWebFragment();
                break;
            default:
                // An unknown screen number leaves the current screen as it is.
                return;
        }
        // replace removes whatever fragment is showing, and no back-stack entry is added, so Back
        // leaves the activity instead of returning to the previous screen.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    public String getUrl() {
        return getIntent().getStringExtra("R");
    }
}
