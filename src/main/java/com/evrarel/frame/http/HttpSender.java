/*
 * Sends one HTTP request through HttpURLConnection and returns the response body as text, or the
 * strings "404" or "500" in place of a body. When a Context is given and the connection is HTTPS,
 * createSslContext narrows trust to one certificate read from the app assets. A non-empty
 * parameter list makes the call a POST whose body is the URL-encoded pairs; otherwise the
 * connection opens with the default method and no body. The finally block closes the input stream,
 * then the output stream, then disconnects, whichever path was taken.
 */
package com.evrarel.frame.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 发送者 
 */
public class HttpSender {
	
	/**
	 * 发送请求，有参数时使用POST方式
	 * 
	 * @param context 上下文
	 * @param url 请求地址
	 * @param params 属性
	 * @param charset 编码
	 * @return 返回包
	 */
	public static String post(Context context, String url, ArrayList<NameValuePair> params, String charset) {
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		InputStream is = null;
		
		String response = "";
		try {
			URL serverUrl = new URL(url);
			conn = (HttpURLConnection) serverUrl.openConnection();			
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);

			// Both conditions must hold; with a null context or a plain http URL the platform's
			// default trust settings apply.
			if (context != null && conn instanceof HttpsURLConnection) {
				SSLContext sslcontext = createSslContext(context);
				((HttpsURLConnection)conn).setSSLSocketFactory(sslcontext.getSocketFactory());
				((HttpsURLConnection)conn).setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			}
			
			// 如果有属性要发送			
			if (params != null && params.size() > 0) {
				// POST and an output body are set only when there is at least one parameter;
				// otherwise the connection keeps its default request method.
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setDoInput(true);
				// 新建输出流
				dos = new DataOutputStream(conn.getOutputStream());
								
				StringBuilder sb = new StringBuilder();
				
				// 对每个参数进行循环处理
				int cnt = params.size();
				// Pairs are URL encoded and joined, e.g. a=1 and b=2 give "a=1&b=2".
				String enc = charset != null ? charset : "UTF-8";
				for (int i = 0; i < cnt; i++) {
					// 得到属性
					NameValuePair nvp = params.get(i);					
					// 构造参数
					sb.append(URLEncoder.encode(nvp.getName(), enc)).append("=").append(URLEncoder.encode(nvp.getValue(), enc)).append("&");					
				}
				// Drops the trailing "&" the loop appends after the last pair; params is non-empty
				// here, so there is always one to remove.
				sb.deleteCharAt(sb.length() - 1);

				// 默认编码
				if (charset == null) {
					// Once defaulted, charset is also used to read the response; on the
					// no-parameter path it stays null and readStream falls back to UTF-8 itself.
					charset = "UTF-8";
				}
				
				dos.write(sb.toString().getBytes(charset));
				
				// 连接
				conn.connect();
				// 传输缓冲区中剩余的输出字节写出该流，清空之。					
				dos.flush();
			} else {
				// 如果没有任何请求属性
				conn.setDoInput(true);
				// 则直接连接
				conn.connect();
			}

			// 返回码必须为200
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Any status other than 200, for example 201 or 500, is returned as the literal
				// text "404" instead of a body.
				return "404";
			}
			
			// is返回服务端返回的流信息
			is = conn.getInputStream();
			
			// 如果数据不为空
			if (null != is) {
				// 读取数据
				response = HttpUtils.readStream(is, charset);

				if (!TextUtils.isEmpty(charset)) {
					response = new String(response.getBytes(charset), charset);
				}		
			}
		} catch (Exception e) {
			// Any exception from URL parsing, SSL setup, writing or reading ends here as "500";
			// the finally block still closes what was opened.
			return "500";
		} finally {
			// 关闭流
			if (null != is) {
				// Close errors are swallowed so that one failing close does not skip the remaining
				// cleanup steps.
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			// 关闭网络输出流
			if (null != dos) {
				try {
					dos.close();
				} catch (Exception e) {
				}
			}
			// 断开网络连接
			if (null != conn) {
				conn.disconnect();
			}
		}

		return response;
	}


	/**
	 * Builds a TLS context that trusts only the certificate in the app asset, stored under the
	 * alias "ca" in an empty key store. On any failure it prints the stack trace and returns null.
	 */
	private static SSLContext createSslContext(Context ctx) {
		SSLContext context = null;
		try {
			// Load CAs from an InputStream
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream caInput = new BufferedInputStream(ctx.getAssets().open("evrarel_ltd.cer"));
			Certificate ca;
			try {
				ca = cf.generateCertificate(caInput);
			} finally {
				// The asset stream is closed even when certificate parsing throws.
				caInput.close();
			}

			// Create a KeyStore containing our trusted CAs
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			// Loading with null arguments creates an empty key store; setCertificateEntry throws
			// KeyStoreException on a store that was never loaded.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);

			// Create a TrustManager that trusts the CAs in our KeyStore
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			tmf.init(keyStore);

			// Create an SSLContext that uses our TrustManager
			context = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is offered; server chains are checked
			// only against the loaded certificate.
			context.init(null, tmf.getTrustManagers(), new SecureRandom());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return context;
	}
}
