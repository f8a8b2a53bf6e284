package com.dormefen.sdk.abroadlib.base;

/**
 * @desc
 * 用于设置 View 的 Presenter
 */
public interface BaseView<T> {

    /**
     * Gives the view the presenter of type T it works with.
     */
    void setPresenter(T presenter);
}
