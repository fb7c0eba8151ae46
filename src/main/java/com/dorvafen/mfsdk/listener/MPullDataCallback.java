/*
 * Pulled data arrives as an object array with a "more" value, or as a failure code and message.
 */
package com.dorvafen.mfsdk.listener;

public interface MPullDataCallback {

    void onSuccess(int more, Object[] data);

    void onFailure(int messageCode, String message);
}
