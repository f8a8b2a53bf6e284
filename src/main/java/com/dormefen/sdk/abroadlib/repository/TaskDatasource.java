/*
 * Operations shared by the repository layers: setup, five requests that answer asynchronously
 * through a TaskCallback, a string key-value store, and hooks for a task's outcome. TaskRepository
 * implements it and also holds a second implementation as its remote source.
 */
package com.dormefen.sdk.abroadlib.repository;

import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuBaseResponse;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuPayOrderResponse;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuPayTypeResponse;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuUserResponse;

import java.util.Map;

public interface TaskDatasource {
    void initTask();

    /**
     * action is one of the ACTION_ constants declared in TaskRepository.
     */
    void login(int action,Map<String, Object> params, TaskRepository.TaskCallback<XianyuUserResponse> callback);

    void bind(Map<String, Object> params, TaskRepository.TaskCallback<XianyuUserResponse> callback);

    void payType(Map<String, Object> params, TaskRepository.TaskCallback<XianyuPayTypeResponse> callback);

    void payOrder(Map<String, Object> params, TaskRepository.TaskCallback<XianyuPayOrderResponse> callback);

    /**
     * The pay type, the callback path's {type}, is passed on its own, beside the request map.
     */
    void payCallback(Map<String, Object> params,String type, TaskRepository.TaskCallback<XianyuBaseResponse> callback);

    /**
     * Plain string storage; TaskRepository keeps settings, the secret and, in one mode, the user
     * identity here.
     */
    void put(String key, String value);

    String get(String key);

    /**
     * Receives the response of a finished request so the implementation can record its result.
     */
    void taskResultSuccess(XianyuBaseResponse response);

    void taskResultFail();
}
