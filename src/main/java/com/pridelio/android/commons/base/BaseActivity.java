/*
 * Base activity that runs a fixed creation sequence for subclasses and tracks foreground state
 * across the app. onCreate registers the activity in FinishableStack, builds the UI delegate and
 * message handler, then calls getLayoutId, initView, setListener and initData in that order, and
 * finally pushes it onto the HController page stack. onStart and onStop adjust a count shared by
 * every BaseActivity to report foreground and background changes to appDelegate. It also offers
 * keyboard hiding, throttled click streams ended at DESTROY, and loading and log dialogs that
 * onDestroy dismisses.
 */
package com.pridelio.android.commons.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.gyf.barlibrary.ImmersionBar;
import com.jakewharton.rxbinding2.view.RxView;
import com.socks.library.KLog;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.pridelio.android.commons.IAppDelegate;
import com.pridelio.android.commons.ICreateCallback;
import com.pridelio.android.commons.IFinishable;
import com.pridelio.android.commons.IMessageHandler;
import com.pridelio.android.commons.impl.BaseMessageHandler;
import com.pridelio.android.commons.impl.BaseUiDelegate;
import com.pridelio.android.commons.impl.FinishableStack;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.utils.HController;
import com.pridelio.android.panorama.view.CustomDialogView;
import com.pridelio.android.panorama.view.CustomLoaddingView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public abstract class BaseActivity extends RxAppCompatActivity implements IFinishable, ICreateCallback {
	/**
	 * Counts BaseActivity instances between onStart and onStop. Going 0 to 1 signals foreground
	 * and 1 to 0 background, so if the next activity starts before the previous one stops, the
	 * count stays above zero and no background event fires.
	 */
	private static int sStartedActivityCount = 0;

	protected ImmersionBar mImmersionBar;
	public HController controller;

	private Disposable mDisposable;

	/**
	 * Hooked to a stream's start: emits once on the main thread to show the loading dialog and
	 * stores the subscription in mDisposable, whose disposal dismisses the dialog through
	 * doOnDispose.
	 */
	protected Consumer<Object> loadingShowAction = new Consumer<Object>() {
		@Override
		public void accept(@NonNull Object o) throws Exception {
			KLog.d("start event------>");
			Observable.just(1).observeOn(AndroidSchedulers.mainThread())
					.doOnDispose(new Action() {
						@Override
						public void run() throws Exception {
							getUiDelegate().dismissLoadingDlg();
						}
					}).subscribe(new Observer<Integer>() {
						@Override
						public void onSubscribe(@NonNull Disposable d) {
							mDisposable=d;
						}

						@Override
						public void onNext(@NonNull Integer integer) {
							getUiDelegate().showLoadingDlg();
						}

						@Override
						public void onError(@NonNull Throwable e) {

						}

						@Override
						public void onComplete() {

						}
			});
		}
	};
	/**
	 * Disposes the subscription stored by loadingShowAction if still live, then dismisses the
	 * dialog directly; loadingShowAction must have run first so mDisposable is set.
	 */
	protected Action loadingHideAction = new Action() {
		@Override
		public void run() throws Exception {
			KLog.d("end event<------");
			if (!mDisposable.isDisposed()){
				mDisposable.dispose();
			}
			getUiDelegate().dismissLoadingDlg();
		}
	};

	/**
	 * Cached input method service, cleared in onDestroy and fetched again lazily by
	 * hideSoftKeyBoard.
	 */
	private InputMethodManager manager;

	private IMessageHandler messageHandler;
	public BaseUiDelegate uiDelegate;

	/**
	 * Optional; when null, transitions are still counted but not reported.
	 */
	public IAppDelegate appDelegate;
	private String TAG;

	public CustomLoaddingView loadingView;

	public CustomDialogView logDialog;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		if (isImmersionBarEnabled()) {initImmersionBar();}
		FinishableStack.putFinishList(this);
		TAG = this.getClass().getName();
		// Built before the subclass hooks so initView and initData can already use it.
		getUiDelegate();
		messageHandler = new BaseMessageHandler(this);
		// The layout is set before initView, so find() inside initView sees the inflated views.
		setContentView(getLayoutId());
		initView();
		setListener();
		this.initData(bundle);

		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//获得输入法对象
		// Assigned only after initData returns, so subclass hooks called from onCreate cannot use
		// controller yet.
		controller = HController.getInstance();
		controller.getPageManager().pushActivity(this);
	}

	/**
	 * Subclasses return false to skip status bar setup in onCreate.
	 */
	protected boolean isImmersionBarEnabled() {
		return true;
	}

	/**
	 * Leaves FinishableStack before finishing, then hides the soft keyboard from the focused view.
	 */
	@Override
	public void finish() {
		FinishableStack.removeFromFinishList(this);
		super.finish();
		hideSoftKeyBoard();
	}

	/**
	 * Final, so every exit goes through finish(); any exception it throws is printed and
	 * swallowed.
	 */
	@Override
	public final void exit() {
		try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		++sStartedActivityCount;
		if (1 == sStartedActivityCount) {
			if (appDelegate != null) {
				appDelegate.applicationDidEnterForeground();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		--sStartedActivityCount;
		if (0 == sStartedActivityCount) {
			if (appDelegate != null) {
				appDelegate.applicationDidEnterBackground();
			}
		}

	}

	@Override
	protected void onDestroy() {
		if (messageHandler != null) {
			messageHandler.destory();
		}
		messageHandler = null;
		uiDelegate = null;
		super.onDestroy();
		manager = null;
		if (mImmersionBar != null) {
			mImmersionBar.destroy();
		}
        if (logDialog != null){
            logDialog.dismiss();
        }
        if (loadingView != null){
            loadingView.dismiss();
        }
	}

	public void startActivity(Class clazz, boolean isFinish) {
		startActivity(new Intent(this, clazz));
		if (isFinish) {
			finish();
		}
	}

	/**
	 * Fetches the service on each call and hides only when the manager is active and a focused
	 * view has a window token.
	 */
	public void hintKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Builds the delegate lazily; onDestroy clears it, so a later call builds a new one.
	 */
	public BaseUiDelegate getUiDelegate() {
		if (uiDelegate == null) {
			uiDelegate = BaseUiDelegate.create(this);
		}
		return uiDelegate;
	}

	public IMessageHandler getMessageHandler() {
		return messageHandler;
	}

	/**
	 * A wrong T fails with ClassCastException at the call site.
	 */
	public <T extends View> T find(@IdRes int id) {
		return findViewById(id);
	}

	public abstract void handleMessage(Message msg);

	/**
	 * 获取EditText的内容
	 * @param editText
	 * @return
	 */
	public String getEditTextString(EditText editText) {
		// Returns trimmed text, so "  ab " yields "ab" and a field of only spaces yields an empty
		// string.
		if (editText == null) return "";
		return editText.getText().toString().trim();
	}

	/**
	 * 判断输入框是否为空
	 * @param editText
	 * @return
	 */
	public boolean checkEditContentIsNull(EditText editText) {
		// Null counts as empty, and whitespace-only text does too because getEditTextString trims.
		if (editText == null) return true;
		if (getEditTextString(editText).equals("")) {
			return true;
		}else return false;
	}

	/**
	 * 按下时隐藏软键盘
	 * @param event
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch down that reaches the activity while a view has focus hides the keyboard and
		// returns the hide result instead of the default handling; other touches fall through.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				/**
				 * 点击空白位置 隐藏软键盘
				 */
				InputMethodManager mInputMethodManager = (InputMethodManager) this
						.getSystemService(INPUT_METHOD_SERVICE);
				return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		}
		return super.onTouchEvent(event);
	}


	protected void initImmersionBar() {
		// 在BaseActivity里初始化
		mImmersionBar = ImmersionBar.with(this).statusBarDarkFont(true);
		mImmersionBar.init();
	}

	/**
	 * 隐藏键盘
	 */
	public void hideSoftKeyBoard() {
		View focusView = getCurrentFocus();
		// Fetches the manager again if onDestroy cleared it; with no focused view nothing is
		// hidden.
		if(manager == null){
			manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if(focusView!=null && manager!=null){
			manager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	/**
	 * 防止连续点击
	 * @param view
	 * @return
	 */
	public Observable<Object> rxClickById(View view){
		// After a click, further clicks within 500 ms are dropped, and the stream ends at DESTROY.
		// E.g. taps at 0, 300 and 600 ms emit at 0 and 600.
		return
				RxView.clicks(view)
						.throttleFirst(500, TimeUnit.MILLISECONDS)
						.compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY));
	}

    /**
     * 防止连续点击
     * @param id
     * @return
     */
    public Observable<Object> rxClickById(@IdRes int id){
        // Same as the View overload after looking the view up with find(id).
        return
                RxView.clicks(find(id))
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY));
    }

	public void registerBackEvent(){
		// Finishes on taps of R.id.iv_back, so the layout must contain a view with that id.
		rxClickById(R.id.iv_back)
				.subscribe(new Consumer<Object>() {
					@Override
					public void accept(Object o) throws Exception {
						finish();
					}
				});
	}

    /**
     * 移除指定数目的界面
     * @param number
     */
    public void removeActivitys(int number){
        // Pops the current top of the HController page stack number times; zero or a negative
        // number pops nothing.
        for (int i = 0;i<number;i++){
            controller.getPageManager().popActivity(controller.getPageManager().currentActivity());
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void showLoadingPro(){
		// Created once and reused on later calls.
		if (loadingView == null){
			loadingView = new CustomLoaddingView(this);
		}
		loadingView.show();
	}


    /**
     * 显示日志弹窗
     * @param msg
     * @param drawable
     */
	public void showLoadingDialog(String msg, Drawable drawable) {
        // Built again unless one is showing, so each result shows its own msg and drawable.
        if (logDialog == null || !logDialog.isShowing()){
            logDialog = new CustomDialogView(this,msg,drawable);
        }
        logDialog.show();
	}

	/**
	 * 隐藏加载
	 */
	public void dismissLoadingDialog() {
        if (logDialog != null){
            logDialog.dismiss();
        }
	}

	/**
	 * 隐藏加载
	 */
	public void dismissLoadingPro() {
		if (loadingView != null){
			loadingView.dismiss();
		}
	}

}
