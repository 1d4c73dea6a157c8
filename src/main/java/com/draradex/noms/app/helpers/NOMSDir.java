/*
 * Builds nodes for a file-browser tree, each with a path id, display name, collapsed flag, icon
 * class and child list. getSubDirs lists one level: the drive roots when the path is empty,
 * otherwise the directory's entries sorted folders first and then by path. Files can be dropped
 * entirely or filtered by extension.
 */
package com.draradex.noms.app.helpers;

import com.draradex.core.helpers.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NOMSDir {
	public String id;
	public String name;
	public boolean collapsed;
	public List<NOMSDir> children = new ArrayList<>();
	public boolean isFile = false;
	public String css = "fa-folder-o";

	/**
	 * Folder ids get a trailing backslash and files switch to the file icon. The name falls back
	 * to the id when File.getName is empty, as happens for a filesystem root.
	 */
	public NOMSDir(String fullPath, boolean isFile, boolean _collapsed) {

		fullPath = FileHelper.removeTrailingSlash(fullPath);
		this.id = fullPath;
		if (!isFile) {
			this.id = fullPath + "\\";
		} else {
			this.css = "fa-file-o";
		}
		File file = new File(fullPath);
		this.name = file.getName();
		if (this.name.isEmpty()) {
			this.name = this.id;
		}
		this.collapsed = _collapsed;
		this.isFile = isFile;
	}

	public static List<NOMSDir> getSubDirs(String fullPath, String extfilter, boolean foldersOnly) {
		List<NOMSDir> listDirs = new ArrayList<>();
		try {
			if (fullPath.isEmpty()) {
				File[] roots = File.listRoots();
				for (File drive : roots) {
					NOMSDir newDir = new NOMSDir(drive.getAbsolutePath(), false, true);
					listDirs.add(newDir);
				}
				return listDirs;
			}
			File dir = new File(fullPath);
			File[] directoryListing = dir.listFiles();
			assert directoryListing != null;
			Arrays.sort(directoryListing, (o1, o2) -> {
				if (o1.isDirectory()) {
					return o2.isDirectory() ? o1.compareTo(o2) : -1;
				} else if (o2.isDirectory()) {
					return 1;
				} else {
					return o1.compareTo(o2);
				}
			});

			for (File child : directoryListing) {
				boolean addFile = true;
				boolean isFile = false;
				boolean collapse = true;
				if (child.isFile()) {
					isFile = true;
					collapse = false;
					if (foldersOnly) {
						addFile = false;
					} else {
						// The filter matches by substring, so "jpg,png" also accepts the
						// extensions "pn" or "g"; an empty filter accepts every file.
						if (!extfilter.isEmpty()) {
							String ext = FileHelper.extension(child.getName());
							if (ext.isEmpty() || !extfilter.contains(ext)) {
								addFile = false;
							}
						}
					}
				}
				if (addFile) {
					NOMSDir newDir = new NOMSDir(child.getAbsolutePath(), isFile, collapse);
					listDirs.add(newDir);
				}
			}
		} catch (Exception ignored) {}
		return listDirs;
	}
}
