/*
 * Shows one group-buy product: it loads the product's details, banner images, shop card,
 * description, open-group list and paged reviews, and lets the user buy or collect it. initViews
 * wires the views, the footer bar and the spec dialog, registers a local broadcast receiver and
 * starts the open-group request. initData fetches the details into dataBean, and every footer and
 * shop button does nothing until that succeeds. A buy tap opens the spec dialog, whose
 * getGoodStandard callback starts AddOrderActivity with request code 101. A result of 101, or the
 * adapter's broadcast, reloads the open-group list.
 */
package cn.melvirio.gouzhangmen.ui.fourth.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.GoodsEvaluateListAdapter;
import cn.melvirio.gouzhangmen.adapter.TuanMessageListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmImageAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.GoodsEvaluateList;
import cn.melvirio.gouzhangmen.bean.Goodstandard;
import cn.melvirio.gouzhangmen.bean.TuanGoodsDetails;
import cn.melvirio.gouzhangmen.bean.TuanMessageList;
import cn.melvirio.gouzhangmen.dialog.GoodStandardDialog;
import cn.melvirio.gouzhangmen.fragment.RefreshScrollViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddOrderActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsPingActivity;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.CollectGoodsListFragment;
import cn.melvirio.gouzhangmen.ui.fourth.activity.TuanShopDetailsActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.pager.RollViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import io.valuesfeng.picker.ShowBigImageListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handles the shop and footer clicks, the details/reviews tab switch and the spec dialog's result
 * from one place, so all three callbacks share the same dataBean and view fields.
 */
public class TuanGoodsDetailsFragment extends RefreshScrollViewFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, GoodStandardDialog.OnGoodStandardListener {
    /**
     * Product guid sent as "guid" for the details request, "associateGuid" for reviews and
     * "goodGuid" for the open-group list, so all three requests describe the same product.
     */
    private String id;
    /**
     * Null until the details response arrives and after every initData reset; onClick checks it
     * first, so buttons stay inert while loading.
     */
    private TuanGoodsDetails dataBean;

    /**
     * Android re-creates fragments through this no-arg constructor, which leaves id null until
     * onCreate restores it from the saved state.
     */
    public TuanGoodsDetailsFragment() {
        super();
    }

    public TuanGoodsDetailsFragment(String id) {
        super();
        this.id = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only a re-created fragment has a saved bundle; getString falls back to the current id
        // when the key is absent, so a fresh instance keeps its constructor value.
        if (savedInstanceState != null) {
            id = savedInstanceState.getString("id", id);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the product guid across process death or configuration change so the details can
        // be requested again after re-creation.
        outState.putString("id", id);
    }

    private RollViewPager mRollViewPager;
    private LinearLayout mLinearLayout;
    private TextView tv_goods_name, tv_goods_rice, tv_goods_count;
    private ListView lv_goods_tuan;

    private ImageView iv_shop_logo;
    private TextView tv_shop_name, tv_shop_sales;
    private TextView tv_shop_go;

    private View line_middle;
    private RadioButton rb_goods_details, rb_goods_evaluate;
    private View line_goods_details, line_goods_evaluate;
    private LinearLayout ll_goods_content;
    private TextView tv_goods_content;
    private LinearLayout ll_goods_content_images;
    private ListView lv_goods_evaluate;

    private View footerView;
    private TextView tv_goods_collect;
    private TextView tv_goods_price_old, tv_goods_price;

    /**
     * Built once per view setup and reused for both buy buttons; the int passed to
     * showGoodStandardDialog comes back as type in getGoodStandard.
     */
    private GoodStandardDialog dialogStandard;

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContent(R.layout.fragment_tuan_goods_details);
    }

    @Override
    public boolean setRefreshMode() {
        return false;
    }

    @Override
    public void initViews(View view) {
        // Registered here and unregistered in onDestroy, so the adapter can ask this fragment to
        // reload the open-group list for as long as it lives.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.melvirio.gouzhangmen.adapter.TuanMessageListAdapterFinish");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

        // The dialog reports the chosen spec and quantity through getGoodStandard on this
        // fragment.
        dialogStandard = new GoodStandardDialog(mActivity);
        dialogStandard.setOnGoodStandardListener(this);
        // 添加底部固定View
        initFooterView();

        mRollViewPager = (RollViewPager) view.findViewById(R.id.mRollViewPager);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.mLinearLayout);

        tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
        tv_goods_rice = (TextView) view.findViewById(R.id.tv_goods_rice);
        tv_goods_count = (TextView) view.findViewById(R.id.tv_goods_count);
        lv_goods_tuan = (ListView) view.findViewById(R.id.lv_goods_tuan);

        iv_shop_logo = (ImageView) view.findViewById(R.id.iv_shop_logo);
        tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
        tv_shop_sales = (TextView) view.findViewById(R.id.tv_shop_sales);
        tv_shop_go = (TextView) view.findViewById(R.id.tv_shop_go);
        tv_shop_go.setOnClickListener(this);

        line_middle = view.findViewById(R.id.line_middle);
        rb_goods_details = (RadioButton) view.findViewById(R.id.rb_goods_details);
        rb_goods_evaluate = (RadioButton) view.findViewById(R.id.rb_goods_evaluate);
        line_goods_details = view.findViewById(R.id.line_goods_details);
        line_goods_evaluate = view.findViewById(R.id.line_goods_evaluate);
        ll_goods_content = (LinearLayout) view.findViewById(R.id.ll_goods_content);
        tv_goods_content = (TextView) view.findViewById(R.id.tv_goods_content);
        ll_goods_content_images = (LinearLayout) view.findViewById(R.id.ll_goods_content_images);
        lv_goods_evaluate = (ListView) view.findViewById(R.id.lv_goods_evaluate);

        // Pull-to-refresh stays off on the details tab; only the reviews tab turns it on, because
        // only reviews are paged.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Checking the details tab before attaching the listeners means onCheckedChanged does not
        // run for this initial state, which the layout is assumed to already show.
        rb_goods_details.setChecked(true);
        rb_goods_details.setOnCheckedChangeListener(this);
        rb_goods_evaluate.setOnCheckedChangeListener(this);

        // The open-group list loads with the views, separate from the details request in initData.
        getTuanMessageList();
    }

    // 创建一条广播的接收器
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the exact action registered above; any other intent is ignored.
            if (intent != null && TextUtils.equals(intent.getAction(), "cn.melvirio.gouzhangmen.adapter.TuanMessageListAdapterFinish")) {
                getTuanMessageList();// 重新加载拼团列表
            }
        }
    };

    @Override
    public void onDestroy() {
        // Stops the current adapter's countdown as well, so it does not keep updating list rows
        // after the fragment is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        stopTuanCountDown();
        super.onDestroy();
    }

    private void stopTuanCountDown() {
        // Both checks are needed: before the first successful response the list has no adapter at
        // all.
        if (lv_goods_tuan != null && lv_goods_tuan.getAdapter() != null) {
            ((TuanMessageListAdapter) lv_goods_tuan.getAdapter()).stopCountDown();
        }
    }

    private void initFooterView() {
        // Removes a footer left by an earlier call, so calling this again replaces the bar instead
        // of stacking a second one in bottomLayout.
        if (footerView != null) {
            bottomLayout.removeView(footerView);
            footerView = null;
        }
        footerView = View.inflate(getActivity(), R.layout.fragment_tuan_goods_details_bottom, null);
        tv_goods_collect = (TextView) footerView.findViewById(R.id.tv_goods_collect);
        tv_goods_price_old = (TextView) footerView.findViewById(R.id.tv_goods_price_old);
        tv_goods_price = (TextView) footerView.findViewById(R.id.tv_goods_price);
        footerView.findViewById(R.id.goods_collect).setOnClickListener(this);
        footerView.findViewById(R.id.goods_price_old).setOnClickListener(this);
        footerView.findViewById(R.id.goods_price).setOnClickListener(this);
        // Full-width, content-height bar pinned in the inherited bottom container, outside the
        // scrolling content.
        bottomLayout.addView(footerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both radio buttons call this; the one turning off is ignored, so each switch does its
        // work once, for the newly checked tab. Everything is hidden first, then only the chosen
        // tab's indicator and content are shown.
        if (isChecked) {
            line_goods_details.setVisibility(View.INVISIBLE);
            line_goods_evaluate.setVisibility(View.INVISIBLE);
            ll_goods_content.setVisibility(View.GONE);
            lv_goods_evaluate.setVisibility(View.GONE);
            switch (buttonView.getId()) {
                case R.id.rb_goods_details:
                    mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
                    line_goods_details.setVisibility(View.VISIBLE);
                    ll_goods_content.setVisibility(View.VISIBLE);
                    break;
                case R.id.rb_goods_evaluate:
                    mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    line_goods_evaluate.setVisibility(View.VISIBLE);
                    lv_goods_evaluate.setVisibility(View.VISIBLE);
                    // evaluateList doubles as a first-open flag: the review list and adapter are
                    // created, and the first page requested, only the first time this tab is
                    // shown, so later switches keep what was loaded.
                    if (evaluateList == null) {
                        evaluateList = new ArrayList<GoodsEvaluateList>();
                        adapter = new GoodsEvaluateListAdapter(mActivity, evaluateList);
                        lv_goods_evaluate.setAdapter(adapter);
                        onRefresh();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every action needs the loaded product (shop guid, collect state, on/off flag), so taps
        // before the details arrive are dropped.
        if (dataBean != null) {
            switch (v.getId()) {
                case R.id.tv_shop_go:
                    startActivity(new Intent(mActivity, TuanShopDetailsActivity.class)
                            .putExtra("id", dataBean.t_ShopGuid));
                    break;
                case R.id.goods_collect:
                    if (API.isLogin()) {
                        // iscollection "1" means already collected, so a tap sends false to
                        // cancel; any other value, null included, sends true to collect.
                        toCollectGoods(!TextUtils.equals(dataBean.iscollection, "1"));
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.goods_price_old:
                    if (API.isLogin()) {
                        // t_OnOff "0" blocks buying with an off-shelf toast; any other value, null
                        // included, opens the spec dialog. The old-price button passes 0, meaning
                        // a single purchase at t_Price.
                        if (TextUtils.equals(dataBean.t_OnOff, "0")) {
                            AtyUtils.showShort(mActivity, "该商品已下架，暂不可购买", false);
                        } else {
                            dialogStandard.showGoodStandardDialog(0, dataBean);
                        }
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.goods_price:
                    if (API.isLogin()) {
                        if (TextUtils.equals(dataBean.t_OnOff, "0")) {
                            AtyUtils.showShort(mActivity, "该商品已下架，暂不可购买", false);
                        } else {
                            // The group-price button passes 1, meaning a group purchase at
                            // t_GroupPrice with a quantity cap.
                            dialogStandard.showGoodStandardDialog(1, dataBean);
                        }
                    } else {
                        toLoginActivity();
                    }
                    break;
            }
        }
    }

    @Override
    public void getGoodStandard(int type, int count, Goodstandard item) {
        // Maps the delivery method text to a courier code: "快递" (courier) gives 1, "自提" (self
        // pickup) gives 2, any other text or null stays 0.
        int type1 = 0;
        if (TextUtils.equals(dataBean.t_SendMethod, "快递")) {
            type1 = 1;
        } else if (TextUtils.equals(dataBean.t_SendMethod, "自提")) {
            type1 = 2;
        }
        // type picks both price and cap. For 0 (single buy) the price is t_Price and countMax is
        // Integer.MAX_VALUE, so there is no limit. For 1 (group buy) the price is t_GroupPrice and
        // countMax is t_GroupCounts parsed, so "5" caps the quantity at 5. Request code 101 makes
        // onActivityResult reload the open-group list when the order screen returns OK.
        startActivityForResult(new Intent(mActivity, AddOrderActivity.class)
                .putExtra("type", 3)
                .putExtra("associateguid", dataBean.Guid)
                .putExtra("goodstandard", item.Guid)
                .putExtra("goodprice", type == 0 ? dataBean.t_Price : dataBean.t_GroupPrice)
                .putExtra("goodcount", count)
                .putExtra("ordertype", type)
                .putExtra("integral", "0")
                .putExtra("courierPrice", dataBean.t_Freight + "")
                .putExtra("courierType", type1)
                .putExtra("sendmethod", dataBean.t_SendMethod)
                .putExtra("t_GoodPic", dataBean.t_GoodPic)
                .putExtra("t_Name", dataBean.t_Name)
                .putExtra("t_ShopGuid", dataBean.t_ShopGuid)
                .putExtra("shopName", dataBean.shopName)
                .putExtra("score", 0)
                .putExtra("countMax", type == 0 ? Integer.MAX_VALUE : Integer.parseInt(dataBean.t_GroupCounts))// 商品限购数量
                .putExtra("buyNO", ""), 101);
    }

    private void toCollectGoods(final boolean isCollect) {
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            if (isCollect) {
                showLoading("正在收藏商品，请稍后...");
            } else {
                showLoading("正在取消收藏商品，请稍后...");
            }
            // type "0" and remark "商品" (goods) are sent with the user and product guids; the same
            // endpoint adds or removes the collection, depending on server state.
            Map<String, String> params = API.getParams("userGuid", API.getUserId());
            params.put("associateGuid", dataBean.Guid);
            params.put("remark", "商品");
            params.put("type", "0");
            ZmNetUtils.request(new ZmStringRequest(API.AddOrCancelCollection, params,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            dismissLoading();
                            AtyUtils.i("收藏和取消收藏商品", response);
                            if (API.filterJson(response)) {
                                // Static flag so the collected-goods list knows to reload the next
                                // time it is shown.
                                CollectGoodsListFragment.isRefresh = true;
                                if (isCollect) {
                                    AtyUtils.showShort(mActivity, "收藏商品成功", false);
                                    // Updating iscollection locally makes the next tap go the
                                    // opposite way without reloading the details. On an error
                                    // response or a network failure it is left unchanged, so the
                                    // button still matches the server.
                                    dataBean.iscollection = "1";
                                    tv_goods_collect.setText("已收藏");
                                    tv_goods_collect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_collect_goods_selected, 0, 0, 0);
                                } else {
                                    AtyUtils.showShort(mActivity, "取消收藏商品成功", false);
                                    dataBean.iscollection = "0";
                                    tv_goods_collect.setText("收藏");
                                    tv_goods_collect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_collect_goods_normal, 0, 0, 0);
                                }
                            } else {
                                API.showErrorMsg(mActivity, response);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoading();
                    AtyUtils.e("收藏和取消收藏商品", error);
                    if (isCollect) {
                        AtyUtils.showShort(mActivity, "收藏商品失败，请稍后再试！", false);
                    } else {
                        AtyUtils.showShort(mActivity, "取消收藏商品失败，请稍后再试！", false);
                    }
                }
            }));
        } else {
            ZmNetUtils.setNetworkConnect(mActivity);
        }
    }

    @Override
    public void initData() {
        // Clears dataBean and resets the collect button before requesting, so stale details cannot
        // be acted on while the new ones load.
        setData(null);
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            showLoading("正在获取商品详情，请稍后...");
            Map<String, String> params = API.getParams("guid", id);
            params.put("userGuid", API.getUserId());
            ZmNetUtils.request(new ZmStringRequest(API.GetGoodsView, params,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            dismissLoading();
                            AtyUtils.i("团购商品详情", response);
                            if (API.filterJson(response)) {
                                List<TuanGoodsDetails> parseArray = API.parseJson(response, TuanGoodsDetails.class);
                                // Only the first parsed element is used as the product.
                                setData(parseArray.get(0));
                            } else {
                                API.showErrorMsg(mActivity, response);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoading();
                    AtyUtils.e("团购商品详情", error);
                    AtyUtils.showShort(mActivity, "获取商品详情失败，请稍后再试！", false);
                }
            }));
        } else {
            ZmNetUtils.setNetworkConnect(mActivity);
        }
    }

    private void setData(TuanGoodsDetails dataBean) {
        this.dataBean = dataBean;
        // The collect button is always reset to "收藏" (collect) first, so a null or uncollected
        // product never shows the collected state left from an earlier load.
        tv_goods_collect.setText("收藏");
        tv_goods_collect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_collect_goods_normal, 0, 0, 0);
        if (dataBean != null) {
            if (dataBean.pics != null && dataBean.pics.size() > 0) {
                // Server paths become absolute URLs by prefixing API.IMAGE_URL. The same list is
                // sent as JSON to the big-image viewer, so the banner and the viewer share one
                // order.
                final List<String> list = new ArrayList<>();
                for (int i = 0; i < dataBean.pics.size(); i++) {
                    list.add(API.IMAGE_URL + dataBean.pics.get(i).t_PicUrl);
                }
                List<ImageView> imageList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    ImageView iv = new ImageView(mActivity);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    MyApplication.imageLoader.loadImage(list.get(i), iv);
                    // Each listener captures its own index, so tapping the third banner image
                    // opens the viewer at page 2.
                    final int position = i;
                    iv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(mActivity, ShowBigImageListActivity.class)
                                    .putExtra("page", position)
                                    .putExtra("ImageList", JSON.toJSONString(list)));
                        }
                    });
                    imageList.add(iv);
                }
                // The banner adapter and page dots are set only when at least one image exists;
                // otherwise the pager keeps whatever it had.
                if (imageList.size() > 0) {
                    ZmImageAdapter adapter = new ZmImageAdapter(imageList);
                    mRollViewPager.setMyAdapter(adapter);
                    mRollViewPager.initPointList(imageList.size(), mLinearLayout);
                }
            }

            tv_goods_name.setText(dataBean.t_Name);
            tv_goods_rice.setText("¥ " + dataBean.t_GroupPrice);
            tv_goods_price.setText("¥ " + dataBean.t_GroupPrice);
            tv_goods_price_old.setText("¥ " + dataBean.t_Price);
            // Only the exact string "1" switches the button to "已收藏" (collected).
            if (TextUtils.equals("1", dataBean.iscollection)) {
                tv_goods_collect.setText("已收藏");
                tv_goods_collect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_collect_goods_selected, 0, 0, 0);
            }
            tv_goods_count.setText(dataBean.t_GroupCounts + "份成团");
            MyApplication.imageLoader.loadImage(API.IMAGE_URL + dataBean.t_LogoPic, iv_shop_logo);
            tv_shop_name.setText(dataBean.shopName);
            tv_shop_sales.setText("商品数量：" + dataBean.shopgoodcount + " 累计销量" + dataBean.shopsalecount);

            // The description arrives Base64-encoded and is decoded before display.
            tv_goods_content.setText(AtyUtils.base64ToText(dataBean.t_Describe, false));
            if (dataBean.detailpic != null && dataBean.detailpic.size() > 0) {
                final List<String> itemList = new ArrayList<>();
                for (int i = 0; i < dataBean.detailpic.size(); i++) {
                    itemList.add(API.IMAGE_URL + dataBean.detailpic.get(i).t_PicUrl);
                }
                for (int i = 0; i < itemList.size(); i++) {
                    ImageView iv = new ImageView(mActivity);
                    // Detail images are full width, loaded by Glide with the transformed result
                    // cached on disk. Each opens the viewer at its own index within the
                    // detail-image list, not the banner list.
                    Glide.with(mActivity).load(itemList.get(i)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv);
                    final int position = i;
                    iv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(mActivity, ShowBigImageListActivity.class)
                                    .putExtra("page", position)
                                    .putExtra("ImageList", JSON.toJSONString(itemList)));
                        }
                    });
                    ll_goods_content_images.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    /**
     * Both stay null until the reviews tab is first checked. onRefresh and onLoadMore rely on
     * them, which pull mode only allows after that tab has enabled refresh.
     */
    private List<GoodsEvaluateList> evaluateList;
    private GoodsEvaluateListAdapter adapter;

    @Override
    public void onRefresh() {
        // Clears the list and pushes it to the adapter before requesting, so old reviews vanish
        // even if the request fails.
        evaluateList.clear();
        adapter.setList(evaluateList);
        getEvaluateList();
    }

    @Override
    public void onLoadMore() {
        // Appends the next page to the current list; the page number comes from the inherited
        // pageindex.
        getEvaluateList();
    }

    private void getEvaluateList() {
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            showLoading("正在获取商品评价，请稍后...");
            Map<String, String> params = API.getParams("associateGuid", id);
            // Requests ten reviews per page; new rows are appended after the earlier ones, not
            // replacing them.
            params.put("page", pageindex + "");
            params.put("pagesize", "10");
            ZmNetUtils.request(new ZmStringRequest(API.GetUserStar, params,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            stopRefresh();
                            dismissLoading();
                            AtyUtils.i("团购商品评价", response);
                            if (API.filterJson(response)) {
                                // A filtered-out response only stops the refresh and dismisses
                                // loading; no error message is shown and the list is left as it
                                // was.
                                isMore = true;
                                List<GoodsEvaluateList> parseArray = API.parseJson(response,
                                        GoodsEvaluateList.class);
                                evaluateList.addAll(parseArray);
                                adapter.setList(evaluateList);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    stopRefresh();
                    dismissLoading();
                    AtyUtils.i("团购商品评价", error.toString());
                }
            }));
        } else {
            ZmNetUtils.setNetworkConnect(mActivity);
            stopRefresh();
        }
    }

    private void getTuanMessageList() {
        // The list is hidden before every reload and shown again only after a successful response,
        // so a failed or offline reload leaves it hidden.
        lv_goods_tuan.setVisibility(View.GONE);
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            Map<String, String> params = API.getParams("goodGuid", id);
            // Sends top=2 together with the product guid.
            params.put("top", "2");
            ZmNetUtils.request(new ZmStringRequest(API.GetOpenGroupBuyList, params,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            dismissLoading();
                            AtyUtils.i("开团信息列表", response);
                            if (API.filterJson(response)) {
                                List<TuanMessageList> parseArray = API.parseJson(response,
                                        TuanMessageList.class);
                                // Stops the outgoing adapter's countdown before a new adapter
                                // replaces it.
                                stopTuanCountDown();
                                lv_goods_tuan.setAdapter(new TuanMessageListAdapter(mActivity, parseArray,
                                        new TuanMessageListAdapter.OnTuanMessageListListener() {

                                            @Override
                                            public void joinGroupBuy(TuanMessageList t, int countMax) {
                                                if (API.isLogin()) {
                                                    if (dataBean == null) {
                                                        return;// 商品详情未加载，无法判断是否下架
                                                    }
                                                    if (TextUtils.equals(dataBean.t_OnOff, "0")) {
                                                        AtyUtils.showShort(mActivity, "该商品已下架，暂不可购买", false);
                                                    } else {
                                                        // Joining an existing group opens its order details
                                                        // with type 0, that group's order guid and the
                                                        // product guid; request code 101 reloads this list
                                                        // on an OK result.
                                                        startActivityForResult(new Intent(mActivity, OrderDetailsPingActivity.class)
                                                                .putExtra("type", 0)
                                                                .putExtra("orderGuid", t.t_OrderGuid)
                                                                .putExtra("goodGuid", t.t_GoodGuid), 101);
                                                    }
                                                } else {
                                                    toLoginActivity();
                                                }
                                            }
                                        }));
                                lv_goods_tuan.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    AtyUtils.e("开团信息列表", error);
                }
            }));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both order screens use 101. Only an OK result with data reloads the open-group list; a
        // cancel or any other code changes nothing.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            getTuanMessageList(); // 重新加载可参团列表
        }
    }
}
