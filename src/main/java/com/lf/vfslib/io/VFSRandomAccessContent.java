/*
 * Gives random-access reads over a file object that offers only sequential input streams. seek
 * only records the position and closes any open stream. getDataInputStream then opens a fresh
 * stream from the file object and reads forward byte by byte to the recorded position. After that,
 * a wrapping filter advances filePointer by every byte read or skipped. Closing the returned
 * stream closes this object, and either way the next read reopens from the start of the file.
 */
package com.lf.vfslib.io;

import com.lf.vfslib.core.VFSLibSettings;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.provider.AbstractFileObject;
import org.apache.commons.vfs2.provider.AbstractRandomAccessStreamContent;
import org.apache.commons.vfs2.util.RandomAccessMode;

public class VFSRandomAccessContent extends AbstractRandomAccessStreamContent {



	/**
	 * Offset of the next byte to read, changed by seek and by reads through the wrapper.
	 */
	protected long filePointer = 0;
	protected AbstractFileObject fileObject;
	protected DataInputStream dataInputStream = null;
	protected InputStream inputStream = null;



	public VFSRandomAccessContent(final AbstractFileObject fileobject, final RandomAccessMode mode) {
		super(mode);
		if(fileobject == null) {
			throw new NullPointerException();
		}
		this.fileObject = fileobject;
	}



	@Override
	public long getFilePointer() {
		return filePointer;
	}

	@Override
	public void seek(final long pos) throws IOException {
		// Seeking to the current position keeps the open stream and avoids a reopen and re-read.
		if(pos == filePointer) {
			return;
		}
		else if(pos < 0){
			final String text = VFSLibSettings.getUserText(VFSRandomAccessContent.class.getName() + "_RANDOM_ACCESS_INVALID_POSITION_ERROR");
			throw new FileSystemException(text,new Object[] {pos});
		}
		// Any move drops the stream, even a forward one: from position 10, seek(12) closes it, and
		// the next read reopens and discards 12 bytes.
		if(dataInputStream != null) {
			close();
		}
		filePointer = pos;
	}

	protected DataInputStream getDataInputStream() throws IOException {
		if(dataInputStream != null) {
			return dataInputStream;
		}
		inputStream = fileObject.getInputStream();
		// skip forward to the current position in a freshly opened stream
		for(long i=0;i<filePointer;i++) {
			// These reads go to the raw stream, so they leave filePointer unchanged.
			inputStream.read();
		}
		// Only bytes actually returned or skipped advance filePointer. End of file (-1) leaves it
		// unchanged.
		dataInputStream = new DataInputStream(new FilterInputStream(inputStream) {
			@Override
			public int read() throws IOException {
				final int ret = super.read();
				if(ret > -1) {
					filePointer++;
				}
				return ret;
			}
			@Override
			public int read(byte[] b) throws IOException {
				final int ret = super.read(b);
				if(ret > -1) {
					filePointer += ret;
				}
				return ret;
			}
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				final int ret = super.read(b, off, len);
				if(ret > -1) {
					filePointer += ret;
				}
				return ret;
			}
			@Override
			public long skip(long n) throws IOException {
				final long ret = super.skip(n);
				// Only a positive skip count moves the position.
				if(ret > 0) {
					filePointer += ret;
				}
				return ret;
			}
			@Override
			public void close() throws IOException {
				// Closing the data stream closes this whole object, which resets both stream
				// fields.
				VFSRandomAccessContent.this.close();
			}

		});
		return dataInputStream;
	}

	@Override
	public void close() throws IOException {
		// With no stream open, this does nothing.
		if(dataInputStream != null) {
			inputStream.close();
			final DataInputStream oldstream = dataInputStream;
			// The field is cleared before the wrapper is closed because the wrapper's close calls
			// back here; the nested call then finds null and returns.
			dataInputStream = null;
			oldstream.close();
			inputStream = null;
		}
	}

	@Override
	public long length() throws IOException {
		// The length comes from the file content's size, not from any open stream.
		return fileObject.getContent().getSize();
	}
}
