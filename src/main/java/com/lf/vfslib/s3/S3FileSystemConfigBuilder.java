/*
 * Stores S3 settings in Commons VFS FileSystemOptions: display name, access key id, secret key,
 * region and bucket name. Each setter stores a value under a key built from this class's name, and
 * the matching getter reads it back, giving null when it was never set. S3FileObject reads the
 * bucket name through the shared instance returned by getSharedInstance.
 */
package com.lf.vfslib.s3;

import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemOptions;

public class S3FileSystemConfigBuilder extends FileSystemConfigBuilder  {

	/**
	 * Created on first request by getSharedInstance.
	 */
	protected static S3FileSystemConfigBuilder sharedInstance;

	/**
	 * Option keys start with this class's full name, which keeps them apart from keys used by
	 * other builders.
	 */
	public static final String DISPLAY_NAME = S3FileSystemConfigBuilder.class.getName() + ".DISPLAY_NAME";
	public static final String ACCESS_KEY_ID = S3FileSystemConfigBuilder.class.getName() + ".ACCESS_KEY_ID";
	public static final String SECRET_KEY = S3FileSystemConfigBuilder.class.getName() + ".SECRET_KEY";
	public static final String AWS_REGION = S3FileSystemConfigBuilder.class.getName() + ".AWS_REGION";
	public static final String BUCKET_NAME = S3FileSystemConfigBuilder.class.getName() + ".BUCKET_NAME";

	public S3FileSystemConfigBuilder() {
		// Passes "s3." as the prefix the base builder uses for its own setting names.
		super("s3.");
	}

	public static synchronized S3FileSystemConfigBuilder getSharedInstance()
	{
		// The synchronized method makes concurrent first calls share one instance.
		if (sharedInstance == null) sharedInstance = new S3FileSystemConfigBuilder();
		return sharedInstance;
	}

	@Override
	protected Class<? extends FileSystem> getConfigClass() {
		// Options set here are stored under S3FileSystem as the config class.
		return S3FileSystem.class;
	}

	public void setAccountDisplayName(final FileSystemOptions options, final String name)
	{ super.setParam(options, S3FileSystemConfigBuilder.DISPLAY_NAME, name); }

	public String getAccountDisplayName(final FileSystemOptions options)
	{ return super.getParam(options, S3FileSystemConfigBuilder.DISPLAY_NAME); }

	public void setAccessKeyID(final FileSystemOptions options, final String keyid)
	{ super.setParam(options, S3FileSystemConfigBuilder.ACCESS_KEY_ID, keyid); }

	public String getAccessKeyID(final FileSystemOptions options)
	{ return super.getParam(options, S3FileSystemConfigBuilder.ACCESS_KEY_ID); }

	public void setSecretKey(final FileSystemOptions options, final String key)
	{ super.setParam(options, S3FileSystemConfigBuilder.SECRET_KEY, key); }

	public String getSecretKey(final FileSystemOptions options)
	{ return super.getParam(options, S3FileSystemConfigBuilder.SECRET_KEY); }
	
	public void setAWSRegion(final FileSystemOptions options, final String region)
	{ super.setParam(options, S3FileSystemConfigBuilder.AWS_REGION, region); }

	public String getAWSRegion(final FileSystemOptions options)
	{ return super.getParam(options, S3FileSystemConfigBuilder.AWS_REGION); }
	
	public void setBucketName(final FileSystemOptions options, final String name)
	{ super.setParam(options, S3FileSystemConfigBuilder.BUCKET_NAME, name); }

	/**
	 * Read by S3FileObject.getS3BucketName for every request it builds.
	 */
	public String getBucketName(final FileSystemOptions options)
	{ return super.getParam(options, S3FileSystemConfigBuilder.BUCKET_NAME); }
}
