/*
 * Helpers for quoting strings, testing digit-only input and screening names.
 */
package com.zalvotec.common.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * 字符串 添加 引号
	 */
	public static String wrapWithQuotes(String str){
		StringBuilder sb = new StringBuilder();
		sb.append("\"");
		// A null str becomes the text "null" inside the quotes.
		sb.append(str);
		sb.append("\"");
		return sb.toString();
	}

	public static boolean isNumeric(String str){
		// The * also matches zero digits, so an empty string counts as numeric, while signs and
		// decimal points do not.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

    // 过滤无效字符
    public static final String INVALID_CHARS = "<>/";

	// 是否非空且不含无效字符
	public static boolean isSafeName(String name) {
		if (TextUtils.isEmpty(name) ||
				name.contains("<") ||
				name.contains(">") ||
				name.contains("/")) {
			return false;
		}
		return true;
	}

}
