package com.lf.vfslib.dropbox;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileObject;

// SKELETON: to be completed (issue 6)
public class DbxFileObject extends AbstractFileObject<DbxFileSystem> {
	public DbxFileObject(AbstractFileName name, DbxFileSystem fs) throws FileSystemException {
		super(name, fs);
	}
	protected long doGetContentSize() { return 0; }
	protected java.io.InputStream doGetInputStream() { return null; }
	protected FileType doGetType() { return FileType.IMAGINARY; }
	protected String[] doListChildren() { return null; }
}
