/*
 * Commons VFS file system for one S3 root and option set. It creates S3FileObject instances and
 * lends them clients: getClient fetches a client built from the root name and options, and
 * putClient hands it back.
 */
package com.lf.vfslib.s3;

import com.lf.vfslib.VFSLib;

import java.io.IOException;
import java.util.Collection;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileSystem;
import org.apache.commons.vfs2.provider.GenericFileName;

public class S3FileSystem extends AbstractFileSystem implements FileSystem {

	protected VFSLib vfsLib;
	protected S3FileProvider provider;

	protected S3FileSystem(final GenericFileName rootName, final FileSystemOptions options,
			final VFSLib vfslib, final S3FileProvider provider)
	{
		// No parent layer is passed.
		super(rootName, null, options);
		// Falls back to the shared VFSLib when none is given.
		this.vfsLib = vfslib != null ? vfslib : VFSLib.getSharedInstance();
		this.provider = provider;
	}

	protected S3ClientWrapper getClient() throws IOException {
		final GenericFileName rootName = (GenericFileName)this.getRoot().getName();
		final FileSystemOptions options = this.getFileSystemOptions();
		// Built from the root name and options, so objects of one file system get clients for the
		// same settings.
		return S3ClientWrapper.getS3ClientWrapper(rootName, options, this.vfsLib, this.provider);
	}

	protected void putClient(final S3ClientWrapper client){ S3ClientWrapper.unlockS3ClientWrapper(client); }

	@Override
	protected void addCapabilities(final Collection<Capability> caps) {
		caps.addAll(S3FileProvider.capabilities);
	}

	@Override
	protected FileObject createFile(final AbstractFileName name) throws FileSystemException {
		return new S3FileObject(name, this);
	}
	
	@Override
	public double getLastModTimeAccuracy() {
		// Modification times are compared within 1000 ms, one second.
		return 1000;
	}

	public VFSLib getVFSLib(){ return this.vfsLib; }
	public S3FileProvider getProvider(){ return this.provider; }
}
