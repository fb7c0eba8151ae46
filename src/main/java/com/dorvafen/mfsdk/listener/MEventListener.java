/*
 * Single callback that carries an event number, its status, an error code and a message.
 */
package com.dorvafen.mfsdk.listener;

public interface MEventListener {

    void onEvent(int event, int status, int errCode, String message);
}
