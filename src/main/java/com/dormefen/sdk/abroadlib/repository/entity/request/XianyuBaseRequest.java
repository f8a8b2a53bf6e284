/*
 * Base for request payloads; parse returns null unless a subclass overrides it.
 */
package com.dormefen.sdk.abroadlib.repository.entity.request;

/**
 * 基础请求原型
 */
public class XianyuBaseRequest {
    /**
     * 解析对象，子类可重写
     */
    public String parse(){
        return null;
    }
}
