/*
 * Shows a paged list of communities that match a search keyword inside a chosen province, city and
 * district, with a header that shows the match count and an area picker. The header is built in
 * setAdapter through initTop. Picking an area in the popup updates cityId and districtId, then
 * fetches the count again and calls onRefresh; refreshByKey does the same for a new keyword. Key,
 * provinceID, cityId and districtId are shared by the count request and setParams, so they must be
 * set before either runs. Tapping a row opens the community detail screen with request code 100,
 * and an OK result is passed to the host activity before the list is refreshed.
 */
package cn.melvirio.gouzhangmen.ui.first.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.MyCommunityListSeachAdapter1;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.MyCreateCommunity;
import cn.melvirio.gouzhangmen.bean.SearchCounts;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.popwin.RadioGroupCommunityAreaPop;
import cn.melvirio.gouzhangmen.ui.first.activity.MyCommunityDetailActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

public class MySeachCommunityFragment1 extends
        RefreshListViewFragment<MyCreateCommunity> implements View.OnClickListener {

    /**
     * Empty by default. While it is empty getSearchCommunityCounts sends no request, but setParams
     * still sends it as "key".
     */
    private String Key = ""; // 搜索关键字
    /**
     * Province and city start from the application's current location values, read once when the
     * fragment object is created.
     */
    private String provinceID = MyApplication.local_province_id;// 省
    private String cityId = MyApplication.local_city_id;// 市
    /**
     * Stays empty until an area is picked in the popup.
     */
    private String districtId = ""; // 区


    private CheckBox cb_city_selector;
    private RadioGroupCommunityAreaPop popArea;
    private View topView;
    private TextView tv_community_number;
    private LinearLayout ll_seach_area;

    private View ll_line;

    public MySeachCommunityFragment1(String key) {
        this.Key = key;
    }

    /**
     * Leaves Key empty, so no count request is made until refreshByKey supplies a keyword.
     */
    public MySeachCommunityFragment1() {
    }

    /**
     * The keyword must be stored first, because both the count request and setParams read the Key
     * field.
     */
    public void refreshByKey(String key) {
        this.Key = key;
        getSearchCommunityCounts();
        onRefresh();
    }

    @Override
    public ZmAdapter<MyCreateCommunity> setAdapter() {
        initTop();
        return new MyCommunityListSeachAdapter1(getActivity(), dataList);
    }
    private void initTop() {
        // Removing the earlier header first keeps repeated calls from stacking several headers in
        // topLayout.
        if (topView != null) {
            topLayout.removeView(topView);
            topView = null;
        }
        topView = View.inflate(getActivity(), R.layout.fragment_top1, null);
        cb_city_selector = (CheckBox) topView
                .findViewById(R.id.cb_city_selector);
        cb_city_selector
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Only checking the box opens the popup, anchored below ll_line.
                        // Unchecking does nothing here.
                        if (isChecked) {
                            popArea.showAsDown(ll_line);
                        }
                    }
                });
        tv_community_number = (TextView) topView
                .findViewById(R.id.tv_community_number);
        ll_line = topView
                .findViewById(R.id.ll_line);
        popArea = new RadioGroupCommunityAreaPop(mActivity, cb_city_selector);
        popArea
                .setOnAreaCheckedChangeListener(new RadioGroupCommunityAreaPop.OnAreaCheckedChangeListener() {

                    @Override
                    public void onAreaCheckedChanged(String provinceID,
                                                     String nowcityId, String cityName,
                                                     String districtId, String districtName) {
                        // Only the city and district come from the pick. The field provinceID
                        // keeps its starting value, because the parameter of the same name shadows
                        // it.
                        cityId = nowcityId;
                        MySeachCommunityFragment1.this.districtId = districtId;
                        getSearchCommunityCounts();
                        onRefresh();
                    }
                });
        // The count is fetched before the header is added, so the label first reads zero.
        getSearchCommunityCounts();
        topLayout.addView(topView);
    }

    /*
     * 获取社区列表数量
     */
    private void getSearchCommunityCounts() {
        if (!TextUtils.isEmpty(Key)) {
            if (topView != null) {
                // Resets the label to zero before the request, so an old count does not stay on
                // screen while the request runs or if it fails.
                tv_community_number.setText("相关区域的社区共有0个");
            }
            if (ZmNetUtils.isNetworkConnect(MyApplication.appContext)) {
                Map<String, String> params = API.getParams("key", Key);
                params.put("provinceId", provinceID);
                params.put("cityId", cityId);
                params.put("districtId", districtId);
                AtyUtils.i("wxy****", params.toString());
                ZmNetUtils
                        .request(new ZmStringRequest(
                                API.URL + "Community_WebService.asmx/"
                                        + "GetSearchCommunityCounts", params,
                                new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String result) {
                                        AtyUtils.i("搜索数量", result);
                                        if (API.filterJson(result)) {
                                            List<SearchCounts> list = API
                                                    .parseJson(result,
                                                            SearchCounts.class);
                                            // Only the first parsed record is used; its counts
                                            // field fills the label.
                                            SearchCounts SearchCounts = list
                                                    .get(0);
                                            if (topView != null) {
                                                tv_community_number
                                                        .setText("相关区域的社区共有"
                                                                + SearchCounts.counts
                                                                + "个");
                                            }
                                        } else {
                                            API.showErrorMsg(mActivity, result);
                                        }
                                    }
                                }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                AtyUtils.e("搜索数量", error);
                            }
                        }));
            } else {
                // With no connection, no request is sent and the network prompt is handed the
                // activity.
                ZmNetUtils.setNetworkConnect(mActivity);
            }
        }
    }



    @Override
    public View setEmptyView() {
        return null;
    }

    @Override
    public boolean setRefreshMode() {
        return true;
    }

    @Override
    public CharSequence setNoDataMsg() {
        return "暂无任何选择区域社区信息";
    }

    @Override
    public CharSequence setAllDataMsg() {
        return "已加载全部选择区域社区消息";
    }

    @Override
    public String setUrl() {
        return API.URL + "Community_WebService.asmx/"
                + "GetCommunityListByArea";
    }

    @Override
    public Map<String, String> setParams() {
        Map<String, String> map = API.getParams("userGuid", API.getUserId());
        map.put("key", Key);
        map.put("provinceId", provinceID);
        map.put("cityId", cityId);
        map.put("districtId", districtId);
        map.put("Page", new StringBuilder().append(pageindex).toString());
        map.put("pageSize", "10");
        AtyUtils.i("wxy", map.toString());
        return map;
    }

    @Override
    public List<MyCreateCommunity> filterResponse(String result) {
        // Returns null when filterJson rejects the response; otherwise it returns the parsed
        // communities.
        List<MyCreateCommunity> list = null;
        if (API.filterJson(result)) {
            AtyUtils.i("选择区域社区信息", result);
            // 从网络获取到的json
            list = API.parseJson(result, MyCreateCommunity.class);
        }
        return list;
    }

    @Override
    public void onItemClick(int position) {
        // The row position is one higher than the dataList index, so row 1 maps to
        // dataList.get(0).
        Intent intent = new Intent(mActivity, MyCommunityDetailActivity.class)
                .putExtra("guid", dataList.get(position - 1).Guid);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // Request code 100 matches the one used in onItemClick. The detail result is
                // forwarded unchanged to the host activity, and then the list reloads.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    mActivity.setResult(Activity.RESULT_OK, data);
                    onRefresh();
                }
                break;
        }
    }

}
