package com.lf.vfslib.dropbox;

import com.lf.vfslib.VFSLib;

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

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxRequestConfig;

/**
 * Provider for dropbox file systems. It holds the application info and the request config that
 * every Dropbox client of its file systems is built from.
 */
public class DbxFileProvider extends AbstractOriginatingFileProvider {

	protected final VFSLib vfsLib;
	protected final DbxAppInfo appInfo;
	protected final DbxRequestConfig requestConfig;

	/**
	 * DbxFileSystem.addCapabilities reports this same set.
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
	 * @param appinfo an instance of DbxAppInfo
	 * @param reqconfig an instance of DbxRequestConfig
	 * @param vfslib the VFSLib instance registering this provider
	 */
	public DbxFileProvider(final Object appinfo, final Object reqconfig, final VFSLib vfslib) {
		if(appinfo == null || reqconfig == null || vfslib == null) throw new NullPointerException();
		this.appInfo = (DbxAppInfo)appinfo;
		this.requestConfig = (DbxRequestConfig)reqconfig;
		this.vfsLib = vfslib;
		this.setFileNameParser(new HostFileNameParser(-1));
	}

	@Override
	protected FileSystem doCreateFileSystem(final FileName name, final FileSystemOptions options)
			throws FileSystemException {
		final GenericFileName rootName = (GenericFileName) name;
		// As with S3, a client for these options exists before the file system is made.
		final DbxClientWrapper client = DbxClientWrapper.getDbxClientWrapper(rootName, options, this.vfsLib, this);
		DbxClientWrapper.unlockDbxClientWrapper(client);
		return new DbxFileSystem(rootName, options, this.vfsLib, this);
	}

	@Override
	public FileSystemConfigBuilder getConfigBuilder() {
		return DbxFileSystemConfigBuilder.getSharedInstance();
	}

	@Override
	public Collection<Capability> getCapabilities() {
		return capabilities;
	}

	public DbxRequestConfig getRequestConfig(){ return this.requestConfig; }
}
