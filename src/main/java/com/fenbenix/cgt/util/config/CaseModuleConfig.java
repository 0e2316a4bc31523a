/*
 * Single shared XML-backed lookup for module entries stored as module/bgnode elements whose id and
 * name are child elements.
 */
package com.fenbenix.cgt.util.config;

import com.fenbenix.cgt.model.DictTypeModel;

import java.text.MessageFormat;
import java.util.List;

import org.dom4j.Element;

public class CaseModuleConfig extends BaseXmlConfig
{
	public static final String XMLFILENAME = "case_module_config.xml";
	public static final String MODULENODENAME = "module/bgnode";
	
	private static CaseModuleConfig caseModuleConfig;
	private static Object lock = new Object();
	
	public static CaseModuleConfig getInstance()
	{
		synchronized (lock)
		{
			if(caseModuleConfig == null)
			{
				caseModuleConfig = new CaseModuleConfig();
			}	
		}
		return caseModuleConfig;
	}
	
	public String getModuleNameById(String id)
	{
		String typeName = "";
		// For id "7" this builds //module/bgnode[id="7"]/name, which matches the child element's
		// text; no match yields "".
		String xpathPattern = MessageFormat.format("//{0}[id=\"{1}\"]/name", MODULENODENAME,id);
		
		Element element = getSingleNode(xpathPattern);
		if (element != null && element instanceof Element)
		{
			typeName = element.getTextTrim();
		}
		
		return typeName;
	}

	public List<DictTypeModel> getModuleList()
	{
		// GRADEONE gives //module/bgnode, so each bgnode becomes one DictTypeModel.
		String xpath = MessageFormat.format(GRADEONE, MODULENODENAME);
		return getDictTypeByXpath(xpath);
	}

}
