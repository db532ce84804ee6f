package com.lf.vfslib.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.vfs2.FileType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VFSLibSettingsTest {

	@Test
	void sharedInstanceLoadsResourcesAndCheckReportsThem() {
		VFSLibSettings settings = VFSLibSettings.getSharedInstance();
		assertEquals("1.0.0", settings.getDeployProps().getProperty("VERSION"));
		assertTrue(new String(settings.getReleaseNotes(), StandardCharsets.UTF_8).contains("<releasenotes>"));
		assertTrue(VFSLibSettings.getUserMessage("VFSLIB-0023").startsWith("VFSLIB-0023"));
		assertNull(VFSLibSettings.getUserMessage("VFSLIB-9999"));

		List<LogRecord> records = new ArrayList<>();
		Logger logger = Logger.getLogger("vfslib-test");
		logger.setUseParentHandlers(false);
		logger.setLevel(Level.ALL);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) { records.add(record); }
			public void flush() { }
			public void close() { }
		});
		Logger old = settings.getLogger();
		try {
			settings.setLogger(logger);
			records.clear();
			settings.check();
		} finally {
			settings.setLogger(old);
		}
		assertEquals(3, records.size());
		for (LogRecord record : records) {
			assertEquals(Level.CONFIG, record.getLevel(), record.getMessage());
			assertTrue(record.getMessage().contains("successfully loaded"));
		}

		// Bundles that failed to load are reported, not thrown.
		java.util.ResourceBundle texts = settings.texts, mcodes = settings.mcodes;
		try {
			settings.setLogger(logger);
			settings.texts = null;
			settings.mcodes = null;
			records.clear();
			settings.check();
			assertNull(VFSLibSettings.getUserMessage("VFSLIB-0023"));
			assertEquals("no.such.KEY", VFSLibSettings.getUserText("no.such.KEY"));
		} finally {
			settings.texts = texts;
			settings.mcodes = mcodes;
			settings.setLogger(old);
		}
		assertEquals(Level.SEVERE, records.get(1).getLevel());
		assertTrue(records.get(1).getMessage().contains("-0002"));
	}

	@Test
	void localeAndTexts() {
		VFSLibSettings settings = VFSLibSettings.getSharedInstance();
		assertThrows(IllegalArgumentException.class, () -> settings.setUserLocale(Locale.GERMAN));
		settings.setUserLocale(Locale.US);
		assertEquals(Locale.ENGLISH, settings.getUserLocale());

		String key = "com.lf.vfslib.net.VFSConnection_USER_NOT_UNIQUE";
		// The replacement is taken literally, "$1" included.
		String text = VFSLibSettings.getUserText(key, new String[] {"(%scheme%)"}, new String[] {"s3$1"});
		assertTrue(text.endsWith("protocol s3$1"), text);
		assertEquals("no.such.KEY", VFSLibSettings.getUserText("no.such.KEY"));
		// Mismatched arrays give the key back.
		assertEquals(key, VFSLibSettings.getUserText(key, new String[] {"a", "b"}, new String[] {"c"}));
	}

	@Test
	void managers(@TempDir Path dir) throws Exception {
		List<String> network = List.of(VFSLibSettings.getManagerNetwork().getSchemes());
		for (String scheme : new String[] {"file", "ram", "res", "tmp", "zip", "jar", "gz", "tar"})
			assertFalse(network.contains(scheme), scheme);
		assertTrue(network.contains("ftp"));
		assertTrue(network.contains("sftp"));
		assertSame(VFSLibSettings.getManagerNetwork(), VFSLibSettings.getManagerNetwork());

		File file = dir.resolve("a.txt").toFile();
		Files.writeString(file.toPath(), "abc");
		assertEquals(FileType.FILE, VFSLibSettings.getManagerAllProtocols().resolveFile(file.toURI().toString()).getType());
	}
}
