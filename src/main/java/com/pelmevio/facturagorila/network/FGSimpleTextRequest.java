package com.pelmevio.facturagorila.network;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.net.URI;

/**
 * Sends a plain text to a URL of the service and returns the text of the answer ("" when empty).
 */
public class FGSimpleTextRequest extends SpringAndroidSpiceRequest<String> {

    private String url;
    private String text;

    public FGSimpleTextRequest(String url, String text) {
        super(String.class);
        this.url = url;
        this.text = text;
        this.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1));
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String result = getRestTemplate().postForObject(URI.create(url), text, String.class);
        return result == null ? "" : result;
    }
}
