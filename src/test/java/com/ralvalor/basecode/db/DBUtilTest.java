/*
 * Runs DBUtil against a MySQL test database reached through the Main data source of
 * conf/ds_config.xml. The tests cover queries with paging, parameters, date formats and blobs,
 * plain, parameterised and multi-statement updates, all-or-nothing batches, and table, view and
 * column metadata. Each test creates its own tables and drops them in finally, so no test depends
 * on another's data. Static methods get a connection from con(), and some assertions check that
 * these methods close it.
 */
package com.ralvalor.basecode.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class DBUtilTest {
	private static DBUtil db;

	@BeforeClass
	public static void init() {
		DBConnectionPool.init("conf/ds_config.xml");
		// The pool must be initialised before an instance is bound to a data source name.
		db = DBUtil.getInstance("Main");
	}

	private static Connection con() {
		return DBConnectionPool.getInstance().getConnection("main");
	}

	private static List<String> column(List<HashMap<String, String>> rows, String name) {
		List<String> values = new ArrayList<String>();
		for (HashMap<String, String> row : rows) {
			values.add(row.get(name));
		}
		return values;
	}

	private static List<String> ids(String table) throws Exception {
		// Values come back as strings, so ids are compared against lists such as "2", "3".
		return column(db.query("select id from " + table + " order by id"), "id");
	}

	@Test
	public void queryWithPagingParamsDatesAndBlobs() throws Exception {
		db.executeSql("drop table if exists t_query");
		db.executeSql("create table t_query (id int primary key, name varchar(20), created datetime, pic blob)");
		try {
			assertTrue(db.executeUpdate("insert into t_query values (1,'a','2020-01-02 03:04:05',x'414243'),"
					+ "(2,'b',null,null),(3,'c',null,null),(4,'d',null,null),(5,'e',null,null)"));
			String sql = "select id from t_query order by id";
			// Both calls return the same two rows, ids 3 and 4, out of five, although their
			// numeric arguments differ.
			assertEquals(Arrays.asList("3", "4"), column(db.query(sql, 2, 2), "id"));
			assertEquals(Arrays.asList("3", "4"), column(db.queryData(sql, 4, 2), "id"));
			// The column is aliased NAME but read back as name, so result keys are expected in
			// lower case.
			assertEquals(Arrays.asList("d", "e"), column(db.query(
					"select name as NAME from t_query where id > ? order by id", new Object[] { 3 }), "name"));

			HashMap<String, String> row = db.query("select * from t_query where id = 1").get(0);
			assertEquals("2020-01-02 03:04:05", row.get("created"));
			// Blob columns come back as text, and a null blob gives an empty string rather than
			// null.
			assertEquals("QUJD", row.get("pic"));
			assertEquals("", db.query("select pic from t_query where id = 2").get(0).get("pic"));
			// The extra format string changes how the datetime is printed, from the default
			// 2020-01-02 03:04:05 to 2020/01/02.
			assertEquals("2020/01/02", db.query("select created from t_query where id = 1", "yyyy/MM/dd").get(0).get("created"));

			HashMap<String, String> formats = new HashMap<String, String>();
			formats.put("created", "HH:mm");
			// The formats map sets a pattern for each column name, so created comes back as 03:04.
			assertEquals("03:04", DBUtil.query(con(), "select created, created as other from t_query where id = 1",
					null, formats, 1, 10, true).get(0).get("created"));

			Connection con = con();
			assertEquals(5, DBUtil.query(con, "select id from t_query").size());
			// The static query closes the connection it was given, so each static call fetches a
			// fresh one.
			assertTrue(con.isClosed());
			try {
				db.query(" ");
				fail();
			} catch (Exception e) {
				// A blank statement is rejected with this message before anything is sent to the
				// database.
				assertEquals("查询语句不能为空", e.getMessage());
			}
		} finally {
			db.executeSql("drop table t_query");
		}
	}

	@Test
	public void statementsAndUpdates() throws Exception {
		db.executeSql("drop table if exists t_stmt");
		assertTrue(db.executeSql("create table t_stmt (id int primary key, name varchar(20))"));
		assertTrue(db.executeUpdate("insert into t_stmt values (1,'a')"));
		assertTrue(db.executeUpdate("insert into t_stmt values (?,?)", new Object[] { 2, "b" }));
		assertTrue(db.executeUpdate(new ArrayList<String>(Arrays.asList(
				"update t_stmt set name = 'z' where id = 1", "insert into t_stmt values (3,'c')"))));
		// A duplicate primary key makes executeUpdate return false instead of throwing.
		assertFalse(db.executeUpdate("insert into t_stmt values (1,'dup')"));
		assertEquals(Arrays.asList("z", "b", "c"), column(db.query("select name from t_stmt order by id"), "name"));
		assertTrue(DBUtil.executeSql(con(), "drop table t_stmt"));
		// Null means the table no longer exists; a fresh connection is used because static calls
		// such as query close the one they are given.
		assertNull(DBUtil.checkTableOrViewExist(con(), "t_stmt", true));
	}

	@Test
	public void batchesCommitAllOrRollBack() throws Exception {
		db.executeSql("drop table if exists t_batch");
		db.executeSql("create table t_batch (id int primary key)");
		try {
			try {
				db.executeBatchUpdate(new ArrayList<String>(Arrays.asList(
						"insert into t_batch values (1)", "insert into t_batch values (1)")));
				fail();
			} catch (SQLException e) {
				// The second insert repeats id 1, so the whole batch is rolled back and the table
				// stays empty.
				assertEquals(Arrays.asList(), ids("t_batch"));
			}
			assertTrue(db.executeBatchUpdate("insert into t_batch values (?)", new Object[][] { { 1 }, { 2 }, { 3 } }));
			ArrayList<Object[][]> params = new ArrayList<Object[][]>();
			params.add(new Object[][] { { 4 }, { 5 } });
			// Each statement is paired with the parameter rows at the same index: the insert runs
			// for 4 and 5 and the delete for 1, which leaves 2 to 5.
			params.add(new Object[][] { { 1 } });
			assertTrue(db.executeBatchUpdateWithOneToMore(new ArrayList<String>(Arrays.asList(
					"insert into t_batch values (?)", "delete from t_batch where id = ?")), params));
			assertEquals(Arrays.asList("2", "3", "4", "5"), ids("t_batch"));
		} finally {
			db.executeSql("drop table t_batch");
		}
	}

	@Test
	public void tablesViewsAndStructure() throws Exception {
		db.executeSql("drop view if exists v_meta");
		db.executeSql("drop table if exists t_meta");
		db.executeSql("create table t_meta (id int auto_increment primary key comment '编号',"
				+ " qty int not null default 5, price decimal(8,2)) comment '元数据表'");
		db.executeSql("create view v_meta as select id from t_meta");
		try {
			// getDBTables returns text with one element per table, which carries the table comment
			// as desc.
			assertTrue(db.getDBTables().contains("<table name='t_meta' desc='元数据表'/>"));

			Table table = db.getTableStructure("t_meta");
			assertEquals(Table.Types.table, table.getType());
			assertEquals("元数据表", table.getDesc());
			Column id = table.getColumns().get(0);
			assertTrue(id.isAutoIncrement());
			assertFalse(id.isNull());
			assertEquals("编号", id.getDesc());
			Column qty = table.getColumns().get(1);
			// A column without a comment reports its own name as the description.
			assertEquals("qty", qty.getDesc());
			assertEquals("5", qty.getDefValue());
			Column price = table.getColumns().get(2);
			assertTrue(price.isNull());
			assertEquals(2, price.getScale());

			// This overload takes the schema name, here test, as well as the table.
			Table owned = DBUtil.getTableOrViewStructure(con(), "test", "t_meta");
			assertEquals(3, owned.getColumns().size());
			assertEquals("5", owned.getColumns().get(1).getDefValue());

			List<String> views = new ArrayList<String>();
			for (Table t : DBUtil.getTablesAndViews(con(), DBUtil.ObjectTypes.view)) {
				views.add(t.getName() + ":" + t.getType());
			}
			assertTrue(views.contains("v_meta:view"));
			boolean found = false;
			for (Table t : DBUtil.getTablesAndViews(con(), DBUtil.ObjectTypes.table, "test")) {
				found |= t.getName().equals("t_meta");
				assertFalse(t.getName().equals("v_meta"));
			}
			assertTrue(found);

			// The name is given in upper case and still resolves to the view v_meta.
			assertEquals(Table.Types.view, DBUtil.checkTableOrViewExist(con(), "test", "V_META", true).getType());
			assertNull(DBUtil.checkTableOrViewExist(con(), "t_missing", true));
			Connection missing = con();
			assertNull(DBUtil.getTableOrViewStructure(missing, "t_missing"));
			// The connection is closed even when the table is missing and null is returned.
			assertTrue(missing.isClosed());
		} finally {
			db.executeSql("drop view v_meta");
			db.executeSql("drop table t_meta");
		}
	}

	@Test
	public void connectionTest() {
		// Connects directly with host, port, database, user and password, bypassing the pool; a
		// wrong password gives false rather than an exception.
		assertTrue(db.testDBConnection(DBConnectionPool.MY_SQL, "127.0.0.1", 3306, "test", "root", ""));
		assertFalse(db.testDBConnection(DBConnectionPool.MY_SQL, "127.0.0.1", 3306, "test", "root", "wrong", true, "utf8"));
	}
}
