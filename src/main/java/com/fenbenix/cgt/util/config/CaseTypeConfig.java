/*
 * XML-backed lookup of a three-level category tree: part elements hold Lclass elements, which hold
 * Sclass elements, each with id and name attributes and a code attribute used by the by-code
 * lookups. Names and child lists are found by id path, while the by-code methods search only under
 * the part named "部件".
 */
package com.fenbenix.cgt.util.config;

import com.fenbenix.cgt.model.DictTypeModel;

import java.text.MessageFormat;
import java.util.List;

import org.dom4j.Element;

public class CaseTypeConfig extends BaseXmlConfig
{
	public static final String XMLFILENAME = "case_type_config.xml";
	public static final String PARTNODENAME = "part";
	public static final String LARGECLASSNODENAME = "Lclass";
	public static final String SMALLCLASSNODENAME = "Sclass";

	private static CaseTypeConfig caseTypeConfig;
	private static Object lock = new Object();

	public static CaseTypeConfig getInstance()
	{
		synchronized (lock)
		{
			if (caseTypeConfig == null)
			{
				caseTypeConfig = new CaseTypeConfig();
			}
		}
		return caseTypeConfig;
	}

	public String getTypeNameById(String typeId)
	{
		String typeName = "";
		// No match gives ""; a matched element without a name attribute gives null.
		String xpathPattern = MessageFormat.format("//{0}[@id=\"{1}\"]", PARTNODENAME,typeId);
		
		Element element = getSingleNode(xpathPattern);
		if (element != null && element instanceof Element)
		{
			typeName = element.attributeValue("name");
		}
		
		return typeName;
	}
	
	public String getLClassNameById(String partId,String lClassId)
	{
		String typeName = "";
		// For ids "1" and "2" this builds //part[@id="1"]/Lclass[@id="2"], so the large class must
		// sit directly under that part.
		String xpathPattern = MessageFormat.format("//{0}[@id=\"{1}\"]/{2}[@id=\"{3}\"]",PARTNODENAME, partId,LARGECLASSNODENAME,lClassId);
		
		Element element = getSingleNode(xpathPattern);
		if (element != null && element instanceof Element)
		{
			typeName = element.attributeValue("name");
		}
		
		return typeName;
	}
	
	public String getSClassNameById(String partId,String lClassId,String sClassId)
	{
		String typeName = "";
		// Adds a third step: ids 1, 2 and 3 give //part[@id="1"]/Lclass[@id="2"]/Sclass[@id="3"].
		String xpathPattern = MessageFormat.format("//{0}[@id=\"{1}\"]/{2}[@id=\"{3}\"]/{4}[@id=\"{5}\"]",PARTNODENAME, partId,LARGECLASSNODENAME,lClassId,SMALLCLASSNODENAME,sClassId);
		
		Element element = getSingleNode(xpathPattern);
		if (element != null && element instanceof Element)
		{
			typeName = element.attributeValue("name");
		}
		
		return typeName;
	}

	public List<DictTypeModel> getTypeList()
	{
		String xpath = MessageFormat.format(GRADEONE, PARTNODENAME);
		return getDictTypeByXpath(xpath);
	}

	public List<DictTypeModel> getLClassList(String typeId)
	{
		// For typeId "1" this gives //part[@id="1"]/Lclass; each distinct XPath gets its own cache
		// entry.
		String xpath = MessageFormat.format("//{0}[@id=\"{1}\"]/{2}", PARTNODENAME,typeId,LARGECLASSNODENAME);
		return getDictTypeByXpath(xpath);
	}
	
	public List<DictTypeModel> getSClassList(String typeId,String lClassId)
	{
		String xpath = MessageFormat.format("//{0}[@id=\"{1}\"]/{2}[@id=\"{3}\"]/{4}", PARTNODENAME, typeId,LARGECLASSNODENAME,lClassId,SMALLCLASSNODENAME);
		return getDictTypeByXpath(xpath);
	}
	
	public DictTypeModel getLClassByCode(String code)
	{
		DictTypeModel lClass = null;
		// Only the first Lclass with this code under the part named "部件" is used; with no match
		// the result is null.
		String xpathPattern = MessageFormat.format("//{0}[@name=\"部件\"]/{1}[@code=\"{2}\"]",PARTNODENAME,LARGECLASSNODENAME,code);
		
		Element element = getSingleNode(xpathPattern);
		if (element != null && element instanceof Element)
		{
			try
			{
				// The model keeps the code that was asked for; an exception while building it
				// leaves the result null.
				lClass = new DictTypeModel(element.attributeValue("id"), element.attributeValue("name"), code);
			}
			catch(Exception e)
			{
			}
		}
		
		return lClass;
	}
	
	public DictTypeModel getSClassByCode(String lClassCode,String sClassCode)
	{
		DictTypeModel sClass = null;
		// Both codes must match along the path, with the small class directly under the large one.
		String xpathPattern = MessageFormat.format("//{0}[@name=\"部件\"]/{1}[@code=\"{2}\"]/{3}[@code=\"{4}\"]",PARTNODENAME,LARGECLASSNODENAME,lClassCode,SMALLCLASSNODENAME,sClassCode);
		
		Element element = getSingleNode(xpathPattern);
		if (element != null && element instanceof Element)
		{
			try
			{
				sClass = new DictTypeModel(element.attributeValue("id"), element.attributeValue("name"), sClassCode);
			}
			catch(Exception e)
			{
			}
		}
		
		return sClass;
	}
}
