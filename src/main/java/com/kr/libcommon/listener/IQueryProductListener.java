/*
 * Product query result: the store's ProductInfo list, or a failure message.
 */
package com.kr.libcommon.listener;

import com.kr.libcommon.model.ProductInfo;

import java.util.List;

public interface IQueryProductListener {
    void onSuccess(List<ProductInfo> productInfos);

    void onFailed(String msg);
}
