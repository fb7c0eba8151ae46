/*
 * pullGameData sends name(), so the server receives "asc" or "desc".
 */
package com.dorvafen.mfsdk.enums;

public enum MFSort {
    asc, desc
}
