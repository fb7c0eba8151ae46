/*
 * Ordered by increasing detail: LoggingInterceptor adds headers for HEADERS and BODY, and bodies
 * only for BODY.
 */
package com.dorvafen.mfsdk.client.logging;

/**
 * How much LoggingInterceptor logs: nothing, the request line and status, plus headers, plus
 * bodies.
 */
public enum Level {
    NONE,
    BASIC,
    HEADERS,
    BODY
}
