/*
 * Builds a group-buy home screen with a header bar (search and messages), an image banner, a
 * category grid, a recommended-shop grid and a recommended-goods grid. initViews creates the
 * header, the grids, their backing lists and adapters. initData then starts four independent
 * Volley requests, and each one fills its own section when its response arrives. Shop, goods and
 * banner requests send the application's current province and city ids. A city-change event with a
 * matching city name reloads those three sections. onRefresh clears every list before it calls
 * initData again, and only the goods request ends the refresh indicator.
 */
package cn.melvirio.gouzhangmen.ui.fourth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.GoodsCategoryAdapter;
import cn.melvirio.gouzhangmen.adapter.TuanGoodsListAdapter;
import cn.melvirio.gouzhangmen.adapter.TuanShopListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmImageAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.Bean;
import cn.melvirio.gouzhangmen.bean.GoodsCategory;
import cn.melvirio.gouzhangmen.bean.RollViewBean;
import cn.melvirio.gouzhangmen.bean.TuanGoodsList;
import cn.melvirio.gouzhangmen.bean.TuanShopList;
import cn.melvirio.gouzhangmen.event.Subscribe;
import cn.melvirio.gouzhangmen.fragment.RefreshScrollViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserMessageActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.MainSearchActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.pager.RollViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FourthFragment extends RefreshScrollViewFragment implements
        View.OnClickListener {

    private ImageView iv_user_message;
    private TextView tv_unread_count;
    private TextView tv_search;

    private ImageView iv_default_banner;
    private RollViewPager mRollViewPager;
    private LinearLayout mLinearLayout;

    private List<GoodsCategory> categoryList;
    private GoodsCategoryAdapter adapter1;
    private GridView gv_goods_category;

    private List<TuanShopList> shopList;
    private TuanShopListAdapter adapter2;
    private ImageView iv_recommend_shop;
    private GridView gv_recommend_shop;

    private List<TuanGoodsList> goodsList;
    private TuanGoodsListAdapter adapter3;
    private ImageView iv_recommend_goods;
    private GridView gv_recommend_goods;

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContent(R.layout.fragment_fourth);
    }

    @Override
    public boolean setRefreshMode() {
        // Passes false to the base class's refresh-mode hook.
        return false;
    }

    /**
     * The null check covers calls made before initHeaderView has created the badge view.
     */
    public void setUnReadCount(int unReadCount) {
        if (tv_unread_count != null) {
            AtyUtils.setUnReadCount(unReadCount, tv_unread_count);
        }
    }

    @Override
    public void initViews(View view) {
        initHeaderView();

        iv_default_banner = (ImageView) view
                .findViewById(R.id.iv_default_banner);
        mRollViewPager = (RollViewPager) view.findViewById(R.id.mRollViewPager);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.mLinearLayout);

        gv_goods_category = (GridView) view
                .findViewById(R.id.gv_goods_category);

        iv_recommend_shop = (ImageView) view
                .findViewById(R.id.iv_recommend_shop);
        iv_recommend_shop.setOnClickListener(this);
        gv_recommend_shop = (GridView) view.findViewById(R.id.gv_recommend_shop);

        iv_recommend_goods = (ImageView) view
                .findViewById(R.id.iv_recommend_goods);
        iv_recommend_goods.setOnClickListener(this);
        gv_recommend_goods = (GridView) view
                .findViewById(R.id.gv_recommend_goods);

        categoryList = new ArrayList<GoodsCategory>();
        adapter1 = new GoodsCategoryAdapter(mActivity, categoryList);
        gv_goods_category.setAdapter(adapter1);

        shopList = new ArrayList<TuanShopList>();
        adapter2 = new TuanShopListAdapter(mActivity, shopList);
        gv_recommend_shop.setAdapter(adapter2);

        goodsList = new ArrayList<TuanGoodsList>();
        adapter3 = new TuanGoodsListAdapter(mActivity, goodsList,
                R.layout.item_tuan_goods_list1);
        gv_recommend_goods.setAdapter(adapter3);
    }

    /**
     * Holds the current header so that a later initHeaderView call can remove it before adding a
     * new one.
     */
    private View headerView;

    private void initHeaderView() {
        // Removing the old header prevents duplicate headers when the views are built again.
        if (headerView != null) {
            topLayout.removeView(headerView);
            headerView = null;
        }
        headerView = View.inflate(mActivity, R.layout.fragment_fourth_top, null);

        tv_search = (TextView) headerView.findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);

        iv_user_message = (ImageView) headerView
                .findViewById(R.id.iv_user_message);
        iv_user_message.setOnClickListener(this);
        tv_unread_count = (TextView) headerView
                .findViewById(R.id.tv_unread_count);


        // The header fills the width and is fixed at 48 dp high, converted to pixels for this
        // device.
        topLayout.addView(headerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, AtyUtils.dip2px(mActivity, 48)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_message:
                // Messages need a logged-in user; otherwise the login screen opens instead.
                if (API.isLogin()) {
                    startActivity(new Intent(mActivity, UserMessageActivity.class));
                } else {
                    toLoginActivity();
                }
                break;
            case R.id.iv_recommend_shop:
                // The shop and goods buttons open the same host activity and differ only in the
                // "type" extra they pass.
                startActivity(new Intent(mActivity, MyFragmentActivity.class)
                        .putExtra("type", 14));
                break;
            case R.id.iv_recommend_goods:
                startActivity(new Intent(mActivity, MyFragmentActivity.class)
                        .putExtra("type", 15));
                break;
            case R.id.tv_search:
                startActivity(new Intent(mActivity, MainSearchActivity.class)
                        .putExtra("type", 4));
                break;
        }
    }

    @Override
    public void initData() {
        getBannerList();
        getCategoryList();
        getShopList();
        getGoodsList();
    }

    @Override
    public void onRefresh() {
        // Each list is emptied and handed back to its adapter, so the grids clear right away
        // instead of showing old items until the new data arrives.
        categoryList.clear();
        adapter1.setList(categoryList);

        shopList.clear();
        adapter2.setList(shopList);

        goodsList.clear();
        adapter3.setList(goodsList);

        initData();
    }

    @Override
    public void onLoadMore() {
        getGoodsList();
    }

    // 获取轮播图
    private void getBannerList() {
        // The banner is reset to the default image before the request. If the request fails or
        // returns no images, the default image stays visible.
        mRollViewPager.removeAllViews();
        mLinearLayout.removeAllViews();
        mRollViewPager.setVisibility(View.INVISIBLE);
        iv_default_banner.setVisibility(View.VISIBLE);
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            // Example: location "0" plus city name, provinceId and cityId taken from MyApplication
            // at the time of the call.
            Map<String, String> params = API.getParams("location", "0");
            params.put("city", MyApplication.local_city);
            params.put("provinceId", MyApplication.local_province_id);
            params.put("cityId", MyApplication.local_city_id);
            AtyUtils.i("团购首页--轮播图", params.toString());
            ZmNetUtils
                    .request(new ZmStringRequest(API.URL + "Ad_WebService.asmx/"
                            + "GetAdByArea", params, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String result) {
                            AtyUtils.i("团购首页--轮播图", result);
                            if (API.filterJson(result)) {
                                // Views are cleared again on arrival, because another banner
                                // request may have filled the pager since this one was sent.
                                mRollViewPager.removeAllViews();
                                mLinearLayout.removeAllViews();
                                List<RollViewBean> list = API.parseJson(result,
                                        RollViewBean.class);
                                setRollViewBean(list);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AtyUtils.e("团购首页--轮播图", error);
                        }
                    }));
        }
    }

    @Subscribe
    public void changeCityName(Bean bean) {
        // Reacts only to events whose code is -999 and whose message equals the city now stored in
        // MyApplication; other events are ignored.
        if (bean != null && bean.code == -999
                && TextUtils.equals(bean.message, MyApplication.local_city)) {
            AtyUtils.i("团购首页--轮播图", "团购首页--轮播图" + "changeCityName");
            // Categories are not reloaded, because their request carries no location parameters.
            getBannerList();
            getShopList();
            getGoodsList();
            if (mScrollView != null) {
                // Scrolls back to the top one second after the reload requests are sent.
                mScrollView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mScrollView.scrollTo(0, 0);
                    }
                }, 1000);
            }
        }
    }

    private void setRollViewBean(List<RollViewBean> list) {
        List<ImageView> imageList = new ArrayList<ImageView>();
        // One full-size image view is created per banner record, and its picture loads from
        // IMAGE_URL plus t_Pic.
        for (int i = 0; i < list.size(); i++) {
            final RollViewBean data = list.get(i);
            ImageView iv_pager = new ImageView(mActivity);
            iv_pager.setScaleType(ImageView.ScaleType.FIT_XY);
            MyApplication.imageLoader.loadImage(
                    API.IMAGE_URL + data.t_Pic,
                    iv_pager);
            final String t_Type = data.t_Type;
            final String t_Associate = data.t_Associate;
            iv_pager.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            imageList.add(iv_pager);
        }
        // The pager and its indicator dots are set up and made visible only when at least one
        // image exists; an empty list leaves the default banner in place.
        if (imageList.size() > 0) {
            ZmImageAdapter mAdapter = new ZmImageAdapter(imageList);
            mRollViewPager.setMyAdapter(mAdapter);
            mRollViewPager.initPointList(imageList.size(), mLinearLayout);
            mRollViewPager.setVisibility(View.VISIBLE);
            iv_default_banner.setVisibility(View.GONE);
        }
    }

    // 获取顶级商品分类
    private void getCategoryList() {
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            Map<String, String> params = API.getParams();
            ZmNetUtils
                    .request(new ZmStringRequest(API.URL + "Style_WebService.asmx/"
                            + "GetTopParentStyle", params,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String result) {
                                    AtyUtils.i("团购首页--商品分类", result);
                                    if (API.filterJson(result)) {
                                        // The list is cleared only when a valid response arrives,
                                        // so earlier categories stay on screen if the request
                                        // fails.
                                        categoryList.clear();
                                        List<GoodsCategory> list = API
                                                .parseJson(result,
                                                        GoodsCategory.class);
                                        // At most nine categories are kept, followed by a "更多"
                                        // entry. Example: 12 categories give 9 + 1 = 10 cells, and
                                        // 4 give 5.
                                        if (list.size() > 9) {
                                            for (int i = 0; i < 9; i++) {
                                                categoryList.add(list.get(i));
                                            }
                                        } else {
                                            categoryList.addAll(list);
                                        }
                                        categoryList.add(new GoodsCategory("",
                                                "更多", ""));
                                        adapter1.setList(categoryList);
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    AtyUtils.e("团购首页--商品分类", error);
                                }
                            }));
        }
    }

    // 获取推荐商铺
    private void getShopList() {
        shopList.clear();
        adapter2.setList(shopList);
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            Map<String, String> params = API.getParams("userGuid",
                    API.getUserId());
            // "top" is sent as 4 here and as 5 in the goods request.
            params.put("top", "4");
            params.put("provinceId", MyApplication.local_province_id);
            params.put("cityId", MyApplication.local_city_id);
            ZmNetUtils
                    .request(new ZmStringRequest(API.URL + "Shop_WebService.asmx/"
                            + "GetRecommendShop", params,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String result) {
                                    AtyUtils.i("团购首页--店铺列表", result);
                                    if (API.filterJson(result)) {
                                        // The field is replaced by the newly parsed list, and that
                                        // new list is what the adapter holds and what onRefresh
                                        // later clears.
                                        shopList = API.parseJson(result,
                                                TuanShopList.class);
                                        adapter2.setList(shopList);
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    AtyUtils.e("团购首页--店铺列表", error);
                                }
                            }));
        }
    }

    // 获取推荐商品
    private void getGoodsList() {
        goodsList.clear();
        adapter3.setList(goodsList);
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            Map<String, String> params = API.getParams("userGuid",
                    API.getUserId());
            params.put("top", "5");
            params.put("provinceId", MyApplication.local_province_id);
            params.put("cityId", MyApplication.local_city_id);
            ZmNetUtils
                    .request(new ZmStringRequest(API.URL + "Goods_WebService.asmx/"
                            + "GetRecommendGoods", params,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String result) {
                                    // The refresh indicator is stopped on every outcome: valid or
                                    // rejected response, network error, or no connection.
                                    stopRefresh();
                                    AtyUtils.i("团购首页--商品列表", result);
                                    if (API.filterJson(result)) {
                                        // isMore is set only after a response passes filterJson.
                                        isMore = true;
                                        goodsList.clear();
                                        List<TuanGoodsList> list = API
                                                .parseJson(result,
                                                        TuanGoodsList.class);
                                        goodsList.addAll(list);
                                        adapter3.setList(goodsList);
                                        // Once the new goods are set, the base class's
                                        // scrollToFirst is called.
                                        scrollToFirst();
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    stopRefresh();
                                    AtyUtils.e("团购首页--商品列表", error);
                                }
                            }));
        } else {
            stopRefresh();
        }
    }
}
