package unnamed;

import java.io.Serializable;

public class KeyValuePair implements Serializable {
	private String key;
	private String value;

	/**
	 * 获取key
	 * 
	 * @return key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * 设置key
	 * 
	 * @param key
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * 获取value
	 * 
	 * @return value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * 设置value
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
	}

}
