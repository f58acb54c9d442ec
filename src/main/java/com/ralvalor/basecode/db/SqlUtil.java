/*
 * Rewrites a SQL string so that literal values compared with the given field names become JDBC ?
 * placeholders, and collects those literals so they can be bound in placeholder order.
 * fetchParameterWithQmarkReplace runs loopCommonOper for each field, which hands like and between
 * to processLike and processBetween. It then runs its own passes for operators written with a
 * space inside them. Every pass records each value in one shared map keyed by the match's start
 * offset, and sortValues orders those entries by offset and groups them by field before the
 * rewritten SQL is added under RETURN_REPLACE_SQL.
 */
package com.ralvalor.basecode.db;

import com.ralvalor.basecode.util.HelpFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlUtil {
	
	/**
	 * sql支持的操作符
	 */
	public final static String[] SQL_OPERATER = { "=", ">", "<", ">=", "<=",
			"<>", "!=", "like", "between" };
	
	/**
	* 返回替换sql
	*/
	public final static String RETURN_REPLACE_SQL = "return_replace_sql";

	/**
	 * 用?替换参数值,并返回参数
	 * @param sql 要处理的sql
	 * @param fieldNames 要处理的字段
	 * @return 返回字段及其对应的所有值, 以及处理后返回给jdbc使用的sql
	 * @throws Exception
	 */
	public static LinkedHashMap<String, ArrayList<String>> fetchParameterWithQmarkReplace(
			String sql, String[] fieldNames) throws Exception {

		// An empty SQL string is rejected with an exception, and a null fieldNames array fails at
		// the loop below.
		if (HelpFunction.isEmpty(sql)) {
			throw new Exception("SQL语句不能为空");
		}

		String tmp = null;

		HashMap<String, String> fv = null;
		// Maps the start offset of each match, taken in the SQL as it was when matched, to a
		// one-entry map of field name to literal; sortValues relies on these offsets for
		// placeholder order.
		HashMap<Integer, HashMap<String, String>> idxFieldValues = new HashMap<Integer, HashMap<String, String>>();

		for (String fieldName : fieldNames) {

			// Common operators go first; the loops below then catch ">=", "<=", "!=" and "<>"
			// written with whitespace between their two characters, such as "age > = 18", which
			// the generic patterns cannot match.
			sql = loopCommonOper(idxFieldValues, sql, fieldName);

			Matcher matcher = null;
			tmp = null;

			// 处理>=
			matcher = Pattern.compile(
					"\\b\\s*" + fieldName + "\\s*>\\s+=\\s*((-?\\d+(\\.\\d+)?)|('[^']*'))\\s*",
					Pattern.CASE_INSENSITIVE).matcher(sql);
			while (matcher.find()) {

				tmp = sql.substring(matcher.start(), matcher.end());
				// Everything after the split operator is the literal; quotes are stripped, so 'x'
				// and x are stored alike.
				tmp = tmp.split(">\\s+=")[1];
				tmp = tmp.replaceAll("'", "").trim();

				fv = new HashMap<String, String>();
				fv.put(fieldName, tmp);
				idxFieldValues.put(matcher.start(), fv);
				// replaceFirst rewrites the first match in the whole string, which is the one just
				// found because the matcher is fresh; the new text holds ? instead of a literal,
				// so rebuilding the matcher on the rewritten SQL lets the loop end once no literal
				// is left.
				sql = matcher.replaceFirst(" " + fieldName + " >= ? ");
				matcher = matcher.pattern().matcher(sql);
			}

			// 处理<=
			matcher = Pattern.compile(
					"\\b\\s*" + fieldName + "\\s*<\\s+=\\s*((-?\\d+(\\.\\d+)?)|('[^']*'))\\s*",
					Pattern.CASE_INSENSITIVE).matcher(sql);
			while (matcher.find()) {

				tmp = sql.substring(matcher.start(), matcher.end());
				tmp = tmp.split("<\\s+=")[1];
				tmp = tmp.replaceAll("'", "").trim();

				fv = new HashMap<String, String>();
				fv.put(fieldName, tmp);
				idxFieldValues.put(matcher.start(), fv);
				sql = matcher.replaceFirst(" " + fieldName + " <= ? ");
				matcher = matcher.pattern().matcher(sql);
			}

			// 处理!=
			matcher = Pattern.compile(
					"\\b\\s*" + fieldName + "\\s*!\\s+=\\s*((-?\\d+(\\.\\d+)?)|('[^']*'))\\s*",
					Pattern.CASE_INSENSITIVE).matcher(sql);
			while (matcher.find()) {

				tmp = sql.substring(matcher.start(), matcher.end());
				tmp = tmp.split("!\\s+=")[1];
				tmp = tmp.replaceAll("'", "").trim();

				fv = new HashMap<String, String>();
				fv.put(fieldName, tmp);
				idxFieldValues.put(matcher.start(), fv);
				sql = matcher.replaceFirst(" " + fieldName + " != ? ");
				matcher = matcher.pattern().matcher(sql);
			}

			// 处理<>
			matcher = Pattern.compile(
					"\\b\\s*" + fieldName + "\\s*<\\s+>\\s*((-?\\d+(\\.\\d+)?)|('[^']*'))\\s*",
					Pattern.CASE_INSENSITIVE).matcher(sql);
			while (matcher.find()) {

				tmp = sql.substring(matcher.start(), matcher.end());
				tmp = tmp.split("<\\s+>")[1];
				tmp = tmp.replaceAll("'", "").trim();

				fv = new HashMap<String, String>();
				fv.put(fieldName, tmp);
				idxFieldValues.put(matcher.start(), fv);
				sql = matcher.replaceFirst(" " + fieldName + " <> ? ");
				matcher = matcher.pattern().matcher(sql);
			}

		} // end for (String fieldName : fieldNames)

		// 处理完所有值后，根据fv的key值（索引值）进行排序
		LinkedHashMap<String, ArrayList<String>> values = sortValues(idxFieldValues);

		ArrayList<String> al = new ArrayList<String>();
		// The rewritten SQL travels in the same map as a one-element list, and because the map is
		// linked this entry comes after all field entries.
		al.add(sql);
		values.put(RETURN_REPLACE_SQL, al);

		return values;
	}

	/**
	 * 处理常见操作符
	 * @param idxFieldValue
	 * @param sql
	 * @param fieldName
	 * @return
	 */
	private static String loopCommonOper(HashMap<Integer, HashMap<String, String>> idxFieldValue,
			String sql, String fieldName) {
		HashMap<String, String> fv = null;
		String tmp = null;
		for (String oper : SQL_OPERATER) {

			if ("between".equalsIgnoreCase(oper)) {
				sql = processBetween(sql, fieldName, idxFieldValue);
			} else if ("like".equalsIgnoreCase(oper)) {
				sql = processLike(sql, fieldName, idxFieldValue);
			} else {
				// The field must end at a word boundary, followed by the operator and a literal: a
				// number with optional minus sign and decimals, or a single-quoted string without
				// inner quotes; surrounding whitespace is consumed and put back by the
				// replacement.
				Pattern p = Pattern.compile("\\b\\s*" + fieldName + "\\b\\s*"
						+ oper + "\\s*((-?\\d+(\\.\\d+)?)|('[^']*'))\\s*",
						Pattern.CASE_INSENSITIVE);
				Matcher matcher = p.matcher(sql);

				for (boolean has = matcher.find(); has; has = matcher.find()) {
					tmp = sql.substring(matcher.start(), matcher.end());

					// split treats oper as a regex; the pieces after the first are joined back
					// with oper and the trailing oper is cut, so a literal containing the operator
					// survives, e.g. " name = 'a=b' " splits into " name ", " 'a", "b' ", rejoins
					// to " 'a=b' =" and yields a=b.
					String[] tmpArray = tmp.split(oper);
					tmp = "";
					if (tmpArray != null && tmpArray.length > 0) {
						for (int i = 1; i < tmpArray.length; i++) {
							tmp = tmp + tmpArray[i] + oper;
						}
					}

					// 去掉不必已的信息
					tmp = tmp.substring(0, tmp.lastIndexOf(oper)).replaceAll(
							"'", "").trim();

					fv = new HashMap<String, String>();
					fv.put(fieldName, tmp);
					idxFieldValue.put(matcher.start(), fv);
					sql = matcher.replaceFirst(" " + fieldName + " " + oper
							+ " ? ");
					matcher = p.matcher(sql);
				} // end while(matcher.find())
			}// end if like or between
		}

		return sql;
	}

	private static String processLike(String sql, String fieldName,
			HashMap<Integer, HashMap<String, String>> idxFieldValue) {
		Pattern p = Pattern
				.compile("\\b\\s*" + fieldName + "\\s+((like)|(not\\s+like))\\s+'[^']*'\\s*",
						Pattern.CASE_INSENSITIVE);
		Matcher matcher = p.matcher(sql);

		while (matcher.find()) {
			String tmp = sql.substring(matcher.start(), matcher.end());

			boolean notLike = false;
			// not like is tested first, and the limit of 2 keeps a pattern that itself contains
			// like in one piece; only quoted patterns match, and wildcards such as % are kept in
			// the stored value.
			String[] likeSplit = tmp.split("(?i)\\bnot\\s+like\\b", 2);
			if(likeSplit.length > 1){
				notLike = true;
			}else{
				likeSplit = tmp.split("(?i)\\blike\\b", 2);
			}
			tmp = likeSplit[1].replace("'", "").trim();

			// 记录到map
			HashMap<String, String> fv = new HashMap<String, String>();
			fv.put(fieldName, tmp);
			idxFieldValue.put(matcher.start(), fv);
			
			if(notLike){
				sql = matcher
						.replaceFirst(" " + fieldName + " not like ? ");
			}else{
				sql = matcher
						.replaceFirst(" " + fieldName + " like ? ");
			}

			matcher = p.matcher(sql);
		}

		return sql;
	}

	private static String processBetween(String sql, String fieldName,
			HashMap<Integer, HashMap<String, String>> idxFieldValue) {
		// Bounds must be two unsigned integers or two quoted strings; mixed, negative or decimal
		// bounds are not matched here.
		Pattern p = Pattern
				.compile("\\b\\s*"
						+ fieldName
						+ "\\s+((between)|(not\\s+between))\\s+((\\d+\\s+and\\s+\\d+)|('[^']*'\\s+and\\s+'[^']*'))\\s*",
						Pattern.CASE_INSENSITIVE);
		Matcher matcher = p.matcher(sql);

		while (matcher.find()) {
			String tmp = sql.substring(matcher.start(), matcher.end());
			
			boolean notBetween = false;
			String[] betweenSplit = tmp.split("(?i)\\bnot\\s+between\\b");
			if(betweenSplit.length > 1){
				notBetween = true;
			}else{
				betweenSplit = tmp.split("(?i)\\bbetween\\b");
			}
			
			String[] arr = betweenSplit[1].split("(?i)\\band\\b");
			
			// 先记录left marker 的参数信息
			HashMap<String, String> fv = new HashMap<String, String>();
			fv.put(fieldName, arr[0].replaceAll("'", "").trim());
			idxFieldValue.put(matcher.start(), fv);

			// 再记录right marker的参数信息
			fv = new HashMap<String, String>();
			fv.put(fieldName, arr[1].replaceAll("'", "").trim());
			// The upper bound is keyed one past the match start so it sorts right after the lower
			// bound, e.g. a match at 40 stores the low value at 40 and the high value at 41.
			idxFieldValue.put(matcher.start() + 1, fv);

			if(notBetween){
				sql = matcher
						.replaceFirst(" " + fieldName + " not between ? and ? ");
			}else{
				sql = matcher
						.replaceFirst(" " + fieldName + " between ? and ? ");
			}
			matcher = p.matcher(sql);
		}

		return sql;
	}

	/**
	 * 获取sql使用的值
	 * @param idxFieldValues
	 * @return
	 */
	private static LinkedHashMap<String, ArrayList<String>> sortValues(
			HashMap<Integer, HashMap<String, String>> idxFieldValues) {

		// Each field becomes one key, in order of its first placeholder, holding its values in
		// offset order; an empty input gives an empty map.
		LinkedHashMap<String, ArrayList<String>> maps = new LinkedHashMap<String, ArrayList<String>>();

		HashMap<String, String> tmpMap = null;
		ArrayList<String> valueList = null;

		if (idxFieldValues.size() == 1) {
			// 只有一条数据
			tmpMap = idxFieldValues.values().iterator().next();
			String key = tmpMap.keySet().iterator().next();

			valueList = new ArrayList<String>();
			valueList.add(tmpMap.get(key));
			maps.put(key, valueList);
		} else if (idxFieldValues.size() > 1) {
			Integer[] idxes = idxFieldValues.keySet().toArray(new Integer[] {});
			// Ascending offsets put the values in the left-to-right order of their placeholders.
			Arrays.sort(idxes);

			for (int idx : idxes) {
				tmpMap = idxFieldValues.get(idx);
				String key = tmpMap.keySet().iterator().next();

				if (maps.containsKey(key)) {
					maps.get(key).add(tmpMap.get(key));
				} else {
					valueList = new ArrayList<String>();
					valueList.add(tmpMap.get(key));
					maps.put(key, valueList);
				} // end if maps.containsKey(key)
			} // end for
		}// end if idxFieldValues.size()
		return maps;
	}
	
}
