/*
 * Holds the outcome of one network request: a result code to compare against the three constants,
 * the code of the request it answers, and a message. Setters fill it in and getters read it back.
 */
package com.selmedor.dealer.network.response;

public class Response {
    public static final int RESPONSE_ERROR = -1;
    public static final int RESPONSE_SUCCESS = 0;
    public static final int RESPONSE_TIMEOUT = -999;
    /**
     * Starts at 0, the same value as RESPONSE_SUCCESS, so a response whose code is never set reads
     * as a success.
     */
    int mResponseCode = 0;
    /**
     * Starts at -1 until a caller sets which request this answers.
     */
    int mRequestCode = -1;
    String mMsg;

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    public void setMessage(String aMsg) {
        this.mMsg = aMsg;
    }

    public String getMessage() {
        return mMsg;
    }

    @Override
    public String toString() {
        return "Response{" +
                "mResponseCode=" + mResponseCode +
                ", mRequestCode=" + mRequestCode +
                ", mMsg='" + mMsg + '\'' +
                '}';
    }
}
