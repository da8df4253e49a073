package com.kr.languagelib;

/**
 * Language codes as plain int constants; zero means follow the system setting rather than a fixed
 * language.
 */
public class LanguageType {
    public static final int LANGUAGE_FOLLOW_SYSTEM = 0;
    public static final int LANGUAGE_EN = 1;
    public static final int LANGUAGE_CHINESE_SIMPLIFIED = 2;
    public static final int LANGUAGE_CHINESE_TRADITIONAL = 3;
    public static final int LANGUAGE_JP = 4;
    public static final int LANGUAGE_KO = 5;
    public static final int LANGUAGE_DE = 6;
    public static final int LANGUAGE_FR = 7;
    public static final int LANGUAGE_ES = 8;
}
