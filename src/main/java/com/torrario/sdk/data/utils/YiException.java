/*
 * Checked exception that carries only a message and, optionally, the cause it wraps.
 */
package com.torrario.sdk.data.utils;

public class YiException extends Exception{

    public YiException(String msg) {
        super(msg);
    }

    public YiException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
