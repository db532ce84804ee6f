package com.lf.vfslib.dropbox;

import com.lf.vfslib.VFSLib;
import com.lf.vfslib.net.ClientPool;
import com.lf.vfslib.net.ClientWrapper;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.GenericFileName;

import com.dropbox.core.v2.DbxClientV2;

/**
 * A pooled Dropbox client for one root name and its options. Borrow it with getDbxClientWrapper
 * and hand it back with unlockDbxClientWrapper.
 */
public class DbxClientWrapper extends ClientWrapper {

	protected final DbxClientV2 dbxClient;

	/**
	 * Builds the client from the provider's request config, which also brings the HTTP requestor,
	 * and the access token in the options.
	 */
	protected DbxClientWrapper(final String key, final FileSystemOptions options, final DbxFileProvider provider) {
		super(key);
		final String token = DbxFileSystemConfigBuilder.getSharedInstance().getAccessToken(options);
		this.dbxClient = new DbxClientV2(provider.getRequestConfig(), token);
	}

	/**
	 * Returns the free pooled client for the root name and options, or a new one when it is held
	 * or missing. Either way the client is locked for the caller.
	 */
	public static DbxClientWrapper getDbxClientWrapper(final GenericFileName rootname, final FileSystemOptions options,
			final VFSLib vfslib, final DbxFileProvider provider) throws FileSystemException {
		return ClientWrapper.borrow(DbxClientWrapper.class, rootname, options, provider, key -> {
			try{ return new DbxClientWrapper(key, options, provider); }
			catch(RuntimeException e){ throw new FileSystemException(e); }
		});
	}

	public static void unlockDbxClientWrapper(final DbxClientWrapper client) {
		ClientPool.getSharedInstance().unlockClient(client);
	}
}
