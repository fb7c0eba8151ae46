/*
 * The generic envelope fastjson fills for every API call. T is the type each ApiInterface method
 * declares for data, for example Init, Register or GameCacheData; a raw BaseResponse leaves data
 * untyped.
 */
package com.dorvafen.mfsdk.entry;

/**
 * The server's answer: status "success" or "error", a message and its code, the data and an
 * optional signature over the other fields.
 */
public class BaseResponse<T> {

    private String status;
    private String message;
    /**
     * An int, so a response without messageCode reads as 0.
     */
    private int messageCode;
    private T data;
    private String signature;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(int messageCode) {
        this.messageCode = messageCode;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
