/*
 * Contract through which a sign-in flow hands its outcome to a handler.
 */
package com.dormefen.sdk.abroadlib.login.handler;

/**
 * 处理结果的接口.
 */
public interface IHandler<T> {
    void handleResult(T result);
}
