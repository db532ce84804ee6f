package com.lf.vfslib.gdrive;

import com.lf.vfslib.VFSLib;
import com.lf.vfslib.net.ClientPool;
import com.lf.vfslib.net.ClientWrapper;

import java.io.IOException;

import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.GenericFileName;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.services.drive.Drive;

/**
 * A pooled Drive client for one root name and its options. Borrow it with getGDriveClientWrapper
 * and hand it back with unlockGDriveClientWrapper.
 */
public class GDriveClientWrapper extends ClientWrapper {

	protected final Drive drive;

	/**
	 * Builds the client on the transport and JSON factory of the provider's authorization flow.
	 * The access token in the options is stored through the flow under the root name's user name,
	 * or its host when it has none, so the flow's data store keeps it.
	 */
	protected GDriveClientWrapper(final String key, final GenericFileName rootname, final FileSystemOptions options,
			final GDriveFileProvider provider) throws IOException {
		super(key);
		final GDriveFileSystemConfigBuilder builder = GDriveFileSystemConfigBuilder.getSharedInstance();
		final GoogleAuthorizationCodeFlow flow = provider.getAuthFlow();
		final String userid = rootname.getUserName() != null ? rootname.getUserName() : rootname.getHostName();
		final Credential credential = flow.createAndStoreCredential(
				new TokenResponse().setAccessToken(builder.getAccessToken(options)), userid);

		// Timeouts are given in seconds and are applied to each request only when set.
		final Integer connecttimeout = builder.getConnectTimeoutSeconds(options);
		final Integer readtimeout = builder.getReadTimeoutSeconds(options);
		final HttpRequestInitializer initializer = request -> {
			credential.initialize(request);
			if(connecttimeout != null) request.setConnectTimeout(connecttimeout * 1000);
			if(readtimeout != null) request.setReadTimeout(readtimeout * 1000);
		};
		this.drive = new Drive.Builder(flow.getTransport(), flow.getJsonFactory(), initializer)
				.setApplicationName(provider.getAppName()).build();
	}

	/**
	 * Returns the free pooled client for the root name and options, or a new one when it is held
	 * or missing. Either way the client is locked for the caller.
	 */
	public static GDriveClientWrapper getGDriveClientWrapper(final GenericFileName rootname, final FileSystemOptions options,
			final VFSLib vfslib, final GDriveFileProvider provider) throws IOException {
		return ClientWrapper.borrow(GDriveClientWrapper.class, rootname, options, provider,
				key -> new GDriveClientWrapper(key, rootname, options, provider));
	}

	public static void unlockGDriveClientWrapper(final GDriveClientWrapper client) {
		ClientPool.getSharedInstance().unlockClient(client);
	}
}
