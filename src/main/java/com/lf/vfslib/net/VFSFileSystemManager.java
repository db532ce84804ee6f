package com.lf.vfslib.net;

import com.lf.vfslib.core.VFSLibSettings;

import java.util.Vector;
import java.util.logging.Level;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.impl.StandardFileSystemManager;

/**
 * A standard file system manager that is ready for use once constructed. It also keeps the
 * connections its callers register with it.
 */
public class VFSFileSystemManager extends StandardFileSystemManager {

	/**
	 * The connections kept by the callers of this manager.
	 */
	protected final Vector<VFSConnection> connections = new Vector<VFSConnection>(0);

	/**
	 * Creates and initialises the manager with the providers of the standard configuration. A
	 * failure is logged and leaves the manager without providers.
	 */
	public VFSFileSystemManager() {
		try {
			// The standard configuration is looked up beside this class otherwise.
			setConfiguration(StandardFileSystemManager.class.getResource("providers.xml"));
			init();
		} catch (FileSystemException e) {
			VFSLibSettings.log(Level.SEVERE, e);
		}
	}

	/**
	 * Drops the provider registered for the scheme, so the scheme can no longer be resolved.
	 *
	 * @param scheme the scheme, e.g. "file"
	 */
	public void removeOperationProvider(String scheme) {
		removeProvider(scheme);
	}

	/**
	 * Resolves the URI with the file system options of the connection.
	 *
	 * @param uri the URI
	 * @param conn the connection, can be null to resolve without options
	 * @return the file
	 * @throws FileSystemException if the URI cannot be resolved
	 */
	public FileObject resolveFile(String uri, VFSConnection conn) throws FileSystemException {
		if (conn == null)
			return resolveFile(uri);
		return resolveFile(uri, conn.getFileSystemOptions());
	}

	/**
	 * Returns the live list of connections kept in this manager.
	 *
	 * @return the connections
	 */
	public Vector<VFSConnection> getConnections() {
		return connections;
	}
}
