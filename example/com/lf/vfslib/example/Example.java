/*
 * Runs an in-memory S3 server, registers three providers on the network manager and gives each
 * scheme its own FileSystemOptions with credentials set through that provider's config builder.
 * main then resolves one folder per scheme and passes it to run. run creates the folder, writes a
 * file, lists the folder and reads the file back. The S3 endpoint property is set and every
 * provider registered before any file is resolved.
 */
package com.lf.vfslib.example;

import com.lf.vfslib.VFSLib;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.dropbox.DbxFileSystemConfigBuilder;
import com.lf.vfslib.gdrive.GDriveFileSystemConfigBuilder;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.net.VFSUtils;
import com.lf.vfslib.s3.S3FileSystemConfigBuilder;
import com.lf.vfslib.stubs.DropboxStub;
import com.lf.vfslib.stubs.GoogleDriveStub;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemOptions;
import org.gaul.s3proxy.S3Proxy;
import org.gaul.s3proxy.nio2blob.TransientNio2BlobStore;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxRequestConfig;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.DriveScopes;

/**
 * Registers the Amazon S3, Google Drive and Dropbox providers in the network manager and, on each,
 * creates a folder, writes a file, lists the folder and reads the file back. The services are
 * stand-ins: S3Proxy started here on 127.0.0.1, and the Google Drive and Dropbox stubs.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// S3Proxy stands in for Amazon S3; the AWS SDK is pointed at it by this system property.
		TransientNio2BlobStore store = new TransientNio2BlobStore();
		store.createContainer("example-bucket");
		// Port 0 lets the system choose a free port; getPort later reports the one actually bound.
		S3Proxy proxy = S3Proxy.builder().blobStore(store).endpoint(URI.create("http://127.0.0.1:0")).build();
		proxy.start();
		// start can return before the server is listening, so the state is polled every 10 ms.
		while(!proxy.getState().equals("STARTED"))
			Thread.sleep(10);
		// The bound port is only known once the server has started, so this has to follow the
		// wait.
		System.setProperty("aws.endpointUrlS3", "http://127.0.0.1:" + proxy.getPort());

		VFSLib vfslib = VFSLib.getSharedInstance();
		VFSFileSystemManager manager = VFSLibSettings.getManagerNetwork();
		vfslib.addProviderAmazonS3(manager);
		// GDriveClientWrapper builds each Drive client on this flow's transport, so every Drive
		// request goes through GoogleDriveStub.
		vfslib.addProviderGoogleDrive(manager, new GoogleAuthorizationCodeFlow.Builder(new GoogleDriveStub(),
				GsonFactory.getDefaultInstance(), "client-id", "client-secret", List.of(DriveScopes.DRIVE)).build(), "Example-1");
		// DbxClientWrapper builds each client from this request config, so Dropbox requests go
		// through DropboxStub.
		vfslib.addProviderDropbox(manager, new DbxAppInfo("app-key", "app-secret"),
				DbxRequestConfig.newBuilder("Example-1").withHttpRequestor(new DropboxStub()).build());

		FileSystemOptions s3 = new FileSystemOptions();
		S3FileSystemConfigBuilder s3builder = S3FileSystemConfigBuilder.getSharedInstance();
		s3builder.setAccessKeyID(s3, "access-key");
		s3builder.setSecretKey(s3, "secret-key");
		s3builder.setAWSRegion(s3, "us-east-1");
		s3builder.setBucketName(s3, "example-bucket");
		FileSystemOptions gdrive = new FileSystemOptions();
		GDriveFileSystemConfigBuilder.getSharedInstance().setAccessToken(gdrive, "drive-token");
		FileSystemOptions dropbox = new FileSystemOptions();
		DbxFileSystemConfigBuilder.getSharedInstance().setAccessToken(dropbox, "dropbox-token");

		try {
			run(manager.resolveFile("s3://s3.example/example", s3));
			// The user name "user" becomes the id under which the flow stores the access-token
			// credential.
			run(manager.resolveFile("gdrive://user@drive/example", gdrive));
			run(manager.resolveFile("dropbox://user@dropbox/example", dropbox));
		} finally {
			// The server is stopped even when a run throws.
			proxy.stop();
		}
	}

	static void run(FileObject folder) throws Exception {
		folder.createFolder();
		System.out.println("Created folder " + folder);
		FileObject file = folder.resolveFile("hello.txt");
		// For example, "s3" gives "Hello from s3", which is 13 bytes; "dropbox" gives 18.
		byte[] data = ("Hello from " + folder.getName().getScheme()).getBytes(StandardCharsets.UTF_8);
		VFSUtils.writeFile(file, new ByteArrayInputStream(data), data.length);
		System.out.println("Wrote " + data.length + " bytes to " + file);
		// On Drive and Dropbox, listing caches each child's metadata, so getType needs no extra
		// request.
		for(FileObject child : folder.getChildren())
			System.out.println("Listed " + child.getName().getBaseName() + " (" + child.getType() + ")");
		// Closing the stream returns the pooled Drive or Dropbox client.
		try(InputStream in = file.getContent().getInputStream()) {
			System.out.println("Read back: " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
