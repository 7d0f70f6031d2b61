/*
 * Replacement for Dropbox's Android SDK v1 (not served; its server can't be reached here). The
 * cloud store is a folder on this machine, named by the system property "mineren.cloud"
 * (default: the folder "cloud" in the working directory). Paths such as "/<number>/<file>" are
 * taken below that folder, and files are really stored, listed, searched, copied and deleted.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DropboxAPI<SESS_T extends Session> {

	public static class Entry {
		public final String path;
		public List<Entry> contents;

		Entry(String path) {
			this.path = path;
		}

		public String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	/** The folder that holds the cloud store. */
	public static File root() {
		return new File(System.getProperty("mineren.cloud", "cloud"));
	}

	private static File local(String path) {
		return new File(root(), path);
	}

	private static File existing(String path) throws DropboxException {
		File file = local(path);
		if (!file.exists()) {
			throw new DropboxException("404 not found: " + path);
		}
		return file;
	}

	public void getFile(String path, String rev, OutputStream os, Object listener) throws DropboxException {
		try {
			Files.copy(existing(path).toPath(), os);
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		}
	}

	/** Stores a new file; a taken name is kept, and the new file gets "name (n).ext". */
	public Entry putFile(String path, InputStream is, long length, String parentRev, Object listener) throws DropboxException {
		String target = path;
		int dot = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.lastIndexOf('.') : path.length();
		for (int n = 1; local(target).exists(); n++) {
			target = path.substring(0, dot) + " (" + n + ")" + path.substring(dot);
		}
		return putFileOverwrite(target, is, length, listener);
	}

	public Entry putFileOverwrite(String path, InputStream is, long length, Object listener) throws DropboxException {
		File file = local(path);
		try {
			file.getParentFile().mkdirs();
			Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		}
		return new Entry(path);
	}

	public void delete(String path) throws DropboxException {
		File file = existing(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(path + "/" + child.getName());
			}
		}
		file.delete();
	}

	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		File file = existing(path);
		Entry entry = new Entry(path);
		File[] children = file.listFiles();
		if (list && children != null) {
			entry.contents = new ArrayList<Entry>();
			for (int i = 0; i < children.length && i < fileLimit; i++) {
				entry.contents.add(new Entry(path + "/" + children[i].getName()));
			}
		}
		return entry;
	}

	public Entry copy(String fromPath, String toPath) throws DropboxException {
		File to = local(toPath);
		if (to.exists()) {
			throw new DropboxException("403 already exists: " + toPath);
		}
		try {
			to.getParentFile().mkdirs();
			Files.copy(existing(fromPath).toPath(), to.toPath());
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		}
		return new Entry(toPath);
	}

	public Entry createFolder(String path) throws DropboxException {
		File folder = local(path);
		if (folder.exists()) {
			throw new DropboxException("403 already exists: " + path);
		}
		folder.mkdirs();
		return new Entry(path);
	}

	/** Sharing links need the real service; here a folder is reachable by path alone. */
	public void share(String path) throws DropboxException {
		existing(path);
	}

	/** Entries anywhere under path whose names contain query, ignoring case. */
	public List<Entry> search(String path, String query, int fileLimit, boolean includeDeleted) throws DropboxException {
		List<Entry> found = new ArrayList<Entry>();
		collect(path.endsWith("/") ? path.substring(0, path.length() - 1) : path, existing(path),
				query.toLowerCase(Locale.ROOT), fileLimit, found);
		return found;
	}

	private static void collect(String path, File folder, String query, int fileLimit, List<Entry> found) {
		File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (found.size() >= fileLimit) {
				return;
			}
			String childPath = path + "/" + child.getName();
			if (child.getName().toLowerCase(Locale.ROOT).contains(query)) {
				found.add(new Entry(childPath));
			}
			collect(childPath, child, query, fileLimit, found);
		}
	}
}
