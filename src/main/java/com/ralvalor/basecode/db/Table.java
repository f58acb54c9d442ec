/*
 * Describes one table or view: its name, description, kind and ordered list of Column objects.
 */
package com.ralvalor.basecode.db;

import java.util.ArrayList;
import java.util.List;

/**
 * 表或视图结构
 *
 */
public class Table {
	/**
	 * Lowercase constant names, so name() yields "table" or "view".
	 */
	public static enum Types {
		table, view
	}

	private String name; // 表名
	private String desc; // 描述（注释）
	private Types type; // 类型：表或视图
	private List<Column> columns = new ArrayList<Column>(); // 字段列表

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Types getType() {
		return type;
	}

	public void setType(Types type) {
		this.type = type;
	}

	/**
	 * Returns the live list, so callers add columns through it; it is never null because there is
	 * no setter.
	 */
	public List<Column> getColumns() {
		return columns;
	}
}
