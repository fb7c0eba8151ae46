/*
 * Passes every String response straight to onSuccess, whatever its HTTP code or body, and
 * transport failures to onFailed. Unlike ApiCallback, it checks no status or signature, so
 * subclasses must handle a null body.
 */
package com.dorvafen.mfsdk.client;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiStringCallback implements Callback<String> {
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        onSuccess(response);
        dismissProgress();
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        onFailed(call, t);
        dismissProgress();
    }
    public abstract void onFailed(Call<String> call, Throwable t);

    public abstract void onSuccess(Response<String> response);

    private void dismissProgress(){

    }

}
