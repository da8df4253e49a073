/*
 * Groups string and int constants under nested interfaces: an SDK directory name, two package ids
 * and SDK error codes.
 */
package com.kr.libcommon.constants;

public interface KrConst {

  interface File {
        String KR_SDK_DIR = "krsdk";
    }

   interface PkgId {
        String AKI_GOOGLE = "A1723";
        String AKI_JINLIU = "A1763";
     }

    /**
     * sdk错误码
     */
    interface SdkErrorCode {
        //极验SDK加载崩溃
        int GEE_GUARD_CRASH = 1;
        int SKIP_INIT_HTTP_SERVER = 2;
    }
}
