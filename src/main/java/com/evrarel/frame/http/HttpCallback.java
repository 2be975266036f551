package com.evrarel.frame.http;

/**
 * 此接口用于返回请求结果
 */	
 public interface HttpCallback{	
	/**
	 * 获取请求数据
	 * @return 请求数据
	 */	
	public HttpRequest getRequest();	
	/**
	 * 设置请求的返回结果
	 * @param result 返回结果
	 */	
	public void setResult(String result);			 
}
