/*
 * Contact record with id, name and number; because it extends BaseModel, getValue("name") or
 * getValue("number") reaches these getters, so contacts can feed ListModelAdapter directly.
 */
package com.fenbenix.cgt.model;

/**
 * 联系人
 */
public class ContactModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String number;

	public ContactModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
