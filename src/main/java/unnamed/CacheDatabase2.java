/*
 * Static holder for one shared SQLite database handle, initially null, and its file path.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public class CacheDatabase2 {

	public static SQLiteDatabase database = null;
	public static String dbPath;

	public static void setDbPath(String dbPath) {
		CacheDatabase2.dbPath = dbPath;
	}	
	
}
