/*
 * fastjson fills these public fields by name from the data of the autoLogin answer.
 */
package com.dorvafen.mfsdk.entry;

/**
 * What autoLogin returns for a valid token.
 */
public class AutoLogin {
    public String uuid;
    public String username;
    public String signature;
}
