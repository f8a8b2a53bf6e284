package com.dormefen.sdk.abroadlib.util;

/**
 * Argument check used by constructors that keep their dependencies.
 */
public class CheckNotNull {

    /**
     * Returns reference unchanged, or throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
