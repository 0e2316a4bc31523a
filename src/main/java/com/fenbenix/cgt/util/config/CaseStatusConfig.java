/*
 * Single shared XML-backed lookup for case statuses held as caseStatus elements with id and name
 * attributes, mapping either value to the other and listing all entries.
 */
package com.fenbenix.cgt.util.config;

import com.fenbenix.cgt.model.DictTypeModel;

import java.text.MessageFormat;
import java.util.List;

import org.dom4j.Element;

public class CaseStatusConfig extends BaseXmlConfig
{
	public static final String XMLFILENAME = "case_status_config.xml";
	public static final String CASESTATUSNODENAME = "caseStatus";
	
	private static CaseStatusConfig caseStatusConfig;
	private static Object lock = new Object();
	
	public static CaseStatusConfig getInstance()
	{
		synchronized (lock)
		{
			if(caseStatusConfig == null)
			{
				caseStatusConfig = new CaseStatusConfig();
			}	
		}
		return caseStatusConfig;
	}
	
	public String getStatusIdByName(String name)
	{
		// For name "x" this builds //caseStatus[@name="x"] and returns the first match's id
		// attribute; no match gives "", and a match without that attribute gives null.
		String xpath = MessageFormat.format("//{0}[@name=\"{1}\"]", CASESTATUSNODENAME,name);
		Element element = getSingleNode(xpath);
		String idResult = "";
		if(element != null)
		{
			idResult = element.attributeValue("id");
		}
		
		return idResult;
		
	}
	
	public String getStatusNameById(String id)
		{
		String xpath = MessageFormat.format("//{0}[@id=\"{1}\"]", CASESTATUSNODENAME,id);
		Element element = getSingleNode(xpath);
		String idResult = "";
		if(element != null)
		{
			idResult = element.attributeValue("name");
		}
		
		return idResult;
		}
	
	public List<DictTypeModel> getStatusList()
	{
		// GRADEONE yields //caseStatus, so each caseStatus element becomes one list entry.
		String xpath = MessageFormat.format(GRADEONE, CASESTATUSNODENAME);
		return getDictTypeByXpath(xpath);
	}

}
