/*
 * Wraps one data row, given as a string map, as a selectable item. toString renders it as
 * "code(type)", reading the two values from map keys chosen at construction. With no map it
 * renders the prompt 请选择.
 */
package com.fenbenix.cgt.model;

import java.text.MessageFormat;
import java.util.Map;

public class DataSelectItemModel {

	private Map<String, String> data;
	private String typeField;
	private String codeField;

	public Map<String, String> getData() {
		return data;
	}

	public void setData(Map<String, String> data) {
		this.data = data;
	}

	/**
	 * The argument order is codeField then typeField, which is the reverse of the field
	 * declarations.
	 */
	public DataSelectItemModel(Map<String, String> data, String codeField,
			String typeField) {
		super();
		this.data = data;
		this.typeField = typeField;
		this.codeField = codeField;
	}

	@Override
	public String toString() {
		String description = "请选择";
		// A key that is absent from the map still formats, and MessageFormat prints it as "null".
		if (data != null) {
			description = MessageFormat.format("{0}({1})",
					data.get(codeField), data.get(typeField));
		}
		return description;
	}
}
