/*
 * Checks SysConfigInfo against a temporary XML file. Values read by a path that matches one node
 * come back trimmed. After the file is rewritten with a newer modification time, the registered
 * listener fires and the reloaded value is visible. Both tests share the one static file and the
 * singleton that init sets up.
 */
package com.ralvalor.basecode.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class SysConfigInfoTest {
	private static File file;

	private static void write(String user) throws Exception {
		Files.write(file.toPath(), ("<config><server port=' 8080 '><name> demo </name></server>"
				+ "<db><user>" + user + "</user></db></config>").getBytes(StandardCharsets.UTF_8));
	}

	@BeforeClass
	public static void init() throws Exception {
		file = File.createTempFile("sys_config", ".xml");
		file.deleteOnExit();
		write("root");
		// init must run before any test calls getInstance.
		SysConfigInfo.init(file.getPath(), 1);
	}

	@Test
	public void valuesByUniquePathAreTrimmed() {
		SysConfigInfo sci = SysConfigInfo.getInstance();
		assertEquals("8080", sci.getValue("/config/server/@port"));
		assertEquals("demo", sci.getValue("/config/server/name"));
		// /config/server has only child elements and no text of its own, and null is expected for
		// it rather than an empty string.
		assertEquals(null, sci.getValue("/config/server"));
	}

	@Test
	public void listenerIsCalledAfterFileChanges() throws Exception {
		CountDownLatch called = new CountDownLatch(1);
		SysConfigInfo.getInstance().registry(called::countDown);
		long before = file.lastModified();
		write("admin");
		// Moving the timestamp two seconds forward makes the change detectable even where the file
		// system records modification times only to the second.
		file.setLastModified(before + 2000);
		// The listener counts the latch down, so await returns true only once requestUpdate has
		// been called.
		assertTrue(called.await(10, TimeUnit.SECONDS));
		assertEquals("admin", SysConfigInfo.getInstance().getValue("/config/db/user"));
	}
}
