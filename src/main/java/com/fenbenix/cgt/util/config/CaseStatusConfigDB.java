/*
 * Provides the status lookups from SQLite instead of XML, using rows of the dictionary table whose
 * type is "事件状态". The queries run as callbacks executed by the application's database helper.
 * Single values come back as the helper's cached string, and the status list is filled by the
 * callback into a captured list.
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

public class CaseStatusConfigDB extends BaseXmlConfig
{
	private static CaseStatusConfigDB caseStatusConfigDB;
	private static Object lock = new Object();

	public static CaseStatusConfigDB getInstance()
	{
		synchronized (lock)
		{
			if (caseStatusConfigDB == null)
			{
				caseStatusConfigDB = new CaseStatusConfigDB();
			}
		}
		return caseStatusConfigDB;
	}

	public String getStatusIdByName(final String name)
	{
		String id = "";
		// Null or empty input skips the database and returns "".
		if (!StringUtils.isNullOrEmpty(name))
		{
			DbExecuteHelper dbHelper = new DbExecuteHelper()
			{

				@Override
				public void exeSqlMethod(SQLiteDatabase db)
				{
					// Shadows the outer id; the callback reports its result only through
					// setCacheString.
					String id = "";
					// The table name is the only formatted part; name and type are bound as query
					// parameters.
					Cursor query = db.rawQuery(MessageFormat.format("select id from {0} where name=? and type=?","dictionary"),new String[] { name, "事件状态" });
					if (query.getCount() > 0)
					{
						query.moveToFirst();
						id = query.getString(0);
					}
					query.close();
					// Always called, so a missing row reports "" rather than an earlier value.
					this.setCacheString(id);
				}
			};

			id = ApplicationMain.getInstance().getDbHelper().exeSql(dbHelper).getCacheString();
		}
		return id;
	}
	
	public String getStatusNameById(final String id)
	{
		String name = "";
		if (!StringUtils.isNullOrEmpty(id) )
		{
			DbExecuteHelper dbHelper = new DbExecuteHelper()
			{
				
				@Override
				public void exeSqlMethod(SQLiteDatabase db)
				{
					String name = "";
					Cursor query = db.rawQuery(MessageFormat.format("select name from {0} where id=? and type=?", "dictionary"), new String[]{id,"事件状态"});
					if(query.getCount()>0)
					{
						query.moveToFirst();
						name = query.getString(0);
					}
					query.close();
					this.setCacheString(name);
				}
			};
			name = ApplicationMain.getInstance().getDbHelper().exeSql(dbHelper).getCacheString();	
		}
		return name;
	}	

	public List<DictTypeModel> getStatusList()
	{
		final List<DictTypeModel> list = new ArrayList<DictTypeModel>();
		DbExecuteHelper dbHelper = new DbExecuteHelper()
		{
			@Override
			public void exeSqlMethod(SQLiteDatabase db)
			{
				Cursor query = db.rawQuery(MessageFormat.format("select id,name from {0} where type=?","dictionary"), new String[]
				{ "事件状态" });
				if (query.getCount() > 0)
				{
					// moveToNext from before the first row visits each row; code stays null,
					// unlike the XML lookups, which use "".
					while (query.moveToNext())
					{
						list.add(new DictTypeModel(query.getString(0), query.getString(1), null));
					}
				}
				query.close();
			}
		};
		
		ApplicationMain.getInstance().getDbHelper().exeSql(dbHelper);

		// Holds rows only once exeSql has run the callback.
		return list;
	}

}
