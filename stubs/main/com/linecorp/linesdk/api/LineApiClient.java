/*
 * Stand-in for the LINE SDK's LineApiClient: the code builds one and calls nothing on it.
 */
package com.linecorp.linesdk.api;

public class LineApiClient {
    LineApiClient() {
    }
}
