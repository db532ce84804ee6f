package com.lf.vfslib.s3;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.vfslib.VFSLib;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.net.VFSUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.RandomAccessContent;
import org.apache.commons.vfs2.provider.GenericFileName;
import org.apache.commons.vfs2.util.RandomAccessMode;
import org.gaul.s3proxy.S3Proxy;
import org.gaul.s3proxy.auth.AuthenticationType;
import org.gaul.s3proxy.nio2blob.TransientNio2BlobStore;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import software.amazon.awssdk.services.s3.model.PutObjectRequest;

/**
 * The S3 provider against S3Proxy, a stand-in for Amazon S3 started in-process on 127.0.0.1.
 */
class S3FileObjectTest {

	static S3Proxy proxy;
	static TransientNio2BlobStore store;
	static VFSFileSystemManager manager;

	@BeforeAll
	static void startProxy() throws Exception {
		store = new TransientNio2BlobStore();
		store.createContainer("bucket");
		store.createContainer("other");
		store.createContainer("paged");
		proxy = S3Proxy.builder().blobStore(store).endpoint(URI.create("http://127.0.0.1:0"))
				.awsAuthentication(AuthenticationType.AWS_V4, "access", "secret").build();
		proxy.start();
		while (!proxy.getState().equals("STARTED"))
			Thread.sleep(10);
		System.setProperty("aws.endpointUrlS3", "http://127.0.0.1:" + proxy.getPort());
		manager = new VFSFileSystemManager();
		assertNotNull(VFSLib.getSharedInstance().addProviderAmazonS3(manager));
	}

	@AfterAll
	static void stopProxy() throws Exception {
		proxy.stop();
	}

	static FileSystemOptions options(String bucket) {
		FileSystemOptions options = new FileSystemOptions();
		S3FileSystemConfigBuilder builder = S3FileSystemConfigBuilder.getSharedInstance();
		builder.setAccessKeyID(options, "access");
		builder.setSecretKey(options, "secret");
		builder.setAWSRegion(options, "us-east-1");
		builder.setBucketName(options, bucket);
		return options;
	}

	static FileObject resolve(String path, String bucket) throws FileSystemException {
		return manager.resolveFile("s3://s3.host/" + path, options(bucket));
	}

	static String[] names(FileObject[] children) {
		return Arrays.stream(children).map(c -> c.getName().getBaseName()).sorted().toArray(String[]::new);
	}

	@Test
	void createWriteListReadDelete() throws Exception {
		FileObject folder = resolve("docs", "bucket");
		folder.createFolder();
		FileObject file = resolve("docs/a.txt", "bucket");
		byte[] data = "hello s3".getBytes(StandardCharsets.UTF_8);
		assertTrue(VFSUtils.writeFile(file, new ByteArrayInputStream(data), data.length));
		assertTrue(VFSUtils.writeFile(resolve("top.txt", "bucket"), new ByteArrayInputStream(data), data.length));
		// Without a Content-Length attribute the bytes are held in memory until the stream closes.
		FileObject unsized = resolve("docs/b.txt", "bucket");
		try (OutputStream out = unsized.getContent().getOutputStream()) {
			out.write(data);
		}

		FileObject root = resolve("", "bucket");
		root.refresh();
		assertArrayEquals(new String[] {"docs", "top.txt"}, names(root.getChildren()));
		folder.refresh();
		assertEquals(FileType.FOLDER, folder.getType());
		assertArrayEquals(new String[] {"a.txt", "b.txt"}, names(folder.getChildren()));
		assertEquals(data.length, unsized.getContent().getSize());

		file.refresh();
		assertEquals(FileType.FILE, file.getType());
		assertEquals(data.length, file.getContent().getSize());
		assertTrue(Math.abs(System.currentTimeMillis() - file.getContent().getLastModifiedTime()) < 60000);
		try (InputStream in = file.getContent().getInputStream()) {
			assertEquals("hello s3", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		try (RandomAccessContent content = file.getContent().getRandomAccessContent(RandomAccessMode.READ)) {
			content.seek(6);
			assertEquals('s', content.readByte());
			assertEquals(data.length, content.length());
			content.seek(0);
			content.skipBytes(6);
			assertEquals(6, content.getFilePointer());
		}
		// A later write of unknown length takes none of the earlier one's.
		byte[] longer = "hello again s3".getBytes(StandardCharsets.UTF_8);
		assertTrue(VFSUtils.writeFile(file, new ByteArrayInputStream(longer), -1));
		assertEquals(longer.length, file.getContent().getSize());

		assertTrue(file.delete());
		assertTrue(unsized.delete());
		assertTrue(folder.delete());
		// A folder deleted through its object can be written as a file.
		assertTrue(VFSUtils.writeFile(folder, new ByteArrayInputStream(data), data.length));
		assertEquals(data.length, folder.getContent().getSize());
		assertTrue(folder.delete());
		// A folder deleted elsewhere is gone after a refresh.
		FileObject elsewhere = resolve("elsewhere", "bucket");
		elsewhere.createFolder();
		assertEquals(FileType.FOLDER, elsewhere.getType());
		store.removeBlob("bucket", "elsewhere/");
		elsewhere.refresh();
		assertEquals(FileType.IMAGINARY, elsewhere.getType());
		FileObject gone = resolve("docs/a.txt", "bucket");
		gone.refresh();
		assertEquals(FileType.IMAGINARY, gone.getType());
		root.refresh();
		assertArrayEquals(new String[] {"top.txt"}, names(root.getChildren()));
	}

	@Test
	void errorPaths() throws Exception {
		FileObject folder = resolve("errors", "other");
		folder.createFolder();
		FileSystemException read = assertThrows(FileSystemException.class, () -> folder.getContent().getInputStream());
		assertTrue(read.getMessage().contains("Only a file can be read"), read.getMessage());
		assertThrows(FileSystemException.class, () -> folder.getContent().getSize());
		// A bucket S3Proxy does not hold: nothing is found and nothing can be listed.
		FileObject wrong = resolve("x.txt", "nobucket");
		assertEquals(FileType.IMAGINARY, wrong.getType());
		assertThrows(FileSystemException.class, () -> resolve("", "nobucket").getChildren());
		// The upload fails after the stream is open, and the write with it.
		assertFalse(VFSUtils.writeFile(wrong, new ByteArrayInputStream(new byte[4]), 4));
		// The scheme is taken now.
		assertNull(VFSLib.getSharedInstance().addProviderAmazonS3(manager));
	}

	@Test
	void operationsReuseOnePooledClient() throws Exception {
		FileObject root = resolve("", "bucket");
		S3FileSystem fs = (S3FileSystem) root.getFileSystem();
		S3ClientWrapper first = fs.getClient();
		fs.putClient(first);
		root.getChildren();
		S3ClientWrapper second = fs.getClient();
		assertSame(first, second);
		// A held client is not lent twice.
		S3ClientWrapper third = S3ClientWrapper.getS3ClientWrapper((GenericFileName) root.getName(), root.getFileSystem().getFileSystemOptions(), VFSLib.getSharedInstance(), fs.getProvider());
		assertNotSame(second, third);
		fs.putClient(second);
		fs.putClient(third);

		// A read of an object removed elsewhere fails and hands the client back.
		FileObject file = resolve("vanish.txt", "bucket");
		assertTrue(VFSUtils.writeFile(file, new ByteArrayInputStream(new byte[4]), 4));
		assertEquals(FileType.FILE, file.getType());
		store.removeBlob("bucket", "vanish.txt");
		S3ClientWrapper free = fs.getClient();
		fs.putClient(free);
		assertThrows(FileSystemException.class, () -> file.getContent().getInputStream());
		assertSame(free, fs.getClient());
		fs.putClient(free);
	}

	@Test
	void listingsPastOnePage() throws Exception {
		// S3 answers at most 1000 keys a request; k1000 comes on the second page.
		for (int i = 0; i <= 1000; i++)
			store.putBlob(PutObjectRequest.builder().bucket("paged").key(String.format("k%04d", i)).build(),
					new ByteArrayInputStream(new byte[0]));
		assertEquals(FileType.FILE, resolve("k1000", "paged").getType());
		assertEquals(1001, resolve("", "paged").getChildren().length);
	}
}
