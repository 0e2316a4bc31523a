/*
 * Stores and fetches image blobs in versioned SQLite files kept in one external-storage folder.
 * loadImage and saveImage both pick the file through findLatestDb, open it into the shared
 * database field, run one statement on table TrueMapImage and close it in a finally block.
 * saveImage encodes bytes with ImageCodec before inserting, and loadImage decodes them after
 * reading. saveImage never creates a database file, so writes succeed only when a file for that
 * version already exists.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

public class CloudImageStore {
	/**
	 * Static and set by the first constructor; later instances reuse it.
	 */
	private static File dataDir = null;
	private SQLiteDatabase database;

	public CloudImageStore() {
		if (dataDir == null) {
			dataDir = new File(
					Environment.getExternalStorageDirectory().getPath()
							+ File.separator + "panoViewSDK"
							+ File.separator + "cloudData");
			ensureDirectory(dataDir);
		}
	}

	private static final void ensureDirectory(final File file) {
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Returns the name shaped like part_cityId_version with the highest integer version, or null
	 * when none matches; cityId must not be null. For files a_X_2 and a_X_5 it returns a_X_5.
	 * Matching names whose third part ends in journal are deleted during the scan, and names with
	 * a non-numeric version are skipped.
	 */
	public String findLatestDb(String cityId) {
		int latestVersion = -1;
		String dbName = null;
		String[] fileList = dataDir.list();
		if (fileList != null) {
			String fileName;
			int fileVersion;
			for (int i = 0; i < fileList.length; ++i) {
				fileName = fileList[i];
				String[] versions = fileName.split("_");
				if (versions.length < 3) {
					continue;
				}
				if (cityId.equals(versions[1])) {
					if (versions[2].endsWith("journal")) {
						new File(dataDir, fileList[i]).delete();
					} else {
						try {
							fileVersion = Integer.parseInt(versions[2]);
						} catch (NumberFormatException e) {
							continue;
						}
						if (fileVersion > latestVersion) {
							latestVersion = fileVersion;
							dbName = fileName;
						}
					}
				}
			}
		}
		return dbName;
	}

	/**
	 * Returns the decoded image from column 1 of the first row for fileName, or null when
	 * versionID is null, no database file exists, no row matches or a database step throws.
	 */
	public byte[] loadImage(String fileName, String versionID) {
		Cursor cursor = null;
		byte[] img = null;
		if (versionID == null)
			return img;
		byte[] blob = null;
		try {
			if (dataDir == null) {
				dataDir = new File(
						Environment.getExternalStorageDirectory().getPath()
								+ File.separator + "panoViewSDK"
								+ File.separator + "cloudData");
				ensureDirectory(dataDir);
			}
			String dbName = findLatestDb(versionID);
			if (dbName == null)
				return null;
			String dbPath = dataDir.getAbsolutePath() + File.separator + dbName;
			database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			cursor = database.rawQuery(
					" SELECT * FROM TrueMapImage WHERE filename=?",
					new String[] { fileName });
			if (cursor.moveToFirst()) {
				blob = cursor.getBlob(1);
			} else
				blob = null;
		} catch (Exception e) {
			blob = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		// decoding happens after the database has been closed
		if (blob != null) {
			img = ImageCodec.decode(blob);
		}
		return img;
	}

	/**
	 * Returns true only after a row is inserted; each call adds a new row, so saving one fileName
	 * twice leaves two rows.
	 */
	public boolean saveImage(String fileName, byte[] img, String dbName) {
		if (fileName == null) {
			if (database != null) {
				database.close();
			}
			return false;
		}

		if (img == null) {
			if (database != null) {
				database.close();
			}
			return false;
		}
		try {
			if (dataDir == null) {
				dataDir = new File(
						Environment.getExternalStorageDirectory().getPath()
								+ File.separator + "panoViewSDK"
								+ File.separator + "cloudData");
				ensureDirectory(dataDir);
			}
			String dbFileName = findLatestDb(dbName);
			if (dbFileName == null)
				return false;
			String dbPath = dataDir.getAbsolutePath() + File.separator
					+ dbFileName;
			database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			String sql = "CREATE TABLE IF Not Exists TrueMapImage (filename varchar(100),image TEXT)";
			database.execSQL(sql);
			byte[] code = ImageCodec.encode(img);
			String sql2 = "INSERT INTO TrueMapImage VALUES (?,?)";
			database.execSQL(sql2, new Object[] { fileName, code });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return false;
	}
}
