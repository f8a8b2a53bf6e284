package com.dormefen.sdk.abroadlib.http;

public class ProtocolConfig {
    /**
     * Retrofit requires a trailing '/' so relative paths resolve under v1. The system property
     * xianyu.sdk.domain points a run at another server, such as one on this machine.
     */
    public static final String DOMAIN = System.getProperty("xianyu.sdk.domain", "https://sdk-api.example/hwsdk/v1/");

    public static final String SDK_VERSION = "v1.0.1";
}
