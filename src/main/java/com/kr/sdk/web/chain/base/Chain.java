/*
 * Wires handlers into a list by setting each one's next to the following one. The last link's next
 * is left as it was, and passing no handlers gives null.
 */
package com.kr.sdk.web.chain.base;

/**
 * Links handlers in the order given and returns the first one, where start begins.
 */
public class Chain {

    @SafeVarargs
    public static <T, R> BaseChain<T, R> chain(BaseChain<T, R>... chains) {
        if (chains == null || chains.length == 0) {
            return null;
        }
        for (int i = 0; i < chains.length - 1; i++) {
            chains[i].setNext(chains[i + 1]);
        }
        return chains[0];
    }
}
