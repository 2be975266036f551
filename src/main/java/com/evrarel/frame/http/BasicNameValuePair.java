package com.evrarel.frame.http;

/**
 * "参数名""参数值"存储
 */
public class BasicNameValuePair implements NameValuePair{
	/**
	 * 参数名
	 */
	private String name ;
	/**
	 * 参数值
	 */
	private String value;	
	/**
	 * 参数构造
	 * @param name 参数名
	 * @param value 参数值
	 */
	public BasicNameValuePair(String name,String value){
		// Both values are stored as given, with no encoding; a null value is later sent as the
		// text "null".
		this.name=name;
		this.value=value;		
	}
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}
	
}
