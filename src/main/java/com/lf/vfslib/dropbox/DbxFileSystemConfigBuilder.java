package com.lf.vfslib.dropbox;

import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemOptions;

/**
 * Stores the access token for Dropbox file systems in FileSystemOptions.
 */
public class DbxFileSystemConfigBuilder extends FileSystemConfigBuilder {

	protected static DbxFileSystemConfigBuilder sharedInstance;

	/**
	 * The key carries the fully qualified class name, like the keys of the other builders.
	 */
	public static final String ACCESS_TOKEN = DbxFileSystemConfigBuilder.class.getName() + ".ACCESS_TOKEN";

	public DbxFileSystemConfigBuilder() {
		super("dropbox.");
	}

	public static synchronized DbxFileSystemConfigBuilder getSharedInstance() {
		if(sharedInstance == null) {
			sharedInstance = new DbxFileSystemConfigBuilder();
		}
		return sharedInstance;
	}

	@Override
	protected Class<? extends FileSystem> getConfigClass() {
		return DbxFileSystem.class;
	}

	public void setAccessToken(FileSystemOptions opts, String accesstoken) {
		super.setParam(opts, ACCESS_TOKEN, accesstoken);
	}

	public String getAccessToken(FileSystemOptions opts) {
		return super.getParam(opts, ACCESS_TOKEN);
	}
}
