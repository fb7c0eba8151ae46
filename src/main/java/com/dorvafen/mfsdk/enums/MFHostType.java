/*
 * name() yields pro_hk, pro_us_eu or debug exactly as spelled.
 */
package com.dorvafen.mfsdk.enums;

public enum MFHostType {
    pro_hk, pro_us_eu, debug
}
