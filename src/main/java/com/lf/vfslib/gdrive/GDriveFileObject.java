package com.lf.vfslib.gdrive;

import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.io.VFSRandomAccessContent;
import com.lf.vfslib.lang.JavaUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

/**
 * File object for one path of the Drive named by the root. Paths are resolved folder by folder
 * from the Drive root. After statSelf, gdFile holds the entry's metadata; when it is null and the
 * path is not the root, the object is imaginary.
 */
public class GDriveFileObject extends AbstractFileObject<GDriveFileSystem> {

	/**
	 * The id Drive accepts for the root folder of the user's drive.
	 */
	protected static final String ROOT_ID = "root";

	protected static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

	/**
	 * The metadata fields requested for each entry; Drive returns only id, name and mimeType
	 * otherwise.
	 */
	protected static final String FIELDS = "id, name, mimeType, size, modifiedTime";

	protected final GDriveFileSystem fileSystem;
	protected final String relPath;
	protected File gdFile = null;

	public GDriveFileObject(final AbstractFileName name, final GDriveFileSystem filesystem) throws FileSystemException {
		super(name, filesystem);
		this.fileSystem = filesystem;
		// "/a/b" becomes "a/b" and the root becomes "".
		this.relPath = name.getPathDecoded().substring(1);
	}

	protected boolean isRoot(){
		return this.relPath.isEmpty();
	}

	/**
	 * The entry at the path, looked up folder by folder from the Drive root, or null when a
	 * segment is missing. Trashed entries are not found.
	 */
	protected static File lookup(final Drive drive, final String path) throws IOException {
		File found = null;
		String parentid = GDriveFileObject.ROOT_ID;
		for(final String segment : path.split("/")){
			final String name = segment.replace("\\", "\\\\").replace("'", "\\'");
			final List<File> files = drive.files().list()
					.setQ("'" + parentid + "' in parents and name = '" + name + "' and trashed = false")
					.setFields("files(" + GDriveFileObject.FIELDS + ")").execute().getFiles();
			if(files == null || files.isEmpty()) return null;
			found = files.get(0);
			parentid = found.getId();
		}
		return found;
	}

	/**
	 * The id of the folder holding this entry. The parent must exist.
	 */
	protected String getParentId(final Drive drive) throws IOException {
		final int slash = this.relPath.lastIndexOf('/');
		if(slash < 0) return GDriveFileObject.ROOT_ID;
		return GDriveFileObject.lookup(drive, this.relPath.substring(0, slash)).getId();
	}

	@Override
	protected void doDetach() throws Exception {
		this.gdFile = null;
	}

	@Override
	protected FileType doGetType() throws Exception {
		this.statSelf();
		if(this.isRoot()) return FileType.FOLDER;
		if(this.gdFile == null) return FileType.IMAGINARY;
		return GDriveFileObject.FOLDER_MIME_TYPE.equals(this.gdFile.getMimeType()) ? FileType.FOLDER : FileType.FILE;
	}

	/**
	 * Makes requests only when nothing is cached and the path is not the root. Errors are logged
	 * and not thrown, which leaves the object imaginary. The client is always returned in finally.
	 */
	protected void statSelf() throws Exception {
		if(this.gdFile != null || this.isRoot()) return;

		final GDriveClientWrapper client = this.fileSystem.getClient();
		try{
			this.gdFile = GDriveFileObject.lookup(client.drive, this.relPath);
		} catch(Exception e){
			VFSLibSettings.log(Level.WARNING, e);
			this.gdFile = null;
		} finally{
			this.fileSystem.putClient(client);
		}
	}

	@Override
	protected void onChange() throws Exception {
		//Don't call doDetach
		this.gdFile = null;
		this.statSelf();
	}

	@Override
	protected void doCreateFolder() throws Exception {
		if(!this.isRoot()){
			final GDriveClientWrapper client = this.fileSystem.getClient();
			try{
				final File folder = new File().setName(UriParser.decode(this.getName().getBaseName()))
						.setMimeType(GDriveFileObject.FOLDER_MIME_TYPE)
						.setParents(Collections.singletonList(this.getParentId(client.drive)));
				client.drive.files().create(folder).setFields("id").execute();
				return;
			} catch(Exception e){
				VFSLibSettings.log(Level.WARNING, e);
			} finally{
				this.fileSystem.putClient(client);
			}
		}
		throw new FileSystemException(VFSLibSettings.getUserText(GDriveClientWrapper.class.getName() +
				"_CREATE_FOLDER_ERROR"));
	}

	@Override
	protected long doGetLastModifiedTime() throws Exception {
		this.statSelf();
		try{
			final DateTime modtime = this.gdFile.getModifiedTime();
			if(modtime != null) return modtime.getValue();
		} catch(Exception e){ VFSLibSettings.log(Level.WARNING, e); }
		throw new FileSystemException(VFSLibSettings.getUserText(GDriveClientWrapper.class.getName() +
				"_UNKNOWN_MOD_TIME_ERROR"));
	}

	/**
	 * Moves the entry to the trash when the USE_TRASH option is true, else deletes it for good.
	 * On Drive, either one takes a folder's content with it.
	 */
	@Override
	protected void doDelete() throws Exception {
		this.statSelf();
		if(!this.isRoot() && this.gdFile != null){
			final GDriveClientWrapper client = this.fileSystem.getClient();
			try{
				final Boolean usetrash = GDriveFileSystemConfigBuilder.getSharedInstance()
						.getUseTrash(this.fileSystem.getFileSystemOptions());
				if(Boolean.TRUE.equals(usetrash)){
					client.drive.files().update(this.gdFile.getId(), new File().setTrashed(true))
							.setFields("id").execute();
				} else client.drive.files().delete(this.gdFile.getId()).execute();
				return;
			} catch(Exception e){
				VFSLibSettings.log(Level.WARNING, e);
			} finally{
				this.fileSystem.putClient(client);
			}
		}
		throw new FileSystemException(VFSLibSettings.getUserText(GDriveClientWrapper.class.getName() +
				"_DELETE_ERROR"));
	}

	@Override
	protected FileObject[] doListChildrenResolved() throws Exception {
		FileObject[] array = FileObject.EMPTY_ARRAY;
		this.statSelf();
		final GDriveClientWrapper client = this.fileSystem.getClient();
		final FileSystemManager fsmanager = this.getFileSystem().getFileSystemManager();

		try{
			final String folderid = this.isRoot() ? GDriveFileObject.ROOT_ID : this.gdFile.getId();
			String pagetoken = null;
			// Drive returns the listing in pages; each one names the next until the last.
			do{
				final FileList list = client.drive.files().list()
						.setQ("'" + folderid + "' in parents and trashed = false")
						.setFields("nextPageToken, files(" + GDriveFileObject.FIELDS + ")")
						.setPageToken(pagetoken).execute();

				for(final File child : list.getFiles()){
					final FileObject fileobj = this.fileSystem.resolveFile(fsmanager.resolveName(
							this.getName(), UriParser.encode(child.getName()), NameScope.CHILD));

					array = JavaUtils.addToArray(array, fileobj);
					// The cast holds because createFile makes GDriveFileObject instances for this
					// file system.
					((GDriveFileObject)fileobj).gdFile = child;
				}
				pagetoken = list.getNextPageToken();
			} while(pagetoken != null);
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
		final FileObject[] children = this.doListChildrenResolved();
		return Arrays.stream(children).map(child -> child.getName().getBaseName())
				.toArray(String[]::new);
	}

	@Override
	protected long doGetContentSize() throws Exception {
		this.statSelf();
		try{ return this.gdFile.getSize(); }
		catch(Exception e){
			VFSLibSettings.log(Level.WARNING, e);
			throw new FileSystemException(VFSLibSettings.getUserText(GDriveClientWrapper.class.getName() +
					"_UNKNOWN_SIZE_ERROR"));
		}
	}

	@Override
	protected RandomAccessContent doGetRandomAccessContent(final RandomAccessMode mode) throws Exception {
		return new VFSRandomAccessContent(this, mode);
	}

	@Override
	protected InputStream doGetInputStream() throws Exception {
		this.statSelf();
		if(!FileType.FILE.equals(this.getType())){
			final String text = VFSLibSettings.getUserText(GDriveClientWrapper.class.getName() +
					"_READ_NOT_FILE_ERROR");
			throw new FileSystemException(text, this.getName());
		}

		final GDriveClientWrapper client = this.fileSystem.getClient();
		try{
			// The client stays taken until this stream is closed.
			return new GDriveInputStream(client,
					client.drive.files().get(this.gdFile.getId()).executeMediaAsInputStream());
		} catch(Exception e){
			this.fileSystem.putClient(client);
			throw e;
		}
	}

	/**
	 * The bytes written are kept in memory and uploaded when the stream is closed: a new file is
	 * created in the parent folder, an existing one gets new content.
	 */
	@Override
	protected OutputStream doGetOutputStream(final boolean append) throws Exception {
		this.statSelf();
		if(!FileType.FILE.equals(this.getType()) && !FileType.IMAGINARY.equals(this.getType())){
			final String text = VFSLibSettings.getUserText(GDriveClientWrapper.class.getName() +
					"_WRITE_NOT_FILE_ERROR");
			throw new FileSystemException(text, this.getName());
		}
		return new GDriveOutputStream(new ByteArrayOutputStream());
	}

	/**
	 * Returns the client to the file system when closed; an unclosed stream keeps it.
	 */
	protected class GDriveInputStream extends MonitorInputStream {

		protected GDriveClientWrapper client;

		public GDriveInputStream(final GDriveClientWrapper client, final InputStream in) {
			super(in);
			this.client = client;
		}

		@Override
		protected void onClose() {
			GDriveFileObject.this.fileSystem.putClient(this.client);
		}
	}

	protected class GDriveOutputStream extends MonitorOutputStream {

		protected final ByteArrayOutputStream buffer;

		public GDriveOutputStream(final ByteArrayOutputStream buffer) {
			super(buffer);
			this.buffer = buffer;
		}

		/**
		 * Uploads the buffer in a single multipart request. A failed upload fails the close.
		 */
		@Override
		protected void onClose() throws IOException {
			final GDriveFileObject fileobj = GDriveFileObject.this;
			final GDriveClientWrapper client = fileobj.fileSystem.getClient();
			try{
				final ByteArrayContent content = new ByteArrayContent(null, this.buffer.toByteArray());
				final File existing = GDriveFileObject.lookup(client.drive, fileobj.relPath);
				if(existing == null){
					final File metadata = new File().setName(UriParser.decode(fileobj.getName().getBaseName()))
							.setParents(Collections.singletonList(fileobj.getParentId(client.drive)));
					final Drive.Files.Create insert = client.drive.files().create(metadata, content);
					insert.getMediaHttpUploader().setDirectUploadEnabled(true);
					insert.setFields("id").execute();
				} else {
					final Drive.Files.Update update = client.drive.files().update(existing.getId(), new File(), content);
					update.getMediaHttpUploader().setDirectUploadEnabled(true);
					update.setFields("id").execute();
				}
			} catch(Exception e){
				VFSLibSettings.log(Level.WARNING, e);
				throw new FileSystemException(VFSLibSettings.getUserText(GDriveClientWrapper.class.getName() +
						"_OUTPUTSTREAM_ERROR"), e);
			} finally{
				fileobj.fileSystem.putClient(client);
			}
		}
	}
}
