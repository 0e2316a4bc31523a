/*
 * Keeps one dom4j document of configuration XML, read from an app-private file that is first
 * seeded from the same-named asset, or replaced from a string, and saved back pretty-printed.
 * Subclasses query it by XPath and turn matched elements into DictTypeModel lists cached per XPath
 * string. fileName ties read, copy and write together, and document must be loaded before any
 * query.
 */
package com.fenbenix.cgt.util.config;

import android.content.Context;

import com.fenbenix.cgt.model.DictTypeModel;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class BaseXmlConfig
{
	/**
	 * MessageFormat templates; GRADEONE with "part" gives //part.
	 */
	public static final String GRADEONE = "//{0}";
	public static final String GRADETWO = "//{0}[@{3}=\"{1}\"]/{2}";
	public static final String GRADETHREE = "//{0}[@{5}=\"{1}\"]/{2}[@{5}=\"{3}\"]/{4}";
	
	private Document document;
	private String fileName;
	
	/**
	 * Keyed by the exact XPath string; a hit returns the same list object to every caller.
	 */
	protected HashMap<String,List<DictTypeModel>> cache = new HashMap<String, List<DictTypeModel>>();
	
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	
	// 禁止解析外部实体和外部DTD
	private static void disableExternalEntities(SAXReader reader)
	{
		try
		{
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
	}
	
	public void inputNew(String xmlString)
	{
		SAXReader reader = new SAXReader();
		disableExternalEntities(reader);
		try
		{
			byte [] newBuffer = xmlString.getBytes("utf-8");
			ByteArrayInputStream input = new ByteArrayInputStream(newBuffer);
			document = reader.read(input);
			// Cleared only after the new document has parsed; when parsing fails the error is
			// printed and both the previous document and the cache stay in place.
			cache.clear();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (DocumentException e)
		{
			e.printStackTrace();
		}
	}
	
	public void read(String filePath) throws DocumentException, IOException
	{
		read(filePath, null);
	}
	
	public void read(String filePath,String encodeType) throws DocumentException, IOException
	{
		this.fileName = filePath;
		
		try
		{
			// A private copy, such as one saved by write, takes precedence; without one, the
			// same-named asset is copied to private storage and then read from there.
			read(ApplicationMain.getInstance().openFileInput(this.fileName),encodeType);
		}catch(FileNotFoundException e){
			copy(ApplicationMain.getInstance().getAssets().open(filePath));
			read(ApplicationMain.getInstance().getApplicationContext().openFileInput(this.fileName),encodeType);
		}
	}
	
	private void read(InputStream inputStream,String encodeType) throws DocumentException
	{
		SAXReader reader = new SAXReader();
		disableExternalEntities(reader);
		try
		{
		// With an encoding name the bytes are decoded with it; an unsupported name is printed as
		// an IOException and document stays unchanged.
		if(!StringUtils.isNullOrEmpty(encodeType))
		{
			InputStreamReader inputReader;
			try
			{
				inputReader = new InputStreamReader(inputStream, encodeType);
				document = reader.read(inputReader);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			document = reader.read(inputStream);
		}
		}
		finally
		{
			try
			{
				inputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void write() throws IOException
	{
		write(null);
	}
	
	public void write(String encodeType) throws IOException
	{
		// Mode 0 is Context.MODE_PRIVATE, so the file is overwritten with the current document
		// rather than appended to.
		write(ApplicationMain.getInstance().openFileOutput(this.fileName, 0),encodeType);
	}
	
	private void write(OutputStream openFileOutput,String encodeType) throws IOException
	{
		OutputFormat format = OutputFormat.createPrettyPrint();
		if(!StringUtils.isNullOrEmpty(encodeType))
		{
			format.setEncoding(encodeType);
		}
		XMLWriter writer = new XMLWriter(openFileOutput, format);
		writer.write(document);
		writer.flush();
		writer.close();
	}
	
	public void copy(InputStream inputStream) throws IOException
	{
		// Overwrites the file named by fileName, which must already be set; both streams are
		// closed once the input is exhausted.
		FileOutputStream openFileOutput = ApplicationMain.getInstance().openFileOutput(this.fileName, Context.MODE_PRIVATE);
		byte [] buffer = new byte[1024]; 
		int len = inputStream.read(buffer);
		while(len != -1)
		{
			openFileOutput.write(buffer, 0, len);
			len = inputStream.read(buffer);
		}
		inputStream.close();
		openFileOutput.flush();
		openFileOutput.close();
	}
	
	public Element getSingleNode(String xpathPattern)
	{
		Element element  = null;
		
		Node node = document.selectSingleNode(xpathPattern);
		if(node != null)
		{
			// The cast assumes the XPath selects an element; a match on an attribute or text node
			// throws ClassCastException.
			element = (Element) node;
		}
		return element;
	}
	
	@SuppressWarnings("unchecked")
	public List<Element> getNodes(String xpathPattern)
	{
		List<Element> result = (List<Element>) (List<?>) document.selectNodes(xpathPattern);
		return result;
	}
	
	protected List<DictTypeModel> getDictTypeByXpath(String xpath) {
		List<DictTypeModel> item = new ArrayList<DictTypeModel>();
		
		if(cache.containsKey(xpath))
		{
			item = cache.get(xpath);
		}
		else
		{
			List<Element> elementList = getNodes(xpath);
			
			// An empty result is returned without being cached, so that XPath is evaluated again
			// on the next call.
			if(elementList == null || elementList.size()<= 0)
				return item;
			
			for (Element element : elementList) {
				String id;
				// id and name come from an attribute when present, otherwise from a same-named
				// child's text, and getText throws if neither exists; <part id="1" name="A"/> and
				// <bgnode><id>1</id><name>A</name></bgnode> both give id "1", name "A", code "".
				if(element.attribute("id") == null)
				{
					id = element.selectSingleNode("id").getText();
				}
				else
					id = element.attributeValue("id");
				
				String name;
				if(element.attribute("name") == null)
				{
					name = element.selectSingleNode("name").getText();
				}
				else
					name = element.attributeValue("name");
				
				String code = element.attribute("code") == null?"":element.attributeValue("code");
				
				item.add(new DictTypeModel(id,name,code));
			}
			
			cache.put(xpath, item);
		}
		return item;
	}
}
