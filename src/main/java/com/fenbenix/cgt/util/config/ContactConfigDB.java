/*
 * Offers the same contact operations as the XML-backed store, but works on the SQLite table
 * contact with columns id, name and phonenumber. Each query or write runs in an anonymous
 * DbExecuteHelper passed to the app's db helper. The count comes back through the helper's int
 * slot, and the list through a final list that the callback fills. Adding stops at ten rows and
 * deletion is by id; exceptions from exeSql become a message and a false return.
 */
package com.fenbenix.cgt.util.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenbenix.cgt.model.ContactModel;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.StringUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ContactConfigDB extends BaseXmlConfig {
	private static ContactConfigDB contactConfigDB;
	private static Object lock = new Object();

	public static ContactConfigDB getInstance() {
		synchronized (lock) {
			if (contactConfigDB == null)
				contactConfigDB = new ContactConfigDB();
			return contactConfigDB;
		}
	}

	/**
	 * count(*) always returns one row, and its value is read back through getCacheInt.
	 */
	public int getContactCount() {
		return ApplicationMain.getInstance().getDbHelper()
				.exeSql(new DbExecuteHelper() {
					@Override
					public void exeSqlMethod(SQLiteDatabase db) {
						Cursor c = db.rawQuery(MessageFormat.format(
								"select count(*) from {0} ",
								"contact"), null);
						if (c.getCount() > 0) {
							c.moveToFirst();
							this.setCacheInt(c.getInt(0));
						}
						c.close();
					}
				}).getCacheInt();
	}

	public List<ContactModel> getContactList() {
		final List<ContactModel> result = new ArrayList<ContactModel>();

		ApplicationMain.getInstance().getDbHelper()
				.exeSql(new DbExecuteHelper() {
					@Override
					public void exeSqlMethod(SQLiteDatabase db) {
						Cursor c = db.rawQuery(MessageFormat.format(
								"select id,name,phonenumber from {0} ",
								"contact"), null);
						if (c.getCount() > 0) {
							while (c.moveToNext()) {
								ContactModel newContact = new ContactModel();
								newContact.setId(c.getString(0));
								newContact.setName(c.getString(1));
								newContact.setNumber(c.getString(2));
								result.add(newContact);
							}
						}
						c.close();
					}
				});
		return result;
	}

	public boolean addContact(final ContactModel contactItem) {
		boolean result = true;
		// The count comes from its own exeSql call before the insert; at ten or more rows, nothing
		// is inserted.
		if (this.getContactCount() >= 10) {
			Msg.showInfo(ApplicationMain.getInstance()
					.getApplicationContext(), "现有联系人数已达上限！");
			result = false;
		} else {
			// The id is assigned before the insert and stays on the caller's model.
			contactItem.setId(UUID.randomUUID().toString());
			try {
				ApplicationMain.getInstance().getDbHelper()
						.exeSql(new DbExecuteHelper() {
							@Override
							public void exeSqlMethod(SQLiteDatabase db) {
								ContentValues contentValues = new ContentValues();
								contentValues.put("id", contactItem.getId());
								contentValues.put("name", contactItem.getName());
								contentValues.put("phonenumber",
										contactItem.getNumber());
								db.insert("contact", null,
										contentValues);
							}
						});
			} catch (Exception e) {
				Msg.showInfo(ApplicationMain.getInstance()
						.getApplicationContext(), "联系人数据库存取错误！");
				result = false;
			}
		}
		return result;
	}

	public boolean deleteContact(final String id) {
		boolean result = true;
		// A null or empty id returns false without touching the database. Otherwise the result is
		// true even when no row has that id.
		if (StringUtils.isNullOrEmpty(id)) {
			result = false;
		} else {
			try {
				ApplicationMain.getInstance().getDbHelper()
						.exeSql(new DbExecuteHelper() {
							@Override
							public void exeSqlMethod(SQLiteDatabase db) {
								// The id is bound as a parameter in the where clause rather than
								// joined into the SQL.
								db.delete("contact",
										"id=?" , new String[]{id});
							}
						});
			} catch (Exception e) {
				Msg.showInfo(ApplicationMain.getInstance()
						.getApplicationContext(), "联系人数据库存取错误！");
				result = false;
			}
		}
		return result;
	}
}
