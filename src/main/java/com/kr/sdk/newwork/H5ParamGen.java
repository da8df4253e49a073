/*
 * Adds the shared fields an H5 page request needs to the caller's map and returns that same map,
 * overwriting any values already under these keys; a null map is returned as null with nothing
 * added.
 */
package com.kr.sdk.newwork;

import com.kr.libcommon.tools.CommonUtils;

import java.util.Map;

public class H5ParamGen {


    private H5ParamGen() {
    }

    public static Map<String, Object> addPublicParams(Map<String, Object> h5Params) {
        if (h5Params == null) {
            return h5Params;
        }

        h5Params.put(HttpsParam.K_E, 1);
        h5Params.put("loginId", CommonUtils.getLoginId());
        h5Params.put("platform", "AND");
        h5Params.put("redirect_uri", "1");
        h5Params.put("response_type", "code");
        h5Params.put("sdkVersion", "1.8.0");

        return h5Params;
    }
}
