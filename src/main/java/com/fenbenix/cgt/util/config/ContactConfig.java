/*
 * Keeps phone contacts in an XML document under a contactlist root, using dom4j elements whose id,
 * name and number attributes map onto ContactModel. Reads select elements with XPath through
 * getNodes. Adding and deleting change the element tree and then call write; a save failure is
 * reported through Msg.showInfo and returns false. Adding stops once ten contacts exist.
 */
package com.fenbenix.cgt.util.config;

import com.fenbenix.cgt.model.ContactModel;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.Msg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.dom4j.Element;

public class ContactConfig extends BaseXmlConfig {

	/**
	 * XPath expressions for the root and the contact elements, followed by the element and
	 * attribute names used to build and read them.
	 */
	public static final String ROOTNODE = "//contactlist";
	public static final String CONTACTNODE = "//contactlist/contact";
	public static final String CONTACTNODENAME = "contact";
	public static final String IDATTRNODE = "id";
	public static final String NAMEATTRNODE = "name";
	public static final String PHONEATTRNODE = "number";

	private static ContactConfig contactConfig;
	private static Object lock = new Object();

	public static ContactConfig getInstance() {
		synchronized (lock) {
			if (contactConfig == null)
				contactConfig = new ContactConfig();
			return contactConfig;
		}
	}

	/**
	 * Returns 0 when getNodes yields null.
	 */
	public int getContactCount() {
		int result = 0;
		List<Element> list = this.getNodes(CONTACTNODE);
		if (list != null) {
			result = list.size();
		}
		return result;
	}

	public List<ContactModel> getContactList() {
		List<Element> list = this.getNodes(CONTACTNODE);
		List<ContactModel> result = new ArrayList<ContactModel>();
		for (Element item : list) {
			ContactModel newContact = new ContactModel();
			newContact.setId(item.attributeValue(IDATTRNODE));
			newContact.setName(item.attributeValue(NAMEATTRNODE));
			newContact.setNumber(item.attributeValue(PHONEATTRNODE));
			result.add(newContact);
		}
		return result;
	}

	public boolean addContact(ContactModel contactItem) {
		boolean result = true;
		// Ten is the limit; at or above it, the method shows a message and returns false without
		// writing anything.
		if (this.getContactCount() >= 10) {
			Msg.showInfo(ApplicationMain.getInstance()
					.getApplicationContext(), "现有联系人数已达上限！");
			result = false;
		} else {
			// A new random UUID replaces any id the caller set, and the caller's model keeps the
			// new id.
			contactItem.setId(UUID.randomUUID().toString());
			Element root = this.getSingleNode(ROOTNODE);
			Element newNode = root.addElement(CONTACTNODENAME);
			newNode.addAttribute(IDATTRNODE, contactItem.getId());
			newNode.addAttribute(NAMEATTRNODE, contactItem.getName());
			newNode.addAttribute(PHONEATTRNODE, contactItem.getNumber());

			try {
				this.write();
			} catch (IOException e) {
				Msg.showInfo(ApplicationMain.getInstance()
						.getApplicationContext(), "联系人配置文件存取错误！");
				result = false;
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Removes the first contact whose id attribute equals id. It returns true when no contact
	 * matches and false only when saving fails; a null id never matches.
	 */
	public boolean deleteContact(String id) {
		boolean result = true;
		// 逐个比较id属性，避免将id拼入XPath表达式
		Element deleteItem = null;
		List<Element> list = this.getNodes(CONTACTNODE);
		if (list != null) {
			for (Element item : list) {
				String itemId = item.attributeValue(IDATTRNODE);
				if (itemId != null && itemId.equals(id)) {
					deleteItem = item;
					break;
				}
			}
		}
		if (deleteItem != null) {
			// The element is detached through its parent, and the document is then saved.
			Element parent = deleteItem.getParent();
			parent.remove(deleteItem);
			try {
				this.write();
			} catch (IOException e) {
				Msg.showInfo(ApplicationMain.getInstance()
						.getApplicationContext(), "联系人配置文件存取错误！");
				result = false;
				e.printStackTrace();
			}
		}
		return result;
	}
}
