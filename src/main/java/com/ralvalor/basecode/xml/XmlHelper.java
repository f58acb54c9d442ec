/*
 * Reads XML with dom4j: getDoc parses a file into a Document, and the getValue and
 * getAttributeValue helpers pull text from it by XPath, falling back to the caller's default when
 * the value is absent or blank. The int and boolean attribute overloads call the String overload
 * with a null default, so both a missing value and an empty one reach the HelpFunction.isEmpty
 * check before any parsing.
 */
package com.ralvalor.basecode.xml;

import com.ralvalor.basecode.util.HelpFunction;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * XML文档读取辅助类
 *
 */
public class XmlHelper {
	private static final Logger log4j = LoggerFactory.getLogger(XmlHelper.class);

	/**
	 * 解析XML文件，解析失败时返回null
	 */
	public static Document getDoc(File file) {
		try {
			return new SAXReader().read(file);
		} catch (DocumentException e) {
			log4j.error("...解析XML文件[" + file + "]失败：" + e.getMessage());
			return null;
		}
	}

	/**
	 * 取节点下xpath对应的布尔值，无值时返回默认值
	 */
	public static boolean getValue(Node node, String xpath, boolean defValue) {
		String value = node.valueOf(xpath);
		// Boolean.parseBoolean never throws, so no guard is needed here; any text other than
		// "true" in any case, such as "yes", gives false and not the default.
		return HelpFunction.isEmpty(value) ? defValue : Boolean.parseBoolean(value.trim());
	}

	/**
	 * 取元素的属性值，元素或属性不存在时返回默认值
	 */
	public static String getAttributeValue(Document doc, String elementXpath, String attributeName, String defValue) {
		Node node = doc.selectSingleNode(elementXpath);
		// selectSingleNode can return null or a node that is not an element, such as text;
		// instanceof is false for both, so the default is returned.
		String value = node instanceof Element ? ((Element) node).attributeValue(attributeName) : null;
		return value == null ? defValue : value.trim();
	}

	public static int getAttributeValue(Document doc, String elementXpath, String attributeName, int defValue) {
		String value = getAttributeValue(doc, elementXpath, attributeName, null);
		try {
			// The String overload has already trimmed the value, so " 12 " parses as 12; text such
			// as "abc" throws and falls back to defValue with a warning.
			return HelpFunction.isEmpty(value) ? defValue : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			log4j.warn("...[" + elementXpath + "/@" + attributeName + "]不是整数，取默认值：" + defValue);
			return defValue;
		}
	}

	public static boolean getAttributeValue(Document doc, String elementXpath, String attributeName, boolean defValue) {
		String value = getAttributeValue(doc, elementXpath, attributeName, null);
		return HelpFunction.isEmpty(value) ? defValue : Boolean.parseBoolean(value);
	}
}
