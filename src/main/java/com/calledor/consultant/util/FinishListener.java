package com.calledor.consultant.util;

/**
 * Result of an asynchronous call: code 0 means success.
 */
public interface FinishListener<T> {
    void onFinish(int code, String message, T data);
}
