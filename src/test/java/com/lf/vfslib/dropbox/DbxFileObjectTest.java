package com.lf.vfslib.dropbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.vfslib.VFSLib;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.stubs.DropboxStub;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.RandomAccessContent;
import org.apache.commons.vfs2.util.RandomAccessMode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxRequestConfig;

/**
 * The Dropbox file objects at work on the stand-in Dropbox service.
 */
class DbxFileObjectTest {

	private static final String ROOT = "dropbox://user@dropbox/";

	private static VFSFileSystemManager manager;
	private static FileSystemOptions options;

	@BeforeAll
	static void registerProvider() throws FileSystemException {
		manager = new VFSFileSystemManager();
		final DbxRequestConfig reqconfig = DbxRequestConfig.newBuilder("app-1")
				.withHttpRequestor(new DropboxStub()).build();
		assertNotNull(VFSLib.getSharedInstance().addProviderDropbox(manager, new DbxAppInfo("key", "secret"), reqconfig));
		options = new FileSystemOptions();
		DbxFileSystemConfigBuilder.getSharedInstance().setAccessToken(options, "token");
	}

	@AfterAll
	static void closeManager() {
		manager.close();
	}

	@Test
	void writesListsReadsAndDeletesFiles() throws Exception {
		final FileObject folder = manager.resolveFile(ROOT + "docs", options);
		folder.createFolder();
		final DbxClientWrapper client = pooledClient(folder);
		final FileObject first = folder.resolveFile("first.txt");
		final FileObject second = folder.resolveFile("second.txt");
		write(first, "hello dropbox");
		write(second, "two");

		// Refreshed objects ask the service again instead of their caches.
		folder.refresh();
		assertEquals(FileType.FOLDER, folder.getType());
		assertEquals(List.of("first.txt:file", "second.txt:file"), names(folder));

		assertEquals("hello dropbox", first.getContent().getString(StandardCharsets.UTF_8));
		try(RandomAccessContent content = first.getContent().getRandomAccessContent(RandomAccessMode.READ)) {
			content.seek(6);
			final byte[] bytes = new byte[7];
			content.readFully(bytes);
			assertEquals("dropbox", new String(bytes, StandardCharsets.UTF_8));
			assertEquals(13, content.getFilePointer());
		}

		first.refresh();
		assertEquals(13, first.getContent().getSize());
		final long age = System.currentTimeMillis() - first.getContent().getLastModifiedTime();
		assertTrue(age >= 0 && age < 60000, "modified " + age + " ms ago");

		assertTrue(second.delete());
		folder.refresh();
		second.refresh();
		assertEquals(List.of("first.txt:file"), names(folder));
		assertEquals(FileType.IMAGINARY, second.getType());

		// Each stream handed its client back, so the pool still lends that first one.
		assertSame(client, pooledClient(folder));
	}

	@Test
	void missingFilesAreImaginaryAndFoldersCannotBeRead() throws Exception {
		assertEquals(FileType.IMAGINARY, manager.resolveFile(ROOT + "nowhere/missing.txt", options).getType());

		final FileObject folder = manager.resolveFile(ROOT + "folder", options);
		folder.createFolder();
		final FileSystemException e = assertThrows(FileSystemException.class,
				() -> folder.getContent().getInputStream());
		final String text = VFSLibSettings.getUserText(DbxClientWrapper.class.getName() + "_READ_NOT_FILE_ERROR");
		assertTrue(e.getMessage().contains(text), e.getMessage());
	}

	@Test
	void addProviderDropboxTakesTheSchemeOnce() {
		final VFSFileSystemManager fresh = new VFSFileSystemManager();
		try {
			assertNotNull(VFSLib.getSharedInstance().addProviderDropbox(fresh, "key", "secret", "app-1"));
			assertTrue(fresh.hasProvider("dropbox"));
			assertNull(VFSLib.getSharedInstance().addProviderDropbox(fresh, "key", "secret", "app-1"));
		} finally {
			fresh.close();
		}
	}

	/**
	 * Borrows the pooled client of the file's system and hands it back.
	 */
	private static DbxClientWrapper pooledClient(final FileObject file) throws FileSystemException {
		final DbxFileSystem filesystem = (DbxFileSystem)file.getFileSystem();
		final DbxClientWrapper client = filesystem.getClient();
		filesystem.putClient(client);
		return client;
	}

	private static void write(final FileObject file, final String text) throws Exception {
		try(OutputStream out = file.getContent().getOutputStream()) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The children as "name:type", sorted.
	 */
	private static List<String> names(final FileObject folder) throws FileSystemException {
		return Arrays.stream(folder.getChildren()).map(child -> {
			try { return child.getName().getBaseName() + ':' + child.getType(); }
			catch(FileSystemException e) { throw new IllegalStateException(e); }
		}).sorted().toList();
	}
}
