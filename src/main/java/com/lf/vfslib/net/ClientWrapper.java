package com.lf.vfslib.net;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystemOptions;

/**
 * Base of the pooled clients. Each one knows the key of the client pool it was made for.
 */
public abstract class ClientWrapper {

	protected final String key;

	protected ClientWrapper(final String key) {
		this.key = key;
	}

	/**
	 * The key this client is registered under in the client pool.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * The pool key of a client of the given type for a root name, its options and the provider
	 * the client is built by: equal options for the same root and provider share one key.
	 */
	protected static String keyOf(final Class<? extends ClientWrapper> type, final FileName rootname,
			final FileSystemOptions options, final Object provider) {
		return type.getName() + ':' + rootname + '#' + (options == null ? 0 : options.hashCode()) +
				'@' + System.identityHashCode(provider);
	}
}
