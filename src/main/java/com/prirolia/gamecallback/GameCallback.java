/*
 * Contract for receiving a named event together with its parameter values.
 */
package com.prirolia.gamecallback;

import java.util.List;

public interface GameCallback {
    public void callback(String methodName, List<Object> paramList);
}
