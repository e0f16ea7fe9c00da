package com.welvavo.agent.util;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 基于pinyin4j将汉字转为大写拼音（不带声调）的工具类
 */
public class PinYinUtil {
	
	/**
	 * 获取字符串的拼音
	 */
	public static String getPinyin(String src) {
		// Null or empty input returns null, not "".
		if(TextUtils.isEmpty(src)) {
			return null;
		}
		char[] array = src.toCharArray();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		String result = "";
		
		for (int i = 0; i < array.length; i++) {
			// 判断是否为空白字符
			if (Character.isWhitespace(array[i])) {
				continue;
			}
			// Characters above 127 go through pinyin4j, and only the first reading is kept, e.g.
			// "王五" gives "WANGWU". If the format is rejected, that character is dropped.
			if (array[i] > 127) {
				try {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(array[i], format);
					if (temp != null) {
						result += temp[0];
					} else {
						// 如果temp为null，说明不是正常的汉字
						if (i == 0) {
							// "#" marks only a first character with no pinyin. Leading whitespace
							// shifts i, so neither "#" nor letter doubling applies then.
							result = "#" + array[i];
						} else {
							result += array[i];
						}
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				// A leading letter is doubled with the first copy uppercased: "Abc" gives "AAbc",
				// "abc" gives "Aabc". Later letters keep their case.
				if ('A' <= array[i] && array[i] <= 'Z') {
					// 如果是大写字母
					if (i == 0) {
						result += array[i];
						result += array[i];
					} else {
						result += array[i];
					}
				} else if ('a' <= array[i] && array[i] <= 'z') {
					// 输入的如果是小写字母，则将其转化为大写
					if (i == 0) {
						result += Character.toUpperCase(array[i]);
						result += array[i];
					} else {
						result += array[i];
					}
				} else {
					// 非字母的ASCII字符
					if (i == 0) {
						result = "#" + array[i];
					} else {
						result += array[i];
					}
				}
			}
		}
		return result;
	}

}
