package com.lf.vfslib.net;

import com.lf.vfslib.VFSLib;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.io.IOUtils;
import com.lf.vfslib.lang.JavaUtils;
import com.lf.vfslib.lang.ReflectionUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;

/**
 * A utility class containing various methods to ease day-to-day work with VFS' FileObject.
 * 
 */
public class VFSUtils {
	/**
	 * This constructor is used to disallow initialization of this single utility package
	 * class. This class is initiated only if the Beans environment reflects that we are in
	 * design and not running-time of an application.
	 * 
	 * @throws InstantiationException	If not called at design time
	 */
	public VFSUtils() throws InstantiationException {
		// Creating an instance is allowed only when java.beans.Beans reports design time. At
		// runtime every call throws.
		if( !java.beans.Beans.isDesignTime() ) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * This method returns the current size of the file indicated by the given
	 * URL. If the URL cannot be accessed it will return null.
	 * 
	 * @param url 		The file, e.g. file://d:\temp\file.txt
	 * @return Null		If the URL could not be resolved.
	 * @return Long		The size in bytes of the given file.
	 */
	public static Long getLength(FileObject url) {
		try {
			return url.getContent().getSize();
		} catch (Exception e) {
		}
	
		// Null is kept apart from a real size of 0, so callers can tell a failure from an empty
		// file.
		return null;
	}
	
	/**
	 * This method returns the current size of the file indicated by the given
	 * URL. If the URL cannot be accessed it will return the specified
	 * fallback value.
	 * 
	 * @param url 		The file, e.g. file://d:\temp\file.txt
	 * @param fallback	This value is returned if the file could not be resolved.
	 * @return Long		The size in bytes of the given file.
	 */
	public static long getLength(FileObject url, long fallback) {
		try {
			return url.getContent().getSize();
		} catch (Exception e) {
		}
	
		return fallback;
	}
	
	/**
	 * This method returns the last-modified value of the file indicated by the given
	 * URL. If the URL cannot be accessed it will return null.
	 * 
	 * @param url 		The file, e.g. file://d:\temp\file.txt
	 * @return Null		If the URL could not be resolved.
	 * @return Long		The last-modified field of the given file.
	 */
	public static Long lastModified(FileObject url) {
		try {
			return url.getContent().getLastModifiedTime();
		} catch (Exception e) {
		}
	
		return null;
	}
	
	/**
	 * This method returns the last-modified value of the file indicated by the given
	 * URL. If the URL cannot be accessed it will return the specified
	 * fallback value.
	 * 
	 * @param url 		The file, e.g. file://d:\temp\file.txt
	 * @param fallback	This value is returned if the file could not be resolved.
	 * @return long		The last-modified field of the given file.
	 */
	public static long lastModified(FileObject url, long fallback) {
		try {
			return url.getContent().getLastModifiedTime();
		} catch (Exception e) {
		}
	
		return fallback;
	}

	/**
	 * This method sets the last-modified timestamp of the given file. Please
	 * note that this operation is not valid for all scheme types. Failures
	 * are ignored.
	 * 
	 * @param url		The file to update
	 * @param timestamp	The timestamp to use as the last modified date from
	 * now on
	 */
	public static void setLastModified(FileObject url, long timestamp) {
		try {
			url.getContent().setLastModifiedTime(timestamp);
		} catch (Exception e) {
		}
	}

	/**
	 * This method returns true if the given VFS URL is not a file, e.g. a directory.
	 * <BR>
	 * If it cannot be accessed, null is returned.
	 * 
	 * @param url 			The given URL
	 * @return Null			If the URL is not accessible.
	 * @return false 		If the URL consists of data, i.e. a file
	 * @return true 		If the URL is not a file
	 */
	public static Boolean isDirectory(FileObject url) {
		try {
			// Every type other than FILE counts as a directory. This includes IMAGINARY, so an
			// entry that does not exist is also reported as a directory.
			return !url.getType().equals(FileType.FILE);
		} catch (Exception e) {
		}
	
		return null;
	}
	
	/**
	 * This method returns true if the given VFS URL is not a file, e.g. a directory.
	 * <BR>
	 * If it cannot be accessed, the specified fallback value is returned.
	 * 
	 * @param url 			The given URL
	 * @param fallback 		The fallback value
	 * @return false 		If the URL consists of data, i.e. a file
	 * @return true 		If the URL is not a file
	 */
	public static boolean isDirectory(FileObject url, boolean fallback) {
		try {
			return !url.getType().equals(FileType.FILE);
		} catch (Exception e) {
		}
	
		return fallback;
	}

	/**
	 * This method returns true if the given VFS URI is not a file, e.g. a directory.
	 * <BR>
	 * If its type cannot be determined, the specified fallback value is returned.
	 * 
	 * @param vfsuri 		The URI to test
	 * @param fallback 		The fallback value
	 * @return false 		If the URI consists of data, i.e. a file
	 * @return true 		If the URI is not a file
	 */
	public static boolean isDirectory(VFSURI vfsuri, boolean fallback) {
		try {
			return !vfsuri.getFileType().equals(FileType.FILE);
		} catch (Exception e) {
		}
	
		return fallback;
	}

	/**
	 * This method returns true if the given VFS URL is a file, not a directory.
	 * <BR>
	 * If it cannot be accessed, null is returned.
	 * 
	 * @param url 			The given URL
	 * @return Null			If the URL is not accessible.
	 * @return false 		If the URL is not a file
	 * @return true 		If the URL is a file
	 */
	public static Boolean isFile(FileObject url) {
		try {
			return url.getType().equals(FileType.FILE);
		} catch (Exception e) {
		}
	
		return null;
	}
	
	/**
	 * This method returns true if the given VFS URL is a file, not a directory.
	 * <BR>
	 * If it cannot be accessed, the specified fallback value is returned.
	 * 
	 * @param url 			The given URL
	 * @param fallback 		The fallback value
	 * @return false 		If the URL is not a file
	 * @return true 		If the URL is a file
	 */
	public static boolean isFile(FileObject url, boolean fallback) {
		try {
			return url.getType().equals(FileType.FILE);
		} catch (Exception e) {
		}
	
		return fallback;
	}

	/**
	 * This method returns true if the given VFS URI is a file, not a directory.
	 * <BR>
	 * If its type cannot be determined, the specified fallback value is returned.
	 * 
	 * @param vfsuri		The URI to test
	 * @param fallback 		The fallback value
	 * @return false 		If the URI is not a file
	 * @return true 		If the URI is a file
	 */
	public static boolean isFile(VFSURI vfsuri, boolean fallback) {
		try {
			return vfsuri.getFileType().equals(FileType.FILE);
		} catch (Exception e) {
		}
	
		return fallback;
	}

	/**
	 * Returns the file type of the given URL. The type is either "FILE" or "DIRECTORY".
	 * FileType is an enumeration and more types are possible.
	 * 
	 * @param url			The file's URL
	 * @return FileType		The FileType enum or NULL if the given URL cannot be accessed
	 * @see org.apache.commons.vfs2.FileType
	 */
	public static FileType getType(FileObject url) {
		try {
			return url.getType();
		} catch (Exception e) {
		}
	
		return null;
	}
	
	/**
	 * Checks whether the given URL exists in the namespace.
	 *
	 * @param url			The file's URI
	 * @return Null			If the URL is not accessible.
	 * @return false		If the URI is not at all existing in the accessible namespace, i.e.
	 * neither an existing file or existing directory.
	 * @return true			If the URI exists within the name space.
	 * @see 				VFSUtils#isDirectory(FileObject)
	 * @see 				VFSUtils#isFile(FileObject)
	 */
	public static Boolean exists(FileObject url) {
		try {
			return url.exists();
		} catch (Exception e) {
		}
	
		return null;
	}

	/**
	 * Checks whether the given URL exists in the namespace.
	 *
	 * @param url			The file's URI
	 * @param fallback		The fallback value if exists() fails
	 * @return false		If the URI is not at all existing in the accessible namespace, i.e.
	 * neither an existing file or existing directory.
	 * @return true			If the URI exists within the name space.
	 * @see 				VFSUtils#isDirectory(FileObject)
	 * @see 				VFSUtils#isFile(FileObject)
	 */
	public static boolean exists(FileObject url, boolean fallback) {
		try {
			return url.exists();
		} catch (Exception e) {
		}
	
		return fallback;
	}

	/**
	 * This method checks whether it is possible to read from the given URL.
	 * 
	 * @param url			The file's URI
	 * @return Null			If the URL is not accessible
	 * @return false		If the URL cannot be read, i.e. missing read-permissions
	 * @return true			If reading is possible
	 */
	public static Boolean canRead(FileObject url) {
		try {
			return url.isReadable();
		} catch (Exception e) {
		}
	
		return null;
	}
	
	/**
	 * This method checks whether it is possible to read from the given URL.
	 * 
	 * @param url			The file's URI
	 * @param fallback		The fallback value if canRead() fails
	 * @return false		If reading is not possible on the given connection.
	 * @return true			If the URL is readable.
	 */
	public static boolean canRead(FileObject url, boolean fallback) {
		try {
			return url.isReadable();
		} catch (Exception e) {
		}
	
		return fallback;
	}

	/**
	 * This method checks whether it is possible to write to the given URL.
	 * 
	 * @param url			The file's URI
	 * @return Null			If the URL is not accessible
	 * @return false		If the URL cannot be written, i.e. missing write-permissions
	 * @return true			If writing is possible
	 */
	public static Boolean canWrite(FileObject url) {
		try {
			return url.isWriteable();
		} catch (Exception e) {
		}
	
		return null;
	}
	
	/**
	 * This method checks whether it is possible to write to the given URL.
	 * 
	 * @param url			The file's URI
	 * @param fallback		The fallback value if canWrite() fails
	 * @return false		If writing is not possible on the given connection.
	 * @return true			If the URL is writable.
	 */
	public static boolean canWrite(FileObject url, boolean fallback) {
		try {
			return url.isWriteable();
		} catch (Exception e) {
		}
	
		return fallback;
	}
	
	/**
	 * This method checks whether the file system of the given URL has the given capability.
	 * 
	 * @param url			The file's URI
	 * @param capability	The requested capability
	 * @return Null			If the URL is not accessible
	 * @return false		If the file system lacks the capability
	 * @return true			If the file system has the capability
	 */
	public static Boolean hasCapability(FileObject url, Capability capability) {
		try {
			return url.getFileSystem().hasCapability(capability);
		} catch (Exception e) {
		}
	
		return null;
	}
	
	/**
	 * This method checks whether the file system of the given URL has the given capability.
	 * 
	 * @param url			The file's URI
	 * @param capability	The requested capability
	 * @param fallback		The fallback value if hasCapability() fails
	 * @return false		If the file system lacks the capability
	 * @return true			If the URL is behind the given capability.
	 */
	public static boolean hasCapability(FileObject url, Capability capability, boolean fallback) {
		try {
			return url.getFileSystem().hasCapability(capability);
		} catch (Exception e) {
		}
	
		return fallback;
	}

	/**
	 * This method returns the parent URL of a given file, e.g. of sftp://server.example/www/html/index.htm
	 * this method will return sftp://server.example/www/html/
	 * 
	 * @param url 			The file's URL
	 * @return Null			If the file cannot be accessed.
	 * @return FileObject 	The parent object or null if the given file has no parent (i.e. root)
	 */
	public static FileObject getParent(FileObject url) {
		try {
			return url.getParent();
		} catch (Exception e) {
		}
		
		return null;
	}
	
	/**
	 * This method returns the relative file URL of the relative path of a parent URL.
	 *  
	 * @param vfsmanager 	The VFSLib's global VFS manager. Can be null which causes that the
	 * manager of VFSLibSettings.getManagerNetwork() is used
	 * @param parenturl 	The file URL of the parent or a URL that ends with the target directory of the
	 * fixed relpath
	 * @param relpath 		The relative path from the parenturl, e.g. "www" or "../" or "www/../www/"
	 * @return Null			If no existing file can be found or any other error occured,
	 * @return FileObject 	The resolved file
	 */
	public static FileObject getRelativeFileURL(FileSystemManager vfsmanager, FileObject parenturl, String relpath) {
		FileObject reltarget;
		
		try {
			String path = parenturl.toString() + (parenturl.toString().endsWith("/") ? "" : '/') + relpath;
	
			if(vfsmanager == null) {
				// A null manager is replaced by the network manager of VFSLibSettings.
				vfsmanager = VFSLibSettings.getManagerNetwork();
			}
			
			reltarget = vfsmanager.resolveFile(path);
		
			//Check whether we have a result (file exists in the namespace), don't check capabilities
			if(reltarget.exists()) {
				//Check whether it is a file
				if(reltarget.getType().equals(FileType.FILE)) {
					return reltarget;
				}
			}
		} catch (Exception e) {
		}
	
		return null;
	}
	
	/**
	 * This method generates a destination file for a given branch based on a destination
	 * directory and a given source. The generate file works as a download target only and is
	 * not in any way checked if it exists etc.
	 * 
	 * @param directory		The target directory.
	 * @param url			The source URL.
	 * @return File			The local download target.
	 * @return Null			If the target cannot be built.
	 */
	public static File getDownloadFile(File directory, FileObject url) {
		File file_destination = null;
		
		try {
			file_destination = new File(directory.getAbsoluteFile() + File.separator + url.getName().getBaseName());
		} catch (Exception e) {
		}
		
		return file_destination;
	}
	
	/**
	 * This method opens a stream on the given VFS URL. If a cache is given
	 * and the file size does not exceed maxsize, it will store the complete
	 * file in a byte array in the cache and return that data in a
	 * ByteArrayInputStream. Cached data is reused on subsequent calls.
	 * Larger files are streamed directly.
	 * 
	 * @param url
	 *            The given VFS URL
	 * @param urlcache
	 *            The cache key-value pairs, null disables caching
	 * @param maxsize
	 *            The maximum file size in bytes to be cached
	 * @return InputStream The associated stream on the given URL
	 * @return Null If an I/O exception occurs or if the URL cannot be accessed at
	 *         all.
	 */
	public static InputStream openCachedURL(FileObject url, TreeMap<FileObject,byte[]> urlcache, long maxsize) {
		/*
		 * This try-catch construct covers url.getContent()
		 * etc. which may throw exceptions too
		 */
		try {
			//Cache turned off
			if(urlcache == null) {
				return url.getContent().getInputStream();
			}

			// A cache hit is never checked against the file again. Changes made to the file later
			// are not seen while its entry stays in the map. The map orders file objects ignoring
			// case, so a hit must name the same URI.
			Map.Entry<FileObject,byte[]> hit = urlcache.ceilingEntry(url);
			byte[] binary = (hit != null && String.valueOf(hit.getKey()).equals(String.valueOf(url))) ? hit.getValue() : null;
			
			if(binary != null) {
				// Each hit wraps the same shared byte array in a new stream, so every caller reads
				// from position zero.
				InputStream istream = new ByteArrayInputStream(binary);
				VFSLibSettings.log(Level.CONFIG, "Recycled URL data for " + url);
				return istream;
			}

			//Check file size, VFS uses long for files
			if(url.getContent().getSize() <= maxsize) {
				binary = IOUtils.readData(url);
				// The entry is stored only after the whole file has been read. If reading throws,
				// nothing is cached and null is returned.
				urlcache.remove(url);
				urlcache.put(url, binary);
				return new ByteArrayInputStream(binary);
			}

			//Too large for the cache
			return url.getContent().getInputStream();
		} catch (Exception e) {
		}

		//I/O error or null-parameter in method
		return null;
	}

	/**
	 * This method is just a shortcut to the case and works with any given calling manager
	 * instance or without it. If null is assigned to it then the method will grab its
	 * respective manager itself.
	 * 
	 * @param vfsmanager 	The VFSLib's global VFS manager. Can be null which causes that the
	 * method VFSLibSettings.getManagerNetwork() is called and a static instance is taken, i.e.
	 * the resulting FileObject does not contain any specific FileSystemOptions such as user-
	 * name/password, use this only for files that are either not protected or that have already
	 * the login data embedded in directly or located in a
	 * local file space such as C:\file.txt
	 * @param url			See FileSystemManager.resolveFile(String)
	 * @return Null			If the file is not available for some reason.
	 * @return FileObject 	Object representing the URI.
	 * @see 				FileSystemManager#resolveFile(String)
	 */
	public static FileObject getURL(FileSystemManager vfsmanager, String url) {
		try {
			if(vfsmanager == null) {
				vfsmanager = VFSLibSettings.getManagerNetwork();
			}
				
			return vfsmanager.resolveFile(url);
		} catch (Exception e) {
		}
	
		return null;
	}
	
	/**
	 * This method provides a convenience manner to resolve files for the VFSFileSystemManager. If
	 * the passed instance is null then the instance will be fetched from the VFSLibSettings
	 * class.
	 * 
	 * @param vfsmanager 		The file system manager, can be null to use the VFSLib static instance
	 * @param url				See FileSystemManager.resolveFile(String)
	 * @param vfsconn 			The connection, can be null
	 * @return Null				If the file is not available for some reason.
	 * @return FileObject 		Object representing the URI.
	 * @see 					FileSystemManager#resolveFile(String)
	 */
	public static FileObject getURL(VFSFileSystemManager vfsmanager, String url, VFSConnection vfsconn) {
		try {
			if(vfsmanager == null) {
				vfsmanager = VFSLibSettings.getManagerNetwork();
			}
				
			return vfsmanager.resolveFile(url, vfsconn);
		} catch (Exception e) {
		}
	
		return null;
	}
	
	/**
	 * This method is an elementary test method for various purposes. It is a convenience
	 * method to test for existence.
	 * 
	 * @param url 			The given URL
	 * @see 	 			VFSUtils#exists(FileObject)
	 * @return true			If connection is available and the file exists
	 * @return false		In any other case
	 */
	public static boolean available(FileObject url) {
		try {
			return url.exists();
		} catch (Exception e) {
		}
	
		return false;
	}

	/**
	 * This method checks whether a child of a given parent element is really represented
	 * by the given child. The method will find parents as well if the hierarchy is deeper
	 * than one level.
	 * 
	 * @param url		The given URL, i.e. the child
	 * @param parent 	The parent element of the tree
	 * @return true			Iif the child is a true child of the parent
	 * @return false		If not (null), on exception, etc.
	 */
	public static boolean isChildOf(FileObject url, FileObject parent) {
		try {
			// The search starts at the parent, so an entry is never its own child. Each ancestor
			// is compared with equals, up to the root.
			FileObject nextparent = url.getParent();
			
			while(nextparent != null) {
				if(nextparent.equals(parent)) {
					return true;
				}
				
				nextparent = nextparent.getParent();
			}

			return false;
		} catch (Exception e) {
		}
		
		return false;
	}

	/**
	 * This method returns true if the specified child is a true child of the parent.
	 * It is like the alternative method isChildOf() but uses the VFSURI implementation. It
	 * truncates the last path element of the specified VFSURI object repeatedly to generate
	 * the parents and compares each of them with the given parent.
	 * 
	 * @param url			The child
	 * @param parent		The parent path
	 * @return true			If and only if the child is a true child of the parent
	 * @see VFSURI
	 * @see VFSUtils#isChildOf(FileObject, FileObject)
	 */
	public static boolean isChildOf(VFSURI url, VFSURI parent) {
		try {
			// Candidates come from getParent(VFSURI), so each of their paths ends with '/'.
			VFSURI nextparent = getParent(url);
			
			while(nextparent != null) {
				if(nextparent.equals(parent)) {
					return true;
				}
				
				nextparent = getParent(nextparent);
			}

			return false;
		} catch (Exception e) {
		}
		
		return false;
	}

	/**
	 * This method returns a parent URI of the given VFSURI, i.e. it drops the last
	 * path element and generates from the information of the current VFSURI a new object
	 * of the parent. The path is extracted by splitting against / and \ and the resulting
	 * parent path ends with /.
	 * 
	 * @param child			The child element.
	 * @return VFSURI		The parent
	 * @return Null			If the given child has no parent path (root element) or on failure
	 * @see VFSURI
	 * @see VFSUtils#getParent(FileObject)
	 */
	public static VFSURI getParent(VFSURI child) {
		try {
			// The path is split on both '/' and '\'. For example, "/www/html/index.htm" gives ["",
			// "www", "html", "index.htm"], and "/www/html/" gives ["", "www", "html"] because
			// trailing empty strings are dropped. "/" gives an empty array.
			String[] parts = child.getPath().split("[/\\\\]");

			//No parent anymore
			if(parts.length < 2) {
				// Fewer than two parts means there is no parent left. This is the case for "/",
				// for a single relative name such as "www", and for an empty path. "/www" still
				// has the parent "/".
				return null;
			}

			//Rebuild
			StringBuilder builder = new StringBuilder(0);

			// Every part except the last one is appended with a '/' after it, so the parent path
			// always ends with '/'. For example, ["", "www", "html", "index.htm"] becomes
			// "/www/html/".
			for(int i=0; i<(parts.length - 1); i++) {
				builder.append(parts[i]).append('/');
			}

			return new VFSURI(child.getScheme(), child.getUserInfo(), child.getHost(), child.getPort(),
					builder.toString(), child.getQuery(), child.getFragment());
		} catch (Exception e) {
		}

		return null;
	}
	
	/**
	 * This method formats a file object's read and write permissions to a String similar to
	 * ls' output, e.g. "rwx" or "r-x". The x is always appended. A file's directory attribute
	 * is ignored here (but can be fetched by calling isDirectory() instead).
	 * <BR>
	 * Use this method for testing purposes only. For sorting, use the file's individual read/write methods
	 * directly and store the result in a desired order, otherwise you will need to parse these names!
	 *  
	 * @param url			Current file
	 * @return String		The permission string
	 */
	public static String getRWX(FileObject url) {
		// A check that fails counts as "not permitted". For example, an entry that is readable but
		// not writable gives "r-x".
		return String.valueOf(canRead(url, false) ? 'r' : '-') + (canWrite(url, false) ? 'w' : '-') + 'x';
	}

	/**
	 * This method formats a file object's attributes to a String similar to ls' output, i.e.
	 * isDirectory() followed by the result of getRWX(), e.g. "drwx".
	 * <BR>
	 * Use this method for testing purposes only. For sorting, use the file's individual read/write methods
	 * directly and store the result in a desired order, otherwise you will need to parse these names!
	 *  
	 * @param url			Current file
	 * @return String		The attribute string
	 */
	public static String getDRWX(FileObject url) {
		// Because of the rule in isDirectory, a missing entry gets 'd' here. An entry whose type
		// cannot be read gets '-'.
		return String.valueOf(isDirectory(url, false) ? 'd' : '-') + getRWX(url); 
	}
	
	/**
	 * This method returns always the base name of a VFS file, i.e. everything behind the last / (unix).
	 * If any exception occurs, the String "null" is returned.
	 * 
	 * @param url		The file object's reference
	 * @param vfsconn	The connection, can be null
	 * @return String	The base name, in case of exception, i.e. general failure, it just returns "null".
	 */
	public static String getDisplayBaseName(FileObject url, VFSConnection vfsconn) {
		try {
			return url.getName().getBaseName();
		} catch (Exception e) {
		}
		
		return "null";
	}
	
	/**
	 * This method returns always the path of a VFS file, i.e. everything behind the hostname, port,
	 * credentials etc. If any exception occurs, i.e. failure, the String "null" is returned.
	 * 
	 * @param url		The file object's reference
	 * @param vfsconn	The connection, can be null
	 * @return String	The path, in case of exception, i.e. general failure, it just returns "null".
	 */
	public static String getDisplayPath(FileObject url, VFSConnection vfsconn) {
		try {
			return url.getName().getPath();
		} catch (Exception e) {
		}
		
		return "null";
	}
	
	/**
	 * This method returns always the friendly URI with obfuscated password. If any exception occurs,
	 * the String "null" is returned. This method is a wrapper to the method getFriendlyURI() using
	 * the method getName() of the given VFS file object.
	 * 
	 * @param url		The file object's reference
	 * @param vfsconn	The connection, can be null
	 * @return String	The friendly URI that can be displayed to users, in case of
	 * exception, i.e. general failure, it just returns "null".
	 * @see FileName#getFriendlyURI()
	 */
	public static String getDisplayURIObfuscated(FileObject url, VFSConnection vfsconn) {
		try {
			return url.getName().getFriendlyURI();
		} catch (Exception e) {
		}
		
		return "null";
	}
	
	/**
	 * This method returns the URI of the given file object with explicit username but without
	 * the password. If any exception occurs, a warning is logged and the String "null" is returned.
	 * 
	 * @param entry		The file object
	 * @param vfsconn	The connection, can be null
	 * @return String	The URI without password, in case of exception, i.e. general failure,
	 * it just returns "null".
	 * @see VFSUtils#getDisplayURIUsernameOnly(String, VFSConnection)
	 * @see VFSUtils#getDisplayURIObfuscated(FileObject, VFSConnection)
	 */
	public static String getDisplayURIUsernameOnly(FileObject entry, VFSConnection vfsconn) {
		return getDisplayURIUsernameOnly(String.valueOf(entry), vfsconn);
	}
	
	/**
	 * This method returns the given URI with explicit username but without the password.
	 * If any exception occurs, a warning is logged and the String "null" is returned.
	 * 
	 * @param entry		The VFS URI
	 * @param vfsconn	The connection, can be null
	 * @return String	The URI without password, in case of exception, i.e. general failure,
	 * it just returns "null".
	 * @see VFSUtils#getDisplayURIUsernameOnly(String, VFSConnection)
	 */
	public static String getDisplayURIUsernameOnly(VFSURI entry, VFSConnection vfsconn) {
		return getDisplayURIUsernameOnly(String.valueOf(entry), vfsconn);
	}
	
	/**
	 * This method returns the given URI string with explicit username but without the password.
	 * If the string cannot be parsed, a warning is logged and the String "null" is returned.
	 * 
	 * @param url		The file object's representation, i.e. its uri-string.
	 * @param vfsconn	The connection, can be null
	 * @return String	The URI without password, in case of exception, i.e. general failure,
	 * it just returns "null".
	 * @see VFSUtils#getDisplayURIObfuscated(FileObject, VFSConnection)
	 */
	public static String getDisplayURIUsernameOnly(String url, VFSConnection vfsconn) {
		String name = url;
		
		try {
			String scheme = (new VFSURI(name)).getScheme();
			name = name.replaceFirst("(^" + scheme + "://)([^:/@]+)(:[^@/]+)(@.*$)", "$1$2$4");
			return name;
		} catch (Exception e) {
		}
		
		VFSLibSettings.log(Level.WARNING, "Malformed URL " + name);
		return "null";
	}
	
	/**
	 * This method returns always the URI without any occurence of credentials, username and
	 * password are missing entirely (not just obfuscated). If any exception occurs, the String "null"
	 * is returned as an ultimate fallback.
	 * 
	 * @param url		The file object's reference
	 * @param vfsconn	The connection, can be null
	 * @return String	The URI without credentials, in case of
	 * exception, i.e. general failure, it just returns "null".
	 * @see VFSUtils#getDisplayURIWithoutCredentials(String, String, VFSConnection)
	 * @see FileName#getFriendlyURI()
	 */
	public static String getDisplayURIWithoutCredentials(FileObject url, VFSConnection vfsconn) {
		try {
			return getDisplayURIWithoutCredentials(String.valueOf(url), url.getName().getScheme(), vfsconn);
		} catch (Exception e) {
		}
		
		return "null";
	}
	
	/**
	 * This method returns always the URI without any occurence of credentials, username and
	 * password are missing entirely (not just obfuscated). If any exception occurs, the String "null"
	 * is returned as an ultimate fallback.
	 * 
	 * @param vfsuri	The VFS URI reference
	 * @param vfsconn	The connection, can be null
	 * @return String	The URI without credentials, in case of
	 * exception, i.e. general failure, it just returns "null".
	 * @see VFSUtils#getDisplayURIWithoutCredentials(String, String, VFSConnection)
	 */
	public static String getDisplayURIWithoutCredentials(VFSURI vfsuri, VFSConnection vfsconn) {
		try {
			return getDisplayURIWithoutCredentials(String.valueOf(vfsuri), vfsuri.getScheme(), vfsconn);
		} catch (Exception e) {
		}
		
		return "null";
	}
	
	/**
	 * This method returns always the URI without any occurence of credentials, username and
	 * password are missing entirely (not just obfuscated). If any exception occurs, the String "null"
	 * is returned as an ultimate fallback.
	 * 
	 * @param path		The URI string
	 * @param scheme	The scheme of the URI, e.g. from getName().getScheme()
	 * @param vfsconn	The connection, can be null
	 * @return String	The URI without credentials, in case of
	 * exception, i.e. general failure, it just returns "null".
	 * @see VFSUtils#getDisplayURIWithoutCredentials(FileObject, VFSConnection)
	 * @see FileObject#getName()
	 * @see FileName#getScheme()
	 */
	protected static String getDisplayURIWithoutCredentials(String path, String scheme, VFSConnection vfsconn) {
		try {
			return path.replaceFirst("(^" + scheme + "://)([^:/@]+)(:[^@/]+@)(.*$)", "$1$4");
		} catch (Exception e) {
		}
		
		return "null";
	}
	
	/**
	 * This method is a debugging method that can be used to investigate the content of a file name's
	 * properties. It will not log or echo anything by its own and should only be used for debugging
	 * purposes in code explicitly, e.g. when detecting mysterious errors.
	 *
	 * @param url		The File Object
	 * @return String	The file name's properties
	 * @see FileName
	 */
	public static String debugPrintFileName(FileObject url) {
		StringBuilder builder = new StringBuilder(0);
		// The name is read outside the try, so a null url throws. Later failures return only the
		// lines appended so far.
		FileName name = url.getName();

		try {
			builder.append("Base name:    ").append(name.getBaseName()).append('\n');
			builder.append("Depth:        ").append(name.getDepth()).append('\n');
			builder.append("Extension:    ").append(name.getExtension()).append('\n');
			builder.append("Friendly URL: ").append(name.getFriendlyURI()).append('\n');
			builder.append("Path:         ").append(name.getPath()).append('\n');
			builder.append("Path decoded: ").append(name.getPathDecoded()).append('\n');
			builder.append("Parent:       ").append(name.getParent()).append('\n');
			builder.append("Root:         ").append(name.getRoot()).append('\n');
			builder.append("Root URI:     ").append(name.getRootURI()).append('\n');
			builder.append("Scheme:       ").append(name.getScheme()).append('\n');
			builder.append("Type:         ").append(name.getType()).append('\n');
			builder.append("URI :         ").append(name.getURI()).append('\n');
		} catch (Exception e) {
		}
		
		return builder.toString();
	}
	
	/**
	 * This method checks whether a parent of a given child is really represented
	 * by the given parent. The method will find parents as well if the hierarchy
	 * is deeper than one level.
	 * 
	 * @param url		The given URL
	 * @param child 	The child element of the tree
	 * @return true			If the parent is a true parent of the child
	 * @return false		If not (null), on exception, etc.
	 */
	public static boolean isParentOf(FileObject url, FileObject child) {
		try {
			// The search starts at the child's parent, so an entry is never its own parent.
			FileObject nextparent = child.getParent();
			
			while(nextparent != null) {
				if(nextparent.equals(url)) {
					return true;
				}
				
				nextparent = nextparent.getParent();
			}

			return false;
		} catch (Exception e) {
		}
		
		return false;
	}
	
	/**
	 * This method returns the parent elements of a given VFS file object. It searches
	 * backwards up to the root instance (independent from the name).
	 * 
	 * @param url 		The entry's instance
	 * @return Vector	Can be empty if the element cannot be accessed or is of root level. The
	 * elements are sorted from the direct parent of the given url up to root.
	 */
	public static Vector<FileObject> getParents(FileObject url) {
		// The list runs from the direct parent up to the root. If a lookup fails partway, the
		// parents found so far are kept.
		Vector<FileObject> parents = new Vector<>(0);

		try {
			FileObject nextparent = url.getParent();

			while(nextparent != null) {
				parents.addElement(nextparent);
				nextparent = nextparent.getParent();
			}
		} catch (Exception e) {
		}
		
		return parents;
	}

	/**
	 * This method returns the description for the given capability taken from the 
	 * user language file. It allows the generation of strings such as "This
	 * operation is not supported by the selected connection data." instead of
	 * "UnsupportedOperationException: The File System does not implement the ...
	 * capability".
	 * 
	 * @param capa		The capability to get a meaningful description for.
	 * @return String	Null if no description can be fetched.
	 */
	public static String getCapabilityDescription(Capability capa) {
		try {
			// The key is the class name, "_CAPA_" and the capability name. For example,
			// "com.lf.vfslib.net.VFSUtils_CAPA_WRITE_CONTENT".
			return VFSLibSettings.getUserText(VFSUtils.class.getName() + "_CAPA_" + capa);
		} catch (Exception e) {
		}
	
		return null;
	}

	/**
	 * This method returns the children of the given directory. Since listing remote
	 * directories may take a long time, a warning and a stack dump are logged if it is
	 * called from the event dispatch thread.
	 * 
	 * @param directory			Current directory
	 * @return FileObject[]		The children of the given directory
	 * @throws FileSystemException	If the children cannot be listed
	 */
	public static FileObject[] getChildren(FileObject directory) throws FileSystemException {
		// The warning and the stack dump do not stop the call. The listing still runs on the event
		// dispatch thread.
		if(javax.swing.SwingUtilities.isEventDispatchThread()) {
			VFSLibSettings.log(Level.WARNING, "Unsafe: Do not call getChildren() from the EDT (may block the GUI)!");
			Thread.dumpStack();
		}

		return directory.getChildren();
	}

	/**
	 * This method gets the existing children of the given URL or the fallback value if
	 * they cannot be listed.
	 * <BR>
	 * Please note that it can block a lot if the remote access takes its time!
	 *
	 * @param directory 		The directory
	 * @param fallback			The fallback value if getChildren() fails
	 * @return FileObject[]		The existing children or the given fallback value.
	 */
	public static FileObject[] getChildren(FileObject directory, FileObject[] fallback) {
		try {
			return directory.getChildren();
		} catch (Exception e) {
		}

		return fallback;
	}

	/**
	 * This method checks whether the given URL is a root, i.e. whether it is
	 * not a file and has no parent.
	 * 
	 * @param url				The entry to check
	 * @return boolean			True if and only if the given element is not a
	 * file and has no parent
	 */
	public static boolean isRoot(FileObject url) {
		// This is also true for an entry that does not exist and has no parent, since isDirectory
		// reports it as not being a file.
		return isDirectory(url, false) && (getParent(url) == null);
	}

	/**
	 * This recursive method clears a directory and all of its sub-directories
	 * and elements deeply. The given directory itself is kept. If called from
	 * the event dispatch thread, the work is done in a background thread.
	 * Failures on single entries are ignored.
	 * 
	 * @param target 		The directory. If it is null, a NullPointerException will be thrown.
	 */
	public static void clearDirectory(FileObject target) {
		if(target == null) {
			throw new NullPointerException();
		}
		
		// On the event dispatch thread the same call is repeated on a new thread and this call
		// returns at once. The caller therefore cannot tell when the directory is empty. The
		// repeated call is not on the event dispatch thread, so it does the work instead of
		// starting yet another thread.
		if(javax.swing.SwingUtilities.isEventDispatchThread()) {
			new Thread( () -> {
				clearDirectory(target);
			}, "[vfslib] VFS Utils Cleaner").start();

			return;
		}

		Vector<FileObject> entries = new Vector<>(0);

		//Collect all entries in order of discovery
		collectEntries(target, entries);

		int size = entries.size();

		//Going the list backwards deletes children before their parents
		for(int i=size-1; i>=0; i--) {
			try {
				entries.elementAt(i).delete();
			} catch (Exception e) {
			}
		}

		//Save memory
		entries.removeAllElements();
	}
	
	/**
	 * This method makes a flat list out of all sub-directories and files located
	 * in a directory. The searchdir itself is not included in the list, recursive
	 * child entries will be added in order of discovery.
	 * 
	 * @param searchdir		The FileObject instance, can be of depth >= 0
	 * @param entries		The list where to collect the data
	 */
	public static void collectEntries(FileObject searchdir, Vector<FileObject> entries) {
		try {
			if(searchdir == null) {
				return;
			}

			if(entries == null) {
				return;
			}

			//Failure or just a file?
			if(!isDirectory(searchdir, false)) {
				return;
			}

			// An exception from listing ends the collection at this level. Entries added so far
			// stay in the list.
			FileObject[] urls = VFSUtils.getChildren(searchdir);

			for(FileObject url : urls) {
				entries.addElement(url);
				
				// An entry whose type cannot be read is treated as a file and is not searched
				// further.
				if(isDirectory(url, false) ) {
					//Self-call, end if no further children or first error
					collectEntries(url, entries);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * This simple wrapper method checks whether the given entry is a file
	 * and moreover it checks whether it exists, both by the fallback values false.
	 * 
	 * @param url			The element to check
	 * @return false		If it is not a file or does not exist
	 * @return true			If it is an existing file
	 */
	public static boolean isExistingFile(FileObject url) {
		// If the entry does not exist, isFile is never called.
		return exists(url, false) && isFile(url, false);
	}
	
	/**
	 * This method writes an input stream's content to a file. If the file
	 * exists, it will be overwritten. The given input stream is not closed.
	 * If the given stream is null or if writing fails, it returns false.
	 *
	 * @param url				The target file
	 * @param istream			The source
	 * @param length			The content length in bytes or -1 if unknown
	 * @return boolean			True if the data has been written
	 */
	public static boolean writeFile(FileObject url, InputStream istream, long length) {
		byte[] buffer;
		int len;
		
		buffer = new byte[1024];
		
		try {
			try {
				/*
				 * Set content length header if the target URI's implementation
				 * relies on the value; -1 clears the one an earlier write left
				 */
				if(isContentLengthRequired(url)) {
					url.getContent().setAttribute("Content-Length", length != -1 ? Long.valueOf(length) : null);
				}
			} catch (Exception e) {
			}
			
			try (OutputStream ostream = url.getContent().getOutputStream()) {

				// The data is copied in 1024-byte chunks until the input ends. The input stream is
				// left open for the caller.
				while( (len = istream.read(buffer)) != -1 ) {
					ostream.write(buffer, 0, len);
				}

				//Flushes the output stream and forces any buffered output bytes to be written out. 
				try {
					// A failed flush is ignored, but a failed close makes the method return false.
					ostream.flush();
				} catch (Exception e) {
				}
			}
	
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * This method compares the string representation of the given FileObject with
	 * those of the container's elements. It returns true if one String is equal,
	 * returns false if none matches or if any exception occurs.
	 * 
	 * @param container		The container
	 * @param url			The element to check
	 * @return boolean		True if the given entry is already contained in this list
	 */
	public static boolean contains(Vector<FileObject> container, FileObject url) {
		try {
			for(FileObject element : container) {
				// Entries are compared by their string form, not with equals. Two objects with the
				// same URI text therefore match.
				if(String.valueOf(element).equals(String.valueOf(url))) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		
		return false;
	}

	/**
	 * This wrapper method enables unified deletion and return values of failure,
	 * i.e. false. Note that if the deletion fails there will not be an
	 * exception.
	 * 
	 * @param target 		The element to delete, must not be null!
	 * @return boolean		The result of the deletion, false if it throws an exception
	 * @throws NullPointerException		If target matches null 
	 */
	public static boolean delete(FileObject target) {
		// A null target is reported by throwing, while failures during the deletion itself are
		// turned into false.
		if(target == null) {
			throw new NullPointerException();
		}
		
		try {
			return target.delete();
		} catch (Exception e) {
		}
		
		return false;
	}

	/**
	 * This wrapper method enables unified failure for all deletion method calls.
	 * It just does not throw the usual exception if the deletion of an element
	 * fails.
	 * 
	 * @param target 		The element to delete, must not be null!
	 * @throws NullPointerException		If target matches null 
	 */
	public static void deleteAll(FileObject target) {
		// A null target is reported by throwing, while failures during deleteAll are ignored.
		if(target == null) {
			throw new NullPointerException();
		}
		
		try {
			target.deleteAll();
		} catch (Exception e) {
		}
	}

	/**
	 * This method moves a file to an archive subfolder in the same path. The
	 * target file is created before moving. No exception is thrown here only
	 * logging info is written. If the target is already existing it is not
	 * overwritten and a log information and success is returned.
	 * 
	 * @param source		VFS URI of the source file
	 * @param subfolder		The name of the archive directory. If null, "ARCHIVE" is used.
	 * @throws NullPointerException				If source matches null
	 * @return boolean		True on success or if the destination entry already
	 * exists, false on failure of any kind
	 */
	public static boolean moveToArchive(FileObject source, String subfolder) {
		if(source == null) {
			throw new NullPointerException();
		}
		
		if(subfolder == null) {
			subfolder = "ARCHIVE";
		}

		String path;

		try {
			path = source.getParent().toString() + '/' + subfolder + '/' + source.getName().getBaseName();

			VFSFileSystemManager vfsmanager = VFSLibSettings.getManagerNetwork();
	
			FileObject target = vfsmanager.resolveFile(path);
	
			// An existing target counts as success. The source is then left where it is and is not
			// moved.
			if(target.exists()) {
				VFSLibSettings.log(Level.CONFIG, "moveToArchive(): target=" + VFSUtils.getDisplayURIUsernameOnly(target, null) + " exists (not overwritten)");
				return true;
			}
				
			VFSLibSettings.log(Level.CONFIG, "moveToArchive(): target=" + VFSUtils.getDisplayURIUsernameOnly(target, null));
			
			if(!target.exists()) {
				// createFile makes the empty target, and in VFS it also creates the missing
				// archive folder. The existence check below depends on this step, because the move
				// runs only when the target exists.
				target.createFile();
			}

			if(target.exists()) {
				VFSLibSettings.log(Level.CONFIG, "moveToArchive(): move " + VFSUtils.getDisplayURIUsernameOnly(source, null) + " to " + VFSUtils.getDisplayURIUsernameOnly(target, null));
				source.moveTo(target);
				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}
	
	/**
	 * This method checks whether a FileSystemOptions object contains variables
	 * or not. If it is null in any of its dimensions, it returns false.
	 *
	 * @param options 				The object
	 * @return true					If variables are contained in this FSO
	 * @return false				If it does not contain variables or is null
	 */
	public static boolean hasFileSystemOptions(FileSystemOptions options) {
		try {
			// This reads the private field "options" of FileSystemOptions by reflection, so the
			// field name must match the VFS library in use. A null argument or a missing field
			// gives false.
			Map map = (Map) ReflectionUtils.getDeclaredField(options, "options");

		    return !map.isEmpty();
		} catch (Exception e) {
		}
		
		return false;
	}
	
	/**
	 * This debugging method dumps the content of a file system option. It returns
	 * an empty string if the options is null.
	 * 
	 * @param options 				The object
	 * @return String				The content
	 */
	public static String debugPrint(FileSystemOptions options) {
		StringBuilder builder = new StringBuilder(0);

		try {
			Map map = (Map) ReflectionUtils.getDeclaredField(options, "options");
			
			String clazz = options.getClass().getName();

			builder.append("\nTotal variable count (").append(clazz).append("): ");
			builder.append(map.size()).append("\n\n");

			Vector collect = new Vector<>(0);
			Iterator iterator = map.keySet().iterator();

			while(iterator.hasNext()) {
				Object key = iterator.next();
				collect.addElement(key);
			}

			//Sort the keys by their name field
			Comparator comparator = (o1, o2) -> {
				try {
					String name1 = (String) ReflectionUtils.getDeclaredField(o1, "name");
					String name2 = (String) ReflectionUtils.getDeclaredField(o2, "name");
					return name1.compareTo(name2);
				} catch (Exception e) {
				}
				
				return 0;
			};

			Collections.sort(collect, comparator);

			Object key;
			int size = collect.size();

			for(int i=0; i<size; i++) {
				key = collect.elementAt(i);
				String name = (String) ReflectionUtils.getDeclaredField(key, "name");
				Object value = map.get(key);
				builder.append(name).append('=').append(value).append('\n');
			}

			//Save memory
			collect.removeAllElements();

			builder.append('\n');
		} catch (Exception e) {
		}
		
		return builder.toString();
	}

	/**
	 * This method returns the instance of the requested VFSConnection (by ID)
	 * or null if the ID was not found.
	 * 
	 * @param vfsmanager	The manager
	 * @param id			The connection ID
	 * @return VFSConnection		The connection or null
	 * @see VFSConnection#getID(String)
	 */
	public static VFSConnection findVFSConnection(VFSFileSystemManager vfsmanager, String id) {
		// A null manager throws here. It is not caught.
		for(VFSConnection vfsconn : vfsmanager.getConnections()) {
			// The first connection whose ID equals the given ID is returned. A null id never
			// matches.
			if(vfsconn.getID("").equals(id)) {
				return vfsconn;
			}
		}

		return null;
	}
	
	/**
	 * This method returns the array of all available connections that are
	 * applicable to the given file object entry.
	 *
	 * @param vfsmanager 	The file system instance
	 * @param entry			The URL we're looking for possible connections
	 * @return VFSConnection[] 		A non-null array
	 */
	public static VFSConnection[] findVFSConnections(VFSFileSystemManager vfsmanager, FileObject entry) {
		VFSConnection[] vfsconns = new VFSConnection[0];

		Vector<VFSConnection> connections = vfsmanager.getConnections();

		//First loop checks for exact matches
		for(VFSConnection vfsconn : connections) {
			if(vfsconn.isAvailable()) {
				if(vfsconn.isApplicable(String.valueOf(entry), true)) {
		        	vfsconns = JavaUtils.addToArray(vfsconns, vfsconn);
				}
			}
		}

		//Next loop adds the remaining applicable connections without duplicates
		for(VFSConnection vfsconn : connections) {
			if(vfsconn.isAvailable()) {
				if(vfsconn.isApplicable(String.valueOf(entry), false)) {
					// The second pass also matches the connections already added by the first
					// pass. This check keeps them from being added twice.
					if(!JavaUtils.elementOf(vfsconn, vfsconns)) {
			        	vfsconns = JavaUtils.addToArray(vfsconns, vfsconn);
					}
				}
			}
		}

		return vfsconns;
	}

	/**
	 * This method returns the array of all available connections that are
	 * applicable to the given URL.
	 *
	 * @param vfsmanager 		The VFS manager
	 * @param url				The URL we're looking for possible connections
	 * @return VFSConnection[] 	A non-null array
	 */
	public static VFSConnection[] findVFSConnections(VFSFileSystemManager vfsmanager, String url) {
		VFSConnection[] vfsconns = new VFSConnection[0];

		Vector<VFSConnection> connections = vfsmanager.getConnections();

		//First loop checks for exact matches
		for(VFSConnection vfsconn : connections) {
			if(vfsconn.isAvailable()) {
				if(vfsconn.isApplicable(url, true)) {
		        	vfsconns = JavaUtils.addToArray(vfsconns, vfsconn);
				}
			}
		}

		//Next loop adds the remaining applicable connections without duplicates
		for(VFSConnection vfsconn : connections) {
			if(vfsconn.isAvailable()) {
				if(vfsconn.isApplicable(url, false)) {
					if(!JavaUtils.elementOf(vfsconn, vfsconns)) {
			        	vfsconns = JavaUtils.addToArray(vfsconns, vfsconn);
					}
				}
			}
		}

		return vfsconns;
	}

	/**
	 * This method takes the URI and impinges the credentials of the given connection
	 * if the URI does not contain credentials (user and password). In case of exception
	 * the result is just the raw input-string non-modified.
	 * <BR>
	 * Note that this method should be always used with caution because it applies already
	 * created connections whose credentials may be outdated on the side of the remote server.
	 * 
	 * @param uri				URI
	 * @param vfsconn			Connection
	 * @return String			The URI
	 */
	public static String addMissingCredentials(String uri, VFSConnection vfsconn) {
		if(vfsconn != null) {
			try {
				String connuser = vfsconn.getUser(null);
				String connpwd = vfsconn.getPassword(null);
				
				//If there are no credentials specified we also do not perform the next steps
				if(connuser == null || connuser.isEmpty() || connpwd == null || connpwd.isEmpty()) {
					return uri;
				}

				VFSURI uriobj = new VFSURI(uri);
				String uriuser = uriobj.getUserInfo();

				if(uriuser != null && !uriuser.isEmpty()) {
					if(uriuser.indexOf(':') != -1) {
						return uri;
					}
				}
				
				uriobj = new VFSURI(uriobj.getScheme(), connuser + ':' + connpwd, uriobj.getHost(), uriobj.getPort(), uriobj.getPath(), uriobj.getQuery(), uriobj.getFragment());
				return String.valueOf(uriobj);
			} catch (Exception e) {
			}
		}
		
		return uri;
	}

	/**
	 * This method checks whether the two given file objects are located on the same
	 * server at least.
	 *
	 * @param url1 		Source 1
	 * @param url2 		Source 2
	 * @return boolean	True if and only if the server matches
	 */
	public static boolean isSameServer(FileObject url1, FileObject url2) {
		try {
			VFSURI temp = new VFSURI(url1.toString());

			//User info is left out
			String raw1 = new VFSURI(temp.getScheme(), null, temp.getHost(), temp.getPort(), null, null, null).toString();

			temp = new VFSURI(url2.toString());

			//User info is left out
			String raw2 = new VFSURI(temp.getScheme(), null, temp.getHost(), temp.getPort(), null, null, null).toString();

			return raw1.equals(raw2);
		} catch (Exception e) {
		}
		
		return false;
	}

	/**
	 * This method determines whether the given protocol is stateful or not.
	 *
	 * @param protocol 			The protocol (lowercase) e.g. from getProtocol()
	 * @return boolean			True if the protocol is known to be stateful or false
	 */
	public static boolean isStateful(String protocol) {
		// The comparison is case-sensitive, so "FTP" gives false. A null protocol throws a
		// NullPointerException.
		return protocol.equals("ftp") || protocol.equals("ftps") || protocol.equals("sftp") || protocol.equals("webdav") || protocol.equals(VFSLib.getSharedInstance().getSchemeDropbox());
	}
	
	/**
	 * This method returns the protocol part of the given URI. The protocols are usually
	 * http, https, sftp, webdav etc. It returns null if the URI cannot be directly parsed.
	 *
	 * @param uri 			The URI
	 * @return String		The scheme name (no colon appended)
	 */
	public static String getProtocol(String uri) {
		try {
			return new VFSURI(uri).getScheme();
		} catch (Exception e) {
		}
		
		return null;
	}

	/**
	 * This method returns the default port for a given protocol.
	 *
	 * @param protocol		Protocol
	 * @return int			Default port, e.g. 22 for sftp:// or -1 if no port can be
	 * determined reliable.
	 */
	public static int getDefaultPort(String protocol) {
		// A switch on a null string throws a NullPointerException. It does not fall through to -1.
		switch(protocol) {
			case("http"):
			case("webdav"):
				return 80;
			case("https"):
				return 443;
			case("ftp"):
			case("ftps"):
				return 21;
			case("sftp"):
				return 22;
		}

		//Not known
		return -1;
	}
	
	/**
	 * This method returns a FileObject comparator that compares the elements'
	 * string representations.
	 * 
	 * @return Comparator		The comparator
	 */
	public static Comparator<FileObject> getFileObjectComparator() {
		return Comparator.comparing(String::valueOf);
	}

	/**
	 * This method determines whether the given URL requires that the file size is provided via
	 * the Content-Length attribute. It also returns false if the given URL is not a valid
	 * URI.
	 *
	 * @param url 			The target
	 * @return boolean		True if and only if the Content-Length attribute is required
	 * @throws NullPointerException		If url matches null
	 */
	public static boolean isContentLengthRequired(FileObject url) {
		if(url == null) {
			throw new NullPointerException();
		}
		
		try {
			String scheme = (new VFSURI(String.valueOf(url))).getScheme();
			
			// Only the S3 scheme of the shared VFSLib instance needs the length. Any other scheme,
			// or an unparsable URI, gives false.
			return scheme.equals(VFSLib.getSharedInstance().getSchemeAmazonS3());
		} catch (Exception e) {
		}
		
		return false;
	}

	/**
	 * This method compares the contents of the given URL with the given local file
	 * block by block. It returns false on exception as well as if one of the given
	 * inputs match null.
	 *
	 * @param url 				URL
	 * @param file 				File
	 * @return boolean			True if and only if the number of bytes matches and if
	 * all bytes contents match
	 */
	public static boolean compareContents(FileObject url, File file) {
		byte[] bufferurl;
		byte[] bufferfile;
		
		bufferurl = new byte[1024];
		bufferfile = new byte[1024];
		
		// try-with-resources closes both streams on every return path.
		try(InputStream instreamurl = url.getContent().getInputStream();
				InputStream instreamfile = java.nio.file.Files.newInputStream(file.toPath()) ) {
			// Each chunk read from the URL is compared with as many bytes of the file. A file that
			// ends sooner or any differing byte ends the comparison with false.
			for(int lenurl, lenfile; (lenurl = instreamurl.read(bufferurl)) != -1;) {
				lenfile = instreamfile.readNBytes(bufferfile, 0, lenurl);
				
				if(lenurl != lenfile) {
					return false;
				} else if(!Arrays.equals(bufferurl, bufferfile)) {
					return false;
				}
			}

			//EOF of the URL reached, the file must be at its end as well
			return instreamfile.read(bufferfile) == -1;
		} catch (Exception e) {
		}

		return false;
	}

}
