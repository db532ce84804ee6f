package com.lf.vfslib.net;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.dropbox.DbxFileSystemConfigBuilder;
import com.lf.vfslib.gdrive.GDriveFileSystemConfigBuilder;
import com.lf.vfslib.s3.S3FileSystemConfigBuilder;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VFSConnectionTest {

	static final String PREFIX = VFSConnection.class.getName();

	static VFSConnection connection(String protocol, String host, int port, String user, String password, String path) {
		VFSConnection conn = new VFSConnection(VFSLibSettings.getManagerNetwork(), protocol + host + user);
		conn.setProtocol(protocol);
		Properties props = conn.getSettings();
		props.setProperty(VFSConnection.PARAM_HOST, host);
		props.setProperty(VFSConnection.PARAM_PORT, String.valueOf(port));
		props.setProperty(VFSConnection.PARAM_PATH, path);
		conn.setUser(user);
		conn.setPassword(password);
		return conn;
	}

	@Test
	void defaultsAndURIs() throws Exception {
		VFSConnection conn = new VFSConnection(VFSLibSettings.getManagerNetwork(), "id");
		assertEquals(-1, conn.getPort(0));
		assertEquals(30, conn.getMaxWaitSeconds(0));
		assertTrue(conn.getKeepAlivePing(false));
		assertFalse(conn.getSavePassword(true));
		assertEquals("", conn.getName(null));
		assertFalse(conn.hasFileSystemOptions());

		conn = connection("ftp", "example.org", 2121, "me", "pw", "/pub");
		assertEquals("ftp://me:pw@example.org:2121/pub", conn.getURI());
		assertEquals("ftp://me:pw@example.org:2121", conn.getRootURI());
		assertEquals("ftp://me@example.org:2121/pub", conn.getDisplayURI());
		assertEquals("ftp://other@example.org:2121/pub", conn.getURI("other", ""));
		assertEquals("example.org", conn.getURIHost());
		assertTrue(conn.isApplicable("ftp://me:x@example.org:2121/a/b", true));
		assertFalse(conn.isApplicable("ftp://you:x@example.org:2121/a", true));
		assertTrue(conn.isApplicable("ftp://you:x@example.org:2121/a", false));
		assertFalse(conn.isApplicable("ftp://me@example.org:21/a", true));
		// File names drop the default port and lower the host's case.
		VFSConnection standard = connection("ftp", "Example.org", 21, "me", "pw", "/pub");
		assertTrue(standard.isApplicable(VFSLibSettings.getManagerNetwork().resolveURI(standard.getURI() + "/a").toString(), true));
		assertTrue(conn.isAvailable());
		assertFalse(connection("file", "h", -1, "", "", "/").isAvailable());

		VFSConnection copy = conn.clone();
		copy.setUser("changed");
		assertEquals("me", conn.getUser(null));
		assertEquals(conn.getID(null), copy.getID(null));

		Vector<VFSConnection> all = new Vector<>();
		all.add(conn);
		String id = VFSConnection.getUniqueConnectionID(all);
		assertNotEquals(conn.getID(null), id);
		assertEquals(36, id.length());
	}

	@Test
	void isValid() {
		VFSConnection dbx = connection("dropbox", "dropbox", -1, "u1", "", "");
		assertEquals(VFSLibSettings.getUserText(PREFIX + "_INVALID_EMPTY_TOKEN"), dbx.isValid(null));
		DbxFileSystemConfigBuilder.getSharedInstance().setAccessToken(dbx.getFileSystemOptions(), "t");
		assertNull(dbx.isValid(null));

		VFSConnection drive = connection("gdrive", "drive", -1, "u1", "", "");
		GDriveFileSystemConfigBuilder.getSharedInstance().setAccessToken(drive.getFileSystemOptions(), " ");
		assertEquals(VFSLibSettings.getUserText(PREFIX + "_INVALID_EMPTY_TOKEN"), drive.isValid(null));

		VFSConnection s3 = connection("s3", "s3", -1, "u1", "", "");
		FileSystemOptions options = s3.getFileSystemOptions();
		S3FileSystemConfigBuilder builder = S3FileSystemConfigBuilder.getSharedInstance();
		builder.setAccessKeyID(options, "key");
		builder.setSecretKey(options, "secret");
		assertEquals(VFSLibSettings.getUserText(PREFIX + "_INVALID_S3_PARAMS"), s3.isValid(null));
		builder.setBucketName(options, "bucket");
		assertNull(s3.isValid(null));
		Vector<VFSConnection> all = new Vector<>();
		all.add(s3);
		VFSConnection s3again = connection("s3", "s3b", -1, "u1", "", "");
		assertTrue(s3again.isValid(all).endsWith("protocol s3"));
		all.add(drive);
		assertNull(dbx.isValid(all));

		VFSConnection ftp = connection("ftp", "h", 21, "u", "p", "/");
		ftp.setName("mine");
		assertNull(ftp.isValid(all));
		all.add(ftp);
		VFSConnection ftp2 = connection("ftp", "h2", 21, "u", "p", "/");
		ftp2.setName("mine");
		assertEquals(VFSLibSettings.getUserText(PREFIX + "_NAME_NOT_UNIQUE"), ftp2.isValid(all));
		assertEquals(VFSLibSettings.getUserText(PREFIX + "_INVALID_CONNECTION"), connection("ftp", "", 21, "u", "p", "/").isValid(null));
	}

	@Test
	void defaultFileSystemOptions() {
		FileSystemOptions sftp = VFSConnection.getDefaultFileSystemOptions("sftp", null);
		assertEquals("yes", SftpFileSystemConfigBuilder.getInstance().getStrictHostKeyChecking(sftp));
		assertFalse(SftpFileSystemConfigBuilder.getInstance().getUserDirIsRoot(sftp));
		FileSystemOptions ftp = VFSConnection.getDefaultFileSystemOptions("ftp", "UTF-8");
		assertFalse(FtpFileSystemConfigBuilder.getInstance().getPassiveMode(ftp));
		assertEquals("UTF-8", FtpFileSystemConfigBuilder.getInstance().getControlEncoding(ftp));
		assertTrue(GDriveFileSystemConfigBuilder.getSharedInstance().getUseTrash(VFSConnection.getDefaultFileSystemOptions("gdrive", null)));
		assertFalse(VFSUtils.hasFileSystemOptions(VFSConnection.getDefaultFileSystemOptions(null, null)));

		// A new connection takes its protocol and that protocol's defaults.
		VFSConnection created = VFSConnection.createConnection(VFSLibSettings.getManagerNetwork(), "ftp", "new");
		assertEquals("ftp", created.getProtocol(null));
		assertTrue(created.isAvailable());
		assertEquals(Boolean.FALSE, FtpFileSystemConfigBuilder.getInstance().getPassiveMode(created.getFileSystemOptions()));
		assertEquals("sftp", VFSConnection.createConnection(VFSLibSettings.getManagerNetwork(), "sftp", "set",
				new Properties(), new FileSystemOptions()).getProtocol(null));
	}

	@Test
	void reachableAndConnectedOverFtp(@TempDir Path home) throws Exception {
		FtpTestServer server = new FtpTestServer(home.toFile());
		try {
			VFSConnection conn = connection("ftp", "127.0.0.1", server.port, "user", "pass", "/");
			assertTrue(conn.isReachable());
			assertTrue(conn.isConnected());
		} finally {
			server.server.stop();
		}
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		VFSConnection none = connection("ftp", "127.0.0.1", closed, "user", "pass", "/");
		assertFalse(none.isReachable());
		assertFalse(none.isConnected());
	}
}
