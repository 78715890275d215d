/*
 * Shows the detail page for one second-hand item. It uses the guid passed in the intent to send
 * three independent requests: one for the item details, one for the first page of comments and one
 * for the comment count. Their results fill the views bound in initView. The fetched item is kept
 * in parseJson, and the praise, collection and purchase handlers read and flip element 0 in place,
 * while dataBean is set only after rendering finishes and gates clicks on the four action buttons.
 * Comments load ten per page when the scroll view reports its bottom, and isMore keeps only one
 * page request pending at a time. Posting a comment or reply resets the list to page one and
 * reloads the count, and a purchase started with request code 101 reloads the details when it
 * returns OK.
 */
package cn.melvirio.gouzhangmen.ui.second.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.SecondDetailListAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.Count;
import cn.melvirio.gouzhangmen.bean.NoteDetailList;
import cn.melvirio.gouzhangmen.bean.Talk;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.popwin.DynamicCommentsPop;
import cn.melvirio.gouzhangmen.popwin.TalkBackPop;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddOrderActivity;
import cn.melvirio.gouzhangmen.ui.second.SecondFragment;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.utils.SpannableStringUtils;
import cn.melvirio.gouzhangmen.utils.ZmDateUtils;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollListView;
import cn.melvirio.gouzhangmen.widget.scroll.TopBottomScrollView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.valuesfeng.picker.ShowBigImageListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 二手-商品详情
 */
public class SecondListItemSecondHandDetailActivity extends ZmActivity implements TopBottomScrollView.OnScrollToListener,
        View.OnClickListener, DynamicCommentsPop.AddDynamicCommentsListener, SecondDetailListAdapter.OnTalkBackListener,
        SecondDetailListAdapter.OnTalkPraiseListener, TalkBackPop.AddTalkBackListener {

    /**
     * The item's id from the "guid" intent extra. It is sent as guid for the detail request and as
     * associateGuid for the comment list, comment count, new comments, item praise and collection
     * requests.
     */
    private String guid;

    /**
     * Header and detail views are bound once in initView. tv_message shows 赞 followed by the
     * item's praise count, and tv_collect, tv_praise, tv_comment and tv_get_need send their clicks
     * to onClick.
     */
    private EaseImageView1_1 iv_head;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_price;
    private TextView tv_community_tag1;
    private TextView tv_community_tag2;
    private TextView tv_community_tag3;
    private TextView tv_detail;
    private TextView tv_detail_content;
    private TextView tv_address;
    private TextView tv_prace;
    private TextView tv_message;
    private TextView tv_base_line;
    private TextView tv_collect;
    private TextView tv_praise;
    private TextView tv_comment;
    private TextView tv_get_need;
    private NoScrollListView lv_note_detail;
    private LinearLayout ll_base_line;

    /**
     * Adapter over datas; it calls back into this activity for replies through onTalkBack and for
     * comment praise through onPraise.
     */
    private SecondDetailListAdapter adapter;

    /**
     * The single list instance given to the adapter. Pages are appended to it and refreshComments
     * clears it, so it must stay the same object for the adapter to keep showing it.
     */
    private List<Talk> datas;
    /**
     * Stays null until the detail response has been rendered to the end, so onClick ignores taps
     * made before the details arrive.
     */
    private NoteDetailList dataBean;
    /**
     * Parsed detail response; element 0 is the item. The praise and collection handlers change its
     * ispraise, iscollection and parisecount strings in place, so the next tap knows which way to
     * toggle.
     */
    private List<NoteDetailList> parseJson;

    /**
     * Created on the first addTalk and reused for later comments.
     */
    private DynamicCommentsPop popComments;
    /**
     * Reports when scrolling reaches the top or bottom; reaching the bottom drives comment paging.
     */
    private TopBottomScrollView topBottomScrollView;
    /**
     * Container that receives one ImageView per item picture in setData.
     */
    private LinearLayout ll;

    @Override
    public void initIntent(Intent intent) {
        // Read only here; every request below uses this value as it stands.
        guid = intent.getStringExtra("guid");
    }

    @Override
    public BaseTitlebar initTitlebar() {
        return new DefaultTitlebar.Builder(this)
                .setBackImage(R.drawable.back_white)
                .setTitle("详情").create();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContent(R.layout.activity_second_list_item_detail);
    }

    @Override
    public void initView() {
        iv_head = (EaseImageView1_1) findViewById(R.id.iv_head);
        iv_head.setShapeType(1);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_community_tag1 = (TextView) findViewById(R.id.tv_community_tag1);
        tv_community_tag2 = (TextView) findViewById(R.id.tv_community_tag2);
        tv_community_tag3 = (TextView) findViewById(R.id.tv_community_tag3);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_detail_content = (TextView) findViewById(R.id.tv_detail_content);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_prace = (TextView) findViewById(R.id.tv_prace);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_base_line = (TextView) findViewById(R.id.tv_base_line);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_collect.setOnClickListener(this);
        tv_praise = (TextView) findViewById(R.id.tv_praise);
        tv_praise.setOnClickListener(this);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_comment.setOnClickListener(this);
        tv_get_need = (TextView) findViewById(R.id.tv_get_need);
        tv_get_need.setOnClickListener(this);

        // tv_all_comment and view_line are fields declared further down. view_line is the anchor
        // that both the comment pop and the reply pop are shown above.
        tv_all_comment = (TextView) findViewById(R.id.tv_all_comment);
        lv_note_detail = (NoScrollListView) findViewById(R.id.lv_note_detail);
        ll_base_line = (LinearLayout) findViewById(R.id.ll_base_line);
        ll = (LinearLayout) findViewById(R.id.ll);
        view_line = findViewById(R.id.view_line);
        topBottomScrollView = (TopBottomScrollView) findViewById(R.id.topBottomScrollView);
        topBottomScrollView.setOnScrollToListener(this);

        // The adapter receives the same datas list that setListData appends to and refreshComments
        // clears.
        datas = new ArrayList<>();
        adapter = new SecondDetailListAdapter(mActivity, datas);
        adapter.setOnTalkBackListener(this);
        adapter.setOnTalkPraiseListener(this);
        lv_note_detail.setAdapter(adapter);
    }

    /**
     * Sends the detail, first comment page and comment count requests one after another. Their
     * responses may arrive in any order, and each one dismisses the loading indicator on its own.
     * Relies on initView having already bound the views and created datas and adapter.
     */
    @Override
    public void initData() {
        tv_community_tag2.setVisibility(View.VISIBLE);
        setData();
        setListData();
        setTalkCount();
    }

    /**
     * Asks for this item's comment count and writes it into tv_all_comment: "全部评论" in black, then
     * the count in hint colour. For example, a counts value of 3 gives 全部评论（3条）. Does nothing when
     * offline, and shows a toast when the request fails.
     */
    private void setTalkCount() {
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            showLoading("正在获取评论条数信息，请稍后...");
            Map<String, String> params = API.getParams("associateGuid", guid);
            ZmStringRequest request = new ZmStringRequest(API.GetTalkCount, params,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            dismissLoading();
                            AtyUtils.i("评论条数信息", response);
                            if (API.filterJson(response)) {
                                // Only the first Count element is read. The header keeps its
                                // previous text when API.filterJson rejects the response.
                                List<Count> counts = API.parseJson(response, Count.class);
                                tv_all_comment.setText(SpannableStringUtils.getBuilder("全部评论")
                                        .setForegroundColor(getResources().getColor(R.color.colorBlack))
                                        .append("（" + counts.get(0).counts + "条）")
                                        .setForegroundColor(getResources().getColor(R.color.colorTextHint))
                                        .create());
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoading();
                    AtyUtils.i("评论条数信息", error.toString());
                    AtyUtils.showShort(mActivity, "获取评论条数信息失败，请稍后重试！", false);
                }
            });
            ZmNetUtils.request(request);
        }
    }

    /**
     * Fetches the item together with the user id and current location, fills the header, price,
     * address, distance and description, then adds one picture view per pic entry. Runs from
     * initData and again after a purchase returns, which is why the picture container is emptied
     * first.
     */
    private void setData() {
        // Removes earlier pictures so a reload does not add a second copy. This happens before the
        // network check, so it also clears them when offline.
        ll.removeAllViews();
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            showLoading("正在获取二手详情信息，请稍后...");
            Map<String, String> params = API.getParams("guid", guid);
            params.put("userGuid", API.getUserId());
            // The location is sent as the string form of the stored coordinates; the distance text
            // in the response is shown in tv_prace.
            params.put("lng", MyApplication.longitude + "");
            params.put("lat", MyApplication.latitude + "");
            ZmStringRequest request = new ZmStringRequest(API.GetSecondgoodView, params,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            dismissLoading();
                            AtyUtils.i("二手详情信息", response);
                            if (API.filterJson(response)) {
                                parseJson = API.parseJson(response, NoteDetailList.class);
                                MyApplication.imageLoader.loadImage(API.IMAGE_URL +
                                        parseJson.get(0).t_UserPic, iv_head, R.drawable.default_avatar);

                                // A flag of "1" selects the note_detail_praise_no drawable, the
                                // same one addOrCancelPraise uses for the praised state.
                                if (parseJson.get(0).ispraise.equals("1")) {
                                    tv_praise.setCompoundDrawablesWithIntrinsicBounds(
                                            R.drawable.note_detail_praise_no, 0, 0, 0);
                                }

                                // A flag of "1" shows collect_pic, the same icon
                                // addOrCancelCollection uses for the collected state.
                                if (parseJson.get(0).iscollection.equals("1")) {
                                    tv_collect.setCompoundDrawablesWithIntrinsicBounds(
                                            R.drawable.collect_pic, 0, 0, 0);
                                }

                                // A validated item gets a divider-coloured buy button; onClick
                                // checks the same flag and refuses a second purchase.
                                if (parseJson.get(0).t_Validate.equals("1")) {
                                    tv_get_need.setBackgroundColor(getResources().getColor(R.color.colorDivider));
                                }

                                tv_name.setText(parseJson.get(0).t_NickName);
                                tv_time.setText(ZmDateUtils.getTimestampString(parseJson.get(0).t_AddDate));
                                tv_price.setText("¥" + parseJson.get(0).t_Price);
                                tv_detail.setText(parseJson.get(0).t_Title);
                                tv_address.setText(parseJson.get(0).t_Address);
                                tv_prace.setText(parseJson.get(0).distance);
                                tv_message.setText("赞" + parseJson.get(0).parisecount);
                                // The description is passed through AtyUtils.base64ToText before
                                // display.
                                tv_detail_content.setText(AtyUtils.base64ToText(parseJson.get(0).t_Describe, false));

                                // Runs only for a non-null, non-empty pic list; each t_PicUrl is
                                // prefixed with API.IMAGE_URL to form the URL that is loaded.
                                if (parseJson.get(0).pic != null && parseJson.get(0).pic.size() > 0) {
                                    List<String> itemList = new ArrayList<String>();
                                    for (int i = 0; i < parseJson.get(0).pic.size(); i++) {
                                        itemList.add(API.IMAGE_URL + parseJson.get(0).pic.get(i).t_PicUrl);
                                    }

                                    for (int i = 0; i < itemList.size(); i++) {
                                        ImageView iv = new ImageView(mActivity);
                                        // Copies the loop index into a final local so each click
                                        // listener opens the viewer at its own picture; for
                                        // example, tapping the third image sends page 2.
                                        final int position = i;
                                        // DiskCacheStrategy.RESULT makes Glide keep the
                                        // transformed image in its disk cache.
                                        Glide.with(mActivity).load(itemList.get(i))
                                                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv);
                                        iv.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The viewer receives the starting index and the
                                                // whole URL list serialised as a JSON array string.
                                                startActivity(new Intent(mActivity, ShowBigImageListActivity.class)
                                                        .putExtra("page", position).putExtra("ImageList", JSON.toJSONString(itemList)));
                                            }
                                        });
                                        // Full width and natural height, with 12dp margins on the
                                        // left, right and bottom converted to pixels.
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        layoutParams.setMargins(AtyUtils.dip2px(mActivity, 12.0F), 0, AtyUtils.dip2px(mActivity, 12.0F), AtyUtils.dip2px(mActivity, 12.0F));
                                        ll.addView(iv, layoutParams);
                                    }
                                }
                                // Assigned last, so onClick becomes active only after every step
                                // above has finished without throwing.
                                dataBean = parseJson.get(0);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoading();
                    AtyUtils.e("二手详情信息", error);
                    AtyUtils.showShort(mActivity, "获取二手详情信息失败，请稍后重试！", false);
                }
            });
            ZmNetUtils.request(request);
        }
    }

    /**
     * Loads page pageindex of comments, ten per page. isMore is cleared before sending and set
     * again only when a page is accepted. Bottom scrolls therefore do nothing while a request is
     * pending, after a failure, or after the server rejects a page, at which point the bottom line
     * is shown.
     */
    private void setListData() {
        isMore = false;
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            showLoading("正在获取二手的相关评论信息，请稍后...");
            Map<String, String> params = API.getParams("associateGuid", guid);
            params.put("userGuid", API.getUserId());
            params.put("page", pageindex + "");
            params.put("pagesize", "10");
            ZmStringRequest request = new ZmStringRequest(API.GetTalk, params,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            dismissLoading();
                            AtyUtils.i("二手相关评论信息", response);
                            if (API.filterJson(response)) {
                                isMore = true;
                                // Appends rather than replaces, so pages build up; for example,
                                // after pages 1 and 2 the adapter holds up to 20 comments.
                                datas.addAll(API.parseJson(response, Talk.class));
                                adapter.setList(datas);

                                // After the first accepted page since a reset, the scroll view is
                                // moved back to the top 100 ms later, once the new rows have been
                                // added.
                                if (isFirst) {
                                    isFirst = false;
                                    topBottomScrollView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            topBottomScrollView.scrollTo(0, 0);
                                        }
                                    }, 100);
                                }
                            } else {
                                // A rejected response shows the bottom line and leaves isMore
                                // false, which ends paging.
                                ll_base_line.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoading();
                    AtyUtils.i("二手相关评论信息", error.toString());
                    AtyUtils.showShort(mActivity, "获取二手的相关评论信息失败，请稍后重试！", false);
                }
            });
            ZmNetUtils.request(request);
        }
    }

    /**
     * Paging state. isFirst requests a scroll-to-top after the next accepted page, pageindex is
     * the 1-based page number sent to the server, and isMore lets onScrollToBottom ask for another
     * page.
     */
    private boolean isFirst = true;
    private int pageindex = 1;
    private boolean isMore;
    private TextView tv_all_comment;
    private View view_line;

    /**
     * Resets paging to page 1 and empties the shared list, telling the adapter before reloading.
     * The list stays blank until the new first page arrives.
     */
    private void refreshComments() {
        isFirst = true;
        pageindex = 1;
        datas.clear();
        adapter.setList(datas);
        setListData();
    }

    /**
     * Reaching the top needs no action.
     */
    @Override
    public void onScrollToTop() {
    }

    /**
     * Each bottom event while isMore is true moves to the next page and fetches it. For example,
     * with page 1 loaded, the next bottom scroll sends page 2, and further bottom events are
     * ignored until that page is accepted.
     */
    @Override
    public void onScrollToBottom() {
        if (isMore) {
            pageindex++;
            setListData();
        }
    }

    /**
     * Taps are ignored until dataBean is set. Without a login every tap goes to the login screen;
     * otherwise the tapped view selects collect, praise, comment or buy.
     */
    @Override
    public void onClick(View v) {
        if (dataBean != null) {
            if (API.isLogin()) {
                switch (v.getId()) {
                    case R.id.tv_collect:// 收藏
                        addOrCancelCollection();
                        break;
                    case R.id.tv_praise:// 点赞
                        addOrCancelPraise();
                        break;
                    case R.id.tv_comment:// 评论
                        addTalk();
                        break;
                    // An item whose t_Validate is "1" cannot be bought again. The check reads
                    // parseJson element 0, which is the same object as dataBean.
                    case R.id.tv_get_need:// 确认购买
                        // 是否验证
                        if (parseJson.get(0).t_Validate.equals("1")) {
                            AtyUtils.showShort(mActivity, "无法再次购买", false);
                        } else {
                            // 0 没有配送形式  1 快递配送  2 自提
                            int courierType;
                            // Maps the send method text to a delivery code: "快递" gives 1, "自提"
                            // gives 2, and anything else, including null, gives 0.
                            if (TextUtils.equals(dataBean.t_SendMethod, "快递")) {
                                courierType = 1;
                            } else if (TextUtils.equals(dataBean.t_SendMethod, "自提")) {
                                courierType = 2;
                            } else {
                                courierType = 0;
                            }
                            // Opens the order screen for one unit at the item price, with its
                            // freight and cover picture and no shop or spec. Request code 101 is
                            // matched in onActivityResult.
                            startActivityForResult(new Intent(mActivity, AddOrderActivity.class)
                                    .putExtra("type", 1)
                                    .putExtra("associateguid", dataBean.Guid)// 商品guid
                                    .putExtra("goodstandard", "")// 商品规格
                                    .putExtra("goodprice", dataBean.t_Price)// 商品价格
                                    .putExtra("goodcount", 1)// 商品数量
                                    .putExtra("ordertype", 3)
                                    .putExtra("integral", "0")// 积分
                                    .putExtra("courierPrice", dataBean.t_Freight + "")// 邮费
                                    .putExtra("courierType", courierType)// 配送形式
                                    .putExtra("sendmethod", dataBean.t_SendMethod)// 配送方式
                                    .putExtra("t_GoodPic", dataBean.t_ConverPic)// 商品图片
                                    .putExtra("t_Name", dataBean.t_Title)// 商品名称
                                    .putExtra("t_ShopGuid", "")// 店铺guid
                                    .putExtra("shopName", "")// 店铺名称
                                    .putExtra("score", 0)// 可获取的积分
                                    .putExtra("countMax", Integer.MAX_VALUE)
                                    .putExtra("buyNO", ""), 101);
                        }
                        break;
                }
            } else {
                toLoginActivity();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful order result that carries data reloads the item. The reload brings
        // back the updated validation flag, which greys the buy button.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            setData();
        }
    }

    /**
     * Builds the comment pop on first use and registers this activity to receive its text through
     * addDynamicComments. It then shows the pop above view_line and opens the soft keyboard.
     */
    private void addTalk() {
        if (popComments == null) {
            popComments = new DynamicCommentsPop(mActivity);
            popComments.setAddDynamicCommentsListener(this);
        }
        popComments.showAsUp(view_line);
        showSoftKeyboard();
    }

    // 添加或取消收藏
    private void addOrCancelCollection() {
        // The current iscollection flag chooses the loading text here and, in the response, which
        // way to flip. The request sends type "4" with the item guid.
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            if (TextUtils.equals(parseJson.get(0).iscollection, "1")) {
                showLoading("正在取消收藏，请稍后...");
            } else {
                showLoading("正在收藏，请稍后...");
            }
            Map<String, String> params = API.getParams("userGuid", API.getUserId());
            params.put("associateGuid", guid);
            params.put("remark", "");
            params.put("type", "4");
            ZmStringRequest request = new ZmStringRequest(API.AddOrCancelCollection, params,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            dismissLoading();
                            AtyUtils.i("动态收藏", response);
                            if (API.filterJson(response)) {
                                // Sets the static SecondFragment.isRefresh flag whenever the
                                // collection change is accepted.
                                SecondFragment.isRefresh = true;
                                // The flag is flipped only after the server accepts, then the icon
                                // is drawn from the new value; for example, "1" becomes "0" and
                                // note_detail_star is shown.
                                if (TextUtils.equals(parseJson.get(0).iscollection, "1")) {
                                    AtyUtils.showShort(mActivity, "取消收藏成功", false);
                                    parseJson.get(0).iscollection = "0";
                                } else {
                                    AtyUtils.showShort(mActivity, "收藏成功", false);
                                    parseJson.get(0).iscollection = "1";
                                }
                                if (TextUtils.equals(parseJson.get(0).iscollection, "1")) {
                                    tv_collect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect_pic, 0, 0, 0);
                                } else {
                                    tv_collect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_star, 0, 0, 0);
                                }
                                // Reports RESULT_OK to the caller because something on this page
                                // changed.
                                setResult(RESULT_OK, new Intent());
                            } else {
                                API.showErrorMsg(mActivity, response);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoading();
                    AtyUtils.e("动态收藏", error);
                    // The flag is unchanged on failure, so it still identifies which action was
                    // attempted and picks the matching message.
                    if (TextUtils.equals(parseJson.get(0).iscollection, "1")) {
                        AtyUtils.showShort(mActivity, "取消收藏失败，请稍后再试！", false);
                    } else {
                        AtyUtils.showShort(mActivity, "收藏失败，请稍后再试！", false);
                    }
                }
            });
            ZmNetUtils.request(request);
        } else {
            ZmNetUtils.setNetworkConnect(mActivity);
        }
    }

    // 添加或取消点赞
    private void addOrCancelPraise() {
        // Toggles the current user's praise on the item with type "2". On success it flips
        // ispraise, adjusts parisecount by one and redraws both the icon and tv_message.
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            if (TextUtils.equals(parseJson.get(0).ispraise, "1")) {
                showLoading("正在取消点赞，请稍后...");
            } else {
                showLoading("正在点赞，请稍后...");
            }
            Map<String, String> params = API.getParams("userGuid", API.getUserId());
            params.put("associateGuid", guid);
            params.put("type", "2");
            ZmStringRequest request = new ZmStringRequest(API.AddOrCancelPraise, params,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            dismissLoading();
                            AtyUtils.i("动态点赞", response);
                            if (API.filterJson(response)) {
                                if (TextUtils.equals(parseJson.get(0).ispraise, "1")) {
                                    AtyUtils.showShort(mActivity, "取消点赞成功", false);
                                    parseJson.get(0).ispraise = "0";
                                    // An empty count is left unchanged. Otherwise the count moves
                                    // by one, for example "5" becomes "4" when cancelling and "6"
                                    // when praising.
                                    if (!TextUtils.isEmpty(parseJson.get(0).parisecount)) {
                                        parseJson.get(0).parisecount = (Integer.parseInt(parseJson.get(0).parisecount) - 1) + "";
                                    }
                                } else {
                                    AtyUtils.showShort(mActivity, "点赞成功", false);
                                    parseJson.get(0).ispraise = "1";
                                    if (!TextUtils.isEmpty(parseJson.get(0).parisecount)) {
                                        parseJson.get(0).parisecount = (Integer.parseInt(parseJson.get(0).parisecount) + 1) + "";
                                    }
                                }
                                if (TextUtils.equals(parseJson.get(0).ispraise, "1")) {
                                    // note_detail_praise_no marks the praised state here, matching
                                    // the choice made in setData.
                                    tv_praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_praise_no, 0, 0, 0);
                                } else {
                                    tv_praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_praise, 0, 0, 0);
                                }
                                tv_message.setText("赞" + parseJson.get(0).parisecount);
                                setResult(RESULT_OK, new Intent());
                            } else {
                                API.showErrorMsg(mActivity, response);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoading();
                    AtyUtils.e("动态点赞", error);
                    if (TextUtils.equals(parseJson.get(0).ispraise, "1")) {
                        AtyUtils.showShort(mActivity, "取消点赞失败，请稍后再试！", false);
                    } else {
                        AtyUtils.showShort(mActivity, "点赞失败，请稍后再试！", false);
                    }
                }
            });
            ZmNetUtils.request(request);
        } else {
            ZmNetUtils.setNetworkConnect(mActivity);
        }
    }

    /**
     * Receives the text entered in the comment pop and posts it as a type "2" comment on the item,
     * with no target user. On success the list goes back to page 1 and the count is fetched again,
     * so the new comment appears.
     */
    @Override
    public void addDynamicComments(String comments) {
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            showLoading("正在添加评论，请稍后...");
            Map<String, String> params = API.getParams("fromUserGuid", API.getUserId());
            params.put("fromContent", comments);
            params.put("toUserGuid", "");
            params.put("associateGuid", guid);
            params.put("associatePic", "");
            params.put("type", "2");
            ZmStringRequest request = new ZmStringRequest(API.AddTalk, params,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            dismissLoading();
                            AtyUtils.i("添加评论", response);
                            if (API.filterJson(response)) {
                                AtyUtils.showShort(mActivity, "添加评论成功", false);
                                refreshComments();
                                setTalkCount();
                                setResult(RESULT_OK, new Intent());
                            } else {
                                API.showErrorMsg(mActivity, response);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoading();
                    AtyUtils.e("添加评论", error);
                    AtyUtils.showShort(mActivity, "添加评论失败，请稍后重试！", false);
                }
            });
            ZmNetUtils.request(request);
        } else {
            ZmNetUtils.setNetworkConnect(mActivity);
        }
    }

    /**
     * Target of the reply being written. onTalkBack stores it and addTalkBack reads it when the
     * pop returns text, so onTalkBack must run first.
     */
    private String talkItemGuid;
    private String talkToUserGuid;
    private TalkBackPop talkBackPop;// 回复

    @Override
    public void onTalkBack(String guid, String t_FromUserGuid) {
        if (API.isLogin()) {
            talkItemGuid = guid;
            talkToUserGuid = t_FromUserGuid;
            if (talkBackPop == null) {
                talkBackPop = new TalkBackPop(mActivity);
                talkBackPop.setAddTalkBackListener(this);
            }
            talkBackPop.showAsUp(view_line);
            showSoftKeyboard();
        } else {
            toLoginActivity();
        }
    }

    @Override
    public void addTalkBack(String comments) {
        // Posts the reply against the comment's guid rather than the item's, addressed to the
        // comment's author with type "0". Success refreshes the list and the count in the same way
        // as a new comment.
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            showLoading("正在添加回复，请稍后...");
            Map<String, String> params = API.getParams("fromUserGuid", API.getUserId());
            params.put("fromContent", comments);
            params.put("toUserGuid", talkToUserGuid);
            params.put("associateGuid", talkItemGuid);
            params.put("associatePic", "");
            params.put("type", "0");
            // Logs the outgoing reply parameters.
            AtyUtils.i("wxy", params.toString());
            ZmStringRequest request = new ZmStringRequest(API.AddTalk, params,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            dismissLoading();
                            AtyUtils.i("添加回复", response);
                            if (API.filterJson(response)) {
                                AtyUtils.showShort(mActivity, "添加回复成功", false);
                                refreshComments();
                                setTalkCount();
                                setResult(RESULT_OK, new Intent());
                            } else {
                                API.showErrorMsg(mActivity, response);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoading();
                    AtyUtils.e("添加回复", error);
                    AtyUtils.showShort(mActivity, "添加回复失败，请稍后重试！", false);
                }
            });
            ZmNetUtils.request(request);
        } else {
            ZmNetUtils.setNetworkConnect(mActivity);
        }
    }

    /**
     * Toggles praise on one comment with type "0", using the comment's own Guid and the TextView
     * the adapter passed in. On success it updates the Talk object's ispraise and praisecount in
     * place and redraws only that TextView's icon and text.
     */
    @Override
    public void onPraise(final Talk t, final TextView tv_note_detail_praise) {
        if (API.isLogin()) {
            if (ZmNetUtils.isNetworkConnect(mActivity)) {
                if (TextUtils.equals(t.ispraise, "1")) {
                    showLoading("正在取消点赞，请稍后...");
                } else {
                    showLoading("正在点赞，请稍后...");
                }
                Map<String, String> params = API.getParams("userGuid", API.getUserId());
                params.put("associateGuid", t.Guid);
                params.put("type", "0");
                ZmStringRequest request = new ZmStringRequest(API.AddOrCancelPraise, params,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                dismissLoading();
                                AtyUtils.i("动态点赞", response);
                                if (API.filterJson(response)) {
                                    if (TextUtils.equals(t.ispraise, "1")) {
                                        AtyUtils.showShort(mActivity, "取消点赞成功", false);
                                        t.ispraise = "0";
                                        if (!TextUtils.isEmpty(t.praisecount)) {
                                            // An empty count stays unchanged. Otherwise the count
                                            // moves by one, for example "0" becomes "1" on praise
                                            // and back to "0" on cancel.
                                            t.praisecount = (Integer.parseInt(t.praisecount) - 1) + "";
                                        }
                                    } else {
                                        AtyUtils.showShort(mActivity, "点赞成功", false);
                                        t.ispraise = "1";
                                        if (!TextUtils.isEmpty(t.praisecount)) {
                                            t.praisecount = (Integer.parseInt(t.praisecount) + 1) + "";
                                        }
                                    }
                                    if (TextUtils.equals(t.ispraise, "1")) {
                                        tv_note_detail_praise.setCompoundDrawablesWithIntrinsicBounds(
                                                R.drawable.praise_pic_yes, 0, 0, 0);
                                    } else {
                                        tv_note_detail_praise.setCompoundDrawablesWithIntrinsicBounds(
                                                R.drawable.praise_pic, 0, 0, 0);
                                    }
                                    tv_note_detail_praise.setText(t.praisecount);
                                    setResult(RESULT_OK, new Intent());
                                } else {
                                    API.showErrorMsg(mActivity, response);
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        AtyUtils.e("动态点赞", error);
                        if (TextUtils.equals(t.ispraise, "1")) {
                            AtyUtils.showShort(mActivity, "取消点赞失败，请稍后再试！", false);
                        } else {
                            AtyUtils.showShort(mActivity, "点赞失败，请稍后再试！", false);
                        }
                    }
                });
                ZmNetUtils.request(request);
            } else {
                ZmNetUtils.setNetworkConnect(mActivity);
            }
        } else {
            toLoginActivity();
        }
    }
}
