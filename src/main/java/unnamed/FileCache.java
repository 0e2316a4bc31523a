/*
 * Maps string keys to files in a directory under external storage, creating the directory on
 * construction, and offers existence checks, removal and the total byte size of the directory's
 * direct entries.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {

	private File dir;

	public FileCache(Context context, String dir) {
		// Resolved under the external storage root plus the given name, then created with any
		// missing parents.
		final File cacheDir = new File(Environment.getExternalStorageDirectory()+ File.separator+dir);
		ensureDir(cacheDir);
		this.dir = cacheDir;
	}

	public boolean exists2(String key) {
		return fileFor(key).exists();
	}

	/**
	 * The key is used unchanged as a file name, so a key containing the separator points into a
	 * subdirectory.
	 */
	public File fileFor(String key) {
		return new File(dir.toString() + File.separator + key);

	}

	public void remove(String key) {
		if (exists2(key)) {
			File file = new File(dir.toString() + File.separator + key);
			file.delete();
		}
	}

	private static final void ensureDir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public long size() {
		long size = 0;
		// listFiles returns null when the directory is missing or unreadable, which yields 0; a
		// subdirectory adds only its own length, not its contents.
		File[] files = dir.listFiles();
		if (files == null) {
			return size;
		}
		for (int i = 0; i < files.length; i++) {
			size += files[i].length();
		}
		return size;
	}

}
