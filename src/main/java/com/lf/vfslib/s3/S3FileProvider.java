/*
 * Commons VFS provider for S3 that a VFSLib instance must supply. It declares the capabilities S3
 * file systems report and builds each S3FileSystem from a root name and options. The shared config
 * builder defines which options are read.
 */
package com.lf.vfslib.s3;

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

public class S3FileProvider extends AbstractOriginatingFileProvider {

	protected final VFSLib vfsLib;

	/**
	 * S3FileSystem.addCapabilities adds this same set, so the provider and its file systems report
	 * identical capabilities.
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

	public S3FileProvider() throws InstantiationException {
		// Always throws, so instances exist only through the VFSLib constructor.
		throw new InstantiationException("Do not use this constructor!");
	}

	public S3FileProvider(final VFSLib vfslib) {
		if(vfslib == null) throw new NullPointerException();
		this.vfsLib = vfslib;
		// Root names are parsed by the shared S3 file name parser.
		this.setFileNameParser(S3FileNameParser.getSharedInstance());
	}

	@Override
	protected FileSystem doCreateFileSystem(final FileName name, final FileSystemOptions options)
			throws FileSystemException {
		final GenericFileName rootName = (GenericFileName) name;
		// A client is fetched for these options and handed straight back before the file system is
		// built; it is not kept.
		final S3ClientWrapper client = S3ClientWrapper.getS3ClientWrapper(rootName, options, this.vfsLib, this);
		S3ClientWrapper.unlockS3ClientWrapper(client);
		return new S3FileSystem(rootName, options, this.vfsLib, this);
	}

	@Override
	public FileSystemConfigBuilder getConfigBuilder() {
		return S3FileSystemConfigBuilder.getSharedInstance();
	}

	@Override
	public Collection<Capability> getCapabilities() {
		return capabilities;
	}

	public VFSLib getVFSLib(){ return this.vfsLib; }
}
