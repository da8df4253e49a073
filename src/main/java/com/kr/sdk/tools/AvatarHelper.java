/*
 * Puts a login-type icon on an ImageView, mapping each of eight integer login types to a drawable
 * looked up by name. A null view is ignored, and any other type leaves the current image
 * unchanged.
 */
package com.kr.sdk.tools;

import android.widget.ImageView;

import com.kr.libcommon.tools.ResourcesUtil;

public class AvatarHelper {

    /**
     * Each matching branch returns after setting its drawable, so at most one image is applied per
     * call. The last branch needs no return because nothing follows it.
     */
    public static void setLoginAvatar(ImageView imgView, int loginType) {
        if (imgView == null) return;

        if (loginType == 18) {
            // The drawable id is resolved through the view's own context, so it comes from the
            // resources that the view was inflated with.
            imgView.setImageResource(ResourcesUtil.getDrawableId(imgView.getContext(), "kuro_icon_login_google"));
            return;
        }
        if (loginType == 16) {
            imgView.setImageResource(ResourcesUtil.getDrawableId(imgView.getContext(), "kuro_icon_login_facebook"));
            return;
        }
        if (loginType == 17) {
            imgView.setImageResource(ResourcesUtil.getDrawableId(imgView.getContext(), "kuro_icon_login_twitter"));
            return;
        }
        if (loginType == 14) {
            imgView.setImageResource(ResourcesUtil.getDrawableId(imgView.getContext(), "kuro_icon_login_line"));
            return;
        }
        if (loginType == 3) {
            imgView.setImageResource(ResourcesUtil.getDrawableId(imgView.getContext(), "kuro_icon_login_guest"));
            return;
        }
        if (loginType == 13) {
            imgView.setImageResource(ResourcesUtil.getDrawableId(imgView.getContext(), "kuro_icon_login_email"));
            return;
        }
        if (loginType == 20) {
            imgView.setImageResource(ResourcesUtil.getDrawableId(imgView.getContext(), "kuro_icon_login_naver"));
            return;
        }
        if (loginType == 21) {
            imgView.setImageResource(ResourcesUtil.getDrawableId(imgView.getContext(), "kuro_icon_login_preamble_code"));
        }
    }

}
