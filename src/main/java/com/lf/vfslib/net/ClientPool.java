package com.lf.vfslib.net;

import java.util.Hashtable;
import java.util.Vector;

public class ClientPool {


	protected static ClientPool sharedInstance;
	protected final Vector<ClientWrapper> cacheLocked = new Vector<ClientWrapper>(0);
	protected final Hashtable<ClientWrapper,StackTraceElement[]> cacheLockedBy = new Hashtable<ClientWrapper,StackTraceElement[]>(0);


	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Synchronized lazy creation yields a single pool shared by all callers.
	 */
	public static synchronized ClientPool getSharedInstance() {
		if(sharedInstance == null) {
			sharedInstance = new ClientPool();
		}
		return sharedInstance;
	}

	public synchronized Object request(Object id) {
		// Non-string ids are converted with String.valueOf, so null becomes "null".
		String sid = id instanceof String ? (String)id : String.valueOf(id);

		return null;
	}

	public ClientWrapper getFreeClient(final String id) {
		// This goes through the shared pool, whatever instance it is called on.
		Object obj = getSharedInstance().request(id);
		return (ClientWrapper)obj;
	}

	public synchronized void addClient(final ClientWrapper obj) {
	}

	public synchronized boolean unlockClient(final ClientWrapper obj) {
		if(obj == null) {
			return false;
		}
		return false;
	}

	protected void findManagedObject(final ClientWrapper obj) {
	}

	public synchronized boolean canRelease(Object id) {
		return true;
	}

	public synchronized void release(Object id) {
		String sid = id instanceof String ? (String)id : String.valueOf(id);
	}

	public synchronized void releaseForced() {
	}

	public synchronized void releaseByStrategy() {
	}

	public synchronized void cleanup(Object id) {
	}

	public synchronized boolean hasSharedInstance(Object id) {

		String sid = id instanceof String ? (String)id : String.valueOf(id);

		return false;
	}

	public synchronized void getRegisteredObjects() {
	}

	public synchronized Object set(Object id, Object value) {
		return null;
	}

	public String debugPrint() {
		return "";
	}
}
