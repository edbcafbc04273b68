/*
 * Lets the user search buildings for the agent passed in the launching intent, then opens
 * SearchResultActivity for the building they tap. Text changes are debounced by 400 ms and blank
 * text is dropped. Each remaining string, or a press of the keyboard search key, goes to
 * queryBuilding. Its success handler stores the list in mList, fills the adapter and switches
 * between the result views and the no-data view. The item click handler reads mList by position,
 * so it relies on mList holding the same list last given to the adapter.
 */
package com.pridelio.android.panorama.home.activity;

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
import com.pridelio.android.panorama.common.BaseObserver;
import com.pridelio.android.panorama.common.RetrofitFactory;
import com.pridelio.android.panorama.home.adapter.SelectBuildingSecondAdapter;
import com.pridelio.android.panorama.home.model.BuildNameBean;
import com.pridelio.android.panorama.home.service.HomeServer;
import com.pridelio.android.panorama.utils.NetWorkUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchBuildingActivity extends BaseActivity {

    private EditText editBuilding;
    private TextView noticeFirst, noticeSecond;
    private ImageView cleanEdit;
    private RecyclerView recyclerView;
    /**
     * Set to this activity in initData and used to build the adapter and the click intent.
     */
    private Context mContent;
    private SelectBuildingSecondAdapter adapter;
    private LinearLayout nodata, buildingData;
    /**
     * Read from the "agentId" intent extra and forwarded unchanged to every query and to the
     * result screen.
     */
    private String agentId;
    /**
     * Holds the list from the latest successful query and stays null until one succeeds.
     */
    private List<BuildNameBean> mList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_building;
    }

    @Override
    public void initView() {
        registerBackEvent();
        editBuilding = find(R.id.et_building);
        cleanEdit = find(R.id.iv_clean);

        noticeFirst = find(R.id.tv_notice_serch_first);
        noticeSecond = find(R.id.tv_notice_serch_second);

        recyclerView = find(R.id.rlv_building);
        nodata = find(R.id.ll_no_data);
        buildingData = find(R.id.building_data);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        mContent = SearchBuildingActivity.this;

        agentId = getIntent().getStringExtra("agentId");
        adapter = new SelectBuildingSecondAdapter(mContent);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        checkNetWorkStatus();

        adapter.setOnItemClickListener(new SelectBuildingSecondAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Only clicks on the row with id rl_building open results; the position indexes
                // mList, which queryBuilding sets to the list it hands to the adapter.
                if (view.getId() == R.id.rl_building) {
                    String linkName = mList.get(position).linkerName;
                    Intent intent = new Intent(mContent, SearchResultActivity.class);
                    intent.putExtra("agentId",agentId);
                    intent.putExtra("buildingName",linkName);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void setListener() {
        // debounce emits only after 400 ms with no further change, so typing "abc" quickly sends
        // one query for "abc" rather than three.
        RxTextView.textChanges(editBuilding).debounce(400, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread()).filter(new Predicate<CharSequence>() {
            // Whitespace-only text such as "  " trims to length 0 and is dropped, so clearing the
            // field sends no query and leaves the previous results on screen.
            @Override
            public boolean test(CharSequence charSequence) throws Exception {

                //  根据EdittextView改变实时显示listview

                return charSequence.toString().trim().length() > 0;
            }
        })
                .flatMap(new Function<CharSequence, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(CharSequence charSequence) throws Exception {

                        // Wrapping the text as a String lets the consumer below cast it, because
                        // this step emits nothing else.
                        return Observable.just(charSequence.toString());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object text) throws Exception {

                        queryBuilding(agentId, (String) text);
                    }
                });

        rxClickById(R.id.iv_clean).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Clearing the text also reaches the watcher below, which hides this icon, and the
                // filter above, which drops the empty text.
                editBuilding.setText("");
            }
        });

        editBuilding.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clean icon is shown only while the field has at least one character.
                if (s.length() > 0) {
                    cleanEdit.setVisibility(View.VISIBLE);
                } else {
                    cleanEdit.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 监听软键盘搜索键的点击
        editBuilding.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search key bypasses the debounce and the blank filter, so empty or
                // whitespace text is sent as a query here.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    queryBuilding(agentId, getEditTextString(editBuilding));
                    // Returning true consumes the search action; any other action falls through to
                    // default handling.
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void handleMessage(Message msg) {

    }

    private void checkNetWorkStatus() {
        NetWorkUtil.isNetworkConnected(this); //网络是否可用
    }

    /**
     * The response is delivered on the main thread through ioMain, and the request is disposed
     * when the activity is destroyed. Overlapping queries are not cancelled, so each response
     * overwrites mList and the adapter in the order it arrives.
     */
    private void queryBuilding(String agentId, String searchName) {
        RetrofitFactory.createService(HomeServer.class)
                .querySearchBuild(agentId, searchName)
                .compose(RxSchedulers.ioMain())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<List<BuildNameBean>>(SearchBuildingActivity.this, false) {

                    @Override
                    public void onSuccess(List<BuildNameBean> result) {
                        mList = result;
                        // A non-empty list shows the notices and result block and hides no-data;
                        // an empty list does the reverse and leaves the adapter's old data in
                        // place.
                        if (result.size() > 0) {
                            noticeFirst.setVisibility(View.VISIBLE);
                            noticeSecond.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                            buildingData.setVisibility(View.VISIBLE);

                            adapter.setData(result);
                            // The adapter is attached again on each success, once its data has
                            // been replaced.
                            recyclerView.setAdapter(adapter);
                        } else {
                            nodata.setVisibility(View.VISIBLE);
                            noticeFirst.setVisibility(View.GONE);
                            noticeSecond.setVisibility(View.GONE);
                            buildingData.setVisibility(View.GONE);
                        }
                    }
                });
    }
}
