package com.lf.vfslib.net;

import com.lf.vfslib.core.VFSLibSettings;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;

/**
 * An immutable URI of a VFS entry, split into scheme, user info, host, port, path, query and
 * fragment. Two instances are equal when their string forms are.
 */
public class VFSURI {

	protected final URI uri;

	/**
	 * Parses the given URI string.
	 *
	 * @param uri the URI, e.g. ftp://user:pwd@host:21/path
	 * @throws URISyntaxException if the string is not a URI
	 */
	public VFSURI(String uri) throws URISyntaxException {
		this.uri = new URI(uri);
	}

	/**
	 * Builds a URI from its parts; null leaves a part out, as does -1 for the port.
	 *
	 * @throws URISyntaxException if the parts do not form a URI
	 */
	public VFSURI(String scheme, String userInfo, String host, int port, String path, String query, String fragment) throws URISyntaxException {
		// The parts are quoted where needed and then parsed again, so a host-less "ftp://" fails
		// here rather than later.
		this(new URI(scheme, userInfo, host, port, path, query, fragment).toString());
	}

	public String getScheme() {
		return uri.getScheme();
	}

	public String getUserInfo() {
		return uri.getUserInfo();
	}

	public String getHost() {
		return uri.getHost();
	}

	public int getPort() {
		return uri.getPort();
	}

	public String getPath() {
		return uri.getPath();
	}

	public String getQuery() {
		return uri.getQuery();
	}

	public String getFragment() {
		return uri.getFragment();
	}

	/**
	 * Returns the type of the entry this URI names, resolved by the manager enabling all protocols.
	 *
	 * @return the file type, IMAGINARY if the entry does not exist
	 * @throws FileSystemException if the URI cannot be resolved
	 */
	public FileType getFileType() throws FileSystemException {
		return VFSLibSettings.getManagerAllProtocols().resolveFile(toString()).getType();
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof VFSURI) && toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return uri.toString();
	}
}
