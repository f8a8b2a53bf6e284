package com.dormefen.sdk.abroadlib.http;

public class ProtocolConfig {
    /**
     * Retrofit requires a trailing '/' so relative paths resolve under v1.
     */
    public static final String DOMAIN = "https://sdk-api.example/hwsdk/v1/";

    public static final String SDK_VERSION = "v1.0.1";
}
