/*
 * Plain mutable holder for one column's metadata in a table or view. Each field keeps its Java
 * default (null, 0 or false) until a setter fills it. Nothing here reads a database or checks
 * values.
 */
package com.ralvalor.basecode.db;

/**
 * 表或视图的字段结构
 *
 */
public class Column {
	private String name; // 字段名
	private int type; // java.sql.Types 类型
	private String typeName; // 数据库类型名称
	/**
	 * For a decimal column of 10 digits with 2 after the point, precision is 10 and scale is 2.
	 */
	private int precision; // 精度
	private int scale; // 小数位数
	private int length; // 长度
	private boolean isNull; // 是否可为空
	private boolean autoIncrement; // 是否自增
	private String desc; // 描述（注释）
	private String defValue; // 默认值

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * True means the column accepts null, not that a value is null; the getter and setter drop the
	 * "is" prefix from the field name, per JavaBean boolean naming.
	 */
	public boolean isNull() {
		return isNull;
	}

	public void setNull(boolean isNull) {
		this.isNull = isNull;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}
}
