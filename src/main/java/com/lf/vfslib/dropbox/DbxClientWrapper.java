package com.lf.vfslib.dropbox;

import com.lf.vfslib.VFSLib;
import com.lf.vfslib.net.ClientWrapper;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.GenericFileName;

// SKELETON: to be completed (issue 6)
public class DbxClientWrapper extends ClientWrapper {
	protected DbxClientWrapper(String key) {
		super(key);
	}
	public static DbxClientWrapper getDbxClientWrapper(GenericFileName rootname, FileSystemOptions options, VFSLib vfslib, DbxFileProvider provider) throws FileSystemException {
		return null;
	}
	public static void unlockDbxClientWrapper(DbxClientWrapper client) {
	}
}
