/*
 * Looks up the 事件类型 dictionary kept in the SQLite table dictionary, whose rows form a tree of
 * type, large class and small class, each child pointing at its parent row's rowid through
 * parentid. Every method builds an anonymous DbExecuteHelper and passes it to the application's db
 * helper through exeSql. The callback either fills a list held by the enclosing method or stores
 * one result in the helper's cache slot, which the caller reads back from what exeSql returns. A
 * null or empty id or code returns an empty string, an empty list or a blank model without running
 * a query.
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

/**
 * 事件类型字典数据操作类
 */
public class CaseTypeConfigDB extends BaseXmlConfig {
	private static CaseTypeConfigDB caseTypeConfigDB;
	/**
	 * Guards the lazy creation of the shared instance in getInstance.
	 */
	private static Object lock = new Object();

	/**
	 * Creates the shared instance on the first call; the synchronized block over lock keeps two
	 * threads from each building one.
	 */
	public static CaseTypeConfigDB getInstance() {
		synchronized (lock) {
			if (caseTypeConfigDB == null)
				caseTypeConfigDB = new CaseTypeConfigDB();
			return caseTypeConfigDB;
		}
	}

	/**
	 * Resolves a top-level id to its name by matching both id and the type value. When no row
	 * matches, the callback stores nothing, so the caller gets whatever the helper's cache string
	 * already held.
	 */
	public String getTypeNameById(final String id) {
		String typeName = "";
		if (!StringUtils.isNullOrEmpty(id)) {
			typeName = ApplicationMain.getInstance().getDbHelper()
					.exeSql(new DbExecuteHelper() {
						@Override
						public void exeSqlMethod(SQLiteDatabase db) {
							// MessageFormat only puts the table name into the SQL; id and the type
							// value go in as bound parameters.
							Cursor c = db
									.rawQuery(
											MessageFormat
													.format("select name from {0} where id=? and type=?",
															"dictionary"),
											new String[] { id, "事件类型" });
							// The getCount check keeps moveToFirst from running on an empty
							// cursor; if several rows match, only the first is read.
							if (c.getCount() > 0) {
								c.moveToFirst();
								this.setCacheString(c.getString(0));
							}
							c.close();
						}
					}).getCacheString();
		}
		return typeName;
	}

	/**
	 * Second level: the row with id lClassId whose parent is the type row with id typeId, so the
	 * same lClassId under another type does not match. Both ids are required.
	 */
	public String getLClassNameById(final String typeId, final String lClassId) {
		String lClassName = "";
		if (StringUtils.isNullOrEmpty(typeId)
				|| StringUtils.isNullOrEmpty(lClassId))
			return lClassName;

		lClassName = ApplicationMain.getInstance().getDbHelper()
				.exeSql(new DbExecuteHelper() {
					@Override
					public void exeSqlMethod(SQLiteDatabase db) {
						String lclassname = "";
						Cursor c = db
								.rawQuery(
										MessageFormat
												.format("select name from {0} where id=? and type=? and parentid in (select rowid from {0} where id=? and type=?)",
														"dictionary"),
										new String[] { lClassId, "事件类型",
												typeId, "事件类型" });
						if (c.getCount() > 0) {
							c.moveToFirst();
							lclassname = c.getString(0);
						}
						c.close();
						// Set even when nothing matched, so the caller receives "" rather than an
						// unset value.
						this.setCacheString(lclassname);
					}
				}).getCacheString();
		return lClassName;
	}

	/**
	 * Third level: the sClassId row must sit under lClassId, which in turn must sit under typeId,
	 * through two nested rowid subqueries.
	 */
	public String getSClassNameById(final String typeId, final String lClassId,
			final String sClassId) {
		String sClassName = "";
		if (StringUtils.isNullOrEmpty(typeId)
				|| StringUtils.isNullOrEmpty(lClassId)
				|| StringUtils.isNullOrEmpty(sClassId))
			return sClassName;
		sClassName = ApplicationMain
				.getInstance()
				.getDbHelper()
				.exeSql(
						new DbExecuteHelper() {
							@Override
							public void exeSqlMethod(SQLiteDatabase db) {
								String sclassname = "";
								// Bound values follow the placeholders from the outside in:
								// sClassId, then lClassId, then typeId, each paired with the type
								// value.
								Cursor c = db
										.rawQuery(
												MessageFormat
														.format("select name from {0} where id=? and type=? and parentid in (select rowid from {0} where id=? and type=? and parentid in (select rowid from {0} where id=? and type=?))",
																"dictionary"),
												new String[] { sClassId,
														"事件类型", lClassId,
														"事件类型", typeId,
														"事件类型" });
								if (c.getCount() > 0) {
									c.moveToFirst();
									sclassname = c.getString(0);
								}
								c.close();
								this.setCacheString(sclassname);
							}
						}).getCacheString();
		return sClassName;
	}

	/**
	 * 获取类型列表
	 * 
	 * @return 类型列表
	 */
	public List<DictTypeModel> getTypeList() {
		// Declared final so the anonymous callback can add rows to it while exeSql runs; it is
		// returned after the callback finishes.
		final List<DictTypeModel> result = new ArrayList<DictTypeModel>();
		ApplicationMain.getInstance().getDbHelper()
				.exeSql(new DbExecuteHelper() {
					@Override
					public void exeSqlMethod(SQLiteDatabase db) {
						// Top-level rows are the ones whose parentid is 0 or NULL.
						Cursor c = db
								.rawQuery(
										MessageFormat
												.format("select id,name,code from {0} where type=? and (parentid=0 or parentid is null) ",
														"dictionary"),
										new String[] { "事件类型" });
						if (c.getCount() > 0) {
							// A new cursor sits before its first row, so moveToNext visits every
							// row, including the first.
							while (c.moveToNext()) {
								// Constructor arguments are id, name and code, in the same order
								// as the selected columns.
								result.add(new DictTypeModel(c.getString(0), c
										.getString(1), c.getString(2)));
							}
						}
						c.close();
					}

				});
		return result;
	}

	/**
	 * 获取大分类数据
	 * 
	 * @param typeId
	 *            类型ID
	 * @return 大分类列表
	 */
	public List<DictTypeModel> getLClassList(final String typeId) {
		// Stays empty when typeId is null or empty; no query is made in that case.
		final List<DictTypeModel> result = new ArrayList<DictTypeModel>();
		if (!StringUtils.isNullOrEmpty(typeId)) {
			ApplicationMain
					.getInstance()
					.getDbHelper()
					.exeSql(new DbExecuteHelper() {
						@Override
						public void exeSqlMethod(SQLiteDatabase db) {
							// Selects the direct children of the row whose id is typeId and whose
							// type is the dictionary's type value.
							Cursor c = db
									.rawQuery(
											MessageFormat
													.format("select id,name,code from {0} where type=? and parentid in (select rowid from {0} where type=? and id=? )",
															"dictionary"),
											new String[] { "事件类型", "事件类型",
													typeId });
							if (c.getCount() > 0) {
								while (c.moveToNext()) {
									result.add(new DictTypeModel(
											c.getString(0), c.getString(1), c
													.getString(2)));
								}
							}
							c.close();
						}

					});
		}
		return result;
	}

	/**
	 * 获取小分类数据
	 * 
	 * @param typeId
	 * @param lClassId
	 * @return 小分类列表
	 */
	public List<DictTypeModel> getSClassList(final String typeId,
			final String lClassId) {
		final List<DictTypeModel> result = new ArrayList<DictTypeModel>();
		if (!StringUtils.isNullOrEmpty(typeId)
				&& !StringUtils.isNullOrEmpty(lClassId)) {
			ApplicationMain
					.getInstance()
					.getDbHelper()
					.exeSql(new DbExecuteHelper() {
						@Override
						public void exeSqlMethod(SQLiteDatabase db) {
							// Small classes under lClassId, and only when that lClassId itself
							// sits under typeId.
							Cursor c = db
									.rawQuery(
											MessageFormat
													.format("select id,name,code from {0} where type=? and parentid in (select rowid from {0} where id=? and type=? and parentid in (select rowid from {0} where id=? and type=?))",
															"dictionary"),

											new String[] { "事件类型", lClassId,
													"事件类型", typeId, "事件类型" });
							if (c.getCount() > 0) {
								while (c.moveToNext()) {
									result.add(new DictTypeModel(
											c.getString(0), c.getString(1), c
													.getString(2)));
								}
							}
							c.close();
						}

					});
		}
		return result;
	}

	/**
	 * Finds a large class by code rather than id, under the parent row named 部件 instead of a row
	 * chosen by type id. An empty code returns a blank model. When no row matches, nothing is
	 * cached, so the result is whatever the helper's object slot holds.
	 */
	public DictTypeModel getLClassByCode(final String lClassCode) {
		DictTypeModel lClass=new DictTypeModel();
		if(StringUtils.isNullOrEmpty(lClassCode)){
			return lClass;
		}else{
			// The cast is needed because the cache slot is typed Object.
			lClass= (DictTypeModel) ApplicationMain.getInstance().getDbHelper()
					.exeSql(new DbExecuteHelper(){
						@Override
						public void exeSqlMethod(SQLiteDatabase db) {
							Cursor c=db.rawQuery(MessageFormat.format("select id,name,code from {0} where code=? and type=? and parentid in (select rowid from {0} where name=? and type=?)","dictionary"), new String[]{lClassCode,"事件类型","部件","事件类型"});
							if(c.getCount()>0){
								c.moveToFirst();
								this.setCacheObj(new DictTypeModel(c.getString(0),c.getString(1),c.getString(2)));
							}
							c.close();
						}
					}).getCacheObj();
		}
		return lClass;
	}

	/**
	 * Finds a small class by code under the large class with code lClassCode, which must sit under
	 * the row named 部件. Unlike getLClassByCode, the callback always caches a model and uses a
	 * blank one when nothing matches.
	 */
	public DictTypeModel getSClassByCode(final String lClassCode, final String sClassCode) {
		DictTypeModel sClass=new DictTypeModel();
		if(StringUtils.isNullOrEmpty(lClassCode)||StringUtils.isNullOrEmpty(sClassCode)){
			return sClass;
		}else{
			sClass=(DictTypeModel) ApplicationMain.getInstance().getDbHelper().exeSql(new DbExecuteHelper(){
				@Override
				public void exeSqlMethod(SQLiteDatabase db) {
					// This local shadows the outer sClass; only the copy stored in the cache
					// reaches the caller.
					DictTypeModel sClass=new DictTypeModel();	
					Cursor c=db.rawQuery(MessageFormat.format("select id,name,code from {0} where code=? and type=? and parentid in (select rowid from {0} where code=? and type=? and parentid in (select rowid from {0} where name=? and type=?) )","dictionary"), new String[]{sClassCode,"事件类型",lClassCode,"事件类型","部件","事件类型"});
					if(c.getCount()>0){
						c.moveToFirst();
						sClass=new DictTypeModel(c.getString(0),c.getString(1),c.getString(2));
					}
					c.close();
					this.setCacheObj(sClass);
				}
			}).getCacheObj();	
		}
		return sClass;
	}
	
	// 事件操作类型列表
	public List<DictTypeModel> getOPeraList() {
		// Three fixed entries with ids 0 to 2 and null codes, not read from the database. A new
		// list is built on every call, so callers may change it.
		List<DictTypeModel> list = new ArrayList<DictTypeModel>();
		list.add(new DictTypeModel("0", "新增", null));
		list.add(new DictTypeModel("1", "变动", null));
		list.add(new DictTypeModel("2", "删除", null));

		return list;
	}
}
