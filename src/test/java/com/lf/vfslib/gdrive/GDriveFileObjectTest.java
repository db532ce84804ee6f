package com.lf.vfslib.gdrive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.vfslib.VFSLib;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.net.VFSUtils;
import com.lf.vfslib.stubs.GoogleDriveStub;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.RandomAccessContent;
import org.apache.commons.vfs2.util.RandomAccessMode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.google.api.services.drive.DriveScopes;

class GDriveFileObjectTest {

	private final GDriveFileSystemConfigBuilder builder = GDriveFileSystemConfigBuilder.getSharedInstance();
	private GoogleDriveStub stub;
	private VFSFileSystemManager manager;
	private FileSystemOptions options;

	@BeforeEach
	void setUp() throws FileSystemException {
		this.stub = new GoogleDriveStub();
		final GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(this.stub,
				GsonFactory.getDefaultInstance(), "id", "secret", List.of(DriveScopes.DRIVE)).build();
		this.manager = new VFSFileSystemManager();
		assertNotNull(VFSLib.getSharedInstance().addProviderGoogleDrive(this.manager, flow, "app-1"));
		this.options = new FileSystemOptions();
		this.builder.setAccessToken(this.options, "token");
	}

	@AfterEach
	void tearDown() {
		this.manager.close();
	}

	private FileObject resolve(final String path, final FileSystemOptions opts) throws FileSystemException {
		return this.manager.resolveFile("gdrive://user@drive/" + path, opts);
	}

	private static boolean write(final FileObject file, final byte[] data) {
		return VFSUtils.writeFile(file, new ByteArrayInputStream(data), data.length);
	}

	@Test
	void createsWritesListsAndReads() throws Exception {
		final FileObject folder = resolve("docs/sub", this.options);
		folder.createFolder();
		assertEquals(FileType.FOLDER, folder.getType());

		final long before = System.currentTimeMillis() - 1000;
		final FileObject text = folder.resolveFile("a.txt");
		assertTrue(write(text, "hello world".getBytes(StandardCharsets.UTF_8)));
		final byte[] binary = { 0, -1, 13, 10, -128, 127 };
		try(OutputStream out = folder.resolveFile("b.bin").getContent().getOutputStream()){
			out.write(binary);
		}

		// Pages of one entry: the listing must follow the page tokens.
		this.stub.maxPageSize = 1;
		folder.refresh();
		assertEquals(List.of("a.txt", "b.bin"), Arrays.stream(folder.getChildren())
				.map(child -> child.getName().getBaseName()).sorted().toList());
		assertEquals("docs", resolve("", this.options).getChildren()[0].getName().getBaseName());

		text.refresh();
		assertEquals(FileType.FILE, text.getType());
		assertEquals("hello world", new String(text.getContent().getByteArray(), StandardCharsets.UTF_8));
		assertEquals(11, text.getContent().getSize());
		final long time = text.getContent().getLastModifiedTime();
		assertTrue(time >= before && time <= System.currentTimeMillis() + 1000, "time " + time);
		try(RandomAccessContent content = text.getContent().getRandomAccessContent(RandomAccessMode.READ)){
			content.seek(6);
			final byte[] word = new byte[5];
			content.readFully(word);
			assertEquals("world", new String(word, StandardCharsets.UTF_8));
			assertEquals(11, content.length());
		}
		assertArrayEquals(binary, resolve("docs/sub/b.bin", this.options).getContent().getByteArray());

		// Writing again replaces the content of the same file.
		assertTrue(write(text, "bye".getBytes(StandardCharsets.UTF_8)));
		folder.refresh();
		assertEquals(2, folder.getChildren().length);
		text.refresh();
		assertEquals("bye", new String(text.getContent().getByteArray(), StandardCharsets.UTF_8));
	}

	@Test
	void deletesForGoodOrToTheTrash() throws Exception {
		final FileSystemOptions trash = (FileSystemOptions)this.options.clone();
		this.builder.setUseTrash(trash, Boolean.TRUE);
		final FileObject folder = resolve("old", this.options);
		assertTrue(write(folder.resolveFile("gone.txt"), new byte[] { 1 }));
		assertTrue(write(folder.resolveFile("trashed.txt"), new byte[] { 2 }));

		assertTrue(folder.resolveFile("gone.txt").delete());
		final FileObject trashed = resolve("old/trashed.txt", trash);
		assertTrue(trashed.delete());
		trashed.refresh();
		assertFalse(trashed.exists());
		folder.refresh();
		assertEquals(0, folder.getChildren().length);
		assertTrue(this.stub.files.values().stream().noneMatch(file -> file.getName().equals("gone.txt")));
		assertTrue(this.stub.files.values().stream()
				.anyMatch(file -> file.getName().equals("trashed.txt") && file.getTrashed()));
	}

	@Test
	void missingFileIsImaginaryAndFolderCannotBeRead() throws Exception {
		final FileObject missing = resolve("none/missing.txt", this.options);
		assertEquals(FileType.IMAGINARY, missing.getType());
		assertFalse(missing.exists());

		final FileObject folder = resolve("folder", this.options);
		folder.createFolder();
		final FileSystemException e = assertThrows(FileSystemException.class,
				() -> folder.getContent().getInputStream());
		assertEquals(VFSLibSettings.getUserText(GDriveClientWrapper.class.getName() + "_READ_NOT_FILE_ERROR"),
				e.getCode());
	}

	@Test
	void providerFromClientSecretKeepsTheTokenInTokensDir(@TempDir final Path tokens) throws Exception {
		final String secret = "{\"installed\":{\"client_id\":\"id\",\"client_secret\":\"s\"}}";
		final VFSFileSystemManager other = new VFSFileSystemManager();
		try{
			assertNotNull(VFSLib.getSharedInstance().addProviderGoogleDrive(other, secret, "app-1", "offline",
					tokens.toFile()));
			final String token = "token-" + UUID.randomUUID();
			final FileSystemOptions opts = new FileSystemOptions();
			this.builder.setAccessToken(opts, token);
			other.resolveFile("gdrive://keeper@drive/", opts);
			assertEquals(token, StoredCredential.getDefaultDataStore(new FileDataStoreFactory(tokens.toFile()))
					.get("keeper").getAccessToken());
			// The scheme is taken now.
			assertNull(VFSLib.getSharedInstance().addProviderGoogleDrive(other, secret, "app-1", null,
					tokens.toFile()));
		} finally{
			other.close();
		}
	}
}
