/*
 * Tests ImageUtil.saveBlobToLocation, which takes Base64 text and writes the decoded bytes to a
 * file in a given folder, and readImage, which reads that file back as bytes. Each test works in a
 * fresh temporary folder.
 */
package com.ralvalor.basecode.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final byte[] bytes = "image-bytes".getBytes(StandardCharsets.UTF_8);
	private final String base64 = Base64.getEncoder().encodeToString(bytes);

	@Test
	public void savedImageReadsBackTheSameBytes() {
		String dir = new File(tmp.getRoot(), "pics").getPath();
		String path = ImageUtil.saveBlobToLocation(base64, dir, "photo", "png");
		// The pics subfolder did not exist beforehand, and the returned path ends with the given
		// name plus extension.
		assertTrue(path.endsWith(File.separator + "photo.png"));
		assertArrayEquals(bytes, ImageUtil.readImage(path));
	}

	@Test
	public void generatedNameWhenNoneGiven() {
		String path = ImageUtil.saveBlobToLocation(base64, tmp.getRoot().getPath(), null, "jpg");
		// With a null name the file gets 32 lowercase hex characters, and a second call gives a
		// different name.
		assertTrue(new File(path).getName().matches("[0-9a-f]{32}\\.jpg"));
		String other = ImageUtil.saveBlobToLocation(base64, tmp.getRoot().getPath(), null, "jpg");
		assertTrue(!path.equals(other));
	}

	@Test
	public void invalidInputGivesNull() {
		String dir = tmp.getRoot().getPath();
		assertNull(ImageUtil.saveBlobToLocation("", dir, "a", "png"));
		assertNull(ImageUtil.saveBlobToLocation(base64, "", "a", "png"));
		// A name that climbs out of the folder is refused with null, as are empty data and an
		// empty directory; a missing file reads as null.
		assertNull(ImageUtil.saveBlobToLocation(base64, dir, "../outside", "png"));
		assertNull(ImageUtil.readImage(new File(dir, "missing.png").getPath()));
	}
}
