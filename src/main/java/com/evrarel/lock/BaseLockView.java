/*
 * Holds a context and a root view; findViewById searches that root, so view must be assigned
 * before any lookup.
 */
package com.evrarel.lock;

import android.content.Context;
import android.view.View;

/**
 * 锁屏子视图基类
 *
 */
public class BaseLockView {

	protected Context context;
	protected View view;
	protected boolean initialized = false;
	
	public BaseLockView(Context context) {
		this.context = context;
	}
	
	public View getView() {
		return view;
	}
	
	protected View findViewById(int resId) {
		return view.findViewById(resId);
	}
}
