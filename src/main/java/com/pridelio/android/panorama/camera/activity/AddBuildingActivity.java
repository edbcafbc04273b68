/*
 * Lets the user search for a building in a chosen city and returns the tapped building to the
 * activity that started this one. initData lists the default city's buildings with an empty
 * building name. After that, a query runs on each pause in typing, on the keyboard's search key,
 * and whenever CityListActivity returns a new city. Every query passes selectCityName together
 * with the search text. A successful query replaces mList and the adapter data, and the item click
 * handler reads mList by position. The pick goes back as result code 1 with the extras
 * "buildingName" and "buidlingId", and the activity then finishes.
 */
package com.pridelio.android.panorama.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.commons.util.RxSchedulers;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.camera.service.CityService;
import com.pridelio.android.panorama.common.BaseObserver;
import com.pridelio.android.panorama.common.RetrofitFactory;
import com.pridelio.android.panorama.home.adapter.SelectBuildAdapter;
import com.pridelio.android.panorama.home.model.BuildNameBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AddBuildingActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code for the city picker, matched in onActivityResult to tell its result apart.
     */
    private static final int INTENT_CITY_INFO = 0;
    /**
     * Result code sent back with a picked building; the caller sees the value 1.
     */
    private static final int RESULTCODE = 1;
    private EditText etBuilding;
    private ImageView imageClean;

    /**
     * City used by every query and passed to the city picker. It changes only when the picker
     * returns result code 1.
     */
    private String selectCityName = "深圳市";
    private TextView cityName;
    private RecyclerView recyclerView;
    private SelectBuildAdapter adapter;
    /**
     * Results of the latest successful query, replaced even by an empty list; the item click
     * handler indexes it by adapter position.
     */
    private List<BuildNameBean> mList;
    private Context mContent;
    private String selectCityStr;
    private LinearLayout nodata;
    private TextView noticeFirst;
    private TextView noticeSecond;
    private LinearLayout buildingData;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void initView() {
        registerBackEvent();
        etBuilding = find(R.id.et_building);
        imageClean = find(R.id.iv_clean);
        cityName = find(R.id.tv_city_name);
        recyclerView = find(R.id.rlv_building);
        noticeFirst = find(R.id.tv_notice_serch_first);
        noticeSecond = find(R.id.tv_notice_serch_second);
        nodata = find(R.id.ll_no_data);
        buildingData = find(R.id.building_data);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Keeps the activity as a Context for the adapter and for the city picker intent built
        // inside a listener.
        mContent = this;
        cityName.setText(selectCityName);
        adapter = new SelectBuildAdapter(mContent);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // First load: the default city with an empty building name, so the list is filled before
        // the user types.
        queryCityList(selectCityName,"");
        adapter.setOnItemClickListener(new SelectBuildAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Only taps on the rl_building view return a result; taps on any other child view
                // are ignored.
                if(view.getId()==R.id.rl_building){
                    String buildName = mList.get(position).linkerName;
                    selectCityStr = buildName;
                    String id = mList.get(position).linkerId;
                    Intent intent =new Intent();
                    intent.putExtra("buildingName",buildName);
                    intent.putExtra("buidlingId",id);
                    // Sets the result before finish so the caller gets the name and id; back does
                    // not set this result.
                    setResult(RESULTCODE,intent);
                    finish();
                }
            }
        });

    }

    @Override
    public void setListener() {
        imageClean.setOnClickListener(this);
        // Opens the city picker with the current city; its answer arrives in onActivityResult
        // under INTENT_CITY_INFO.
        rxClickById(R.id.ll_search_city).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent = new Intent(mContent,CityListActivity.class);
                intent.putExtra("selectCityName",selectCityName);
                startActivityForResult(intent,INTENT_CITY_INFO);
            }
        });
        // Search as you type. debounce emits only after 400 ms with no further change, so typing
        // "abc" quickly gives one query for "abc", not three. The filter drops text that is blank
        // after trimming, so clearing the field sends no query. The text that passes is sent
        // untrimmed.
        RxTextView.textChanges(etBuilding)
                .debounce(400, TimeUnit.MILLISECONDS,
                        AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<CharSequence>() {
                    @Override
                    public boolean test(CharSequence text) {
                        return text.toString().trim().length() > 0;
                    }
                })
                .flatMap(new Function<CharSequence, ObservableSource<?>>() {
                    // Only turns each CharSequence into a String; one value goes in and one comes
                    // out.
                    @Override
                    public ObservableSource<?> apply(CharSequence test) {
                        return Observable.just(test.toString());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The cast holds because flatMap above emits only Strings.
                        String test = (String) o;
                      queryCityList(selectCityName,test);
                    }
                });
        // This watcher only shows the clear icon while the field has text and hides it when the
        // field is empty.
        etBuilding.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    imageClean.setVisibility(View.VISIBLE);
                } else {
                    imageClean.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The search key queries at once with the current text. This skips the debounce and the
        // blank filter, so an empty field can be queried here. Returning true consumes the action.
        etBuilding.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    queryCityList(selectCityName,getEditTextString(etBuilding));
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back returns no pick, so the camera tab keeps its building.
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_addbuilding;
    }

    @Override
    public void onClick(View v) {
        // Clearing the field fires textChanges, but the blank filter stops a new query, so the
        // last results stay visible.
        if(v.getId()==R.id.iv_clean){
            etBuilding.setText("");
        }
    }

    /**
     * 查询当前城市的建筑列表
     * @param cityName
     * @param linkerName
     */
    private  void queryCityList(String cityName,String linkerName){
        // The subscription is bound to the DESTROY event, so a reply that arrives after the
        // activity is destroyed is not delivered to these view updates.
        RetrofitFactory.createService(CityService.class)
                .queryBuilding(cityName,linkerName)
                .compose(RxSchedulers.<List<BuildNameBean>>ioMain())
                .compose(this.<List<BuildNameBean>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<List<BuildNameBean>>(this, false) {
                    @Override
                    public void onSuccess(List<BuildNameBean> list) {
                        // Stored before the size check so that item clicks always index the list
                        // that was just received.
                        mList =  list;
                        // A non-empty list shows the result area and the two notices, hides the
                        // no-data view, and sets the adapter with the new data.
                        if (list.size() > 0) {
                            noticeFirst.setVisibility(View.VISIBLE);
                            noticeSecond.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                            buildingData.setVisibility(View.VISIBLE);
                            adapter.setData(list);
                            recyclerView.setAdapter(adapter);
                        } else {
                            // An empty list shows only the no-data view.
                            nodata.setVisibility(View.VISIBLE);
                            noticeFirst.setVisibility(View.GONE);
                            noticeSecond.setVisibility(View.GONE);
                            buildingData.setVisibility(View.GONE);
                        }
                    }
                });
    }


    /**
     * activity像这样启动的，在第一个页面销毁时就会调用他的onActivityResult（）方法。返回的结果就在data中
     * @param requestCode 调用startActivityForResult() 时传入的请求码
     * @param resultCode  在某个活动中调用setResult()时传入的结果码
     * @param data    其中带有返回的一些数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the city picker result is handled. Any result code other than 1, such as returning
        // without a pick, keeps the current city and list.
        switch (requestCode){
            case INTENT_CITY_INFO:
                if(resultCode == 1){
                    String selectCity =  data.getStringExtra("cityName");
                    //设置选择的城市名字
                    cityName.setText(selectCity);
                    selectCityName = selectCity;
                    /**重新查询当前城市下的建筑*/
                    queryCityList(selectCityName, "");
                }
                break;
        }
    }

}
