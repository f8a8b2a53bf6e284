/*
 * Declares the Retrofit endpoints for account and payment calls. Each method posts a form-encoded
 * body with a "data" field and a "sign" field and returns a Call that yields the shared base
 * response, from which callers read the specific result.
 */
package com.dormefen.sdk.abroadlib.repository.entity.request;

import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuBaseResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 登录网络请求
 */
public interface LoginService {

    /**
     * Posts to "accountbind" to bind an account.
     */
    @FormUrlEncoded
    @POST("accountbind")
    Call<XianyuBaseResponse> bind(@Field("data") String data,
                                  @Field("sign") String
                                          signature);

    /**
     * 账户自动登录
     */
    @FormUrlEncoded
    @POST("autologin")
    Call<XianyuBaseResponse> defaultLogin(@Field("data") String data,
                                          @Field("sign") String
                                                  signature);

    /**
     * Posts to "changelogin" to log in with another account.
     */
    @FormUrlEncoded
    @POST("changelogin")
    Call<XianyuBaseResponse> switchLogin(@Field("data") String data,
                                         @Field("sign") String signature);

    @FormUrlEncoded
    @POST("pay/type")
    Call<XianyuBaseResponse> payType(@Field("data") String data,
                                     @Field("sign") String signature);

    @FormUrlEncoded
    @POST("pay/order")
    Call<XianyuBaseResponse> payOrder(@Field("data") String data,
                                      @Field("sign") String signature);

    /**
     * The type argument fills the {type} path segment, so "google" posts to "pay/callback/google".
     */
    @FormUrlEncoded
    @POST("pay/callback/{type}")
    Call<XianyuBaseResponse> payCallback(@Path("type") String type,
                                         @Field("data") String data,
                                         @Field("sign") String signature);
}
