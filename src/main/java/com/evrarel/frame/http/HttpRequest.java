package com.evrarel.frame.http;

import android.content.Context;

import java.util.ArrayList;

/**
 * 网络请求描述
 */
public class HttpRequest {
	/**
	 * 字符集
	 */
	public String charset;
	/**
	 * 请求方式 POST
	 */
	public String method = "POST";
	/**
	 * 地址
	 */
	public String url;
	/**
	 * 参数们
	 */
	public ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	/**
	 * 上下文
	 */
	public Context context;

	/**
	 * 网络请求描述
	 * 
	 * @param url
	 *            地址
	 */
	public HttpRequest(String url) {
		this.url = url;
	}

	/**
	 * 添加参数
	 * 
	 * @param name
	 *            参数名
	 * @param value
	 *            参数值
	 */
	public void addParam(String name, String value) {
		// Parameters keep insertion order and allow duplicate names; the body is sent in this
		// order.
		params.add(new BasicNameValuePair(name, value));
	}
	/**
	 * 表述
	 */
	@Override
	public String toString() {
		// Display only: the url and the pairs are joined with "&" and no "?", without encoding,
		// e.g. url "u" with a=1 gives "u&a=1".
		String query = url;
		for (int i = 0; i < params.size(); i++) {
			query += "&" + params.get(i).getName() + "="
					+ params.get(i).getValue();
		}
		return query;
	}
}
