/*
 * Runs one HttpCallback's request on a background thread and hands the text result back to that
 * callback. doInBackground calls sendRequest, which logs the URL and parameters and stores the
 * outcome of HttpUtils.send in the result field; onPostExecute then calls deliverResult, which
 * logs that field and passes it to callback.setResult. The field carries the text between the two
 * steps.
 */
package com.evrarel.frame.http;

import android.os.AsyncTask;

import com.evrarel.frame.util.AppUtils;

/**
 * 网络请求任务
 */
public class HttpTask extends AsyncTask {
	String result = "";

	/**
	 * 发送请求
	 * 
	 * @param callbacks
	 *            反馈
	 * @return 反馈
	 */
	protected HttpCallback sendRequest(HttpCallback... callbacks) {
		// 请求描述
		HttpCallback callback = callbacks[0];
		// Only the first callback is used; any further arguments are ignored.
		HttpRequest request = callback.getRequest();
		// 参数
		String query = "";
		for (NameValuePair param : request.params) {
			query = AppUtils.concat(query, "&", param.getName(), "=", param.getValue());
		}	
		// 记录
        AppUtils.logRequest(request.url, query);
        
        result = HttpUtils.send(request);
        
		return callback;
	}

	/**
	 * 处理结果
	 * 
	 * @param callback
	 *            反馈
	 */
	protected void deliverResult(HttpCallback callback) {
		// 记录
        AppUtils.logResponse(result);
        // 回调
		callback.setResult(result);
	}

	protected void printProgress(Integer... values) {
		System.out.println("" + values[0]);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The task must be started with an HttpCallback as its first argument; the callback
		// returned here becomes the argument of onPostExecute.
		return sendRequest((HttpCallback) params[0]);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object resultObj) {
		deliverResult((HttpCallback) resultObj);
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		printProgress((Integer[]) values);
	}
}
