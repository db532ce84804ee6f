/*
 * Dropbox file system that makes a DbxFileObject for each name and lends pooled clients to those
 * objects. getClient borrows a locked client for this root name and these options, and putClient
 * unlocks it again.
 */
package com.lf.vfslib.dropbox;

import com.lf.vfslib.VFSLib;

import java.util.Collection;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileSystem;
import org.apache.commons.vfs2.provider.GenericFileName;

public class DbxFileSystem extends AbstractFileSystem implements FileSystem {



	protected VFSLib vfsLib;
	protected DbxFileProvider provider;

	protected DbxFileSystem(final GenericFileName rootName, final FileSystemOptions options, final VFSLib vfslib, final DbxFileProvider provider) {

		// The null parent layer means this file system stands on its own and is not layered on
		// another file.
		super(rootName,null,options);

		// With no VFSLib given, the shared instance is used.
		this.vfsLib = vfslib != null ? vfslib : VFSLib.getSharedInstance();
		this.provider = provider;
	}

	protected DbxClientWrapper getClient() throws FileSystemException {

		// Each call leaves a client locked; the caller hands it back to putClient in finally, or
		// when its stream closes.
		return DbxClientWrapper.getDbxClientWrapper((GenericFileName)getRoot().getName(),getFileSystemOptions(),vfsLib,provider);
	}

	protected void putClient(DbxClientWrapper client) {

		DbxClientWrapper.unlockDbxClientWrapper(client);
	}

	@Override
	protected void addCapabilities(Collection<Capability> caps) {
		caps.addAll(DbxFileProvider.capabilities);
	}

	@Override
	protected FileObject createFile(AbstractFileName name) throws FileSystemException {
		return new DbxFileObject(name, this);
	}

	@Override
	public double getLastModTimeAccuracy() {
		// Last-modified times are taken as accurate to 1000 ms.
		return 1000d;
	}

	public VFSLib getVFSLib() {
		return vfsLib;
	}

	public DbxFileProvider getProvider() {
		return provider;
	}
}
