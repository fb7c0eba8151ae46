/*
 * Constants are lower case, so name() gives "facebook" and "discord" exactly as written.
 */
package com.dorvafen.mfsdk.enums;

public enum GroupType {
    facebook, discord
}
