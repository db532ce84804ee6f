/*
 * Maps one S3 key in a configured bucket to a Commons VFS file object. Each object caches either
 * the listing entry for its key, meaning a file, or the common prefix ending in "/", meaning a
 * folder. statSelf fills that cache with a delimited listing, and folder listings fill it for each
 * child they resolve, so those children need no request of their own. Requests borrow a client
 * from the file system with getClient and hand it back with putClient, either in finally blocks
 * or, for streams, when the stream closes. Writes pipe bytes to a background upload thread whose
 * outcome is reported on close.
 */
package com.lf.vfslib.s3;

import com.lf.vfslib.VFSLib;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.dropbox.DbxClientWrapper;
import com.lf.vfslib.io.VFSRandomAccessContent;
import com.lf.vfslib.lang.JavaUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.NameScope;
import org.apache.commons.vfs2.RandomAccessContent;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileObject;
import org.apache.commons.vfs2.provider.UriParser;
import org.apache.commons.vfs2.util.MonitorInputStream;
import org.apache.commons.vfs2.util.MonitorOutputStream;
import org.apache.commons.vfs2.util.RandomAccessMode;

import software.amazon.awssdk.core.ResponseBytes;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.services.s3.model.CommonPrefix;
import software.amazon.awssdk.services.s3.model.DeleteObjectRequest;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;
import software.amazon.awssdk.services.s3.model.GetObjectResponse;
import software.amazon.awssdk.services.s3.model.ListObjectsV2Request;
import software.amazon.awssdk.services.s3.model.ListObjectsV2Response;
import software.amazon.awssdk.services.s3.model.PutObjectRequest;
import software.amazon.awssdk.services.s3.model.S3Object;

public class S3FileObject extends AbstractFileObject {

	/**
	 * Value of relPath for the bucket's root; isRoot compares against it.
	 */
	protected static final String ROOT_KEY = "/";

	protected final S3FileSystem fileSystem;
	/**
	 * Bucket key of this object with leading and trailing slashes removed, or ROOT_KEY for the
	 * root.
	 */
	protected String relPath;
	/**
	 * Set while refresh runs, so a nested call to refresh does nothing.
	 */
	protected boolean inRefresh = false;
	/**
	 * Cached listing entry when the key is a file; statSelf and the folder listing set at most one
	 * of this and s3Folder.
	 */
	protected S3Object s3Object = null;
	protected CommonPrefix s3Folder = null;
	/**
	 * Created on first use by doGetAttributes.
	 */
	protected Map<String, Object> attributes = null;

	public S3FileObject(final AbstractFileName name, final S3FileSystem filesystem) throws FileSystemException {
		super(name, filesystem);
		this.fileSystem = filesystem;
		this.relPath = UriParser.decode(filesystem.getRootName().getRelativeName(name));
		// The root's relative name "." becomes ROOT_KEY, and any other name loses its outer
		// slashes, so "/docs/a.txt/" becomes "docs/a.txt".
		if(!this.relPath.equals(".") && !isRoot()) {
			this.relPath = this.relPath.replaceAll("^([/]+)", ""); 
			this.relPath = this.relPath.replaceAll("([/]+)$", "");
		} else this.relPath = S3FileObject.ROOT_KEY;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Drops attribute values such as Content-Length when the object is collected.
		if(this.attributes != null) this.attributes.clear();
	}

	protected boolean isRoot(){
		return this.relPath.equals(S3FileObject.ROOT_KEY);
	}

	/**
	 * Any exception gives null, and that null is then passed as the bucket to every request
	 * builder.
	 */
	protected String getS3BucketName() {
		try{
			final FileSystemOptions fsoptions = fileSystem.getFileSystemOptions();
			final S3FileSystemConfigBuilder builder = S3FileSystemConfigBuilder.getSharedInstance();
			return builder.getBucketName(fsoptions);
		} catch(Exception e){
			return null;
		}
	}

	@Override
	protected void doDetach() throws Exception {
		// With both fields cleared, the next statSelf lists the bucket again.
		this.s3Object = null;
		this.s3Folder = null;
	}

	@Override
	public void refresh() throws FileSystemException {
		// The flag is reset in finally, so a refresh that throws does not block later ones.
		if(!this.inRefresh){
			try{
				this.inRefresh = true;
				super.refresh();
			} finally{ this.inRefresh = false; }
		}
	}

	@Override
	protected FileType doGetType() throws Exception {
		this.statSelf();
		// The root is a folder without any request; otherwise a cached file entry wins over a
		// cached prefix.
		if(this.isRoot()) return FileType.FOLDER;
		if(this.s3Object != null) return FileType.FILE;
		if(this.s3Folder != null) return FileType.FOLDER;

		//Reflection hack that sets hasAttrs to true on IMAGINARY.
		final FileType type = FileType.IMAGINARY;
		try {
			// IMAGINARY is a single enum constant, so this change holds for every imaginary object
			// in the process, not only this one.
			final Field field = type.getClass().getDeclaredField("hasAttrs");
			field.setAccessible(true);
			field.set(type, true);
		} catch(Exception e) { VFSLibSettings.log(Level.WARNING, e); }
		return type;
	}

	/**
	 * Makes requests only when nothing is cached and the path is not the root. Folders are tried
	 * before files. Errors are logged and not thrown, which leaves the object imaginary. The
	 * client is always returned in finally.
	 */
	protected void statSelf() throws Exception {
		// Any cached entry ends the call with no request, so callers wanting fresh data must clear
		// both fields first, as onChange does.
		if(this.s3Object != null || this.s3Folder != null ||
				this.isRoot()) return;

		final S3ClientWrapper client = this.fileSystem.getClient();
		try{
			// For "docs/a.txt" the file key is "docs/a.txt" and the folder key is "docs/a.txt/".
			final String relpathfile = this.relPath.endsWith("/") ? this.relPath :
				this.relPath.replaceAll("([/]+)$", "");

			final String relpathfolder = this.relPath.endsWith("/") ? this.relPath :
				this.relPath + '/';

			List<ListObjectsV2Response> listresponse;
			// A top-level name such as "docs" is looked up in the bucket's root listing, while a
			// nested one uses relPath as the prefix, so only keys starting with it come back.
			if(!this.relPath.contains("/")){
				final ListObjectsV2Request listrequest = ListObjectsV2Request.builder()
						.bucket(this.getS3BucketName()).delimiter("/").build();

				listresponse = client.s3Client.listObjectsV2Paginator(listrequest).stream().toList();
			} else {
				final ListObjectsV2Request listrequest = ListObjectsV2Request.builder()
						.bucket(this.getS3BucketName()).prefix(this.relPath).delimiter("/").build();

				listresponse = client.s3Client.listObjectsV2Paginator(listrequest).stream().toList();
			}

			//Check folders and then objects, the same order as in doListChildrenResolved. The
			//listing comes in pages of up to 1000 keys; all of them are searched.
			final List<CommonPrefix> folders = listresponse.stream()
					.flatMap(page -> page.commonPrefixes().stream()).toList();
			for(final CommonPrefix nextfolder : folders){
				// A match on the folder key wins, so a key that is both file and folder reads as a
				// folder.
				if(nextfolder.prefix().equals(relpathfolder)){
					this.s3Object = null;
					this.s3Folder = nextfolder;
					return;
				}
			}

			final List<S3Object> children = listresponse.stream()
					.flatMap(page -> page.contents().stream()).toList();
			for(final S3Object child : children){
				if(child.key().equals(relpathfile)){
					this.s3Object = child;
					this.s3Folder = null;
					return;
				}
			}
		} catch(Exception e){
			// Failure leaves the object imaginary unless a folder entry was already cached.
			VFSLibSettings.log(Level.WARNING, e);
			this.s3Object = null;
			return;
		} finally{
			// The client goes back even after the early returns above.
			this.fileSystem.putClient(client);
		}
	}

	@Override
	protected void onChange() throws Exception {
		//Don't call doDetach
		this.s3Object = null;
		this.s3Folder = null;
		this.statSelf();
	}

	@Override
	protected void doCreateFolder() throws Exception {
		this.statSelf();
		if(!this.isRoot()){
			final S3ClientWrapper client = this.fileSystem.getClient();
			try{
				// The trailing "/" makes the empty marker object show up as a common prefix in its
				// parent's delimited listing.
				final String folder = this.relPath.endsWith("/") ? this.relPath :
					this.relPath + '/';

				final PutObjectRequest request = PutObjectRequest.builder().bucket(this.getS3BucketName())
						.key(folder).build();

				client.s3Client.putObject(request, RequestBody.empty());
				return;
			} catch(Exception e){
				VFSLibSettings.log(Level.WARNING, e);
			} finally{
				this.fileSystem.putClient(client);
			}
		}
		// Reached for the root, or after a failed put has been logged.
		throw new FileSystemException(VFSLibSettings.getUserText(DbxClientWrapper.class.getName() +
				"_CREATE_FOLDER_ERROR"));
	}

	@Override
	protected long doGetLastModifiedTime() throws Exception {
		this.statSelf();
		try{
			// Folders and imaginary objects have no s3Object; the resulting NullPointerException
			// is logged and turned into the exception below.
			final Instant modtime = this.s3Object.lastModified();
			// Epoch milliseconds, which the file system compares with a one-second accuracy.
			if(modtime != null) return Date.from(modtime).getTime();
		} catch(Exception e){ VFSLibSettings.log(Level.WARNING, e); }
		throw new FileSystemException(VFSLibSettings.getUserText(DbxClientWrapper.class.getName() +
				"_UNKNOWN_MOD_TIME_ERROR"));
	}

	/**
	 * Setting the time is not supported, so the call always reports failure.
	 */
	@Override
	protected boolean doSetLastModifiedTime(final long modtime) throws Exception { return false; }

	@Override
	protected void doDelete() throws Exception {
		this.statSelf();
		if(!this.isRoot()){
			final S3ClientWrapper client = this.fileSystem.getClient();
			try{
				//Folder keys end with "/".
				String relpathfileorfolder = this.relPath;
				// isFolder resolves the type through statSelf's cache; only this one key is
				// deleted, and keys under a folder prefix are left untouched.
				if(this.isFolder()){
					relpathfileorfolder = this.relPath.endsWith("/") ? this.relPath :
						this.relPath + '/';
				}
				final DeleteObjectRequest request = DeleteObjectRequest.builder()
						.bucket(this.getS3BucketName()).key(relpathfileorfolder).build();

				client.s3Client.deleteObject(request);
				return;
			} catch(Exception e){
				VFSLibSettings.log(Level.WARNING, e);
			} finally{
				this.fileSystem.putClient(client);
			}
		}
		throw new FileSystemException(VFSLibSettings.getUserText(DbxClientWrapper.class.getName() +
				"_DELETE_ERROR"));
	}

	@Override
	protected void doRename(final FileObject newfile) throws Exception {
		// Delegates to the superclass with no S3 handling of its own.
		super.doRename(newfile);
	}

	@Override
	protected FileObject[] doListChildrenResolved() throws Exception {
		// Returned as is when the listing has no children.
		FileObject[] array = FileObject.EMPTY_ARRAY;
		final S3ClientWrapper client = this.fileSystem.getClient();
		final FileSystemManager fsmanager = this.getFileSystem().getFileSystemManager();
		// Gives the client back here, because any exception from statSelf is thrown before the
		// try.
		this.statSelf();

		try{
			final String relpathfolder = this.relPath.endsWith("/") ? this.relPath :
				this.relPath + '/';

			// The root lists from an empty prefix, while other folders list under "path/".
			final ListObjectsV2Request listrequest = ListObjectsV2Request.builder()
					.bucket(this.getS3BucketName()).prefix(this.isRoot() ? "" : relpathfolder)
					.delimiter("/").build();

			// The listing comes in pages of up to 1000 keys, and each page names the next.
			final List<ListObjectsV2Response> listresponse = client.s3Client.listObjectsV2Paginator(listrequest)
					.stream().toList();

			final List<CommonPrefix> folders = listresponse.stream()
					.flatMap(page -> page.commonPrefixes().stream()).toList();
			for(final CommonPrefix nextfolder : folders){
				// Skips the folder's own entry, leaving only the entries beneath it.
				if(nextfolder.prefix().equals(relpathfolder)) continue;

				String folder = nextfolder.prefix();
				// The last path segment is the child's name, so "docs/img/" gives "img"; a prefix
				// with no segments gives null and is skipped.
				folder = Arrays.stream(folder.split("([/])")).reduce((o1, o2) -> o2).orElse(null);

				if(folder != null ){
					// The child is resolved by name through the file system, so an object already
					// cached there is reused.
					final FileObject fileobj = this.fileSystem.resolveFile(fsmanager.resolveName(
							this.getName(), UriParser.encode(folder), NameScope.CHILD));

					array = JavaUtils.addToArray(array, fileobj);
					final S3FileObject s3obj = (S3FileObject)fileobj;
					// Filling the child's cache here spares a later statSelf request for it.
					s3obj.s3Object = null;
					s3obj.s3Folder = nextfolder;
				}
			}

			final List<S3Object> children = listresponse.stream()
					.flatMap(page -> page.contents().stream()).toList();
			for(final S3Object child : children){
				// Skips the folder's own marker object, for example "docs/" created by
				// doCreateFolder.
				if(child.key().equals(relpathfolder)) continue;

				String file = child.key();
				file = Arrays.stream(file.split("([/])")).reduce((o1, o2) -> o2).orElse(null);

				if(file != null){
					final FileObject fileobj = this.fileSystem.resolveFile(fsmanager.resolveName(
							this.getName(), UriParser.encode(file), NameScope.CHILD));

					array = JavaUtils.addToArray(array, fileobj);
					final S3FileObject s3obj = (S3FileObject)fileobj;
					s3obj.s3Object = child;
					s3obj.s3Folder = null;
				}
			}
		} catch(Exception e){
			VFSLibSettings.log(Level.WARNING, e);
			// Unlike statSelf, listing failures reach the caller after being logged.
			throw e;
		} finally{
			this.fileSystem.putClient(client);
		}
		return array;
	}

	@Override
	protected String[] doListChildren() throws Exception {
		FileObject[] children = this.doListChildrenResolved();
		// Each entry is the child object's toString().
		return Arrays.stream(children).map(String::valueOf).toArray(String[]::new);
	}

	@Override
	protected long doGetContentSize() throws Exception {
		this.statSelf();
		// A missing s3Object, as for folders, becomes a FileSystemException.
		try{ return this.s3Object.size(); }
		catch(Exception e){
			VFSLibSettings.log(Level.WARNING, e);
			throw new FileSystemException(VFSLibSettings.getUserText(DbxClientWrapper.class.getName() +
					"_UNKNOWN_SIZE_ERROR"));
		}
	}

	@Override
	protected RandomAccessContent doGetRandomAccessContent(final RandomAccessMode mode) throws Exception {
		// Random access is built on this object's own read methods.
		return new VFSRandomAccessContent(this, mode);
	}

	@Override
	protected InputStream doGetInputStream() throws Exception {
		this.statSelf();
		// Only objects whose type resolves to FILE can be read.
		if(!FileType.FILE.equals(this.getType())){
			final String text = VFSLibSettings.getUserText(DbxClientWrapper.class.getName() +
					"_READ_NOT_FILE_ERROR");
			throw new FileSystemException(text, this.getName());
		}

		final S3ClientWrapper client = this.fileSystem.getClient();
		final S3InputStream stream;
		// Holding the file system's lock serializes opening reads and writes on the same file
		// system.
		synchronized(this.fileSystem){
			try{
				final GetObjectRequest request = GetObjectRequest.builder().key(this.s3Object.key())
						.bucket(this.getS3BucketName()).build();

				// The whole object is read into memory before the stream is returned.
				final ResponseBytes<GetObjectResponse> objectBytes = client.s3Client.getObjectAsBytes(request);
				final InputStream inputstream = objectBytes.asInputStream();
				// The client stays borrowed until the returned stream is closed.
				stream = new S3InputStream(client, inputstream);
			} catch(Exception e){
				// A failed request hands the client back at once.
				this.fileSystem.putClient(client);
				throw e;
			}
		}
		return stream;
	}

	@Override
	protected OutputStream doGetOutputStream(boolean append) throws Exception {
		this.statSelf();
		// Imaginary objects are allowed, so writing creates a new key at relPath.
		if(!FileType.FILE.equals(this.getType()) && !FileType.IMAGINARY.equals(this.getType())){
			final String text = VFSLibSettings.getUserText(DbxClientWrapper.class.getName() +
					"_WRITE_NOT_FILE_ERROR");
			throw new FileSystemException(text, this.getName());
		}

		final S3ClientWrapper client = this.fileSystem.getClient();
		synchronized(this.fileSystem){
			try{
				final PipedOutputStream postream = new PipedOutputStream();
				// The writer blocks once 4096 bytes are waiting until the upload thread reads
				// them.
				final PipedInputStream pistream = new PipedInputStream(postream, 4096);

				Long len = null;
				// The upload streams the exact byte count of a "Content-Length" attribute set before
				// the stream is opened. String.valueOf lets 1024L and "1024" both parse to 1024.
				// Without it, the bytes are held in memory until the stream is closed.
				try{ len = Long.parseLong(String.valueOf(super.getContent().getAttribute("Content-Length"))); }
				catch(Exception e){ VFSLibSettings.log(Level.WARNING, e); }

				final Long finallen = len;
				final PutObjectRequest request = PutObjectRequest.builder().bucket(this.getS3BucketName())
						.key(this.relPath).build();

				// A failed upload is kept here and thrown when the stream is closed.
				final Exception[] failure = new Exception[1];
				// Uploads on a separate thread so the caller can write into the pipe while
				// putObject reads from it.
				final Thread thread = new Thread(() -> {
					try{
						client.s3Client.putObject(request, finallen != null ? RequestBody.fromInputStream(pistream, finallen) :
							RequestBody.fromBytes(pistream.readAllBytes()));
					} catch(Exception e){
						VFSLibSettings.log(Level.WARNING, e);
						// Written before the thread ends, and read by onClose only after join,
						// which makes the value visible.
						failure[0] = e;
					}
				}, "[vfslib] Put Object Requester");
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();
				// The stream keeps the client, the thread and the failure slot until it is closed.
				return new S3OutputStream(client, postream, thread, failure);
			} catch(Exception e){
				VFSLibSettings.log(Level.WARNING, e);
			}
		}
		// Reached only when setting up the pipe or the thread threw.
		throw new FileSystemException(VFSLibSettings.getUserText(DbxClientWrapper.class.getName() +
				"_OUTPUTSTREAM_ERROR"));
	}

	/**
	 * Read stream that returns the borrowed client to the file system when closed.
	 */
	protected class S3InputStream extends MonitorInputStream {

		protected S3ClientWrapper client;

		public S3InputStream(final S3ClientWrapper client, final InputStream in) {
			super(in);
			this.client = client;
		}

		@Override
		protected void onClose() {
			S3FileObject.this.fileSystem.putClient(this.client);
		}
	}

	/**
	 * Write stream whose close waits for the upload and reports its failure.
	 */
	protected class S3OutputStream extends MonitorOutputStream {

		protected S3ClientWrapper client;
		protected Thread requester;
		/**
		 * One-slot holder shared with the upload thread.
		 */
		protected Exception[] failure;

		public S3OutputStream(final S3ClientWrapper client, final OutputStream out,
				final Thread requester, final Exception[] failure) {
			super(out);
			this.client = client;
			this.requester = requester;
			this.failure = failure;
		}

		@Override
		protected void onClose() throws FileSystemException {
			// MonitorOutputStream closes the pipe before calling onClose, which ends the
			// uploader's input. Without that, this join would wait forever. Close returns only
			// after the upload ends, and a failed upload fails the close.
			try{ this.requester.join(); }
			catch(Exception e){  }

			// The client goes back before any upload failure is thrown.
			S3FileObject.this.fileSystem.putClient(this.client);
			if(this.failure[0] != null){
				throw new FileSystemException(VFSLibSettings.getUserText(DbxClientWrapper.class.getName() +
						"_OUTPUTSTREAM_ERROR"), this.failure[0]);
			}
		}
	}

	public VFSLib getVFSLib(){
		return this.fileSystem.getVFSLib();
	}

	/**
	 * Hands out a borrowed client; each use inside this class pairs getClient with putClient.
	 */
	public S3ClientWrapper getS3ClientWrapper() throws IOException {
		return this.fileSystem.getClient();
	}

	@Override
	protected Map<String, Object> doGetAttributes() {
		// Lazy creation under the object's lock keeps two threads from each making a map.
		synchronized(this){
			if(this.attributes == null) this.attributes = new HashMap<String, Object>(0);
		}
		// The map is returned itself, so doSetAttribute writes are seen by later reads.
		return this.attributes;
	}

	@Override
	protected void doSetAttribute(final String attrName, final Object value) {
		// Ensures the map exists before the put.
		this.doGetAttributes();
		this.attributes.put(attrName, value);
	}
}
