/*
 * Builds a pool file from conf/ds_config.xml plus a disabled copy of its data sources named off,
 * then checks that name lookups ignore case and that unknown or disabled names give null, or 0
 * from getDSType. It then enables the copy in the file, moves the modification time forward and
 * polls until the reloaded pool serves it. At the end the pool is re-initialised from the shipped
 * file.
 */
package com.ralvalor.basecode.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;

import org.junit.Test;

public class DBConnectionPoolTest {

	@Test
	public void poolsFromTheShippedSettings() throws Exception {
		String shipped = new String(Files.readAllBytes(Paths.get("conf/ds_config.xml")), StandardCharsets.UTF_8);
		File file = File.createTempFile("ds_config", ".xml");
		file.deleteOnExit();
		// main is the text from the first <data_source up to the closing root tag. The copy
		// appended below has "main" enabled="true" rewritten to a source named off that is
		// disabled.
		String main = shipped.substring(shipped.indexOf("<data_source"), shipped.indexOf("</ds_config>"));
		String withOff = shipped.replace("</ds_config>",
				main.replace("\"main\" enabled=\"true\"", "\"off\" enabled=\"false\"") + "</ds_config>");
		Files.write(file.toPath(), withOff.getBytes(StandardCharsets.UTF_8));
		DBConnectionPool.init(file.getPath(), 1);

		DBConnectionPool pool = DBConnectionPool.getInstance();
		try (Connection con = pool.getConnection("MAIN")) {
			assertNotNull(con);
		}
		assertEquals(DBUtil.DatabaseTypes.MySql, pool.getDBType("Main"));
		assertEquals(DBConnectionPool.MY_SQL, pool.getDSType("MAIN"));
		assertEquals("test", pool.getDbName("Main"));
		assertNull(pool.getConnection("off"));
		assertNull(pool.getConnection("unknown"));
		assertNull(pool.getDBType("unknown"));
		assertEquals(0, pool.getDSType("unknown"));
		assertNull(pool.getDbName("unknown"));

		// 配置文件变动后，监控线程重新初始化，启用的数据源可取得连接
		long before = file.lastModified();
		Files.write(file.toPath(), withOff.replace("enabled=\"false\"", "enabled=\"true\"").getBytes(StandardCharsets.UTF_8));
		file.setLastModified(before + 2000);
		Connection off = null;
		// The reload happens on another thread, so this polls up to 200 times at 100 ms, about 20
		// seconds, until the connection appears.
		for (int i = 0; i < 200 && off == null; i++) {
			Thread.sleep(100);
			off = pool.getConnection("off");
		}
		assertNotNull(off);
		off.close();
		// Restores the singleton to the shipped data sources, so other test classes see the
		// original settings.
		DBConnectionPool.init("conf/ds_config.xml");
	}
}
