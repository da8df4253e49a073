/*
 * Integer codes for share platforms, with UNKNOWN as zero and the others one through seven.
 */
package com.kr.libcommon.constants;

public interface KrSharePlatform {
  int UNKNOWN = 0;
  int TWITTER = 1;
  int FACEBOOK = 2;
  int INSTAGRAM = 3;
  int TIKTOK = 4;
  int KAKAO_STORY = 5;
  int NAVER = 6;
  int KAKAO_TALK = 7;
}
