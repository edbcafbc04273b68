/*
 * Groups view visibility and enabled toggles, toasts and a loading dialog for one activity, built
 * through the static create factory. Each view helper returns at once on a null view. The long
 * toast and the progress dialog are created lazily on first use and then reused, so repeated calls
 * update or reshow one instance rather than stacking new ones.
 */
package com.pridelio.android.commons.impl;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.pridelio.android.commons.IHUDDelegate;
import com.pridelio.android.commons.ILoaderDelegate;
import com.pridelio.android.commons.IViewDelegate;
import com.pridelio.android.commons.base.BaseActivity;

import es.dmoral.toasty.Toasty;

public class BaseUiDelegate implements IViewDelegate,IHUDDelegate,ILoaderDelegate{

    /**
     * The activity given to create, used as the Context for every toast and the dialog.
     */
    public BaseActivity  context;
    private Toast toast;
    private ProgressDialog loadDialog;

    private BaseUiDelegate(BaseActivity baseActivity){
        this.context = baseActivity;
    }

    public static BaseUiDelegate create(BaseActivity baseActivity){
        return new BaseUiDelegate(baseActivity);
    }

    @Override
    public void visible(View view) {
        if (view == null) return;
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void gone(View view) {
        if (view ==null) return;
        view.setVisibility(View.GONE);
    }

    @Override
    public void inVisible(View view) {
        if (view == null) return;
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void enableView(View view) {
        if (view == null) return;
        view.setEnabled(true);
    }

    @Override
    public void disableView(View view) {
        if (view == null) return;
        view.setEnabled(false);
    }

    /**
     * Toast短
     */
    @Override
    public void toastShort(String text) {
        // Shows a Toasty error-styled toast built fresh on each call, without the shared toast
        // field.
        Toasty.error(context, text).show();
    }
    /**
     * Toast长
     */
    @Override
    public void toastLong(String text){
        if (toast == null) {
            // Built once with empty text; duration and text are set again on every call below, so
            // a later call replaces the text shown by this single toast.
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setText(text);
        toast.show();
    }

    /**
     * 显示加载进度条
     */
    @Override
    public void showLoadingDlg() {
        if (loadDialog == null){
            loadDialog = new ProgressDialog(context);
            loadDialog.setMessage("正在加载中...");
        }
        // Skips show when the dialog is already on screen, so repeated calls leave one dialog.
        if (!loadDialog.isShowing()){
            loadDialog.show();
        }
    }

    /**
     * 关闭加载进度条
     */
    @Override
    public void dismissLoadingDlg() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadDialog != null && loadDialog.isShowing()){
            loadDialog.dismiss();
        }
    }

    /**
     * 显示提示框
     */
    @Override
    public void showPromtDlg() {

    }

    /**
     * 隐藏提示框
     */
    @Override
    public void dimissPromtDlg() {

    }

    /**
     * 显示alert提示框
     */
    @Override
    public void showAlertDlg() {

    }

    /**
     * 隐藏alert提示款
     */
    @Override
    public void dimissAlertDlg() {

    }
}
