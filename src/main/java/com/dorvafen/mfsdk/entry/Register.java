/*
 * new_ is an int, so an answer without it reads as 0, not new.
 */
package com.dorvafen.mfsdk.entry;

/**
 * A sign-in or sign-up result: the login token, and new_ 1 for a newly created account.
 */
public class Register {
    public String token;
    public int new_;
}
