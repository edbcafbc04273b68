/*
 * Compose step that shows the activity's loading dialog only when a request takes longer than 500
 * milliseconds. apply starts a one-shot timer and keeps its Disposable in mDisposable. The first
 * upstream item or a termination disposes the timer, which also hides the dialog. A timer that
 * fires first shows the dialog on the main thread. Items and terminal events then arrive on the
 * main thread.
 */
package com.pridelio.android.panorama.common;

import com.socks.library.KLog;
import com.pridelio.android.commons.base.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class LoadingTransformer<T> implements ObservableTransformer<T, T> {

    private WeakReference<BaseActivity> baseActivity;
    private Disposable mDisposable;

    public LoadingTransformer(BaseActivity baseActivity) {
        this.baseActivity = new WeakReference<>(baseActivity);
    }

    /**
     * The timer starts when apply runs, that is when compose is called, not when the returned
     * Observable is subscribed.
     */
    @Override
    public ObservableSource<T> apply(@NonNull Observable<T> upstream) {

        //防止请求过快，当请求500毫秒内没有返回结果则显示加载动画，否则不显示
        Observable.just(1)
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Disposal by the first item or by termination runs this, so the dialog is
                        // dismissed even if it was never shown.
                        if(baseActivity!=null&&baseActivity.get()!=null)
                            baseActivity.get().getUiDelegate().dismissLoadingDlg();
                    }
                })
                .subscribe(new Observer<Integer>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                // Subscribing delivers onSubscribe at once, so mDisposable is set
                                // before apply returns the upstream chain.
                                mDisposable = d;
                            }

                            @Override
                            public void onNext(@NonNull Integer integer) {
                                // Runs 500 ms after apply unless disposed earlier, and observeOn
                                // puts it on the main thread for the dialog.
                                if(baseActivity!=null&&baseActivity.get()!=null)
                                    baseActivity.get().getUiDelegate().showLoadingDlg();
                                KLog.d("start event------>");
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        }
                );

        return upstream.doOnNext(new Consumer<T>() {
                            @Override
                            public void accept(@NonNull T t) throws Exception {
                                // Only the first item disposes the timer, and later items find it
                                // already disposed. Disposal triggers the doOnDispose action
                                // above.
                                if (!mDisposable.isDisposed()) {
                                    mDisposable.dispose();
                                }
                            }

                        }).observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Also ends a timer that no item cancelled, so it cannot show the
                        // dialog after the request has ended.
                        mDisposable.dispose();
                        // Runs on both completion and error, so the dialog is hidden however the
                        // request ends. A downstream dispose without termination does not reach
                        // this action.
                        if(baseActivity!=null&&baseActivity.get()!=null)
                            baseActivity.get().getUiDelegate().dismissLoadingDlg();
                        KLog.d("end event<------");
                    }
                });
    }

}
