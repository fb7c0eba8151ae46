/*
 * Reports a login result: a data string on success, or a failure code and message.
 */
package com.dorvafen.mfsdk.listener;

public interface MLoginCallback {

    void onSuccess(String data);

    void onFailed(int code, String message);
}
