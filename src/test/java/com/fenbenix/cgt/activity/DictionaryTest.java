/*
 * Reads the configuration database that DbHelper builds from the asset dictionaries, through the
 * singleton lookup classes for case types, statuses and modules. Each assertion compares the
 * joined display form of a list, or a single name or id, with the values in the assets.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenbenix.cgt.model.DictTypeModel;
import com.fenbenix.cgt.util.config.CaseModuleConfigDB;
import com.fenbenix.cgt.util.config.CaseStatusConfigDB;
import com.fenbenix.cgt.util.config.CaseTypeConfigDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** cgtconfig.db as DbHelper builds it from the three dictionary files in the assets, read through Case*ConfigDB. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

	/**
	 * Joins the string form of each item with commas and no trailing comma; an empty list gives
	 * "".
	 */
	private static String names(List<DictTypeModel> list) {
		StringBuilder sb = new StringBuilder();
		for (DictTypeModel item : list) {
			sb.append(sb.length() > 0 ? "," : "").append(item);
		}
		return sb.toString();
	}

	@Test
	public void caseTypesFormATreeByParent() {
		CaseTypeConfigDB types = CaseTypeConfigDB.getInstance();
		assertEquals("事件,部件", names(types.getTypeList()));
		assertEquals("公用设施,道路交通,市容环境", names(types.getLClassList("2")));
		assertEquals("果皮箱,垃圾间（楼）", names(types.getSClassList("2", "203")));
		assertEquals("暴露垃圾", types.getSClassNameById("1", "101", "10101"));
		// A small-class id looked up under the wrong type gives "" rather than null, so the lookup
		// matches the whole type, large-class and small-class path.
		assertEquals("", types.getSClassNameById("2", "101", "10101"));

		// Code "03" resolves to the large class with id "203", the same id that getSClassList("2",
		// "203") takes above; a code with no entry, such as "09", gives null.
		DictTypeModel lClass = types.getLClassByCode("03");
		assertEquals("203", lClass.getId());
		assertEquals("市容环境", lClass.getName());
		assertEquals("路灯", types.getSClassByCode("01", "03").getName());
		assertNull(types.getLClassByCode("09"));
	}

	@Test
	public void statusesAndModulesAreFoundByNameAndId() {
		// Statuses are looked up in both directions, from name to id and from id to name.
		assertEquals("1", CaseStatusConfigDB.getInstance().getStatusIdByName("待核实"));
		assertEquals("2", CaseStatusConfigDB.getInstance().getStatusIdByName("待复核"));
		assertEquals("已退回", CaseStatusConfigDB.getInstance().getStatusNameById("5"));
		assertEquals("东风街道,雨润街道,南关社区,北关社区", names(CaseModuleConfigDB.getInstance().getModuleList()));
		assertEquals("南关社区", CaseModuleConfigDB.getInstance().getModuleNameById("3"));
	}
}
