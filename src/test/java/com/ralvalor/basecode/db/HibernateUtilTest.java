/*
 * Tests HibernateUtil on a Hibernate configuration built in code that maps Person from
 * Person.hbm.xml onto the MySQL test database; the schema is created at start and dropped when the
 * factory closes. Every test starts from an empty t_person table, cleared with a raw delete.
 * Results are checked through HibernateUtil's own queries and, for updates, through DBUtil as
 * well.
 */
package com.ralvalor.basecode.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class HibernateUtilTest {
	private static SessionFactory sf;
	private static HibernateUtil hu = new HibernateUtil();

	@BeforeClass
	public static void buildSessionFactory() {
		Configuration cfg = new Configuration()
				.setProperty("hibernate.connection.driver_class", "com.mysql.cj.jdbc.Driver")
				.setProperty("hibernate.connection.url", "jdbc:mysql://127.0.0.1:3306/test")
				.setProperty("hibernate.connection.username", "root")
				.setProperty("hibernate.connection.password", "")
				.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5InnoDBDialect")
				.setProperty("hibernate.hbm2ddl.auto", "create-drop")
				.addResource("com/ralvalor/basecode/db/Person.hbm.xml");
		sf = cfg.buildSessionFactory(new StandardServiceRegistryBuilder().applySettings(cfg.getProperties()).build());
		hu.setSf(sf);
		// The pool is needed only by committed(), which reads through DBUtil.
		DBConnectionPool.init("conf/ds_config.xml");
	}

	@AfterClass
	public static void close() {
		sf.close();
	}

	@Before
	public void clean() {
		// Each SQL string is paired with the parameter row at the same index; the delete takes no
		// parameters, hence one empty row.
		hu.executeOriginalitySql(new String[] { "delete from t_person" }, new Object[][] { {} });
	}

	private static List<String> names(List<?> people) {
		List<String> names = new ArrayList<String>();
		for (Object p : people) {
			names.add(((Person) p).getName() + ":" + ((Person) p).getAge());
		}
		return names;
	}

	private static List<String> all() {
		// With 0 as the bound, every saved person with a positive age is listed.
		return names(hu.getBeansByNamedHql("person.olderThan", 0));
	}

	// 通过另一连接读取，只能看到已提交的数据
	private static String committed() throws Exception {
		List<String> rows = new ArrayList<String>();
		for (HashMap<String, String> row : DBUtil.getInstance("main").query("select name, age from t_person order by id")) {
			rows.add(row.get("name") + ":" + row.get("age"));
		}
		return rows.toString();
	}

	@Test
	public void beans() {
		Person ann = (Person) hu.addBean(new Person("ann", 20));
		Person bob = new Person("bob", 30);
		Person cat = new Person("cat", 40);
		assertTrue(hu.addBeans(new Object[] { bob, cat }));
		assertEquals("ann", ((Person) hu.getBean(Person.class, ann.getId())).getName());

		ann.setAge(21);
		assertTrue(hu.updateBean(ann));
		bob.setAge(31);
		cat.setAge(41);
		assertTrue(hu.updateBeans(new Object[] { bob, cat }));
		ann.setAge(22);
		// addOrUpdate returns the same instance for a bean that is already saved, and inserts dan
		// because he is new.
		assertSame(ann, hu.addOrUpdate(ann));
		hu.addOrUpdate(new Person("dan", 50));
		assertEquals("[ann:22, bob:31, cat:41, dan:50]", all().toString());

		assertTrue(hu.delBean(ann));
		assertTrue(hu.delBean(new Object[] { bob, cat }));
		assertEquals("[dan:50]", all().toString());
		// Once the row is deleted, getBean returns null rather than throwing.
		assertNull(hu.getBean(Person.class, ann.getId()));
	}

	@Test
	public void nullOrEmptyInputGivesFailureValue() {
		assertNull(hu.addBean(null));
		assertFalse(hu.addBeans(new Object[0]));
		// A null element makes the whole addBeans call fail, and eve is not kept either, as the
		// empty list below shows.
		assertFalse(hu.addBeans(new Object[] { new Person("eve", 1), null }));
		assertEquals("[]", all().toString());
		assertFalse(hu.updateBean(null));
		assertFalse(hu.updateBeans(null));
		assertNull(hu.addOrUpdate(null));
		assertFalse(hu.delBean((Object) null));
		assertFalse(hu.delBean(new Object[0]));
		assertNull(hu.getBean(null, 1));
		// Failures show up as return values, null, false or -1 according to the return type, not
		// as exceptions.
		assertEquals(-1, hu.executeHql((String) null));
		assertNull(hu.getBeansByNamedSql(" "));
	}

	@Test
	public void namedHql() throws Exception {
		hu.addBeans(new Object[] { new Person("ann", 20), new Person("bob", 30), new Person("cat", 40) });
		assertEquals("[bob:30, cat:40]", names(hu.getBeansByNamedHql("person.olderThan", new Object[] { 20 })).toString());
		// With 2 and 5 after the parameter, only cat, the third of three rows, is returned.
		assertEquals("[cat:40]", names(hu.getBeansByNamedHql("person.olderThan", new Object[] { 0 }, 2, 5)).toString());
		// This overload binds parameters by name, here name to bob.
		assertEquals("[bob:30]", names(hu.getBeansByNamedHql("person.byName",
				new Object[] { "name" }, new Object[] { "bob" }, 0, 10)).toString());

		assertEquals(1, hu.executeHql("person.ageUp", new Object[] { "ann" }));
		assertEquals(1, hu.executeHql("person.rename", new String[] { "newName", "oldName" }, new Object[] { "bea", "bob" }));
		// ann is one year older and bob is renamed bea, and both changes are visible through the
		// other connection.
		assertEquals("[ann:21, bea:30, cat:40]", committed());
	}

	@Test
	public void namedSql() throws Exception {
		hu.addBeans(new Object[] { new Person("ann", 20), new Person("bob", 30), new Person("cat", 40) });
		List<?> raw = hu.getBeansByNamedSql("person.sqlOlderThan", new Object[] { 25 }, 1, 10);
		assertEquals(1, raw.size());
		// Without an entity class, native rows come back as Object arrays with the name at index
		// 1; with 1 and 10 only cat, the second of the two matches, is returned.
		assertEquals("cat", ((Object[]) raw.get(0))[1]);
		assertEquals("[bob:30, cat:40]", names(hu.getBeansByNamedSql("person.sqlOlderThan",
				new Object[] { 25 }, "p", Person.class)).toString());

		assertEquals(1, hu.executeSql("person.sqlAgeUp", new Object[] { "ann" }));
		assertEquals(1, hu.executeSql("person.sqlRename", new String[] { "newName", "oldName" }, new Object[] { "bea", "bob" }));
		// person.sqlAgeUp takes ann from 20 to 30.
		assertEquals("[ann:30, bea:30, cat:40]", committed());
		// Each named statement runs with the parameter row at the same index, and the result 2
		// matches one row changed by each.
		assertEquals(2, hu.executeSql(new String[] { "person.sqlAgeUp", "person.sqlAgeUp" },
				new Object[][] { { "cat" }, { "bea" } }));
		assertEquals("[ann:30, bea:40, cat:50]", all().toString());

		assertEquals(3, hu.executeOriginalitySql(new String[] { "update t_person set age = age + ?" },
				new Object[][] { { 100 } }));
		// After 100 is added every age is above 100, and person.sqlDeleteOld removes all three
		// rows.
		assertEquals(3, hu.executeSql(new String[] { "person.sqlDeleteOld" }));
		// The update on a missing table fails, so -1 is returned and the insert before it is
		// rolled back, as the empty list shows.
		assertEquals(-1, hu.executeOriginalitySql(new String[] { "insert into t_person (name, age) values ('x', 1)",
				"update t_missing set age = 0" }, new Object[][] { {}, {} }));
		assertEquals("[]", all().toString());
	}
}
