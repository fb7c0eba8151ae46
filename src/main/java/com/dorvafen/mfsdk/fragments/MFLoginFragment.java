/*
 * Builds the account login screen inside MFActivity, finding its layout and every view by resource
 * name at runtime, so the host app's package must hold those names. onCreateView inflates the
 * layout and caches the resources and package name, and onViewCreated then calls initView to bind
 * fields, apply the MF.setLogin* customisation and set listeners. onClick sends taps either to
 * other screens through MFActivity.showView or to accountLogin. A login whose response carries
 * data stores its token in ECache under "mfToken", runs MF.autoLogin and closes the activity;
 * every other outcome is reported through MF.loginFailed.
 */
package com.dorvafen.mfsdk.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorvafen.mfsdk.base.ApiService;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.client.ApiCallback;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.entry.Register;
import com.dorvafen.mfsdk.tools.AndroidUtil;
import com.dorvafen.mfsdk.view.ImageLoader;
import com.dorvafen.mfsdk.view.MFActivity;

import retrofit2.Call;
import retrofit2.Response;

public class MFLoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView and read by initView, so onCreateView must run first.
     */
    private String packageName;
    private EditText account, password;
    private Button login, signUp;
    private TextView back, forget;
    private Resources resources;
    /**
     * Looked-up ids kept so onClick can compare the tapped view's id against them; getIdentifier
     * gives 0 for a name it cannot find.
     */
    private int loginId, backId, forgetId, signUpId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an attached activity there are no resources to look the layout up in, so no view
        // is created.
        if (getActivity() == null)
            return null;
        resources = getActivity().getResources();
        packageName = getActivity().getPackageName();
        int layoutId = resources.getIdentifier("mf_user_login_layout", "layout", packageName);
        // With a null parent, the inflater does not apply the root's layout_* attributes; the
        // fragment manager attaches the returned view itself.
        return inflater.inflate(layoutId, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView needs getView(), which is only non-null after onCreateView has returned, which
        // is why it runs here.
        initView();
    }

    private void initView() {
        if (getView() == null)
            return;
        backId = resources.getIdentifier("back", "id", packageName);
        signUpId = resources.getIdentifier("sign_up", "id", packageName);
        forgetId = resources.getIdentifier("forgot_psw", "id", packageName);
        loginId = resources.getIdentifier("login", "id", packageName);
        account = getView().findViewById(resources.getIdentifier("account", "id", packageName));
        password = getView().findViewById(resources.getIdentifier("password", "id", packageName));
        back = getView().findViewById(backId);
        signUp = getView().findViewById(signUpId);
        forget = getView().findViewById(forgetId);
        login = getView().findViewById(loginId);
        // Customisation from MF.setLogin*: images load in the background, empty values keep the defaults.
        ImageView logo = getView().findViewById(resources.getIdentifier("logo", "id", packageName));
        ImageLoader.load(MFAppInfo.mfLoginBackground, getView(), getView()::setBackground);
        ImageLoader.load(MFAppInfo.mfLoginLogo, logo, logo::setImageDrawable);
        ImageLoader.load(MFAppInfo.mfLoginButtonLogo, login, d -> {
            // Scales the icon to the button's text line height while keeping its aspect ratio; for
            // example, a line height of 40 and a 200x100 image give bounds of 80x40. Math.max
            // keeps a zero or negative intrinsic height from being used as the divisor.
            d.setBounds(0, 0, login.getLineHeight() * d.getIntrinsicWidth() / Math.max(1, d.getIntrinsicHeight()), login.getLineHeight());
            login.setCompoundDrawables(d, null, null, null);
        });
        // An empty configured text leaves the label from the layout.
        if (!MFAppInfo.mfLoginButtonText.isEmpty())
            login.setText(MFAppInfo.mfLoginButtonText);
        back.setOnClickListener(this);
        signUp.setOnClickListener(this);
        forget.setOnClickListener(this);
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch either casts the activity or passes it on, so nothing is done without one.
        if (getActivity() == null)
            return;
        if (v.getId() == backId) {
            ((MFActivity) getActivity()).showView(101);
            // The keyboard is hidden after switching away, since the login fields may still hold
            // focus.
            AndroidUtil.hideSoftKeyboard(getActivity());
        } else if (v.getId() == forgetId) {
            ((MFActivity) getActivity()).showView(106);
        } else if (v.getId() == loginId) {
            // Both values are trimmed and sent as they are, even when empty.
            accountLogin(account.getText().toString().trim(), password.getText().toString().trim());
        } else if (v.getId() == signUpId) {
            ((MFActivity) getActivity()).showView(103);
        }
    }

    /**
     * 账号登录
     *
     * @param account
     * @param password
     */
    private void accountLogin(String account, String password) {
        // The answer may come after this fragment has left its activity.
        final Activity activity = getActivity();
        ApiService.dorvaFenLogin(account, password, new ApiCallback<BaseResponse<Register>>() {
            @Override
            public void onSuccess(Response<BaseResponse<Register>> response) {
                // Data in the body is the success case; a body without data is treated as a
                // rejection and carries its own code and message.
                if (response.body().getData() != null) {
                    final ECache cache = ECache.get(activity);
                    cache.put("mfToken", response.body().getData().token);
                    // The token is stored before MF.autoLogin is called and before the activity
                    // closes.
                    MF.autoLogin(activity);
                    activity.finish();
                } else {
                    Toast.makeText(activity, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    // Passes the server's own message code and text, after showing that text in a
                    // toast.
                    MF.loginFailed(response.body().getMessageCode(), response.body().getMessage());
                }
            }

            @Override
            public void onFailed(Call<BaseResponse<Register>> call, Throwable error) {
                // A transport failure gets the fixed code 306 and the throwable's message, with no
                // toast.
                MF.loginFailed(306, error.getMessage());
            }
        });
    }
}
