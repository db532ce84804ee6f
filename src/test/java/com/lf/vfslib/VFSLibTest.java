package com.lf.vfslib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.dropbox.DbxFileSystemConfigBuilder;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.stubs.DropboxStub;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemOptions;
import org.junit.jupiter.api.Test;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxRequestConfig;

/**
 * The scheme setters of the shared VFSLib. The default schemes are put back after each test,
 * since other tests and VFSConnection read them.
 */
class VFSLibTest {

	private final VFSLib lib = VFSLib.getSharedInstance();

	@Test
	void providerRegistersUnderTheSchemeSetBeforeIt() throws Exception {
		final VFSFileSystemManager manager = new VFSFileSystemManager();
		try {
			lib.setSchemeDropbox("dbx");
			final DbxRequestConfig reqconfig = DbxRequestConfig.newBuilder("app-1")
					.withHttpRequestor(new DropboxStub()).build();
			assertNotNull(lib.addProviderDropbox(manager, new DbxAppInfo("key", "secret"), reqconfig));
			assertTrue(manager.hasProvider("dbx"));
			assertFalse(manager.hasProvider("dropbox"));

			final FileSystemOptions options = new FileSystemOptions();
			DbxFileSystemConfigBuilder.getSharedInstance().setAccessToken(options, "token");
			final FileObject file = manager.resolveFile("dbx://user@dropbox/schemes/file.txt", options);
			try(OutputStream out = file.getContent().getOutputStream()) {
				out.write("through dbx".getBytes(StandardCharsets.UTF_8));
			}
			file.refresh();
			assertEquals("through dbx", file.getContent().getString(StandardCharsets.UTF_8));
		} finally {
			restoreDefaults();
			manager.close();
		}
	}

	@Test
	void blankSchemesAreRefusedWithTheProvidersMessage() {
		try {
			assertRefused(lib::setSchemeDropbox, lib::getSchemeDropbox, "VFSLIB-0013");
			assertRefused(lib::setSchemeGoogleDrive, lib::getSchemeGoogleDrive, "VFSLIB-0018");
			assertRefused(lib::setSchemeAmazonS3, lib::getSchemeAmazonS3, "VFSLIB-0022");
		} finally {
			restoreDefaults();
		}
	}

	/**
	 * Sets a non-default scheme, then checks that an empty and a whitespace-only scheme are
	 * refused with the given message and leave that scheme in place.
	 */
	private static void assertRefused(final Consumer<String> setter, final Supplier<String> getter, final String code) {
		setter.accept("kept");
		for(final String blank : new String[] { "", " \t " }) {
			final IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> setter.accept(blank));
			assertEquals(VFSLibSettings.getUserMessage(code), e.getMessage());
			assertEquals("kept", getter.get());
		}
	}

	private void restoreDefaults() {
		lib.setSchemeDropbox("dropbox");
		lib.setSchemeGoogleDrive("gdrive");
		lib.setSchemeAmazonS3("s3");
	}
}
