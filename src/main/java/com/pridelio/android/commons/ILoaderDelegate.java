package com.pridelio.android.commons;

/**
 * 加载框
 */
public interface ILoaderDelegate {
    /**
     * 显示加载提示框
     */
    void showPromtDlg();

    /**
     * 取消加载提示框
     */
    void dimissPromtDlg();

    /**
     * 显示提示对话框
     */
    void showAlertDlg();

    /**
     * 取消提示对话框
     */
    void dimissAlertDlg();

    /**
     * 显示加载框
     */
    void showLoadingDlg();

    /**
     * 隐藏加载框
     */
    void dismissLoadingDlg();

}
