package com.lf.vfslib.io;

import java.io.IOException;

import org.apache.commons.vfs2.FileObject;

/**
 * Static helpers for reading file contents.
 */
public class IOUtils {

	/**
	 * Reads the whole content of the file into memory.
	 */
	public static byte[] readData(FileObject file) throws IOException {
		return file.getContent().getByteArray();
	}
}
