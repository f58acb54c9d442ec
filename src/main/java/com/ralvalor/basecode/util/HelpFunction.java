/*
 * Static helpers for empty checks on strings, arrays, collections and maps, for creating date
 * formatters and for comma joining.
 */
package com.ralvalor.basecode.util;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Map;

/**
 * 常用辅助方法
 *
 */
public class HelpFunction {
	/**
	 * 默认日期格式
	 */
	private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 字符串为null或只含空白时为空
	 */
	public static boolean isEmpty(String str) {
		// trim also strips tabs and newlines, so "\t\n" counts as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 数组为null或长度为0时为空
	 */
	public static boolean isEmpty(Object[] arr) {
		return arr == null || arr.length == 0;
	}

	/**
	 * 列表为null或无元素时为空
	 */
	public static boolean isEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * Map为null或无元素时为空
	 */
	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	/**
	 * 返回指定格式的日期格式化对象，未指定时采用默认格式 yyyy-MM-dd HH:mm:ss
	 */
	public static SimpleDateFormat getSimpleDateFormat(String format) {
		// A new formatter on each call, because SimpleDateFormat keeps mutable state; a blank
		// format such as " " also falls back to the default.
		return new SimpleDateFormat(isEmpty(format) ? DEFAULT_DATE_FORMAT : format);
	}

	/**
	 * 将字符串数组以逗号连接为一个字符串
	 */
	public static String arrToString(String[] arr) {
		// A null element is written as the text null, e.g. {"a", null} gives "a,null".
		return arr == null ? "" : String.join(",", arr);
	}
}
