package com.evrarel.frame.http;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * 请求工具集类
 */
public class HttpUtils {
	/**
	 * 请求返回结果文本
	 */
	public static String responseText=null;
	/** cookie管理器 */
	private static CookieManager cookieManager;
	/**
	 * 发送请求
	 * 
	 * @param request
	 *            请求信息
	 */
	public static final String send(HttpRequest request) {
		// Created once and installed as the process-wide default handler, so cookies carry over
		// between all later requests.
		if (cookieManager == null) {
			cookieManager = new CookieManager();
			CookieHandler.setDefault(cookieManager);
		}

		return HttpSender.post(request.context, request.url, request.params,
						request.charset);
	}


	/**
	 * 读取正文
	 * 
	 * @param is
	 *            输入流
	 * @param charset
	 *            the body's charset; null reads it as UTF-8
	 * @return 正文
	 */
	public static String readStream(InputStream is, String charset) {
		// 如果数据为空
		if (is == null) {
			// A null stream and a read error both give an empty string, so callers cannot tell
			// them apart.
			return "";
		}

		try {
			// 读取输入流
			BufferedReader br = new BufferedReader(new InputStreamReader(is, charset != null ? charset : "UTF-8"));
			StringBuffer buffer = new StringBuffer();
			// Read raw characters so line breaks in the body are kept as sent.
			char[] chars = new char[1024];
			int count;
			while ((count = br.read(chars)) != -1) {
				buffer.append(chars, 0, count);
			}
			// 返回读取结果
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// 出错则返回空串
			return "";
		}
	}	
}
