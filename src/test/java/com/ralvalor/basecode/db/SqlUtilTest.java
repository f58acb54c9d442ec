/*
 * Checks that SqlUtil.fetchParameterWithQmarkReplace extracts the literal values compared against
 * the named fields in a where clause and replaces each one with a ? placeholder. The result map
 * lists each field in the order it first appears in the SQL, with its values in SQL order. The map
 * ends with the RETURN_REPLACE_SQL key, which holds the rewritten statement.
 */
package com.ralvalor.basecode.db;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Test;

public class SqlUtilTest {

	private static LinkedHashMap<String, ArrayList<String>> fetch(String sql, String... fields) throws Exception {
		return SqlUtil.fetchParameterWithQmarkReplace(sql, fields);
	}

	private static String sql(LinkedHashMap<String, ArrayList<String>> values) {
		return values.get(SqlUtil.RETURN_REPLACE_SQL).get(0);
	}

	@Test
	public void equalsAndGreaterValuesInSqlOrder() throws Exception {
		LinkedHashMap<String, ArrayList<String>> v = fetch(
				"select * from t where a = 1.5 and b > 'x y' and a = -3", "b", "a");
		// The fields were passed as b then a, yet the keys follow the SQL, where a comes first;
		// the rewritten SQL sits under the last key.
		assertEquals(Arrays.asList("a", "b", SqlUtil.RETURN_REPLACE_SQL), new ArrayList<String>(v.keySet()));
		// Numbers keep their sign and decimals; quoted strings lose their quotes but keep inner
		// spaces.
		assertEquals(Arrays.asList("1.5", "-3"), v.get("a"));
		assertEquals(Arrays.asList("x y"), v.get("b"));
		// The rewritten statement ends with a trailing space.
		assertEquals("select * from t where a = ? and b > ? and a = ? ", sql(v));
	}

	@Test
	public void twoCharacterOperators() throws Exception {
		LinkedHashMap<String, ArrayList<String>> v = fetch(
				"select * from t where c >= 5 and c <= 9 and d != 'z' and e <> 2", "c", "d", "e");
		assertEquals(Arrays.asList("5", "9"), v.get("c"));
		assertEquals(Arrays.asList("z"), v.get("d"));
		assertEquals(Arrays.asList("2"), v.get("e"));
		assertEquals("select * from t where c >= ? and c <= ? and d != ? and e <> ? ", sql(v));
	}

	@Test
	public void likeAndNotLike() throws Exception {
		LinkedHashMap<String, ArrayList<String>> v = fetch(
				"select * from t where name LIKE 'ab%' and code not like 'x%'", "name", "code");
		assertEquals(Arrays.asList("ab%"), v.get("name"));
		assertEquals(Arrays.asList("x%"), v.get("code"));
		// Keywords come back in lower case, so LIKE becomes like.
		assertEquals("select * from t where name like ? and code not like ? ", sql(v));
	}

	@Test
	public void betweenAndNotBetween() throws Exception {
		LinkedHashMap<String, ArrayList<String>> v = fetch(
				"select * from t where age BETWEEN 1 AND 9 and dt not between '2020-01-01' and '2020-12-31'",
				"dt", "age");
		// between adds both bounds to the same field's list, in order.
		assertEquals(Arrays.asList("1", "9"), v.get("age"));
		assertEquals(Arrays.asList("2020-01-01", "2020-12-31"), v.get("dt"));
		assertEquals("select * from t where age between ? and ? and dt not between ? and ? ", sql(v));
	}

	@Test(expected = Exception.class)
	public void emptySqlThrows() throws Exception {
		fetch(" ", "a");
	}
}
