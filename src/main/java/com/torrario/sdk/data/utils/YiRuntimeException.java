/*
 * Unchecked exception with a message and optional cause, so methods that throw it need not declare
 * it.
 */
package com.torrario.sdk.data.utils;

public class YiRuntimeException extends RuntimeException{

    public YiRuntimeException(String msg) {
        super(msg);
    }

    public YiRuntimeException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
