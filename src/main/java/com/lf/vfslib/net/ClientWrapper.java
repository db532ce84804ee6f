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
	private static String keyOf(final Class<? extends ClientWrapper> type, final FileName rootname,
			final FileSystemOptions options, final Object provider) {
		return type.getName() + ':' + rootname + '#' + (options == null ? 0 : options.hashCode()) +
				'@' + System.identityHashCode(provider);
	}

	/**
	 * Builds a pooled client for the pool key it is given.
	 */
	protected interface Factory<T extends ClientWrapper, E extends Exception> {
		T create(String key) throws E;
	}

	/**
	 * Returns the free pooled client of the given type for the root name, options and provider,
	 * or a new one from the factory when it is held or missing. Either way the client is locked
	 * for the caller.
	 */
	protected static <T extends ClientWrapper, E extends Exception> T borrow(final Class<T> type,
			final FileName rootname, final FileSystemOptions options, final Object provider,
			final Factory<T, E> factory) throws E {
		final String key = keyOf(type, rootname, options, provider);
		final ClientPool pool = ClientPool.getSharedInstance();
		T client = type.cast(pool.getFreeClient(key));
		if(client == null) {
			client = factory.create(key);
			pool.addClient(client);
		}
		return client;
	}
}
