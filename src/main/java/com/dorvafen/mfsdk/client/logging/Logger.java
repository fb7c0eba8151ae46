/*
 * Log sink taking level, tag and message; DEFAULT forwards level and message to OkHttp's Platform
 * and drops the tag.
 */
package com.dorvafen.mfsdk.client.logging;

import okhttp3.internal.platform.Platform;

public interface Logger {
    Logger DEFAULT = new Logger() {
        @Override
        public void log(int level, String tag, String msg) {
            Platform.get().log(level, msg, null);
        }
    };

    void log(int level, String tag, String message);
}
