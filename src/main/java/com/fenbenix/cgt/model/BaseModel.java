/*
 * Base class for models that are Serializable and whose properties can be read by name through
 * reflection, which ListModelAdapter uses to fill list rows.
 */
package com.fenbenix.cgt.model;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * 数据模型基类，可序列化以便通过Intent传递
 */
public abstract class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 按属性名读取属性值（调用对应的get方法）
	 * 
	 * @param property
	 *            属性名，如caseId
	 * @return 属性值，无此属性时返回null
	 */
	public Object getValue(String property) {
		// "caseId" becomes "getCaseId"; an empty name throws here, outside the try. A missing
		// getter or a failed call returns null, the same result as a getter that returns null.
		String getter = "get" + property.substring(0, 1).toUpperCase()
				+ property.substring(1);
		try {
			Method method = getClass().getMethod(getter);
			return method.invoke(this);
		} catch (Exception e) {
			return null;
		}
	}
}
