/*
 * Page data of pullGameData; each row stays an untyped Object, whatever fastjson made of its JSON.
 */
package com.dorvafen.mfsdk.entry;

/**
 * One page of cached rows; more is 1 while rows remain after this page.
 */
public class GameCacheData {

    private int more;
    private Object[] data;

    public int getMore() {
        return more;
    }

    public void setMore(int more) {
        this.more = more;
    }

    public Object[] getData() {
        return data;
    }

    public void setData(Object[] data) {
        this.data = data;
    }
}
