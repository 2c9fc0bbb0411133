package com.galrono.photovideomakerwithmusic.Data;

import httpchain.InterceptorChain;

import serial.Serializer;

import buffer.Buffer;
import buffer.BufferedSource;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import rest.BaseConverterFactory;
import rest.Platform;
import rest.Retrofit;
import rest.Utils;

import converter.SerializerConverterFactory;

import http.HttpClient;
import http.HttpUrl;
import http.Interceptor;
import http.MediaType;
import http.Request;
import http.Response;
import http.ResponseBody;

public class APIClient {

    /**
     * Builds a new client on every call; nothing is cached, so each caller gets its own
     * HttpClient, converter list and adapter list.
     */
    public static Retrofit getClient() {
        Retrofit retrofit = null;

        HttpClient.Builder httpClient = new HttpClient.Builder();
        // The interceptor buffers each response body and discards the decoded text. It reads a
        // cloned buffer, so the body is still unread for the converters after it.
        httpClient.interceptors.add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) {
                Request request = ((InterceptorChain) chain).request;
                Response response = ((InterceptorChain) chain).proceed(request);

                getResponseString(response);
                return response;
            }
        });

        HttpClient client2 = new HttpClient(httpClient);

        Platform platform = Platform.PLATFORM;
        ArrayList converterFactories = new ArrayList<>();
        ArrayList callAdapterFactories = new ArrayList<>();
        // Converter factories keep the order they are added in, so this one comes before the
        // serializer factory added below.
        converterFactories.add(new BaseConverterFactory());
        Utils.checkNotNull("http://203.0.113.10/", "baseUrl == null");
        HttpUrl baseUrl = null;
        try {
            HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
            urlBuilder.parse(null, "http://203.0.113.10/");
            baseUrl = urlBuilder.build();
        } catch (IllegalArgumentException e) {
            // an unparsable URL leaves baseUrl null and is rejected below
        }
        if (baseUrl == null) {
            throw new IllegalArgumentException("Illegal URL: http://203.0.113.10/");
        }
        Utils.checkNotNull(baseUrl, "baseUrl == null");
        List<String> pathSegments = baseUrl.pathSegments;
        // The last path segment must be empty, which means the URL ends in "/". For example
        // ".../api" ends in "api" and is rejected, while ".../api/" ends in "".
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }

        Serializer serializer = new Serializer();
        SerializerConverterFactory converterFactory = new SerializerConverterFactory(serializer);
        Utils.checkNotNull(converterFactory, "factory == null");
        converterFactories.add(converterFactory);
        Utils.checkNotNull(client2, "client == null");
        Utils.checkNotNull(client2, "factory == null");
        Executor callbackExecutor = platform.defaultCallbackExecutor();
        // The default call adapter is appended after any custom adapter factories, of which this
        // method adds none.
        ArrayList adapterFactories = new ArrayList<>(callAdapterFactories);
        adapterFactories.add(platform.defaultCallAdapterFactory(callbackExecutor));
        ArrayList converters = new ArrayList<>(converterFactories);
        retrofit = new Retrofit(client2, baseUrl, converters, adapterFactories, callbackExecutor, false);

        return retrofit;
    }

    /**
     * Loads the whole body into the source's buffer and decodes a copy of it. The charset comes
     * from Content-Type and falls back to UTF-8. A null charset gives a single space. After an
     * IOException, whatever was already buffered is still decoded.
     */
    public static String getResponseString(Response res) {
        ResponseBody responseBody = res.body;
        BufferedSource bs = responseBody.source();
        try {
            bs.request(Long.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Buffer buffer1 = bs.buffer();
        Charset charset = Charset.forName("UTF-8");
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            charset = contentType.charset(Charset.forName("UTF-8"));
        }
        if (charset == null) {
            return " ";
        }
        String bufferString = buffer1.clone().readString(charset);
        return bufferString;
    }
}
