/*
 * Dictionary entry of id, name and code that is fixed once constructed, since no setters exist.
 */
package com.fenbenix.cgt.model;

/**
 * 字典项（类型、大类、小类、模块、状态）
 */
public class DictTypeModel {

	private String id;
	private String name;
	private String code;

	public DictTypeModel() {
	}

	public DictTypeModel(String id, String name, String code) {
		this.id = id;
		this.name = name;
		this.code = code;
	}

	/**
	 * An int id is stored as text, so 3 becomes "3".
	 */
	public DictTypeModel(int id, String name, String code) {
		this(String.valueOf(id), name, code);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Returning the name makes adapters that render items through toString show the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
