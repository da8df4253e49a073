/*
 * Single-method callback that reports changes of the customer-service red dot to the game.
 */
package com.kr.libcommon.listener;

public interface ICustomerServiceListener {
    /**
     * Tells the game whether the customer-service entry should show its red dot (a reply is
     * waiting).
     */
    void onRedDotChanged(boolean showRedDot);
}
