/*
 * Runs phone-number login with an SMS verification code. Text watchers and an RxBinding
 * combineLatest stream keep two buttons in step with the input. The code button unlocks once an
 * 11-character number passes PhoneNumUtil.checkMobile. The login button unlocks only while both
 * fields are non-empty and the agreement box is ticked, tracked in isCheck. A successful code
 * request starts a 60-second countdown, and a successful login stores the returned LoginBean and
 * token in preferences and AppContext, then replaces this screen with MainActivity. Both network
 * calls are bound to the activity's DESTROY event.
 */
package com.pridelio.android.panorama.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.socks.library.KLog;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.commons.util.PhoneNumUtil;
import com.pridelio.android.commons.util.RxSchedulers;
import com.pridelio.android.commons.util.SPUtils;
import com.pridelio.android.panorama.AppContext;
import com.pridelio.android.panorama.Constant;
import com.pridelio.android.panorama.MainActivity;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.common.BaseObserver;
import com.pridelio.android.panorama.common.RetrofitFactory;
import com.pridelio.android.panorama.common.SharedPreferencesUtils;
import com.pridelio.android.panorama.login.model.LoginBean;
import com.pridelio.android.panorama.login.model.MsgBean;
import com.pridelio.android.panorama.login.service.LoginServer;
import com.pridelio.android.panorama.utils.FileUtil;
import com.pridelio.android.panorama.utils.SoftHideKeyBoardUtil;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
    private AppCompatEditText phoneNumber, verificationCode;
    private AppCompatCheckBox checkBox;
    private Button getCode;
    private LinearLayout loginButton;
    /**
     * Assigned only in getLayoutId. The click handlers and toasts use it, so they rely on that
     * call having happened first.
     */
    private Context mContext;
    /**
     * Agreement checkbox state as a string: "0" when ticked, "1" when not. The checkbox listener
     * writes it and the combineLatest subscriber in judeData reads it, so edits made after
     * unticking keep the login button disabled.
     */
    private String isCheck = "0";

    @Override
    public void initView() {
        phoneNumber = find(R.id.et_phone_number);
        verificationCode = find(R.id.et_login_code);
        checkBox = find(R.id.cb_checkbox);
        getCode = find(R.id.tv_code);
        loginButton = find(R.id.ll_login);

    }

    @Override
    public void initData(Bundle bundle) {
        //键盘的弹出跟隐藏拿到根布局上进行设置
        SoftHideKeyBoardUtil.assistActivity(this);
        // The box starts ticked, matching the initial "0" in isCheck. The code button starts
        // disabled until a valid number is typed.
        checkBox.setChecked(true);
        getCode.setClickable(false);
        judeData();
        // Asks for storage permission at runtime and creates the app's external folder only when
        // it is granted. A denial just skips the folder.
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted(permissions -> {
                    //创建APP外部存储文件夹
                    FileUtil.createFile("AwPanorama");
                })
                .onDenied(permissions -> {
                    // Storage permission are not allowed.
                })
                .start();
    }

    @Override
    public void setListener() {
        // Tapping the code field clears whatever was typed there.
        rxClickById(R.id.et_login_code).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                verificationCode.setText("");
            }
        });
        rxClickById(R.id.ll_login).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Both fields are read at tap time. The button is clickable only when both are
                // non-empty and the box is ticked.
                String phone = getEditTextString(phoneNumber);
                String code = getEditTextString(verificationCode);
                goLogin(phone, code);
            }
        });
        // tv_agreement and tv_privacy open AgreementActivity with flagType "0" and "1", the two
        // values it maps to a title and a page.
        rxClickById(R.id.tv_agreement).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent1 = new Intent(mContext, AgreementActivity.class);
                intent1.putExtra("flagType", "0");
                startActivity(intent1);
            }
        });
        rxClickById(R.id.tv_code).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                toGetCode();
            }
        });
        rxClickById(R.id.tv_privacy).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent1 = new Intent(mContext, AgreementActivity.class);
                intent1.putExtra("flagType", "1");
                startActivity(intent1);
            }
        });
        //选择按钮的颜色
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                //选择之后如果编辑框都不为空  登录按钮可以点击否则不能点击
                if (isChecked) {
                    isCheck = "0";
                    if (phoneNumber.length() > 0 && verificationCode.length() > 0) {
                        loginButton.setClickable(true);
                        loginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_button_bg));
                    } else {
                        loginButton.setClickable(false);
                        loginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_button_bg1));
                    }

                } else {
                    isCheck = "1";
                    loginButton.setClickable(false);
                    loginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_button_bg1));
                }
            }
        });
        //验证码编辑框的颜色
        verificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //输入满6位时隐藏软键盘
                if (s.length() == 6) {
                    hideSoftKeyBoard();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //默认编辑框的颜色监听
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //手机号码输入完成  选择合适的颜色
                if (s.length() == 11) {//当输入11位后校验是不是手机号码 如果不是 提示手机号不正确
                    // "" + s turns the CharSequence into a String for the check. Validation runs
                    // only at exactly 11 characters. Deleting one character falls to the else
                    // branch and disables the code button again.
                    if (PhoneNumUtil.checkMobile("" + s)) {
                        getCode.setClickable(true);
                        getCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_blue_code));
                    } else {
                        getCode.setClickable(false);
                        getCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gary_code));
                        Toasty.normal(mContext, "手机号码格式错误").show();
                    }
                } else {
                    getCode.setClickable(false);
                    getCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gary_code));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        // mContext is set here as a side effect of supplying the layout.
        mContext = this;
        return R.layout.activity_login;
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * 获取验证码
     */
    private void toGetCode() {
        // Sends whatever the phone field holds now. The code button becomes clickable only after
        // the watcher has validated an 11-character number.
        getMsgCode(getEditTextString(phoneNumber));
    }

    /**
     * Called only after a successful code request.
     */
    private void showTime() {
        // This runs 60 s in 1 s steps. The label uses integer division, so 59 999 ms left shows
        // "59s".
        CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
            //第一个参数  倒计时的总时间  第二个布长  默认从按钮点击的那一刻开始计时
            @Override
            public void onTick(long millisUntilFinished) {
                getCode.setText("倒计(" + millisUntilFinished / 1000 + "s)");
                // Disabling on every tick also undoes any re-enable by the phone watcher during
                // the countdown. For example, retyping the 11th digit with 42 s left enables the
                // button for at most one second.
                getCode.setClickable(false);
                getCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gary_code));
            }

            @Override
            public void onFinish() {
                // After 60 s the button is enabled again with resend text, whatever the phone
                // field now holds.
                getCode.setText("重新发送");
                getCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_blue_code));
                getCode.setClickable(true);
            }
        };
        countDownTimer.start();
    }

    //    登录请求接口
    private void goLogin(String phoneNumber, String code) {
        // RxSchedulers.ioMain sets the threading. bindUntilEvent(DESTROY) ends the subscription
        // when the activity is destroyed, so no callback arrives after destruction.
        RetrofitFactory.createService(LoginServer.class)
                .signIn(phoneNumber, code)
                .compose(RxSchedulers.<LoginBean>ioMain())
                .compose(this.<LoginBean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<LoginBean>(this, false) {
                    @Override
                    public void onSuccess(LoginBean loginBean) {
                        //保存数据
                        SPUtils.saveObject(getBaseContext(), Constant.SP_FILE_NAME, Constant.SP_USER_INFO, loginBean);

                        // The same bean is also kept in AppContext for in-memory use. The token
                        // goes both to preferences and to AppContext.tokenInfo, and isLogin is
                        // stored as the string "true" rather than a boolean.
                        AppContext.setLoginBean(loginBean);
                        SPUtils.saveObject(LoginActivity.this, Constant.SP_FILE_NAME, Constant.SP_USER_TOKEN, loginBean.userToken);
                        AppContext.tokenInfo = loginBean.userToken;
                        SharedPreferencesUtils.setParam(getBaseContext(), "isLogin", "true");
                        // finish() only schedules destruction, so the startActivity call below
                        // still runs with a live context.
                        finish();
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        KLog.d(e);
                    }
                });
    }

    //    获取验证码
    private void getMsgCode(String tel) {
        RetrofitFactory.createService(LoginServer.class)
                .getMsgCode(tel)
                .compose(RxSchedulers.<MsgBean>ioMain())
                .compose(this.<MsgBean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<MsgBean>(this, false) {
                    @Override
                    public void onSuccess(MsgBean msgBean) {
                        // Only a non-null bean with code 0 shows the message, starts the countdown
                        // and moves focus to the code field. Any other result does nothing here
                        // and leaves the code button as it was.
                        if (msgBean != null) {
                            if (msgBean.code == 0) {
                                Toasty.normal(mContext, msgBean.msg).show();
                                showTime();
                                verificationCode.setFocusable(true);
                                verificationCode.requestFocus();
                                verificationCode.setFocusableInTouchMode(true);
                            }
                        }
                    }
                });
    }

    /**
     * RxTextView.textChanges emits each field's current text on subscribe, so combineLatest
     * produces a value at once. The login button state is therefore set from the start, not only
     * after the first edit.
     */
    private void judeData() {
        Observable<CharSequence> phoneChanges = RxTextView.textChanges(phoneNumber);
        Observable<CharSequence> codeChanges = RxTextView.textChanges(verificationCode);
        codeChanges.filter(new Predicate<CharSequence>() {
            @Override
            public boolean test(CharSequence charSequence) throws Exception {
                return charSequence.length() > 0;
            }
        }).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {

            }
        });
        phoneChanges.filter(new Predicate<CharSequence>() {
            @Override
            public boolean test(CharSequence charSequence) throws Exception {
                return charSequence.length() > 0;
            }
        }).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {

            }
        });
        // Recomputed on every edit to either field. For example, phone "138" with an empty code
        // gives false and disables the button. It checks only that both fields are non-empty, not
        // the 11-character or 6-character lengths the watchers use.
        Observable.combineLatest(phoneChanges, codeChanges, new BiFunction<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean apply(CharSequence s, CharSequence s2) throws Exception {
                return s.toString().length() > 0
                        && s2.toString().length() > 0;


            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    // isCheck is read when the value arrives, so a checkbox change made before the
                    // keystroke decides the outcome.
                    if (isCheck == "0") {
                        loginButton.setClickable(true);
                        loginButton.setBackground(getResources().getDrawable(R.drawable.shape_login_button_bg));
                    } else {
                        loginButton.setClickable(false);
                        loginButton.setBackground(getResources().getDrawable(R.drawable.shape_login_button_bg1));
                    }

                } else {
                    loginButton.setClickable(false);
                    loginButton.setBackground(getResources().getDrawable(R.drawable.shape_login_button_bg1));
                }

            }
        });
    }
}
