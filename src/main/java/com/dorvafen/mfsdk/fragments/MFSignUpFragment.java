/*
 * Collects account, password, confirmation and email, trims each one and hands all four to
 * ApiService.signUp without checking them locally, so the server decides whether they are valid. A
 * reply that carries data leads to the returned token being cached under "mfToken", MF.autoLogin
 * being called and the activity being closed. Any other reply is toasted and reported through
 * MF.loginFailed with the reply's own message code.
 */
package com.dorvafen.mfsdk.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorvafen.mfsdk.base.ApiService;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.client.ApiCallback;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.entry.Register;
import com.dorvafen.mfsdk.tools.AndroidUtil;
import com.dorvafen.mfsdk.view.MFActivity;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Sign-up screen. Like the login screen, its layout and view ids are looked up by name at runtime;
 * a successful sign-up logs in with the returned token.
 */
public class MFSignUpFragment extends Fragment implements View.OnClickListener {

    private EditText account, password, confirmPassword, email;
    /**
     * Set in onViewCreated; onClick matches clicks against them.
     */
    private int signUpId, backId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(id("mf_user_sign_up_layout", "layout"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        signUpId = id("sign_up", "id");
        backId = id("back", "id");
        account = view.findViewById(id("account", "id"));
        password = view.findViewById(id("password", "id"));
        confirmPassword = view.findViewById(id("confirm_password", "id"));
        email = view.findViewById(id("email", "id"));
        view.findViewById(signUpId).setOnClickListener(this);
        view.findViewById(backId).setOnClickListener(this);
    }

    private int id(String name, String type) {
        return getResources().getIdentifier(name, type, requireActivity().getPackageName());
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null)
            return;
        // Back returns to screen 101, which is login, and hides the keyboard.
        if (v.getId() == backId) {
            ((MFActivity) getActivity()).showView(101);
            AndroidUtil.hideSoftKeyboard(getActivity());
        } else if (v.getId() == signUpId) {
            // The passwords are trimmed as well, so leading or trailing spaces never reach the
            // server.
            signUp(getActivity(), account.getText().toString().trim(), password.getText().toString().trim(),
                    confirmPassword.getText().toString().trim(), email.getText().toString().trim());
        }
    }

    /**
     * The activity is passed in so the callback still has it if the fragment is detached before
     * the reply arrives.
     */
    private void signUp(final Activity activity, String account, String password, String confirmPassword, String email) {
        ApiService.signUp(account, password, confirmPassword, email, new ApiCallback<BaseResponse<Register>>() {
            @Override
            public void onSuccess(Response<BaseResponse<Register>> response) {
                // A reply whose data part is null counts as a refused sign-up even though the HTTP
                // call itself completed.
                if (response.body().getData() != null) {
                    // The token is cached before autoLogin is called. FloatManager.open reads the
                    // same "mfToken" key when it builds its page links.
                    ECache.get(activity).put("mfToken", response.body().getData().token);
                    MF.autoLogin(activity);
                    // finish closes the whole MFActivity that hosts the SDK screens, not just this
                    // fragment.
                    activity.finish();
                } else {
                    Toast.makeText(activity, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    MF.loginFailed(response.body().getMessageCode(), response.body().getMessage());
                }
            }

            @Override
            public void onFailed(Call<BaseResponse<Register>> call, Throwable error) {
                // When no reply arrives at all, the failure is reported with the fixed code 306
                // and the error's message, and no toast is shown.
                MF.loginFailed(306, error.getMessage());
            }
        });
    }
}
