package com.lf.vfslib.gdrive;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileObject;

// SKELETON: to be completed (issue 5)
public class GDriveFileObject extends AbstractFileObject<GDriveFileSystem> {
	public GDriveFileObject(AbstractFileName name, GDriveFileSystem fs) throws FileSystemException {
		super(name, fs);
	}
	protected long doGetContentSize() { return 0; }
	protected java.io.InputStream doGetInputStream() { return null; }
	protected FileType doGetType() { return FileType.IMAGINARY; }
	protected String[] doListChildren() { return null; }
}
