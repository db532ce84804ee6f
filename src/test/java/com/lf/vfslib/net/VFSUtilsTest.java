package com.lf.vfslib.net;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.vfslib.core.VFSLibSettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileContent;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.impl.DecoratedFileObject;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystemConfigBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VFSUtilsTest {

	@TempDir
	Path dir;

	FileObject local(String path) throws Exception {
		return VFSLibSettings.getManagerAllProtocols().resolveFile(dir.resolve(path).toUri().toString());
	}

	@Test
	void localFiles() throws Exception {
		FileObject file = local("sub/a.txt");
		assertTrue(VFSUtils.writeFile(file, new ByteArrayInputStream("abcd".getBytes()), 4));
		assertEquals(4L, VFSUtils.getLength(file));
		assertEquals(FileType.FILE, VFSUtils.getType(file));
		assertTrue(VFSUtils.isExistingFile(file));
		assertEquals("-rwx", VFSUtils.getDRWX(file));
		assertEquals("drwx", VFSUtils.getDRWX(file.getParent()));
		assertFalse(VFSUtils.exists(local("none.txt")));
		assertTrue(VFSUtils.isDirectory(new VFSURI(file.getParent().toString()), false));
		assertTrue(VFSUtils.isFile(new VFSURI(file.toString()), false));
		assertTrue(VFSUtils.compareContents(file, dir.resolve("sub/a.txt").toFile()));
		Files.writeString(dir.resolve("b.txt"), "abce");
		assertFalse(VFSUtils.compareContents(file, dir.resolve("b.txt").toFile()));
		// A remote stream may hand out fewer bytes a read than the local file does.
		Files.write(dir.resolve("big.bin"), new byte[3000]);
		FileObject shortreads = new DecoratedFileObject(local("big.bin")) {
			@Override
			public FileContent getContent() throws FileSystemException {
				FileContent content = super.getContent();
				return (FileContent) Proxy.newProxyInstance(FileContent.class.getClassLoader(), new Class<?>[] {FileContent.class},
						(proxy, method, args) -> !method.getName().equals("getInputStream") || args != null ? method.invoke(content, args)
								: new FilterInputStream(content.getInputStream()) {
									@Override
									public int read(byte[] b, int off, int len) throws IOException {
										return super.read(b, off, Math.min(len, 100));
									}
								});
			}
		};
		assertTrue(VFSUtils.compareContents(shortreads, dir.resolve("big.bin").toFile()));
		Files.delete(dir.resolve("big.bin"));
		assertFalse(VFSUtils.isContentLengthRequired(file));

		FileObject root = local("");
		assertTrue(VFSUtils.isChildOf(file, root));
		assertTrue(VFSUtils.isParentOf(root, file));
		assertFalse(VFSUtils.isChildOf(root, file));
		Vector<FileObject> parents = VFSUtils.getParents(file);
		assertEquals(file.getParent(), parents.firstElement());
		assertTrue(VFSUtils.isRoot(parents.lastElement()));

		TreeMap<FileObject, byte[]> cache = new TreeMap<>();
		try (InputStream in = VFSUtils.openCachedURL(file, cache, 100)) {
			assertEquals("abcd", new String(in.readAllBytes()));
		}
		Files.writeString(dir.resolve("sub/a.txt"), "changed");
		try (InputStream in = VFSUtils.openCachedURL(file, cache, 100)) {
			assertEquals("abcd", new String(in.readAllBytes()));
		}
		// Names that differ only in case are other files.
		Files.writeString(dir.resolve("sub/A.txt"), "upper");
		try (InputStream in = VFSUtils.openCachedURL(local("sub/A.txt"), cache, 100)) {
			assertEquals("upper", new String(in.readAllBytes()));
		}
		try (InputStream in = VFSUtils.openCachedURL(file, cache, 100)) {
			assertEquals("changed", new String(in.readAllBytes()));
		}
		Files.delete(dir.resolve("sub/A.txt"));

		local("sub/deep").createFolder();
		Files.writeString(dir.resolve("sub/deep/c.txt"), "c");
		Vector<FileObject> entries = new Vector<>();
		VFSUtils.collectEntries(root, entries);
		assertEquals(5, entries.size());
		VFSUtils.clearDirectory(root);
		assertEquals(0, root.getChildren().length);
		assertTrue(root.exists());
	}

	@Test
	void uris() throws Exception {
		VFSURI uri = new VFSURI("ftp://u:p@host:21/www/html/index.htm");
		assertEquals("ftp://u:p@host:21/www/html/", VFSUtils.getParent(uri).toString());
		assertEquals("ftp://u:p@host:21/", VFSUtils.getParent(VFSUtils.getParent(VFSUtils.getParent(uri))).toString());
		assertNull(VFSUtils.getParent(new VFSURI("ftp://host/")));
		assertTrue(VFSUtils.isChildOf(uri, new VFSURI("ftp://u:p@host:21/www/")));
		assertFalse(VFSUtils.isChildOf(uri, new VFSURI("ftp://host:21/www/")));
		assertEquals("ftp://u@host:21/www/html/index.htm", VFSUtils.getDisplayURIUsernameOnly(uri, null));
		assertEquals("ftp://host:21/www/html/index.htm", VFSUtils.getDisplayURIWithoutCredentials(uri, null));
		assertEquals("null", VFSUtils.getDisplayURIUsernameOnly("a b:c", null));
		// An "@" in the path is no part of the credentials.
		assertEquals("sftp://bob@host:2222/logo@2x.png", VFSUtils.getDisplayURIUsernameOnly("sftp://bob@host:2222/logo@2x.png", null));
		assertEquals("ftp://host:2121/logo@2x.png", VFSUtils.getDisplayURIWithoutCredentials(new VFSURI("ftp://host:2121/logo@2x.png"), null));

		VFSConnection conn = VFSConnectionTest.connection("ftp", "host", 21, "u", "p", "/");
		assertEquals("ftp://u:p@host:21/x", VFSUtils.addMissingCredentials("ftp://host:21/x", conn));
		assertEquals("ftp://v:q@host:21/x", VFSUtils.addMissingCredentials("ftp://v:q@host:21/x", conn));
		assertEquals("ftp", VFSUtils.getProtocol("ftp://host/x"));
		assertNull(VFSUtils.getProtocol("a b"));
		assertEquals(22, VFSUtils.getDefaultPort("sftp"));
		assertEquals(-1, VFSUtils.getDefaultPort("gopher"));
		assertTrue(VFSUtils.isStateful("dropbox"));
		assertFalse(VFSUtils.isStateful("http"));
		assertEquals("This connection cannot write file contents.", VFSUtils.getCapabilityDescription(Capability.WRITE_CONTENT));

		FileSystemOptions options = VFSConnection.getDefaultFileSystemOptions("ftp", "UTF-8");
		assertTrue(VFSUtils.hasFileSystemOptions(options));
		assertFalse(VFSUtils.hasFileSystemOptions(null));
		String dump = VFSUtils.debugPrint(options);
		assertTrue(dump.contains("count (org.apache.commons.vfs2.FileSystemOptions): 3"), dump);
		assertTrue(dump.contains("FtpFileSystemConfigBuilder.ENCODING=UTF-8\n"), dump);
	}

	@Test
	void connectionsAndArchiveOverFtp() throws Exception {
		FtpTestServer server = new FtpTestServer(dir.toFile());
		try {
			Files.writeString(dir.resolve("data.txt"), "data");
			VFSFileSystemManager manager = VFSLibSettings.getManagerNetwork();
			FileObject source = manager.resolveFile(server.uri("data.txt"));
			FileObject other = manager.resolveFile(server.uri("other.txt"));
			assertTrue(VFSUtils.isSameServer(source, other));

			VFSConnection mine = VFSConnectionTest.connection("ftp", "127.0.0.1", server.port, "user", "pass", "/");
			VFSConnection anon = VFSConnectionTest.connection("ftp", "127.0.0.1", server.port, "anonymous", "", "/");
			VFSConnection elsewhere = VFSConnectionTest.connection("ftp", "example.org", 21, "user", "pass", "/");
			manager.getConnections().addAll(java.util.List.of(anon, mine, elsewhere));
			try {
				assertSame(mine, VFSUtils.findVFSConnection(manager, mine.getID(null)));
				assertNull(VFSUtils.findVFSConnection(manager, "none"));
				assertArrayEquals(new VFSConnection[] {mine, anon}, VFSUtils.findVFSConnections(manager, source));
				assertArrayEquals(new VFSConnection[] {mine, anon}, VFSUtils.findVFSConnections(manager, server.uri("x")));
			} finally {
				manager.getConnections().clear();
			}

			assertTrue(VFSUtils.moveToArchive(source, null));
			assertFalse(Files.exists(dir.resolve("data.txt")));
			assertEquals("data", Files.readString(dir.resolve("ARCHIVE/data.txt")));
		} finally {
			server.server.stop();
		}
	}
}
