/*
 * Shows one group-buy order's details. The caller's "type" extra picks which status rows are
 * visible, and the data comes from the GetGroupBuyView request made in initData. setData fills the
 * views and stores the parsed bean, the buy number and the remaining count in fields, which the
 * join button's listener then reads. For types 0 and 1, setData also starts a one-second Handler
 * loop that advances a local clock toward a deadline and closes the screen when the deadline is
 * reached. Joining opens AddOrderActivity with request code 101, and onActivityResult relays a
 * successful result to this screen's caller.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.GroupuserBeanAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.GroupuserBean;
import cn.melvirio.gouzhangmen.bean.OrderDetailsPing;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.TuanCountDownView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OrderDetailsPingActivity extends ZmActivity {

    /**
     * Screen mode, as the comments in initData show: 0 joining, 1 waiting for the group, 2
     * succeeded, 3 failed; initTitlebar also reads it for the title.
     */
    private int type;
    private String orderGuid;
    private String goodGuid;
    private ImageView iv_ping_logo;
    private TextView tv_ping_name;
    private TextView tv_ping_count;
    private TextView tv_ping_price;
    private TextView tv_ping_price_sheng;
    private GridView gv_ping_people;
    private LinearLayout ll_ping_time;
    private TextView tv_ping_left;
    private TuanCountDownView tv_ping_time;
    private TextView tv_ping_join;
    private TextView tv_ping_success;
    private TextView tv_ping_failed;
    private TextView tv_ping_account;
    private TextView tv_ping_rules;

    /**
     * Null until the server response arrives; the join listener and the countdown read it, and the
     * countdown rewrites its baiscdate field every tick.
     */
    private OrderDetailsPing t;
    /**
     * Buy number of the first listed group member; the join button does nothing while this is
     * empty.
     */
    private String t_BuyNO;
    /**
     * Group size minus the count already joined, e.g. t_GroupCounts "5" and counts "3" give 2,
     * which is shown as the number still missing and sent as both goodcount and countMax.
     */
    private int countMax;

    @Override
    public void initIntent(Intent intent) {
        // A missing extra falls back to 0, so the screen opens in joining mode.
        type = intent.getIntExtra("type", 0);
        orderGuid = intent.getStringExtra("orderGuid");
        goodGuid = intent.getStringExtra("goodGuid");
    }

    @Override
    public BaseTitlebar initTitlebar() {
        return new DefaultTitlebar.Builder(this)
                .setBackImage(R.drawable.back_white)
                .setTitle(type == 0 ? "去参团" : "拼团详情")
                .create();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContent(R.layout.activity_order_details_ping);
    }

    @Override
    public void initView() {
        iv_ping_logo = (ImageView) findViewById(R.id.iv_ping_logo);
        tv_ping_name = (TextView) findViewById(R.id.tv_ping_name);
        tv_ping_count = (TextView) findViewById(R.id.tv_ping_count);
        tv_ping_price = (TextView) findViewById(R.id.tv_ping_price);// 原价
        tv_ping_price_sheng = (TextView) findViewById(R.id.tv_ping_price_sheng);//拼单节省
        gv_ping_people = (GridView) findViewById(R.id.gv_ping_people);
        ll_ping_time = (LinearLayout) findViewById(R.id.ll_ping_time);
        tv_ping_left = (TextView) findViewById(R.id.tv_ping_left);//还差几个
        tv_ping_time = (TuanCountDownView) findViewById(R.id.tv_ping_time);//倒计时
        // The countdown view is styled in code rather than only in the layout.
        tv_ping_time.setTextColor(getResources().getColor(R.color.colorText));
        tv_ping_time.setTextSize(14f);
        tv_ping_time.setFakeBoldText(true);
        tv_ping_join = (TextView) findViewById(R.id.tv_ping_join);//加入拼单
        tv_ping_success = (TextView) findViewById(R.id.tv_ping_success);//拼单成功
        tv_ping_failed = (TextView) findViewById(R.id.tv_ping_failed);//拼单失败
        tv_ping_account = (TextView) findViewById(R.id.tv_ping_account);
        tv_ping_rules = (TextView) findViewById(R.id.tv_ping_rules);

        tv_ping_join.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored until setData has stored a bean and found a buy number, so
                // nothing can be ordered before loading finishes.
                if (t != null && !TextUtils.isEmpty(t_BuyNO)) {
                    // Send method text maps to courierType 1 for "快递", 2 for "自提" and 0 for
                    // anything else, including null.
                    int courierType = 0;
                    if (TextUtils.equals(t.t_SendMethod, "快递")) {
                        courierType = 1;
                    } else if (TextUtils.equals(t.t_SendMethod, "自提")) {
                        courierType = 2;
                    }
                    // Opens the order form with type 3 and ordertype 5, and passes group price and
                    // freight from the loaded bean; request code 101 must match the check in
                    // onActivityResult.
                    startActivityForResult(new Intent(mActivity, AddOrderActivity.class)
                                    .putExtra("type", 3)
                                    .putExtra("associateguid", t.Guid)
                                    .putExtra("goodstandard", "")
                                    .putExtra("goodprice", t.t_GroupPrice)
                                    .putExtra("goodcount", countMax)
                                    .putExtra("ordertype", 5)
                                    .putExtra("integral", "0")
                                    .putExtra("courierPrice", t.t_Freight + "")
                                    .putExtra("courierType", courierType)
                                    .putExtra("sendmethod", t.t_SendMethod)
                                    .putExtra("t_GoodPic", t.t_GoodPic)
                                    .putExtra("t_Name", t.t_Name)
                                    .putExtra("t_ShopGuid", t.t_ShopGuid)
                                    .putExtra("shopName", t.shopName)
                                    .putExtra("score", 0)
                                    .putExtra("countMax", countMax)
                                    .putExtra("buyNO", t_BuyNO),
                            101);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data is forwarded, and this screen then closes; a
        // cancelled order form leaves it open.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void initData() {
        // Each case hides the rows that do not fit that state; a type outside 0 to 3 leaves every
        // row visible.
        switch (type) {
            case 0://去参团
                tv_ping_success.setVisibility(View.GONE);
                tv_ping_failed.setVisibility(View.GONE);
                tv_ping_account.setVisibility(View.GONE);
                break;
            case 1://待成团
                tv_ping_join.setVisibility(View.GONE);
                tv_ping_success.setVisibility(View.GONE);
                tv_ping_failed.setVisibility(View.GONE);
                tv_ping_account.setVisibility(View.GONE);
                break;
            case 2://拼团成功
                ll_ping_time.setVisibility(View.GONE);
                tv_ping_join.setVisibility(View.GONE);
                tv_ping_failed.setVisibility(View.GONE);
                tv_ping_account.setVisibility(View.GONE);
                break;
            case 3://拼团失败
                ll_ping_time.setVisibility(View.GONE);
                tv_ping_join.setVisibility(View.GONE);
                tv_ping_success.setVisibility(View.GONE);
                break;
        }
        // With no network no request is sent, so the views stay empty and joining stays disabled.
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            Map<String, String> params = API.getParams("orderGuid", orderGuid);
            params.put("goodGuid", goodGuid);
            ZmNetUtils.request(new ZmStringRequest(API.GetGroupBuyView,
                    params, new Response.Listener<String>() {

                @Override
                public void onResponse(String json) {
                    AtyUtils.i("拼单信息详情", json);
                    if (API.filterJson(json)) {
                        List<OrderDetailsPing> data = API.parseJson(json, OrderDetailsPing.class);
                        // Only the first parsed item is displayed.
                        setData(data.get(0));
                    } else {
                        API.showErrorMsg(mActivity, json);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request is only logged, which leaves the screen unfilled.
                    AtyUtils.e("拼单信息详情", error);
                }
            }));
        }
    }

    /**
     * Stores the bean in t before the null check, so a null bean also clears earlier data, then
     * fills the views from its string fields.
     */
    private void setData(OrderDetailsPing dataBean) {
        t = dataBean;
        if (dataBean != null) {
            MyApplication.imageLoader.loadImage(API.IMAGE_URL + dataBean.t_GoodPic, iv_ping_logo);
            tv_ping_name.setText(dataBean.t_Name);
            int t_GroupCounts = 0;
            // Empty counts are treated as 0 before the subtraction that gives countMax.
            if (!TextUtils.isEmpty(dataBean.t_GroupCounts)) {
                t_GroupCounts = Integer.parseInt(dataBean.t_GroupCounts);
            }
            int counts = 0;
            if (!TextUtils.isEmpty(dataBean.counts)) {
                counts = Integer.parseInt(dataBean.counts);
            }
            countMax = t_GroupCounts - counts;
            tv_ping_count.setText(dataBean.t_GroupCounts + "人拼单  已拼" + dataBean.counts + "件");
            // d holds the group price; empty price strings count as 0.
            double t_Price = 0, d = 0;
            if (!TextUtils.isEmpty(dataBean.t_Price)) {
                t_Price = Double.parseDouble(dataBean.t_Price);
            }
            if (!TextUtils.isEmpty(dataBean.t_GroupPrice)) {
                d = Double.parseDouble(dataBean.t_GroupPrice);
            }
            tv_ping_price.setText("¥ " + dataBean.t_Price);
            // BigDecimal.valueOf goes through the double's shortest string, so 99.9 minus 79.9
            // prints "20.0" rather than a binary rounding artefact.
            tv_ping_price_sheng.setText("拼单节省" + BigDecimal.valueOf(t_Price).subtract(BigDecimal.valueOf(d)).toPlainString() + "元");
            // A missing member list becomes an empty one, so the size check below works.
            if (dataBean.groupuser == null) {
                dataBean.groupuser = new ArrayList<GroupuserBean>();
            }
            if (dataBean.groupuser.size() > 0) {
                t_BuyNO = dataBean.groupuser.get(0).t_BuyNO;
                // For every type except 2, one blank GroupuserBean is appended, so the grid gets
                // one more item than there are members.
                if (type != 2) {
                    dataBean.groupuser.add(new GroupuserBean());
                }
                GroupuserBeanAdapter adapter = new GroupuserBeanAdapter(mActivity, dataBean.groupuser);
                gv_ping_people.setAdapter(adapter);
            }
            // Only the joining and waiting states show the remaining count and run the countdown.
            if (type == 0 || type == 1) {
                tv_ping_left.setText(countMax + "");
                // baiscdate serves as "now", and the handler advances it by itself instead of
                // reading the device clock; the end point is AtyUtils.getDateAfter(orderdate, 1).
                tv_ping_time.setTimeText(t.baiscdate, AtyUtils.getDateAfter(t.orderdate, 1));
                // Kept in a field so that onDestroy can remove its pending ticks; it is built on
                // the main looper, so ticks touch the views on the UI thread.
                handler = new Handler(mActivity.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 0:
                                try {
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    if (t != null) {
                                        // 每秒把当前时间推进一秒，直到截止时间（下单后一天）
                                        long timeDifferenceSeconds = AtyUtils.getTimeDifferenceSeconds(t.baiscdate, AtyUtils.getDateAfter(t.orderdate, 1));
                                        // While time remains, baiscdate moves forward one second
                                        // per tick, e.g. 12:00:00 becomes 12:00:01, and is written
                                        // back in the same pattern.
                                        if (timeDifferenceSeconds > 0) {
                                            Date date = format.parse(t.baiscdate);
                                            long time = date.getTime();
                                            date = new Date(time + 1000);
                                            t.baiscdate = format.format(date);
                                            String string = AtyUtils.getDateAfter(t.orderdate, 1);
                                            // The end is detected by exact string equality with
                                            // the deadline text, so both strings must share the
                                            // yyyy-MM-dd HH:mm:ss format.
                                            if (TextUtils.equals(t.baiscdate, string)) {// 拼单倒计时结束
                                                // The list adapter is notified through a local
                                                // broadcast, and the caller gets RESULT_OK before
                                                // this screen closes.
                                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("cn.melvirio.gouzhangmen.adapter.TuanMessageListAdapterFinish"));
                                                setResult(RESULT_OK, new Intent());
                                                finish();
                                            }
                                        } else {
                                            // When the start time is already at or past the
                                            // deadline, it is clamped to the deadline so the
                                            // display shows zero.
                                            t.baiscdate = AtyUtils.getDateAfter(t.orderdate, 1);
                                        }
                                    }
                                    tv_ping_time.setTimeText(t.baiscdate, AtyUtils.getDateAfter(t.orderdate, 1));
                                    // Each tick schedules the next one, so the loop keeps running
                                    // until its messages are removed.
                                    handler.sendEmptyMessageDelayed(0, 1000);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                };
                // The first tick runs at once, without waiting a second.
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Passing null removes every pending message and callback, so no tick runs after the
            // activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Stays null unless setData started a countdown, which is why onDestroy checks it.
     */
    private Handler handler;
}
