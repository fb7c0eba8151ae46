/*
 * Reports the three ends of a share: success, cancel, or failure with a message.
 */
package com.dorvafen.mfsdk.listener;

public interface MShareCallback {

    void onSuccess();

    void onCancel();

    void onFailure(String message);
}
