/*
 * Callback interface that receives an untyped result when an API call completes.
 */
package com.welvato.API;

public interface ApiDelegate {

    void callCompletionResult(Object result);
}
