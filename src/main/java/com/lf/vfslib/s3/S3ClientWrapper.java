package com.lf.vfslib.s3;

import com.lf.vfslib.VFSLib;
import com.lf.vfslib.net.ClientPool;
import com.lf.vfslib.net.ClientWrapper;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.GenericFileName;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3ClientBuilder;

/**
 * A pooled S3 client for one root name and its options. Borrow it with getS3ClientWrapper and
 * hand it back with unlockS3ClientWrapper.
 */
public class S3ClientWrapper extends ClientWrapper {

	protected final S3Client s3Client;

	/**
	 * Builds the client from the access key ID, the secret key and the region in the options. The
	 * endpoint is left to the SDK, which also reads the system property aws.endpointUrlS3.
	 */
	protected S3ClientWrapper(final String key, final FileSystemOptions options) {
		super(key);
		final S3FileSystemConfigBuilder builder = S3FileSystemConfigBuilder.getSharedInstance();
		final S3ClientBuilder clientbuilder = S3Client.builder().credentialsProvider(
				StaticCredentialsProvider.create(AwsBasicCredentials.create(
						builder.getAccessKeyID(options), builder.getSecretKey(options))));
		// Without a region in the options, the SDK's default region lookup applies.
		final String region = builder.getAWSRegion(options);
		if(region != null) clientbuilder.region(Region.of(region));
		this.s3Client = clientbuilder.build();
	}

	/**
	 * Returns the free pooled client for the root name and options, or a new one when it is held
	 * or missing. Either way the client is locked for the caller.
	 */
	public static S3ClientWrapper getS3ClientWrapper(final GenericFileName rootname, final FileSystemOptions options,
			final VFSLib vfslib, final S3FileProvider provider) throws FileSystemException {
		return ClientWrapper.borrow(S3ClientWrapper.class, rootname, options, provider, key -> {
			try{ return new S3ClientWrapper(key, options); }
			catch(RuntimeException e){ throw new FileSystemException(e); }
		});
	}

	public static void unlockS3ClientWrapper(final S3ClientWrapper client) {
		ClientPool.getSharedInstance().unlockClient(client);
	}
}
