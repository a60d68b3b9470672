/*
 * Fetches a URL with GET through the service's RestTemplate and copies the whole response body
 * into memory. It returns the body as a ByteArrayInputStream and tries only once.
 */
package com.pelmevio.facturagorila.network;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseExtractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads a file (PDF, XML) of the service with the app's login. The whole answer is read, so the
 * stream can be used after the request ends.
 */
public class SpecialBinaryRequest extends SpringAndroidSpiceRequest<InputStream> {

    private String url;

    public SpecialBinaryRequest(String url) {
        super(InputStream.class);
        this.url = url;
        // No retries and no delay, so a failed download is reported at once instead of being
        // repeated.
        this.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1));
    }

    @Override
    public InputStream loadDataFromNetwork() throws Exception {
        return getRestTemplate().execute(url, HttpMethod.GET, null, new ResponseExtractor<InputStream>() {
            @Override
            public InputStream extractData(ClientHttpResponse response) throws IOException {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                InputStream body = response.getBody();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = body.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                // RestTemplate.execute closes the response once the extractor returns, so the body
                // is copied here into a byte array; the whole file sits in memory.
                return new ByteArrayInputStream(bytes.toByteArray());
            }
        });
    }
}
