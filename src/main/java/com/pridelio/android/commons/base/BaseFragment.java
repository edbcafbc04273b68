/*
 * Base fragment that runs the same setup sequence as BaseActivity once its host activity exists.
 * onCreateView inflates getLayoutId into rootView, which find and rxClickById search.
 * onActivityCreated then requires a BaseActivity host, builds the UI delegate and message handler,
 * and calls initView, setListener and initData before setting hasPrepared. onDestroy drops these
 * references and dismisses open dialogs.
 */
package com.pridelio.android.commons.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gyf.barlibrary.ImmersionBar;
import com.jakewharton.rxbinding2.view.RxView;
import com.socks.library.KLog;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.pridelio.android.commons.ICreateCallback;
import com.pridelio.android.commons.IMessageHandler;
import com.pridelio.android.commons.impl.BaseFragmentMessageHandler;
import com.pridelio.android.commons.impl.BaseUiDelegate;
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

public abstract class BaseFragment extends RxFragment implements ICreateCallback {
	protected BaseActivity activity;
	private String TAG;

	private IMessageHandler baseFragmentMessageHandler;

	public BaseUiDelegate uiDelegate;

	protected LayoutInflater inflater;
	private View rootView;
	
	public void setTitle(CharSequence title) {
		// Forwarded to the host activity; ignored while none is stored.
		if (activity != null) {
			activity.setTitle(title);
		}
	}

	public void setTitle(int titleId) {
		if (activity != null) {
			activity.setTitle(titleId);
		}
	}


	/**
	 * loading
	 */
	private CustomDialogView logDialog;

	protected ImmersionBar mImmersionBar;

	protected boolean hasLoad; // Fragment 是否加载过

	public CustomLoaddingView loadingView;

	private Disposable mDisposable;
	/**
	 * 是否已经初始化
	 */
	protected boolean hasPrepared;

	/**
	 * Same pattern as in BaseActivity: shows the loading dialog on the main thread and stores the
	 * subscription whose disposal dismisses it.
	 */
	protected final Consumer<Object> loadingShowAction = new Consumer<Object>() {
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
	 * Disposes the subscription stored by loadingShowAction, which must have run first, then
	 * dismisses the dialog.
	 */
	protected final Action loadingHideAction = new Action() {
		@Override
		public void run() throws Exception {
			KLog.d("end event<------");
			if (!mDisposable.isDisposed()){
				mDisposable.dispose();
			}
			getUiDelegate().dismissLoadingDlg();
		}
	};



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		final int layoutResId = getLayoutId();
		// Inflated without attaching; the returned view is added to container by the fragment
		// framework.
		rootView = inflater.inflate(layoutResId, container, false);
		return rootView;
	}

	public BaseUiDelegate getUiDelegate() {
		if (uiDelegate == null) {
			// Falls back to getActivity, cast to BaseActivity, when called before
			// onActivityCreated stores the host.
			if (activity == null){activity = (BaseActivity) getActivity();}
			uiDelegate = BaseUiDelegate.create(activity);
		}
		return uiDelegate;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A host that is not a BaseActivity is rejected with a RuntimeException, since activity is
		// typed BaseActivity.
		if (getActivity() instanceof BaseActivity) {
			this.activity = (BaseActivity) getActivity();
			getUiDelegate();
			TAG = this.getClass().getSimpleName();
		} else {
			throw new RuntimeException("不是BaseActivity的实例");
		}
		// Built once per instance until onDestroy clears it.
		if (baseFragmentMessageHandler == null) {
			baseFragmentMessageHandler = new BaseFragmentMessageHandler(this);
		}
		// Runs after onCreateView, so initView can call find on rootView.
		initView();
		setListener();
		initData(savedInstanceState);
		// Set once the hooks have run, marking initialization as done for subclasses.
		hasPrepared  = true;
		getUserVisibleHint();
	}

	protected boolean isImmersionBarEnabled() {
		return true;
	}

	/**
	 * 防止连续点击
	 * @param id
	 * @return
	 */
	public Observable<Object> rxClickById(@IdRes int id){
		// Clicks on the view found in rootView, at most one per 500 ms, ending at the fragment's
		// DESTROY event.
		return
				RxView.clicks(find(id))
						.throttleFirst(500, TimeUnit.MILLISECONDS)
						.compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY));
	}

	@Override
	public void onDestroy() {
		if (baseFragmentMessageHandler != null) {
			baseFragmentMessageHandler.destory();
		}
		uiDelegate = null;
		rootView = null;
		activity = null;
		baseFragmentMessageHandler = null;
		if (mImmersionBar != null) {
			mImmersionBar.destroy();
		}
		// Dialogs built on the host activity are dismissed before super.onDestroy.
		dismissLoadingDialog();
		dismissLoadingPro();
		super.onDestroy();
	}
	
	public IMessageHandler getMessageHandler() {
		return baseFragmentMessageHandler;
	}
	/**
	 * 在根布局中查找控件
	 * 
	 * @param resid
	 *            控件的R.id
	 */
	public <T extends View> T find(@IdRes int resid) {
		// Searches only this fragment's rootView, which is null before onCreateView and after
		// onDestroy.
		return rootView.findViewById(resid);
	}

	public abstract void handleMessage(Message msg);

	/**
	 * 获取EditText的内容
	 * @param editText
	 * @return
	 */
	public String getEditTextString(EditText editText) {
		if (editText == null) return "";
		return editText.getText().toString().trim();
	}

	/**
	 * 判断输入框是否为空
	 * @param editText
	 * @return
	 */
	public boolean checkEditContentIsNull(EditText editText) {
		if (editText == null) return true;
		// Null or whitespace-only text counts as empty.
		if (getEditTextString(editText).trim().equals("")) {
			return true;
		}else return false;
	}

	protected void initImmersionBar() {
		//在BaseFragment里初始化
		mImmersionBar = ImmersionBar.with(this);
		mImmersionBar.keyboardEnable(true)
				.navigationBarWithKitkatEnable(false)
				.init();
	}

	/**
	 * 显示加载
	 */
	public void showLoadingDialog(String msg, Drawable drawable) {
		if (logDialog == null || !logDialog.isShowing()){
			// Built again unless one is showing, so each result shows its own msg and drawable.
			logDialog = new CustomDialogView(getActivity(),msg,drawable);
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
	 * 显示加载
	 */
	public void showLoadingPro() {
		if (loadingView == null){
			// Created once against the host activity and reused.
			loadingView = new CustomLoaddingView(getActivity());
		}
		loadingView.show();
	}

	/**
	 * 隐藏加载
	 */
	public void dismissLoadingPro() {
		if (loadingView != null){
			loadingView.dismiss();
		}
	}

	protected void onInvisible() {
	}

}
