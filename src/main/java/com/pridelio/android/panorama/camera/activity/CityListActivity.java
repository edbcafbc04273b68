/*
 * Shows a list of city names fetched from a remote service, grouped under section headers, with a
 * side letter bar that jumps to a group, and hands the tapped city back to the caller. getCityList
 * flattens the grouped response into totalCityList in response order, tagging each entry with its
 * group key. The adapter built from that list records in alphaIndexer the first position of each
 * group, and the letter listener reads it to scroll the list. Tapping a row returns its name under
 * "cityName", stores it in AppContext.defaultCity and closes the screen.
 */
package com.pridelio.android.panorama.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.commons.util.RxSchedulers;
import com.pridelio.android.panorama.AppContext;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.camera.model.CityBean;
import com.pridelio.android.panorama.camera.model.CityEntity;
import com.pridelio.android.panorama.camera.service.CityService;
import com.pridelio.android.panorama.common.BaseObserver;
import com.pridelio.android.panorama.common.RetrofitFactory;
import com.pridelio.android.panorama.view.LetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 城市列表
 */
public class CityListActivity extends BaseActivity implements AbsListView.OnScrollListener {

    private Context mContext;
    private CityListAdapter adapter;// 城市列表的适配器
    private ListView cityListView;// 城市列表
    private LetterListView letterListView;// 右侧字母表控件
    /**
     * Keyed by display label (the output of getAlpha), not by raw key. It is rebuilt by each
     * CityListAdapter constructor and stays null until the first successful load, which is why the
     * letter listener checks it for null.
     */
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    /**
     * Filled only in onSuccess and passed to the adapter by reference, so a row position in the
     * click listener indexes the same entry the adapter shows.
     */
    private List<CityEntity> totalCityList = new ArrayList<>();// 全部城市列表
    private boolean isScroll = false;// 城市列表是否在滚动
    private TextView defaultCity;
    private TextView tvTitle;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        registerBackEvent();
        tvTitle = find(R.id.tv_title);
        cityListView = find(R.id.total_city_lv);
        letterListView = find(R.id.total_city_letters_lv);
        defaultCity = find(R.id.tv_default_city);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mContext = this;
        // The caller's current city is shown in tv_default_city; it is only displayed here and
        // takes no part in the returned result.
        String selectCityName = getIntent().getStringExtra("selectCityName");
        tvTitle.setText("城市选择");
        defaultCity.setText(selectCityName);
        getCityList();
        // setListener, which runs before initData, installs a LetterListViewListener too; this
        // call replaces it.
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

    }


    @Override
    public void setListener() {
        // 侧边字母表控件点击事件监听
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

        // 城市列表项点击事件监听
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the rows being exactly totalCityList in order, so the clicked position
                // maps straight to an entry.
                String resultCity = totalCityList.get(position).name;
                Intent result = new Intent();
                result.putExtra("cityName", resultCity);
                // The caller receives result code 1 and reads the chosen name from the "cityName"
                // extra.
                CityListActivity.this.setResult(1, result);

                // Also written to an app-wide static field, so other screens can see the choice
                // without reading the activity result.
                AppContext.defaultCity = resultCity;
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_city_list;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * ListView 的滚动事件监听
     *
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 记录用户是否正在滚动列表
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            isScroll = true;
        } else {
            isScroll = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only returns early when not scrolling; no other work is done here.
        if (!isScroll) {
            return;
        }
    }


    /**
     * 获取城市列表
     */
    private void getCityList() {
        // The subscription is bound to the DESTROY event through RxLifecycle, so it is disposed
        // when the activity is destroyed and onSuccess cannot touch the views after that.
        RetrofitFactory.createService(CityService.class).queryCityList().compose(RxSchedulers.<List<CityBean>>   ioMain())
                .compose(this.<List<CityBean>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<List<CityBean>>(this, false) {
                    @Override
                    public void onSuccess(List<CityBean> list) {

                        // Flattening example: groups {A: [x, y]} and {B: [z]} become entries
                        // (A,x), (A,y), (B,z) at positions 0, 1 and 2.
                        for (int i = 0; i < list.size(); i++) {
                            String letter = list.get(i).letter;
                            for (int j = 0; j < list.get(i).city.size(); j++) {
                                CityEntity c = new CityEntity();
                                c.key = letter;
                                c.name = list.get(i).city.get(j);
                                totalCityList.add(c);
                            }
                        }
                        // The adapter is created only after the whole list is flattened, because
                        // its constructor indexes the group starts once. A second success would
                        // append to totalCityList and build a new adapter over it.
                        adapter = new CityListAdapter(mContext,totalCityList);
                        //设置adapter
                        cityListView.setAdapter(adapter);
                    }
                });
    }

    /**
     * 为ListView填充数据
     */
    private class CityListAdapter extends BaseAdapter {
        private List<CityEntity> totalCityList;
        private LayoutInflater inflater;
        private Context mContext;

        public CityListAdapter(Context context, List<CityEntity> list) {
            this.mContext = context;
            this.totalCityList = list;
            inflater = LayoutInflater.from(context);
            // Replaces the activity's index object rather than adding to it.
            alphaIndexer = new HashMap<String, Integer>();
            for (int i = 0; i < list.size(); i++) {//保存相同拼音首字母前一个相同拼音首字母的索引值，如："A"对应着0，"B"对应着5，"C"对应着10，……
                String currentStr = list.get(i).key;
                String previousStr = (i - 1) >= 0 ? list.get(i - 1).key : " ";
                // Position 0 is compared with a single-space sentinel, so it is recorded unless
                // its own key is a space. Example: keys A, A, B give A→0 and B→2. If a key
                // reappears after a different one, put overwrites it with the later run's start.
                if (!previousStr.equals(currentStr)) {// 判断前面一个首字母是否与当前字母相同，不相同则将此字母的索引存入alphaIndexer
                    // Stored under the display label, so key "0" is indexed as "定位"; the letter
                    // bar has to send labels in that form for the lookup to match.
                    String name = getAlpha(list.get(i).key);
                    alphaIndexer.put(name, i);
                }
            }
        }

        @Override
        public int getCount() {
            // Reports zero rows when no list was given.
            return totalCityList == null ? 0 : totalCityList.size();
        }

        @Override
        public Object getItem(int position) {
            return totalCityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no view to reuse; the holder is stored as
            // its tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.city_list_item_layout, null);
                holder.cityKeyTv = convertView.findViewById(R.id.city_key_tv);
                holder.cityNameTv = convertView.findViewById(R.id.city_name_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CityEntity c = totalCityList.get(position);

            // The header is made visible before the check below, because a recycled row may still
            // be GONE from earlier use; row 0 never enters the check and always shows its header.
            holder.cityKeyTv.setVisibility(View.VISIBLE);
            holder.cityKeyTv.setText(getAlpha(c.key));

            holder.cityNameTv.setText(c.name);

            // Example: with keys A, A, B, row 1 hides its header because row 0 is also A, and row
            // 2 shows "B".
            if (position >= 1) {// 同一首字母的城市仅在第一个城市上方显示绘有首字母的框
                String previousKey = totalCityList.get(position - 1).key;
                if (previousKey.equals(c.key)) {
                    holder.cityKeyTv.setVisibility(View.GONE);
                } else {
                    holder.cityKeyTv.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            TextView cityKeyTv;// 首字母
            TextView cityNameTv;// 城市名
        }
    }

    /**
     * Turns the special keys "0" and "1" into their section labels and passes any other key
     * through unchanged; str must not be null, since equals is called on it.
     */
    private String getAlpha(String str) {
        if (str.equals("0")) {
            return "定位";
        } else if (str.equals("1")) {
            return "热门";
        } else {
            return str;
        }

    }

    /**
     * 右侧字母表点击事件
     */
    private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String key) {
            // A letter touch clears the scrolling flag before jumping.
            isScroll = false;
            // Labels with no group, and any touch before the list has loaded, are ignored;
            // otherwise the list jumps so the group's first row is at the top.
            if (alphaIndexer != null && alphaIndexer.get(key) != null) {
                int position = alphaIndexer.get(key);
                cityListView.setSelection(position);
            }
        }
    }
}
