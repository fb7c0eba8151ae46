/*
 * Interface with no methods, so implementers receive nothing through it.
 */
package com.dorvafen.mfsdk.listener;

public interface MPermissionCallback {
}
