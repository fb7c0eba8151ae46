/*
 * Reports whether a push of data succeeded, or the failure's code and message.
 */
package com.dorvafen.mfsdk.listener;

public interface MPushDataCallback {

    void onSuccess();

    void onFailure(int messageCode, String message);
}
