/*
 * Turns Retrofit results whose body is a BaseResponse into one of two calls. A missing body, a
 * non-200 code, a failed local signature check or a status other than "success" each go to
 * onFailed with a Throwable carrying a message. Only a verified or unsigned "success" body reaches
 * onSuccess.
 */
package com.dorvafen.mfsdk.client;

import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.tools.Crypto;
import com.dorvafen.mfsdk.tools.Object2map;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T extends BaseResponse> implements Callback<T> {

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailed(call, t);
        dismissProgress();
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        dismissProgress();
        if(response.body() == null){
            onFailed(call, new Throwable("ResponseBody is null"));
            return;
        }
        // Retrofit leaves body() null for non-2xx codes, so those already failed above as
        // "ResponseBody is null"; this test catches other 2xx codes such as 201.
        if(response.code() != 200){
            onFailed(call, new Throwable("Network error"));
            return;
        }
        // A body with no signature skips verification and is judged on its status alone.
        if(response.body().getSignature() == null){
            if(response.body().getStatus().equals("success")){
                onSuccess(response);
            } else {
                onFailed(call, new Throwable(response.body().getMessage()));
            }
            return;
        }
        // 本地验签
        try {
            // The signature entry is removed before signing so the local value is computed over
            // every other field; the match is exact, case-sensitive string equality.
            Map<String, Object> resMap = Object2map.objectToMap(response.body());
            resMap.remove("signature");
            String signatureLocal = Crypto.MakeSignature2(resMap);
            if (signatureLocal.equals(response.body().getSignature())) {
                if(response.body().getStatus().equals("success")){
                    onSuccess(response);
                } else {
                    onFailed(call, new Throwable(response.body().getMessage()));
                }
            } else {
                onFailed(call, new Throwable("Local VerifyValid Signature Error"));
            }
        }catch (Exception e){
            // Any exception while mapping or signing becomes one generic failure message, and the
            // cause is only printed.
            e.printStackTrace();
            onFailed(call, new Throwable("Local VerifyValid Signature Exception"));
        }

    }


    public abstract void onFailed(Call<T> call, Throwable t);

    public abstract void onSuccess(Response<T> response);

    private void dismissProgress(){

    }

}
