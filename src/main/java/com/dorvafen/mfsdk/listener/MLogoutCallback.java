/*
 * Single callback for a completed logout; it carries no data.
 */
package com.dorvafen.mfsdk.listener;

public interface MLogoutCallback {

    void onSuccess();
}
