package com.lf.vfslib.s3;

import org.apache.commons.vfs2.provider.HostFileNameParser;

/**
 * Parses s3 URIs such as s3://host/folder/file into generic file names. The bucket is not part of
 * the name: it is taken from the file system options.
 */
public class S3FileNameParser extends HostFileNameParser {

	protected static final S3FileNameParser sharedInstance = new S3FileNameParser();

	public S3FileNameParser() {
		// S3 names carry no port of their own.
		super(-1);
	}

	public static S3FileNameParser getSharedInstance() {
		return sharedInstance;
	}
}
