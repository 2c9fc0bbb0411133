/*
 * Builds the Retrofit instance for the app-list service. getClient reads the base URL, checks that
 * it parses and ends in a slash, and adds an OkHttp interceptor that runs each response body
 * through getResponseString before Retrofit parses it with Gson. getResponseString decodes a clone
 * of the buffered bytes, so the converter can still read the body afterwards.
 */
package com.galrono.photovideomakerwithmusic.Data;

import com.google.gson.Gson;

import okio.Buffer;
import okio.BufferedSource;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class APIClient {

    /** The app-list server's address; the system property "api.base.url" overrides it. */
    public static final String DEFAULT_BASE_URL = "http://203.0.113.10/";

    public static Retrofit getClient() {
        String url = System.getProperty("api.base.url", DEFAULT_BASE_URL);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Runs for every call and discards the returned string, so its only effect is that the
        // whole body is loaded into the source's buffer before the response moves on.
        httpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);

                getResponseString(response);
                return response;
            }
        });

        OkHttpClient client = httpClient.build();

        Retrofit.Builder builder = new Retrofit.Builder();
        ArrayList converterFactories = new ArrayList<>();
        ArrayList callAdapterFactories = new ArrayList<>();
        // Converter factories keep the order they are added in; Retrofit.Builder puts its
        // built-in converters before the serializer factory added below.
        Objects.requireNonNull(url, "baseUrl == null");
        HttpUrl baseUrl = null;
        // HttpUrl.get throws IllegalArgumentException for text it cannot parse, such as a string
        // with no scheme.
        try {
            baseUrl = HttpUrl.get(url);
        } catch (IllegalArgumentException e) {
            // an unparsable URL leaves baseUrl null and is rejected below
        }
        if (baseUrl == null) {
            throw new IllegalArgumentException("Illegal URL: " + url);
        }
        Objects.requireNonNull(baseUrl, "baseUrl == null");
        List<String> pathSegments = baseUrl.pathSegments();
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }

        Gson serializer = new Gson();
        GsonConverterFactory converterFactory = GsonConverterFactory.create(serializer);
        Objects.requireNonNull(converterFactory, "factory == null");
        converterFactories.add(converterFactory);
        Objects.requireNonNull(client, "client == null");
        Objects.requireNonNull(client, "factory == null");
        builder.callAdapterFactories().addAll(callAdapterFactories);
        builder.converterFactories().addAll(converterFactories);
        return builder.client(client).baseUrl(baseUrl).build();
    }

    public static String getResponseString(Response res) {
        ResponseBody responseBody = res.body();
        BufferedSource bs = responseBody.source();
        try {
            // Asking for Long.MAX_VALUE bytes loads the whole body into the buffer. On an
            // IOException the trace is printed and whatever was buffered is still decoded.
            bs.request(Long.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Buffer buffer = bs.buffer();
        Charset charset = Charset.forName("UTF-8");
        MediaType contentType = responseBody.contentType();
        // A charset declared in the media type wins; with no Content-Type, or none declared, UTF-8
        // is used.
        if (contentType != null) {
            charset = contentType.charset(Charset.forName("UTF-8"));
        }
        if (charset == null) {
            return " ";
        }
        // Reading the clone leaves the original buffer untouched, so every byte is still there for
        // the converter.
        return buffer.clone().readString(charset);
    }
}
