/*
 * A link tries process first. On null it passes the same data to the next link, so links are tried
 * in the order that Chain.chain set them.
 */
package com.kr.sdk.web.chain.base;

/**
 * One link of a chain of handlers. A link answers the data it recognises; null from process means
 * "not mine", and the data goes on to the next link. The chain's answer is the first non-null one,
 * or null when no link recognised the data.
 */
public abstract class BaseChain<T, R> {
    private BaseChain<T, R> next;

    void setNext(BaseChain<T, R> next) {
        this.next = next;
    }

    public R start(T data) {
        R result = process(data);
        if (result != null) {
            return result;
        }
        return next != null ? next.start(data) : null;
    }

    protected abstract R process(T data);
}
