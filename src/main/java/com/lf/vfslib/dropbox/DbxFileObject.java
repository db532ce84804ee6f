package com.lf.vfslib.dropbox;

import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.io.VFSRandomAccessContent;
import com.lf.vfslib.lang.JavaUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.logging.Level;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.NameScope;
import org.apache.commons.vfs2.RandomAccessContent;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileObject;
import org.apache.commons.vfs2.provider.UriParser;
import org.apache.commons.vfs2.util.MonitorInputStream;
import org.apache.commons.vfs2.util.MonitorOutputStream;
import org.apache.commons.vfs2.util.RandomAccessMode;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadUploader;
import com.dropbox.core.v2.files.WriteMode;

/**
 * File object for one Dropbox path. After statSelf, metadata holds the entry's FileMetadata or
 * FolderMetadata. When it is null and the path is not the root, the object is imaginary.
 */
public class DbxFileObject extends AbstractFileObject<DbxFileSystem> {

	protected final DbxFileSystem fileSystem;
	/**
	 * The Dropbox path: "" for the root, else "/a/b" with one leading and no trailing slash.
	 */
	protected final String relPath;
	protected Metadata metadata = null;

	public DbxFileObject(final AbstractFileName name, final DbxFileSystem filesystem) throws FileSystemException {
		super(name, filesystem);
		this.fileSystem = filesystem;
		final String relpath = UriParser.decode(filesystem.getRootName().getRelativeName(name));
		this.relPath = relpath.equals(".") ? "" : '/' + relpath.replaceAll("^([/]+)|([/]+)$", "");
	}

	protected boolean isRoot(){
		return this.relPath.isEmpty();
	}

	@Override
	protected void doDetach() throws Exception {
		this.metadata = null;
	}

	@Override
	protected void onChange() throws Exception {
		// The next call that needs the metadata asks the server again.
		this.metadata = null;
	}

	@Override
	protected FileType doGetType() throws Exception {
		this.statSelf();
		if(this.isRoot() || this.metadata instanceof FolderMetadata) return FileType.FOLDER;
		if(this.metadata instanceof FileMetadata) return FileType.FILE;
		return FileType.IMAGINARY;
	}

	/**
	 * Makes a request only when nothing is cached and the path is not the root, which Dropbox
	 * gives no metadata for. A path that is not found leaves the object imaginary; other errors
	 * are thrown. The client is always returned in finally.
	 */
	protected void statSelf() throws Exception {
		if(this.metadata != null || this.isRoot()) return;

		final DbxClientWrapper client = this.fileSystem.getClient();
		try{
			this.metadata = client.dbxClient.files().getMetadata(this.relPath);
		} catch(GetMetadataErrorException e){
			if(!e.errorValue.isPath() || !e.errorValue.getPathValue().isNotFound()) throw e;
		} finally{
			this.fileSystem.putClient(client);
		}
	}

	@Override
	protected void doCreateFolder() throws Exception {
		final DbxClientWrapper client = this.fileSystem.getClient();
		try{
			client.dbxClient.files().createFolderV2(this.relPath);
			return;
		} catch(Exception e){
			VFSLibSettings.log(Level.WARNING, e);
		} finally{
			this.fileSystem.putClient(client);
		}
		throw new FileSystemException(VFSLibSettings.getUserText(DbxClientWrapper.class.getName() +
				"_CREATE_FOLDER_ERROR"));
	}

	@Override
	protected long doGetLastModifiedTime() throws Exception {
		this.statSelf();
		if(this.metadata instanceof FileMetadata) return ((FileMetadata)this.metadata).getServerModified().getTime();
		throw new FileSystemException(VFSLibSettings.getUserText(DbxClientWrapper.class.getName() +
				"_UNKNOWN_MOD_TIME_ERROR"));
	}

	@Override
	protected void doDelete() throws Exception {
		// Dropbox removes a folder together with everything under it.
		final DbxClientWrapper client = this.fileSystem.getClient();
		try{
			client.dbxClient.files().deleteV2(this.relPath);
			return;
		} catch(Exception e){
			VFSLibSettings.log(Level.WARNING, e);
		} finally{
			this.fileSystem.putClient(client);
		}
		throw new FileSystemException(VFSLibSettings.getUserText(DbxClientWrapper.class.getName() +
				"_DELETE_ERROR"));
	}

	@Override
	protected FileObject[] doListChildrenResolved() throws Exception {
		FileObject[] array = FileObject.EMPTY_ARRAY;
		final FileSystemManager fsmanager = this.getFileSystem().getFileSystemManager();
		final DbxClientWrapper client = this.fileSystem.getClient();
		try{
			// Dropbox answers in pages; each page's cursor asks for the next while has_more is set.
			ListFolderResult result = client.dbxClient.files().listFolder(this.relPath);
			while(true){
				for(final Metadata entry : result.getEntries()){
					final FileObject fileobj = this.fileSystem.resolveFile(fsmanager.resolveName(
							this.getName(), UriParser.encode(entry.getName()), NameScope.CHILD));

					array = JavaUtils.addToArray(array, fileobj);
					// The cast holds because createFile makes DbxFileObject instances for this
					// file system.
					((DbxFileObject)fileobj).metadata = entry;
				}
				if(!result.getHasMore()) break;
				result = client.dbxClient.files().listFolderContinue(result.getCursor());
			}
		} catch(Exception e){
			VFSLibSettings.log(Level.WARNING, e);
			throw e;
		} finally{
			this.fileSystem.putClient(client);
		}
		return array;
	}

	@Override
	protected String[] doListChildren() throws Exception {
		// Only reached if doListChildrenResolved returns null, which it never does.
		return Arrays.stream(this.doListChildrenResolved()).map(child -> child.getName().getBaseName())
				.toArray(String[]::new);
	}

	@Override
	protected long doGetContentSize() throws Exception {
		this.statSelf();
		if(this.metadata instanceof FileMetadata) return ((FileMetadata)this.metadata).getSize();
		throw new FileSystemException(VFSLibSettings.getUserText(DbxClientWrapper.class.getName() +
				"_UNKNOWN_SIZE_ERROR"));
	}

	@Override
	protected RandomAccessContent doGetRandomAccessContent(final RandomAccessMode mode) throws Exception {
		return new VFSRandomAccessContent(this, mode);
	}

	@Override
	protected InputStream doGetInputStream() throws Exception {
		if(!FileType.FILE.equals(this.getType())){
			final String text = VFSLibSettings.getUserText(DbxClientWrapper.class.getName() +
					"_READ_NOT_FILE_ERROR");
			throw new FileSystemException(text, this.getName());
		}

		final DbxClientWrapper client = this.fileSystem.getClient();
		try{
			// The client stays taken until the returned stream is closed.
			return new DbxInputStream(client, client.dbxClient.files().download(this.relPath).getInputStream());
		} catch(Exception e){
			this.fileSystem.putClient(client);
			throw e;
		}
	}

	@Override
	protected OutputStream doGetOutputStream(final boolean append) throws Exception {
		if(!FileType.FILE.equals(this.getType()) && !FileType.IMAGINARY.equals(this.getType())){
			final String text = VFSLibSettings.getUserText(DbxClientWrapper.class.getName() +
					"_WRITE_NOT_FILE_ERROR");
			throw new FileSystemException(text, this.getName());
		}

		final DbxClientWrapper client = this.fileSystem.getClient();
		try{
			// The bytes go straight into the request body; the upload ends when the stream closes.
			final UploadUploader uploader = client.dbxClient.files().uploadBuilder(this.relPath)
					.withMode(WriteMode.OVERWRITE).start();
			return new DbxOutputStream(client, uploader);
		} catch(Exception e){
			VFSLibSettings.log(Level.WARNING, e);
			this.fileSystem.putClient(client);
		}
		throw new FileSystemException(VFSLibSettings.getUserText(DbxClientWrapper.class.getName() +
				"_OUTPUTSTREAM_ERROR"));
	}

	/**
	 * Returns the client to the file system when closed; an unclosed stream keeps it.
	 */
	protected class DbxInputStream extends MonitorInputStream {

		protected DbxClientWrapper client;

		public DbxInputStream(final DbxClientWrapper client, final InputStream in) {
			super(in);
			this.client = client;
		}

		@Override
		protected void onClose() {
			DbxFileObject.this.fileSystem.putClient(this.client);
		}
	}

	/**
	 * Finishes the upload when closed, after MonitorOutputStream has closed the request body, and
	 * then returns the client. A failed upload is thrown from close.
	 */
	protected class DbxOutputStream extends MonitorOutputStream {

		protected DbxClientWrapper client;
		protected UploadUploader uploader;

		public DbxOutputStream(final DbxClientWrapper client, final UploadUploader uploader) {
			super(uploader.getOutputStream());
			this.client = client;
			this.uploader = uploader;
		}

		@Override
		protected void onClose() throws FileSystemException {
			try{ this.uploader.finish(); }
			catch(DbxException e){ throw new FileSystemException(e); }
			finally{
				this.uploader.close();
				DbxFileObject.this.fileSystem.putClient(this.client);
			}
		}
	}
}
