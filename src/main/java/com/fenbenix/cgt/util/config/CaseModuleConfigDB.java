/*
 * Answers module queries from the SQLite dictionary table, using rows whose type is "模块". Each
 * query runs as a callback handed to the application's database helper. Results come back through
 * the helper's cached string or through a list the callback fills.
 */
package com.fenbenix.cgt.util.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenbenix.cgt.model.DictTypeModel;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.StringUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class CaseModuleConfigDB extends BaseXmlConfig
{
	private static CaseModuleConfigDB caseModuleConfigDB;
	private static Object lock = new Object();
	
	public static CaseModuleConfigDB getInstance()
	{
		synchronized (lock)
		{
			if(caseModuleConfigDB == null)
			{
				caseModuleConfigDB = new CaseModuleConfigDB();
			}	
		}
		return caseModuleConfigDB;
	}
	
	public String getModuleNameById(final String id)
	{
		String moduleName = "";
		// A null or empty id skips the query and returns "".
		if(!StringUtils.isNullOrEmpty(id))
		{
			DbExecuteHelper dbHelper = new DbExecuteHelper()
			{
				
				@Override
				public void exeSqlMethod(SQLiteDatabase db)
				{
					// Only the table name is formatted into the SQL; id and type are bound as
					// parameters.
					Cursor query = db.rawQuery(MessageFormat.format("select name from {0} where id=? and type=?", "dictionary"), new String[]{id,"模块"});
					if(query.getCount()>0)
					{
						query.moveToFirst();
						// Set only when a row matched; with no match the helper's cached string is
						// returned as it stands.
						this.setCacheString(query.getString(0));
					}
					query.close();
				}
			};
		
			moduleName = ApplicationMain.getInstance().getDbHelper().exeSql(dbHelper).getCacheString();	
		}
		return moduleName;
	}

	public List<DictTypeModel> getModuleList()
	{
		final List<DictTypeModel> list = new ArrayList<DictTypeModel>();
		DbExecuteHelper dbHelper = new DbExecuteHelper()
		{
			
			@Override
			public void exeSqlMethod(SQLiteDatabase db)
			{
				Cursor query = db.rawQuery(MessageFormat.format("select id,name from {0} where type=?", "dictionary"), new String[]{"模块"});
				if(query.getCount()>0)
				{
					// The cursor starts before the first row, so moveToNext visits every row in
					// turn; code is left null.
					while (query.moveToNext())
					{
						list.add(new DictTypeModel(query.getString(0),query.getString(1),null));
					}
				}
				query.close();
			}
		};
		
		ApplicationMain.getInstance().getDbHelper().exeSql(dbHelper);
		
		return list;
	}
	
	public List<DictTypeModel> getDealTypeList()
	{
		List<DictTypeModel> list = new ArrayList<DictTypeModel>();
		DictTypeModel dictTypeModel = new DictTypeModel("0", "无需处理", "");
		DictTypeModel dictTypeModel1 = new DictTypeModel("1", "需要处理", "");
		
		list.add(dictTypeModel);
		list.add(dictTypeModel1);
		
		return list;
	}
}
