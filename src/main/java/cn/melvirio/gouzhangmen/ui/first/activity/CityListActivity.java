/*
 * City picker screen. It shows the city passed in by the caller, loads a hot-city list into a list
 * view placed as a header, and loads every province's cities into a main list sorted by the first
 * pinyin letter. Typing in the search box filters the main list, and the side bar jumps to a
 * letter's section. Picking a city from either list stores its name and ids in MyApplication
 * statics, posts a Bean event on the bus, returns the same values in a RESULT_OK intent and
 * finishes. initAdapter measures lv_hot_city, so it depends on initHeaderView having already built
 * the header.
 */
package cn.melvirio.gouzhangmen.ui.first.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.CityNameAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.AreaList;
import cn.melvirio.gouzhangmen.bean.Bean;
import cn.melvirio.gouzhangmen.bean.HotCity;
import cn.melvirio.gouzhangmen.event.BusProvider;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.utils.Utility;
import cn.melvirio.gouzhangmen.widget.side.CharacterParser;
import cn.melvirio.gouzhangmen.widget.side.PinyinComparator;
import cn.melvirio.gouzhangmen.widget.side.SideBar;
import cn.melvirio.gouzhangmen.widget.side.Sort;
import cn.melvirio.gouzhangmen.widget.side.SortAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is itself the listener for search text, list touches, side-bar letters and clicks
 * on both the sorted and hot-city adapters.
 */
public class CityListActivity extends ZmActivity implements TextWatcher,
        View.OnTouchListener, SideBar.OnPressDownLetterListener, SortAdapter.OnItemClickListener,
        CityNameAdapter.OnMyHotCityListener {
    private EditText et_search_city;
    private ListView mListView;
    private ListView lv_hot_city;
    private SideBar mSideBar;
    private TextView mTextView;
    private TextView tv_city_now;
    private CityNameAdapter cityNameAdapter;
    /**
     * Holds the caller's "city" extra and is used only for the current-city label.
     */
    private String city;
    private View headerView;
    /**
     * Backs the hot-city adapter. getHotListCity clears it and hands it to the adapter before each
     * request.
     */
    private List<HotCity> cityList;

    @Override
    public void initContent(Bundle savedInstanceState) {
        city = getIntent().getStringExtra("city");
        setContent(R.layout.activity_city_list);
    }

    @Override
    public void initView() {
        et_search_city = (EditText) findViewById(R.id.et_search_city);
        et_search_city.addTextChangedListener(this);

        tv_city_now = (TextView) findViewById(R.id.tv_city_now);
        mTextView = (TextView) findViewById(R.id.mTextView);

        tv_city_now.setText("当前城市：" + city);
        mListView = (ListView) findViewById(R.id.mListView);
        mListView.setOnTouchListener(this);

        mSideBar = (SideBar) findViewById(R.id.mSideBar);
        mSideBar.setDialogView(mTextView);
        mSideBar.setLetterColor(mActivity.getResources().getColor(R.color.colorText),
                mActivity.getResources().getColor(R.color.colorWhite));
        mSideBar.setBackgroundColor(mActivity.getResources().getColor(R.color.colorTransparent),
                mActivity.getResources().getColor(R.color.colorTranslucence));
        mSideBar.setOnPressDownLetterListener(this);
        initHeaderView();
    }

    /**
     * If a header already exists, it is removed first so repeated calls never stack headers. The
     * hot-city request is asynchronous, so the header is added while still empty and filled when
     * the response arrives.
     */
    private void initHeaderView() {
        if (headerView != null) {
            mListView.removeHeaderView(headerView);
            headerView = null;
        }
        headerView = View.inflate(mActivity, R.layout.activity_city_top, null);
        lv_hot_city = (ListView) headerView.findViewById(R.id.lv_hot_city);
        cityList = new ArrayList<HotCity>();
        cityNameAdapter = new CityNameAdapter(mActivity, cityList);
        cityNameAdapter.setOnMyHotCityListener(this);
        lv_hot_city.setAdapter(cityNameAdapter);
        getHotListCity();
        // The header is added here, before initAdapter sets the main adapter. Older Android
        // versions reject headers added after setAdapter.
        mListView.addHeaderView(headerView);
    }

    /**
     * Stays null until the first successful city-list response, which is why search and
     * onPressDownLetter check it.
     */
    public SortAdapter adapter;
    private List<Sort> sortList;

    /**
     * Sorts the given list in place and wraps it in a new SortAdapter each time. A null comparator
     * falls back to PinyinComparator. A null list or a null mActivity leaves the previous adapter
     * untouched.
     */
    protected void initAdapter(List<Sort> sortList, boolean isShowAvatar,
                               boolean isShowButton, boolean isShowSelected, Comparator<Sort> comparator) {
        if (mActivity != null && sortList != null) {
            // An empty list skips sorting but still gets an adapter, so the main list shows no
            // rows.
            if (sortList.size() > 0) {
                Collections.sort(sortList, comparator == null ? new PinyinComparator() : comparator);
            }
            adapter = new SortAdapter(mActivity, sortList);
            adapter.setOnItemClickListener(this);
            if (mListView != null) {
                mListView.setAdapter(adapter);
            }
            Utility.setListViewHeightBasedOnChildren(lv_hot_city);
        }
    }

    @Override
    public void initData() {
        // The list is reset before the request and again inside onResponse. This way a response
        // replaces the current entries rather than appending to whatever is there when it arrives.
        if (sortList == null) {
            sortList = new ArrayList<Sort>();
        } else {
            sortList.clear();
        }
        // Without a network, no request is sent and the adapter stays as it was (null on first
        // load).
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            showLoading("正在获取城市列表，请稍后...");
            Map<String, String> params = new HashMap<String, String>();
            AtyUtils.i("城市列表.........", API.getParams().toString());
            ZmNetUtils.request(new ZmStringRequest(API.getCitys, API
                    .getParams(), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    dismissLoading();
                    AtyUtils.i("城市列表", response);
                    // Only responses accepted by API.filterJson are parsed. Any other response is
                    // passed whole to API.showErrorMsg.
                    if (API.filterJson(response)) {
                        if (sortList == null) {
                            sortList = new ArrayList<Sort>();
                        } else {
                            sortList.clear();
                        }
                        List<AreaList> cityLists = API.parseJson(response,
                                AreaList.class);
                        List<AreaList.CityListChildren> listCity = new ArrayList<AreaList.CityListChildren>();
                        // Flattens provinces into one city list and stamps each city with its
                        // province name. Provinces whose city list is null or empty add nothing.
                        // For example, a province with 3 cities followed by one with none gives 3
                        // entries.
                        for (int i = 0; i < cityLists.size(); i++) {
                            if (cityLists.get(i).city != null && cityLists.get(i).city.size() > 0) {
                                for (int j = 0; j < cityLists.get(i).city.size(); j++) {
                                    AreaList.CityListChildren c = cityLists.get(i).city.get(j);
                                    c.t_ParentCityName = cityLists.get(i).ProvinceName;
                                    TextUtils.equals(c.ZipCode, "100000");
                                    listCity.add(c);
                                }
                            }
                        }
                        if (listCity.size() > 0) {
                            for (int i = 0; i < listCity.size(); i++) {
                                AreaList.CityListChildren children = listCity
                                        .get(i);
                                // The Sort gets the city name, the CityID (read back as spell on
                                // click), the uppercased first letter of the name's pinyin as its
                                // section letter, and the ProvinceID. A pinyin of "shanghai" gives
                                // "S". getSelling must return at least one character, or substring
                                // throws.
                                Sort sort = new Sort(
                                        children.CityName,
                                        children.CityID,
                                        CharacterParser
                                                .getInstance()
                                                .getSelling(
                                                        children.CityName)
                                                .substring(0, 1)
                                                .toUpperCase(),
                                        children.ProvinceID);
                                sortList.add(sort);
                            }
                        }
                        initAdapter(sortList, false, false, false,
                                new PinyinComparator());
                    } else {
                        API.showErrorMsg(mActivity, response);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the loading dialog is closed and a toast is shown.
                    // sortList stays cleared while any existing adapter keeps its rows.
                    dismissLoading();
                    AtyUtils.i("城市列表", error.toString());
                    AtyUtils.showShort(mActivity, "获取城市列表失败，请稍后重试！", false);
                }
            }));
        } else {
            ZmNetUtils.setNetworkConnect(mActivity);
        }
    }

    /**
     * Hands the adapter an empty list first, so stale hot cities disappear while the request runs.
     * Unlike initData, a missing network is silent and the header simply stays empty. Rejected
     * responses are ignored and errors are only logged.
     */
    private void getHotListCity() {
        cityList.clear();
        cityNameAdapter.setList(cityList);
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            Map<String, String> params = API.getParams();
            AtyUtils.i("获取热门城市列表", params.toString());

            ZmNetUtils.request(new ZmStringRequest(
                    API.GetHotCity, params, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    AtyUtils.i("获取热门城市列表", response);
                    if (API.filterJson(response)) {
                        List<HotCity> parseJson = API.parseJson(response, HotCity.class);
                        // The parsed list replaces the adapter's data. The nested list's height is
                        // then recomputed from its new rows.
                        cityNameAdapter.setList(parseJson);
                        Utility.setListViewHeightBasedOnChildren(lv_hot_city);

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AtyUtils.e("获取热门城市列表", error);
                }
            }));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Null and empty text both become "", so clearing the box sends an empty key to the
        // adapter.
        if (TextUtils.isEmpty(s)) {
            search("");
        } else {
            search(s.toString());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the list still scrolls after the
        // keyboard is hidden.
        hideSoftKeyboard();
        return false;
    }

    @Override
    public void onPressDownLetter(int index, String letter) {
        // The "↑" entry goes to position 0, the hot-city header.
        if (TextUtils.equals(letter, "↑")) {
            if (mListView != null) {
                mListView.setSelection(0);
            }
        } else {
            int position = -1;
            if (adapter != null) {
                // The section lookup uses only the letter's first character. A result of -1 means
                // no city starts with it, and nothing moves.
                position = adapter.getPositionForSection(letter.charAt(0));
            }
            if (position != -1 && mListView != null) {
                // Adapter positions do not count headers. An adapter position of 5 with one header
                // selects list row 6.
                mListView.setSelection(position + mListView.getHeaderViewsCount());
            }
        }
    }

    /**
     * Does nothing until the city list has loaded and an adapter exists.
     */
    public void search(String key) {
        if (adapter != null) {
            adapter.searchData(key);
        }
    }

    @Override
    public void onItemClick(int position, String title, Sort sort) {
        // Clicks that deliver a null sort are ignored.
        if (sort != null) {

            updateLocationTime(2);

            // The new city, city id and province id go into MyApplication statics as well as the
            // result intent. The district id is cleared because it belonged to the previous city.
            MyApplication.local_city = sort.word;
            Intent intent = new Intent();
            intent.putExtra("city", sort.word);
            // spell holds the city id
            intent.putExtra("city_id", sort.spell);
            intent.putExtra("ProvinceID", sort.ProvinceID);
            MyApplication.local_city_id = sort.spell;
            MyApplication.local_province_id = sort.ProvinceID;
            MyApplication.local_district_id = "";
            // Posts a Bean with code -999 and the chosen name to the bus before finishing.
            BusProvider.getInstance().post(
                    new Bean(-999, sort.word));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Hot-city version of the selection: it stores and returns the same keys and statics, taken
     * straight from the HotCity fields.
     */
    @Override
    public void onItemClick(HotCity t) {
        // A null hot city is ignored, so the screen stays open.
        if (t != null) {

            updateLocationTime(2);
            MyApplication.local_city = t.CityName;

            Intent intent = new Intent();
            intent.putExtra("city", t.CityName);
            intent.putExtra("city_id", t.CityID);
            intent.putExtra("ProvinceID", t.ProvinceID);
            MyApplication.local_city_id = t.CityID;
            MyApplication.local_province_id = t.ProvinceID;
            MyApplication.local_district_id = "";
            BusProvider.getInstance().post(
                    new Bean(-999, t.CityName));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

}
