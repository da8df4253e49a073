/*
 * Plain mutable holder that Request fills on its worker thread and that JsonCallback.deliver
 * completes before it dispatches.
 */
package com.kr.libnetwork;

/**
 * What a request came back with: the parsed body (null when there was none or it did not parse),
 * the HTTP status (-1 when no answer arrived) and a message.
 */
public class ApiResponse<T> {
    public T body;
    public String message;
    public int status;
}
