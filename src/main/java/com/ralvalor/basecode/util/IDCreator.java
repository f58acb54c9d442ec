/*
 * An eagerly created singleton that returns random UUIDs as strings with the hyphens removed.
 */
package com.ralvalor.basecode.util;

import java.util.UUID;

/**
 * 唯一ID生成器
 *
 */
public class IDCreator {
	private static IDCreator creator = new IDCreator();

	private IDCreator() {
	}

	public static IDCreator getInstance() {
		return creator;
	}

	/**
	 * 每次调用返回一个新的唯一ID（32位，不含“-”）
	 */
	public String getID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
