/*
 * A Response that also carries a URL, set and read through its accessors.
 */
package com.selmedor.dealer.network.response;

public class ResponseUploadImage extends Response{
    String mUrl;

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
