/*
 * Data of the getGpOrder answer: the order id, filled by field name.
 */
package com.dorvafen.mfsdk.entry;

public class GPOrder {
    public String order_id;
}
