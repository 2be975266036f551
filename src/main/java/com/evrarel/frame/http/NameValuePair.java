package com.evrarel.frame.http;

/**
 *  "参数名""参数值"存储
 */
public interface NameValuePair{
	/**
	 * 获取参数名称
	 * @return 参数名称
	 */
	public String getName();
	/**
	 * 获取参数值
	 * @return 参数值
	 */
    public String getValue();      
}
