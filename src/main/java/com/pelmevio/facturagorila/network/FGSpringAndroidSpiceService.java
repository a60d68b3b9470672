/*
 * Builds the two things RoboSpice asks its service for: the cache manager that stores results on
 * disk, and the RestTemplate that every request of this service is sent through.
 * createRestTemplate puts its text and JSON converters ahead of RestTemplate's defaults and adds
 * one interceptor. That interceptor reads UserConfiguration anew for each request, so a login
 * changed with setLogin applies to the next call without a new template.
 */
package com.pelmevio.facturagorila.network;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.octo.android.robospice.GsonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.binary.InFileInputStreamObjectPersister;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.springandroid.json.gson.GsonObjectPersisterFactory;
import com.octo.android.robospice.persistence.string.InFileStringObjectPersister;

import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;

/**
 * The RoboSpice service behind every request of the app. Its RestTemplate sends the stored login
 * (HTTP Basic) and the app's user agent, reads and writes JSON dates in the service's format and
 * converts plain text.
 */
public class FGSpringAndroidSpiceService extends GsonSpringAndroidSpiceService {

    /**
     * The pattern carries no zone offset, so Gson reads and writes these dates in the device's
     * default time zone.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();
        // The first persister that handles a class wins; the Gson one takes every other class.
        cacheManager.addPersister(new InFileStringObjectPersister(application));
        cacheManager.addPersister(new InFileInputStreamObjectPersister(application));
        cacheManager.addPersister(new GsonObjectPersisterFactory(application));
        return cacheManager;
    }

    @Override
    public RestTemplate createRestTemplate() {
        RestTemplate restTemplate = new RestTemplate();
        Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
        // Inserted at positions 0 and 1 so these converters are tried before the defaults. The
        // string converter is given UTF-8 explicitly, since Spring's default string converter uses
        // ISO-8859-1.
        restTemplate.getMessageConverters().add(0, new StringHttpMessageConverter(Charset.forName("UTF-8")));
        restTemplate.getMessageConverters().add(1, new GsonHttpMessageConverter(gson));
        restTemplate.setInterceptors(Collections.<ClientHttpRequestInterceptor>singletonList(new ClientHttpRequestInterceptor() {
            @Override
            public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
                // getUserName reads the preferences, so UserConfiguration.setContext must have run
                // before the first request.
                UserConfiguration config = UserConfiguration.getInstance();
                request.getHeaders().setAuthorization(new HttpBasicAuthentication(config.getUserName(), config.getPassword()));
                request.getHeaders().setUserAgent(FGClient.kUserAgent);
                // The headers are set before the request is passed on, so every call carries them.
                return execution.execute(request, body);
            }
        }));
        return restTemplate;
    }
}
