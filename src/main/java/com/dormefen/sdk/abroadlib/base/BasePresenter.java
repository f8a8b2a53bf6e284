/*
 * Single-method contract for presenters: start() begins the presenter's work.
 */
package com.dormefen.sdk.abroadlib.base;

public interface BasePresenter {

    void start();
}
