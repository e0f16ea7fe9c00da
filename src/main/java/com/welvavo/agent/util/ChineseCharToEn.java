/*
 * Returns the first letter of the pinyin of the first character, using pinyin4j, or the character
 * itself when it has no pinyin reading.
 */
package com.welvavo.agent.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 取汉字串的首字母
 */
public class ChineseCharToEn {

    /** 第一个字的拼音首字母（小写）；非汉字返回该字符本身 */
    public static String getFirstLetter(String chinese) {
        // An empty string throws here, because charAt(0) has no character to return.
        char c = chinese.charAt(0);
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        return String.valueOf(pinyin == null || pinyin.length == 0 ? c : pinyin[0].charAt(0));
    }
}
