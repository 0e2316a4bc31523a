/*
 * Stores map tile images in a local SQLite file and reads them back by image ID, tile X and Y,
 * scale level and type. setCacheDir must be called first. It sets the directory and runs
 * openDatabase, which creates the directory if needed, opens or creates the file, and makes sure
 * the Tiles and TilesData tables exist. Tiles holds a tile's key fields and TilesData its size and
 * image bytes; the two are joined on id. Until the database is open, getTile returns null and
 * hasTile returns false.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qualelin.TV.Exception.TrueMapException;

import java.io.File;

public class CacheDatabase {
	private SQLiteDatabase database = null;
	private String dbName;
	private String cacheDir;
	private float cacheSize;

	/**
	 * The file name is joined straight onto cacheDir, so any directory given must end with a path
	 * separator, as "/sdcard/" does.
	 */
	CacheDatabase(){
		cacheSize =20480;
		database=null;
		dbName ="ImagCacheData.db";
		cacheDir ="/sdcard/";
	}
	
	public void setCacheDir(String dir) throws TrueMapException {
		cacheDir = dir;
		openDatabase();
	}

	/**
	 * 打开构建缓存数据库
	 */
	private void openDatabase() throws TrueMapException {

		// The file is opened only once: a later setCacheDir changes cacheDir but keeps the
		// database already open.
		if (database == null) {
			
			File file = new File(cacheDir);
			if(!file.exists()){
				// mkdir creates only the last path element, so the parent directory must already
				// exist.
				file.mkdir();
			}
			
			// For example, "/sdcard/" plus "ImagCacheData.db" gives "/sdcard/ImagCacheData.db".
			String path=cacheDir+dbName;
			
			SQLiteDatabase placeHolder = null;
			try {
				placeHolder=SQLiteDatabase.openOrCreateDatabase(path,null);
				if (placeHolder != null) {
					database = placeHolder;
					placeHolder = null;
					// ImgID uses COLLATE NOCASE, so lookups by image ID ignore letter case. IF NOT
					// EXISTS lets an existing cache file be reopened with its tiles kept.
					String makeTilesTableSql = "CREATE TABLE IF NOT EXISTS Tiles(id  INTEGER PRIMARY KEY,ImgID  varchar(50) NOT NULL COLLATE NOCASE,X INTEGER,Y INTEGER,Scale INTEGER,Type INTEGER,Time datetime)";
					String makeCountTableSql = "CREATE TABLE IF NOT EXISTS TilesData(id  INTEGER,Size  FLOAT,Tile  BLOB)";
					database.execSQL(makeTilesTableSql);
					database.execSQL(makeCountTableSql);
				} else {	
					TrueMapException.throwCacheDBErr();
				}
			} catch (Exception ex) {
				// Any error while opening the file or creating the tables is reported as the cache
				// database error.
				TrueMapException.throwCacheDBErr();
			}
		}
	}

	/**
	 * 获取瓦片数据
	 * 
	 * @param imgID
	 *            影像ID
	 * @param X
	 *            瓦片X坐标
	 * @param Y
	 *            瓦片Y坐标
	 * @param Scale
	 *            瓦片级别
	 * @param Type
	 *            瓦片影像类型
	 */
	public Bitmap getTile(String imgID, int X, int Y, int Scale, int Type) {
		Bitmap bmpTile = null;
		// The numeric keys are written into the SQL text, and only the image ID is passed as a
		// bound argument; the join pairs each Tiles row with its TilesData row by id.
		String sqlStatement = "select a.X,a.Y,a.Scale,a.Type,a.Time, b.id,b.Tile from Tiles a,TilesData b where a.id=b.id and a.X="
				+ X
				+ " and a.Y="
				+ Y
				+ " and a.Scale="
				+ Scale
				+ " and a.Type="
				+ Type
				+ " and a.ImgID=?";
		if (database != null) {
			Cursor queryCursor = database.rawQuery(sqlStatement, new String[] { String.valueOf(imgID) });
			ImageCacheLog.logVerbose("getTile--QueryCount="
					+ queryCursor.getCount() + "_X:" + X + "_Y:" + Y + "_Scale"
					+ Scale + "_Type" + Type);
			if (queryCursor.getCount() > 0) {
				// When several rows match, only the first row's Tile bytes are decoded.
				queryCursor.moveToFirst();
				byte[] btyeOfBitmap = queryCursor.getBlob(queryCursor
						.getColumnIndex("Tile"));
				bmpTile = BitmapFactory.decodeByteArray(btyeOfBitmap, 0,
						btyeOfBitmap.length);
				if (bmpTile == null) {
					bmpTile = null;
				}
			} else {
				bmpTile = null;
			}
			queryCursor.close();
		}
		// Null when the database is not open, no row matches, or the bytes do not decode as an
		// image.
		return bmpTile;
	}

	/**
	 * 检查是否有Tile
	 * 
	 * @param imgID
	 *            影像ID
	 * @param X
	 *            瓦片X坐标
	 * @param Y
	 *            瓦片Y坐标
	 * @param Scale
	 *            瓦片级别
	 * @param Type
	 *            瓦片影像类型
	 */
	public boolean hasTile(String imgID, int X, int Y, int Scale, int Type) {
		boolean hasTile = false;
		// Same query as getTile, but here only the number of matching rows is used.
		String sqlStatement = "select a.X,a.Y,a.Scale,a.Type,a.Time, b.id,b.Tile from Tiles a,TilesData b where a.id=b.id and a.X="
				+ X
				+ " and a.Y="
				+ Y
				+ " and a.Scale="
				+ Scale
				+ " and a.Type="
				+ Type
				+ " and a.ImgID=?";
		// Stays false when the database has not been opened.
		if (database != null) {
			Cursor queryCursor = database.rawQuery(sqlStatement, new String[] { String.valueOf(imgID) });
			ImageCacheLog.logVerbose("getTile--QueryCount="
					+ queryCursor.getCount() + "_X:" + X + "_Y:" + Y + "_Scale"
					+ Scale + "_Type" + Type);
			if (queryCursor.getCount() > 0) {
				hasTile = true;
				queryCursor.close();
			} else {
				hasTile = false;
				queryCursor.close();
			}
		}
		return hasTile;
	}

}
