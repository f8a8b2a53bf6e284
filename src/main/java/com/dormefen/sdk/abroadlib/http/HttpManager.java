/*
 * Builds one OkHttpClient with logging and 20-second timeouts, wraps it in a Retrofit instance
 * aimed at ProtocolConfig.DOMAIN with Gson conversion, and hands out service proxies cached per
 * interface class. getInstance creates the shared manager lazily with double-checked locking. The
 * constructor must build the client before Retrofit, because initRetrofitClient reads
 * okHttpClient. getMessage turns raw network-failure text into the localized "network_error"
 * string.
 */
package com.dormefen.sdk.abroadlib.http;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dormefen.sdk.abroadlib.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpManager {
    /**
     * Volatile lets a thread that sees a non-null instance outside the lock also see its fully
     * built fields.
     */
    public static volatile HttpManager instance;
    private Retrofit retrofit;
    private final Map<Class<?>, Object> map = new HashMap<>();
    private final OkHttpClient okHttpClient;

    /**
     * The client is built first because initRetrofitClient hands it to Retrofit.
     */
    public HttpManager() {
        this.okHttpClient = createOkHttpClient();
        initRetrofitClient();
    }

    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized(HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }

        return instance;
    }

    @NonNull
    public OkHttpClient createOkHttpClient() {
        //打印日志
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only the request and response lines, not headers or bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(true) //错误重试
                .connectTimeout(20, TimeUnit.SECONDS)//连接超时
                .readTimeout(20, TimeUnit.SECONDS)//读取超时
                .writeTimeout(20, TimeUnit.SECONDS)//写入超时
                .addInterceptor(loggingInterceptor)
                .build();
    }

    public void initRetrofitClient() {
        this.retrofit = new Retrofit.Builder().baseUrl(ProtocolConfig.DOMAIN).client(okHttpClient).addConverterFactory(GsonConverterFactory.create()).build();
    }

    public <T> T getApiService(Class<T> serviceClass) {
        // The first call for a class creates the proxy through retrofit.create and stores it, so
        // later calls return that same object.
        Object service = this.map.get(serviceClass);
        if (service == null) {
            service = this.retrofit.create(serviceClass);
            this.map.put(serviceClass, service);
        }

        // The unchecked cast holds because an entry is only stored under the class that
        // retrofit.create was given.
        return (T)service;
    }

    public static String getMessage(Context context, String msg) {
        // If msg contains any of the ten markers, the localized "network_error" string is
        // returned. For example, "java.net.SocketTimeoutException: timeout" becomes that string,
        // while "invalid token" comes back unchanged. A null msg throws at the first contains
        // call.
        return !msg.contains("HTTP 404 Not Found") && !msg.contains("ConnectException") && !msg.contains("HttpException") && !msg.contains("SocketTimeoutException") && !msg.contains("SSLHandshakeException") && !msg.contains("UnknownHostException") && !msg.contains("SocketException") && !msg.contains("InterruptedIOException") && !msg.contains("EOFException") && !msg.contains("BindException") ? msg : context.getString(ResourceUtil.getStringId(context, "network_error"));
    }
}
