/*
 * Stores and reads Google Drive settings in a FileSystemOptions instance bound to
 * GDriveFileSystem. The settings are the account display name, access token, trash use, and
 * connect and read timeouts. Each getter and setter pair uses a key made of this class's full name
 * plus a suffix. A value set through one builder instance can therefore be read back through any
 * other, the shared one included. A getter returns null when its value was never set.
 */
package com.lf.vfslib.gdrive;

import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemOptions;

public class GDriveFileSystemConfigBuilder extends FileSystemConfigBuilder {


	/**
	 * Created lazily by getSharedInstance, which holds the class lock so only one instance is
	 * made.
	 */
	protected static GDriveFileSystemConfigBuilder sharedInstance;
	
	/**
	 * Keys are the full class name plus a suffix, so they cannot clash with settings of other
	 * builders.
	 */
	public static final String DISPLAY_NAME = GDriveFileSystemConfigBuilder.class.getName() + ".DISPLAY_NAME";
	public static final String ACCESS_TOKEN = GDriveFileSystemConfigBuilder.class.getName() + ".ACCESS_TOKEN";
	public static final String USE_TRASH = GDriveFileSystemConfigBuilder.class.getName() + ".USE_TRASH";
	public static final String CONNECT_TIMEOUT_SECONDS = GDriveFileSystemConfigBuilder.class.getName() + ".CONNECT_TIMEOUT_SECONDS";
	public static final String READ_TIMEOUT_SECONDS = GDriveFileSystemConfigBuilder.class.getName() + ".READ_TIMEOUT_SECONDS";

	public GDriveFileSystemConfigBuilder() {
		super("gdrive.");
	}

	public static synchronized GDriveFileSystemConfigBuilder getSharedInstance() {
		if(sharedInstance == null) {
			sharedInstance = new GDriveFileSystemConfigBuilder();
		}
		return sharedInstance;
	}



	@Override
	protected Class<? extends FileSystem> getConfigClass() {
		return GDriveFileSystem.class;
	}


	public void setAccountDisplayName(FileSystemOptions opts, String name) {
		super.setParam(opts, DISPLAY_NAME, name);
	}

	public String getAccountDisplayName(FileSystemOptions opts) {
		return super.getParam(opts, DISPLAY_NAME);
	}


	public void setAccessToken(FileSystemOptions opts, String accesstoken) {
		super.setParam(opts, ACCESS_TOKEN, accesstoken);
	}

	public String getAccessToken(FileSystemOptions opts) {
		return super.getParam(opts, ACCESS_TOKEN);
	}


	/**
	 * The boxed Boolean allows null, which stores no choice.
	 */
	public void setUseTrash(FileSystemOptions opts, Boolean dotrash) {
		super.setParam(opts, USE_TRASH, dotrash);
	}

	public Boolean getUseTrash(FileSystemOptions opts) {
		return super.getParam(opts, USE_TRASH);
	}


	/**
	 * The value is a number of seconds; null stores no value.
	 */
	public void setConnectTimeoutSeconds(FileSystemOptions opts, Integer seconds) {
		super.setParam(opts, CONNECT_TIMEOUT_SECONDS, seconds);
	}

	public Integer getConnectTimeoutSeconds(FileSystemOptions opts) {
		return super.getParam(opts, CONNECT_TIMEOUT_SECONDS);
	}


	public void setReadTimeoutSeconds(FileSystemOptions opts, Integer seconds) {
		super.setParam(opts, READ_TIMEOUT_SECONDS, seconds);
	}

	public Integer getReadTimeoutSeconds(FileSystemOptions opts) {
		return super.getParam(opts, READ_TIMEOUT_SECONDS);
	}
}
