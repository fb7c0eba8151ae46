/*
 * Reports how initialisation ended: a data string on success, or a code and message.
 */
package com.dorvafen.mfsdk.listener;

public interface MInitCallback {

    void onSuccess(String data);

    void onFailed(int code, String message);
}
