package com.pridelio.android.commons;

/**
 * 退出ACTIVITY的标准实现
 */
public interface IFinishable {
	/**
	 * 退出当前页面
	 */
	void exit();
}
