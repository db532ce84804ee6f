/*
 * Keeps client wrappers under string keys and tracks which ones are lent out. request hands out a
 * cached client only when it is not locked, and locks it for the caller. addClient registers a
 * client already locked, and unlockClient returns a client to the pool. Each lock stores the
 * caller's stack, so describe and debugPrint can show who holds a client. Ids that are not strings
 * go through String.valueOf, so 5 and "5" name the same entry.
 */
package com.lf.vfslib.net;

import com.lf.vfslib.core.VFSLibSettings;

import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

public class ClientPool {


	protected static ClientPool sharedInstance;
	/**
	 * Maps each key to its client.
	 */
	protected final Hashtable<String,ClientWrapper> cache = new Hashtable<String,ClientWrapper>(0);
	/**
	 * Clients currently lent out; membership is checked with equals.
	 */
	protected final Vector<ClientWrapper> cacheLocked = new Vector<ClientWrapper>(0);
	/**
	 * The stack of the thread that locked each client.
	 */
	protected final Hashtable<ClientWrapper,StackTraceElement[]> cacheLockedBy = new Hashtable<ClientWrapper,StackTraceElement[]>(0);


	protected void finalize() throws Throwable {
		super.finalize();
	}

	public static synchronized ClientPool getSharedInstance() {
		if(sharedInstance == null) {
			sharedInstance = new ClientPool();
		}
		return sharedInstance;
	}

	public synchronized Object request(Object id) {
		String sid = id instanceof String ? (String)id : String.valueOf(id);

		// A client is lent only while nobody holds it, and then it stays locked for the caller.
		ClientWrapper client = cache.get(sid);
		// Null means there is no entry or it is held, and the caller gets nothing.
		if(client == null || cacheLocked.contains(client)) {
			return null;
		}
		lock(client);
		return client;
	}

	public ClientWrapper getFreeClient(final String id) {
		// Goes through the shared instance, not this one.
		return (ClientWrapper)getSharedInstance().request(id);
	}

	public synchronized void addClient(final ClientWrapper obj) {
		// A client registered under the same key before is replaced; if it is held, it stays
		// locked until its holder hands it back.
		cache.put(obj.getKey(), obj);
		lock(obj);
	}

	protected void lock(final ClientWrapper obj) {
		// Duplicates are not checked; a client locked twice stays in this list after one unlock,
		// since removeElement drops a single occurrence.
		cacheLocked.addElement(obj);
		cacheLockedBy.put(obj, Thread.currentThread().getStackTrace());
	}

	public synchronized boolean unlockClient(final ClientWrapper obj) {
		if(obj == null) {
			return false;
		}
		// Returns false when the client was not locked.
		cacheLockedBy.remove(obj);
		return cacheLocked.removeElement(obj);
	}

	protected void findManagedObject(final ClientWrapper obj) {
		VFSLibSettings.log(Level.INFO, describe(obj));
	}

	/**
	 * The client's key and whether it is free, or the stack of the caller holding it.
	 */
	protected synchronized String describe(final ClientWrapper obj) {
		StackTraceElement[] stack = cacheLockedBy.get(obj);
		// For example, a free client under key "a" gives "a: free".
		StringBuilder builder = new StringBuilder(obj.getKey()).append(stack == null ? ": free" : ": held by");
		for(int i = 0; stack != null && i < stack.length; i++) {
			builder.append("\n\tat ").append(stack[i]);
		}
		return builder.toString();
	}

	public synchronized boolean canRelease(Object id) {
		String sid = id instanceof String ? (String)id : String.valueOf(id);
		ClientWrapper client = cache.get(sid);
		// Also true for unknown ids.
		return client == null || !cacheLocked.contains(client);
	}

	public synchronized void release(Object id) {
		String sid = id instanceof String ? (String)id : String.valueOf(id);
		// The nested synchronized call is allowed because Java monitors are reentrant.
		if(canRelease(sid)) {
			cache.remove(sid);
		}
	}

	/**
	 * Lock records are cleared too, so later unlockClient calls return false.
	 */
	public synchronized void releaseForced() {
		cache.clear();
		cacheLocked.removeAllElements();
		cacheLockedBy.clear();
	}

	public synchronized void releaseByStrategy() {
		// Iterates over a copy of the keys, because release removes entries from the map.
		for(String sid : new Vector<String>(cache.keySet())) {
			release(sid);
		}
	}

	public synchronized void cleanup(Object id) {
		String sid = id instanceof String ? (String)id : String.valueOf(id);
		// Removes and unlocks the entry whether or not it is held.
		ClientWrapper client = cache.remove(sid);
		if(client != null) {
			unlockClient(client);
		}
	}

	public synchronized boolean hasSharedInstance(Object id) {

		String sid = id instanceof String ? (String)id : String.valueOf(id);

		return cache.containsKey(sid);
	}

	public synchronized void getRegisteredObjects() {
		for(ClientWrapper client : cache.values()) {
			findManagedObject(client);
		}
	}

	public synchronized Object set(Object id, Object value) {
		String sid = id instanceof String ? (String)id : String.valueOf(id);
		// Replaces the entry without locking it and returns the previous client or null; a value
		// that is not a ClientWrapper throws ClassCastException.
		return cache.put(sid, (ClientWrapper)value);
	}

	/**
	 * Not synchronized itself; it walks a copy of the clients and locks only inside each describe
	 * call.
	 */
	public String debugPrint() {
		StringBuilder builder = new StringBuilder(0);
		for(ClientWrapper client : new Vector<ClientWrapper>(cache.values())) {
			builder.append(describe(client)).append('\n');
		}
		return builder.toString();
	}
}
