// Stand-in for the Facebook SDK's Sharer (not served here).
package com.facebook.share;

public interface Sharer {
    /** Outcome of a completed share. */
    class Result {
    }
}
