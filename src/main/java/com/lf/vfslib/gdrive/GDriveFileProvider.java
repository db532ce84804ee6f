package com.lf.vfslib.gdrive;

import com.lf.vfslib.VFSLib;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractOriginatingFileProvider;
import org.apache.commons.vfs2.provider.GenericFileName;
import org.apache.commons.vfs2.provider.HostFileNameParser;

import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;

/**
 * Provider for gdrive file systems. It holds the authorization flow and the application name
 * that every Drive client of its file systems is built from.
 */
public class GDriveFileProvider extends AbstractOriginatingFileProvider {

	protected final VFSLib vfsLib;
	protected final GoogleAuthorizationCodeFlow authFlow;
	protected final String appName;

	/**
	 * GDriveFileSystem.addCapabilities reports this same set.
	 */
	static final Collection<Capability> capabilities = Collections.unmodifiableCollection(Arrays.asList(new Capability[] {
		Capability.CREATE,
		Capability.DELETE,
		Capability.GET_LAST_MODIFIED,
		Capability.GET_TYPE,
		Capability.LIST_CHILDREN,
		Capability.RANDOM_ACCESS_READ,
		Capability.READ_CONTENT,
		Capability.URI,
		Capability.WRITE_CONTENT
	}));

	/**
	 * @param authflow an instance of GoogleAuthorizationCodeFlow
	 * @param appname the application name sent with each request
	 * @param vfslib the VFSLib instance registering this provider
	 */
	public GDriveFileProvider(final Object authflow, final String appname, final VFSLib vfslib) {
		if(authflow == null || appname == null || vfslib == null) throw new NullPointerException();
		this.authFlow = (GoogleAuthorizationCodeFlow)authflow;
		this.appName = appname;
		this.vfsLib = vfslib;
		this.setFileNameParser(new HostFileNameParser(-1));
	}

	@Override
	protected FileSystem doCreateFileSystem(final FileName name, final FileSystemOptions options)
			throws FileSystemException {
		final GenericFileName rootName = (GenericFileName) name;
		// As with S3, a client for these options exists before the file system is made.
		try{
			final GDriveClientWrapper client = GDriveClientWrapper.getGDriveClientWrapper(rootName, options, this.vfsLib, this);
			GDriveClientWrapper.unlockGDriveClientWrapper(client);
		} catch(IOException e){ throw new FileSystemException(e); }
		return new GDriveFileSystem(rootName, options, this.vfsLib, this);
	}

	@Override
	public FileSystemConfigBuilder getConfigBuilder() {
		return GDriveFileSystemConfigBuilder.getSharedInstance();
	}

	@Override
	public Collection<Capability> getCapabilities() {
		return capabilities;
	}

	public GoogleAuthorizationCodeFlow getAuthFlow(){ return this.authFlow; }
	public String getAppName(){ return this.appName; }
}
