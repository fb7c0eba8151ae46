/*
 * Inflates the forgot-password layout and sends every click on its two buttons through one
 * onClick. Submit posts the trimmed email through ApiService.resetPassword and toasts either the
 * reply's message or the error's message. Back asks the hosting MFActivity for screen 101 and
 * hides the keyboard.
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
import com.dorvafen.mfsdk.client.ApiCallback;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.tools.AndroidUtil;
import com.dorvafen.mfsdk.view.MFActivity;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Forgot-password screen: sends the email to the reset service and shows the server's answer.
 * Layout and view ids are looked up by name at runtime.
 */
public class MFForgotFragment extends Fragment implements View.OnClickListener {

    private EditText email;
    /**
     * These resource ids are resolved in onViewCreated, and onClick compares the clicked view
     * against them, so they must be set before any click can arrive.
     */
    private int submitId, backId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(id("mf_user_forgot_layout", "layout"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submitId = id("submit", "id");
        backId = id("back", "id");
        email = view.findViewById(id("email", "id"));
        view.findViewById(submitId).setOnClickListener(this);
        view.findViewById(backId).setOnClickListener(this);
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the activity's
     * package. requireActivity throws if the fragment is not attached.
     */
    private int id(String name, String type) {
        return getResources().getIdentifier(name, type, requireActivity().getPackageName());
    }

    @Override
    public void onClick(View v) {
        // A click that arrives after the fragment is detached has no activity to cast or toast on,
        // so it is dropped.
        if (getActivity() == null)
            return;
        // The cast requires the fragment to be hosted by MFActivity, which owns the screen
        // switching.
        if (v.getId() == backId) {
            ((MFActivity) getActivity()).showView(101);
            AndroidUtil.hideSoftKeyboard(getActivity());
        } else if (v.getId() == submitId) {
            // The activity is captured now because the reply can come back after the fragment is
            // detached, when getActivity() would return null.
            final Activity activity = getActivity();
            ApiService.resetPassword(email.getText().toString().trim(), new ApiCallback<BaseResponse>() {
                @Override
                public void onSuccess(Response<BaseResponse> response) {
                    Toast.makeText(activity, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailed(Call<BaseResponse> call, Throwable error) {
                    Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
