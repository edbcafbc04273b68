package com.pridelio.android.commons;

import android.os.Bundle;

/**
 * BaseActivity and BaseFragment call these in order: getLayoutId, initView, setListener, initData.
 */
public interface ICreateCallback {
	/**
	 * 获得主布局id
	 *
	 * @return 布局id
	 */
	int getLayoutId();

	/**
	 * 初始化View
	 */
	void initView();

	/**
	 * 设置监听
	 */
	void setListener();

	/**
	 * 业务数据的初始化
	 *
	 * @param bundle 传递的参数
	 */
	void initData(Bundle bundle);

}
