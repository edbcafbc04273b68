/*
 * Base RxJava Observer for network calls: it passes each emitted item to onSuccess and turns
 * failures into toasts or a return to login. It holds the calling BaseActivity weakly, so UI work
 * is skipped once the activity is gone. When built with isShowLoading true, it shows the
 * activity's loading dialog on subscribe and dismisses it on error or completion. The one-argument
 * constructor leaves the dialog off.
 */
package com.pridelio.android.panorama.common;

import android.content.Intent;
import android.text.TextUtils;

import com.socks.library.KLog;
import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.panorama.AppContext;
import com.pridelio.android.panorama.login.activity.LoginActivity;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public abstract class BaseObserver<T> implements Observer<T> {
    private WeakReference<BaseActivity> baseActivity;
    private boolean isShowLoading;

    public BaseObserver(BaseActivity baseActivity) {
        this.baseActivity = new WeakReference<>(baseActivity);
    }
    public BaseObserver(BaseActivity baseActivity,boolean isShowLoading) {
        this.baseActivity = new WeakReference<>(baseActivity);
        this.isShowLoading=isShowLoading;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        KLog.d("start event---->");
        if(isShowLoading&&baseActivity!=null&&baseActivity.get()!=null)
            baseActivity.get().getUiDelegate().showLoadingDlg();
    }

    @Override
    public final void onNext(@NonNull T t) {
        // onNext is final, so subclasses handle data only through onSuccess.
        onSuccess(t);
    }

    @Override
    public         void  onError(@NonNull Throwable e) {
            KLog.e("onError:"+e.getMessage());
        // If the activity has been collected, the error is only logged and nothing is shown.
        if(baseActivity!=null&&baseActivity.get()!=null) {
            if(isShowLoading)
            baseActivity.get().getUiDelegate().dismissLoadingDlg();
            if (e instanceof NetworkException) {
                NetworkException exception = (NetworkException) e;
                // Codes are HTTP statuses or NetworkInterceptor's own 600, 601, 603, 604 and 700.
                // Code 401 shows nothing, 604 returns without a toast, and 603 and unlisted codes
                // show the server message, or a fixed fallback when it is empty.
                if (exception.errorCode == 400) {//参数错误
                    Toasty.error(baseActivity.get(), "参数错误").show();
                } else if (exception.errorCode == 401) {//权限错误
                } else if (exception.errorCode == 415) {//媒体不匹配
                    Toasty.error(baseActivity.get(), "媒体不匹配").show();
                } else if (exception.errorCode == 404) {//找不到服务
                    Toasty.error(baseActivity.get(), "找不到服务").show();
                } else if (exception.errorCode >= 500 && exception.errorCode < 600) {//服务错误
                    Toasty.error(baseActivity.get(), "服务错误").show();
                } else if (exception.errorCode == 600 || exception.errorCode == 601) {//请求超时
                    Toasty.error(baseActivity.get(), "服务器繁忙").show();
                } else if (exception.errorCode == 603) {//接口返回错误信息
                    Toasty.error(baseActivity.get(), TextUtils.isEmpty(exception.errorMessage)? "服务器繁忙":exception.errorMessage).show();
                } else if (exception.errorCode == 604) {//接口返回错误信息数据为空
                    return;
                }else   if (exception.errorCode == 700) {
                    //用户未登陆
                    AppContext.clearInfo();
                    // For code 700, stored login info is cleared before the activity stack is
                    // trimmed and LoginActivity is opened with CLEAR_TOP.
                    baseActivity.get().removeActivitys(10);
                    Intent intent = new Intent(baseActivity.get(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    baseActivity.get().startActivity(intent);
                } else {//其他错误
                    Toasty.error(baseActivity.get(), TextUtils.isEmpty(exception.errorMessage)? "服务器繁忙":exception.errorMessage).show();
                }
            }else{
                Toasty.error(baseActivity.get(),e!=null&&TextUtils.isEmpty(e.getMessage())?"服务器繁忙":"网络连接不可用").show();
            }
        }
    }

    @Override
    public void onComplete() {
        KLog.d("end event<----");
        // Completion hides the dialog only when loading was requested, matching onSubscribe.
        // onNext leaves the dialog up until the stream ends.
        if(isShowLoading&&baseActivity!=null&&baseActivity.get()!=null)
            baseActivity.get().getUiDelegate().dismissLoadingDlg();
    }
    /**
     * Called once per emitted item, from onNext.
     */
    public abstract void onSuccess(T t);
}
