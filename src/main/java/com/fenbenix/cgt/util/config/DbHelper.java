/*
 * Manages the app's SQLite database and fills its lookup data. exeSql opens the database on
 * demand, hands it to a DbExecuteHelper callback and closes it when the shared useCount drops back
 * to zero. onCreate builds four tables and then loads module, case type and case status entries
 * from three XML config files into the dictionary table. onUpgrade deletes only the dictionary
 * rows and reloads them from the same files. Each loader reports a parse or missing-file failure
 * through Msg and returns normally, so the later loaders still run.
 */
package com.fenbenix.cgt.util.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenbenix.cgt.model.DictTypeModel;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.Msg;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import org.dom4j.DocumentException;

public class DbHelper extends SQLiteOpenHelper {
	
	/**
	 * {0} is the table name and {1} the column list, so every table gets a rowid INTEGER PRIMARY
	 * KEY ahead of its own columns; e.g. "contact" with "id TEXT,name TEXT,phonenumber TEXT" gives
	 * "create table contact ( rowid INTEGER PRIMARY KEY, id TEXT,name TEXT,phonenumber TEXT )".
	 */
	private final String createTable = "create table {0} ( rowid INTEGER PRIMARY KEY, {1} )";

	/**
	 * The handle is shared by every exeSql call in progress; useCount counts those calls, so a
	 * nested call from inside a callback reaches 2 and its finally block does not close the outer
	 * caller's database.
	 */
	private SQLiteDatabase _db;
	private int useCount = 0;

	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	// opens the database on demand and closes it once no caller is using it any more
	public DbExecuteHelper exeSql(DbExecuteHelper helper) {
		// The database is reopened only when it is missing or closed, so nested calls reuse the
		// handle the outer call opened.
		if (_db == null || !_db.isOpen()) {
			_db = super.getReadableDatabase();
		}

		useCount++;

		// Checked exceptions from the callback are wrapped in RuntimeException and unchecked ones
		// are rethrown as they are, so callers only ever see unchecked exceptions.
		try {
			helper.exeSqlMethod(_db);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new RuntimeException(e);
		} finally {
			if(useCount>0)
				useCount--;
			// Once the last user finishes, both the handle and the helper are closed; the next
			// exeSql reopens through getReadableDatabase.
			if (useCount == 0) {
				_db.close();
				super.close();
			}
		}
			
		// The same helper is returned so the caller can read whatever the callback stored on it.
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Module, case type and status entries share one table and are told apart by the type
		// column; parentid links the three case type levels.
		db.execSQL(MessageFormat.format(createTable, TABLE_DICTIONARY, 
				"id TEXT,parentid INTEGER,name TEXT,code TEXT,type TEXT "));
		
		db.execSQL(MessageFormat.format(createTable, TABLE_CONTACT,
				"id TEXT,name TEXT,phonenumber TEXT"));
		
		db.execSQL(MessageFormat.format(createTable, TABLE_CASE,
				" id TEXT, caseId TEXT, caseTypeId TEXT, caseTypeName TEXT, caseLClassId TEXT, caseLClassName TEXT, caseSClassId TEXT, caseSClassName TEXT, caseModuleId TEXT, caseModuleName TEXT, caseAddress TEXT, caseSituation TEXT, caseLongitude TEXT, caseLatitude TEXT, casePartNum TEXT, caseGrid TEXT, dispatchRequire TEXT, dealResult TEXT, endTime TEXT, startTime TEXT, caseStatusId TEXT, caseStatusName TEXT, leaveTime TEXT, jbpmid TEXT, startTimeDate TEXT, startTimeTime TEXT, returnCheckMemo TEXT,dept1 TEXT,dept2 TEXT ,dept3 TEXT "));
		
		db.execSQL(MessageFormat.format(createTable, TABLE_MESSAGE,
				"id TEXT,author TEXT,publishTime TEXT,title TEXT,content TEXT "));
		
		ApplicationMain configHelper = ApplicationMain.getInstance();
		readModuleToDb(db, configHelper);
		readTypeToDb(db, configHelper);
		readStatusToDb(db, configHelper);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//重新插入字典表数据
		db.delete(TABLE_DICTIONARY, null, null);
		// The case, contact and message tables and all schemas stay as they are, whatever the old
		// and new versions are.
		ApplicationMain configHelper = ApplicationMain.getInstance();
		readModuleToDb(db, configHelper);
		readTypeToDb(db, configHelper);
		readStatusToDb(db, configHelper);
	}
	
	/**
	 * Statuses are stored flat, with only id, name and type and no code or parentid; the file is
	 * read without the encoding setting the other two loaders pass.
	 */
	private void readStatusToDb(SQLiteDatabase db, ApplicationMain configHelper){
		CaseStatusConfig caseStatusConfig = new CaseStatusConfig();
		try {
			caseStatusConfig.read("case_status_config.xml");
			List<DictTypeModel> list = caseStatusConfig.getStatusList();
			for(DictTypeModel item : list){
				ContentValues cv = new ContentValues();
				cv.put("id", item.getId());
				cv.put("name", item.getName());
				cv.put("type", DICTIONARY_TYPE_STATUS);
				
				db.insert(TABLE_DICTIONARY, null, cv);
			}
		} catch (DocumentException e) {
	
			// Rows inserted before a failure stay in the table, because nothing here rolls them
			// back.
			Msg.showInfo( configHelper, "解析案件状态配置文件失败！");
			e.printStackTrace();
		} catch (IOException e) {

			Msg.showInfo(configHelper, "找不到案件状态配置文件！");
			e.printStackTrace();
		}

	}

	/**
	 * Values written into the type column; queries must use these exact strings to select one kind
	 * of entry.
	 */
	public final static String DICTIONARY_TYPE_MODULE = "模块";
	public final static String DICTIONARY_TYPE_CASETYPE = "事件类型";
	public final static String DICTIONARY_TYPE_STATUS = "事件状态";

	public final static String TABLE_CASE = "casemodel";// 事件表
	public final static String TABLE_MESSAGE = "message";// 消息/通知表
	public final static String TABLE_DICTIONARY = "dictionary";// 字典表
	public final static String TABLE_CONTACT = "contact";// 联系人表
	
	
	/**
	 * Builds a three-level tree: case types at the top, then L classes under each type, then S
	 * classes under each L class.
	 */
	private void readTypeToDb(SQLiteDatabase db, ApplicationMain configHelper){
		CaseTypeConfig caseTypeConfig = new CaseTypeConfig();
		try {
			caseTypeConfig.read("case_type_config.xml",
					configHelper.getCgtConfig().getTypeConfigEncoding());
			List<DictTypeModel> list = caseTypeConfig.getTypeList();
			for(DictTypeModel item : list){
				ContentValues cv = new ContentValues();
				cv.put("id", item.getId());
				cv.put("name", item.getName());
				cv.put("code", item.getCode());
				// A parentid of 0 marks a top-level case type.
				cv.put("parentid", 0);
				cv.put("type", DICTIONARY_TYPE_CASETYPE);
				// insert returns the new rowid, which becomes the children's parentid, so parentid
				// points at rowid and not at the id column; e.g. a type stored as rowid 5 gives
				// its L classes parentid 5, and an L class stored as rowid 6 gives its S classes
				// parentid 6.
				long parentId = db.insert(TABLE_DICTIONARY, null, cv);
				
				List<DictTypeModel> subList = caseTypeConfig.getLClassList(item.getId());
				for(DictTypeModel subItem : subList){
					ContentValues cv2 = new ContentValues();
					cv2.put("id", subItem.getId());
					cv2.put("parentid", parentId);
					cv2.put("name", subItem.getName());
					cv2.put("code", subItem.getCode());
					cv2.put("type", DICTIONARY_TYPE_CASETYPE);
					long parentId2 = db.insert(TABLE_DICTIONARY, null, cv2);
					
					// S classes are looked up by both the type id and the L class id.
					List<DictTypeModel> subSubList = caseTypeConfig.getSClassList(item.getId(), subItem.getId());
					for(DictTypeModel subSubItem : subSubList){
						ContentValues cv3 = new ContentValues();
						cv3.put("id", subSubItem.getId());
						cv3.put("parentid", parentId2);
						cv3.put("name", subSubItem.getName());
						cv3.put("code", subSubItem.getCode());
						cv3.put("type", DICTIONARY_TYPE_CASETYPE);
						db.insert(TABLE_DICTIONARY, null, cv3);
					}
				}
				
			}
		} catch (DocumentException e) {
	
			Msg.showInfo(configHelper,  "解析案件类型配置文件失败！");
			e.printStackTrace();
		} catch (IOException e) {
 
			Msg.showInfo( configHelper,  "找不到案件类型配置文件！");
			e.printStackTrace();
		}
	}
	
	/**
	 * Modules are read with the same encoding setting as the case type file and stored flat, like
	 * statuses.
	 */
	private void readModuleToDb(SQLiteDatabase db, ApplicationMain configHelper){
		CaseModuleConfig caseModuleConfig = new CaseModuleConfig();
		try {
			caseModuleConfig.read("case_module_config.xml",
					configHelper.getCgtConfig().getTypeConfigEncoding());
			List<DictTypeModel> list = caseModuleConfig.getModuleList();
			for(DictTypeModel item : list){
				ContentValues cv = new ContentValues();
				cv.put("id", item.getId());
				cv.put("name", item.getName());
				cv.put("type", DICTIONARY_TYPE_MODULE);
				
				db.insert(TABLE_DICTIONARY, null, cv);
			}
		} catch (DocumentException e) {
	
			Msg.showInfo(configHelper,  "解析模块配置文件失败！");
			e.printStackTrace();
		} catch (IOException e) {
 
			Msg.showInfo(configHelper,  "找不到模块配置文件！");
			e.printStackTrace();
		}
	}

}
