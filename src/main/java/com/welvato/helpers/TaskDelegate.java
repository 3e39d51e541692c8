/*
 * The callback that ApiTask calls on the main thread, once per request.
 */
package com.welvato.helpers;

/**
 * Receives a server call's answer and its status, "success" or "error".
 */
public interface TaskDelegate {

    void taskCompletionResult(Object result, String statusResult);
}
