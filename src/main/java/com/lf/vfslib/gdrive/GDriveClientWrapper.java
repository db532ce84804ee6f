package com.lf.vfslib.gdrive;

import com.lf.vfslib.VFSLib;

import java.io.IOException;

import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.GenericFileName;

// SKELETON: to be completed (issue 5)
public class GDriveClientWrapper {
	public static GDriveClientWrapper getGDriveClientWrapper(GenericFileName rootname, FileSystemOptions options, VFSLib vfslib, GDriveFileProvider provider) throws IOException {
		return null;
	}
	public static void unlockGDriveClientWrapper(GDriveClientWrapper client) {
	}
}
