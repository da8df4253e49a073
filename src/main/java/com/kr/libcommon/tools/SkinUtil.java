/*
 * Picks the UI skin name from the configured package id.
 */
package com.kr.libcommon.tools;

import com.kr.libcommon.constants.KrConst;

public class SkinUtil {

    /**
     * "aki" for the packages of that game (KrConst.PkgId), "default" for every other package.
     */
    public static String getSkinStyle() {
        String pkgId = ConfigManager.GetInstance().getPackageID();
        // The constant is the receiver of equals, so a null package id safely takes the "default"
        // branch.
        if (KrConst.PkgId.AKI_GOOGLE.equals(pkgId) || KrConst.PkgId.AKI_JINLIU.equals(pkgId)) {
            return "aki";
        }
        return "default";
    }
}
