/*
 * A message-center screen listing five categories, each opening a detail screen and showing an
 * unread badge. The ZmActivity hooks build the title bar, set the layout, bind views and write
 * fixed labels. onResume then fires five network requests: one for the latest-message preview, one
 * for the system-notice count, and three for order-message counts. Returning from a detail screen
 * therefore refreshes the numbers. Each response updates its own view on a Volley callback, in
 * whatever order the requests finish. Errors are only logged, so views keep their previous values.
 * Without a connection, all five requests are skipped silently.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.bean.Count;
import cn.melvirio.gouzhangmen.bean.NoReadCount;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

/**
 * 消息中心：系统通知、收货订单消息、店铺订单消息、卖家订单消息、评论点赞，
 * 每项显示未读数目，回到本页时重新获取。
 */
public class UserMessageActivity extends ZmActivity implements View.OnClickListener {

	/**
	 * Rows 1 to 5 are system notices, receipt orders, shop orders, seller orders and comments or
	 * likes. The same number links a row's container, label and badge.
	 */
	private LinearLayout ll_message1, ll_message2, ll_message3, ll_message4, ll_message5;
	private TextView tv_message1, tv_message2, tv_message3, tv_message4, tv_message5;
	private TextView tv_message_count1, tv_message_count2, tv_message_count3, tv_message_count4,
			tv_message_count5;
	private TextView tv_message_content;

	@Override
	public BaseTitlebar initTitlebar() {
		// An Activity is passed as the context, so the back image calls this screen's
		// onBackPressed.
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("消息中心").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_user_message);
	}

	@Override
	public void initView() {
		ll_message1 = (LinearLayout) findViewById(R.id.ll_message1);
		ll_message2 = (LinearLayout) findViewById(R.id.ll_message2);
		ll_message3 = (LinearLayout) findViewById(R.id.ll_message3);
		ll_message4 = (LinearLayout) findViewById(R.id.ll_message4);
		ll_message5 = (LinearLayout) findViewById(R.id.ll_message5);
		tv_message1 = (TextView) findViewById(R.id.tv_message1);
		tv_message2 = (TextView) findViewById(R.id.tv_message2);
		tv_message3 = (TextView) findViewById(R.id.tv_message3);
		tv_message4 = (TextView) findViewById(R.id.tv_message4);
		tv_message5 = (TextView) findViewById(R.id.tv_message5);
		tv_message_count1 = (TextView) findViewById(R.id.tv_message_count1);
		tv_message_count2 = (TextView) findViewById(R.id.tv_message_count2);
		tv_message_count3 = (TextView) findViewById(R.id.tv_message_count3);
		tv_message_count4 = (TextView) findViewById(R.id.tv_message_count4);
		tv_message_count5 = (TextView) findViewById(R.id.tv_message_count5);
		tv_message_content = (TextView) findViewById(R.id.tv_message_content);

		tv_message1.setText("系统通知");
		tv_message2.setText("收货订单消息");
		tv_message3.setText("店铺订单消息");
		tv_message4.setText("卖家订单消息");
		tv_message5.setText("评论点赞");

		ll_message1.setOnClickListener(this);
		ll_message2.setOnClickListener(this);
		ll_message3.setOnClickListener(this);
		ll_message4.setOnClickListener(this);
		ll_message5.setOnClickListener(this);
	}

	/**
	 * Sets the comment and like badge once with a count of 0; onResume never requests a count for
	 * it.
	 */
	@Override
	public void initData() {
		// 评论点赞没有未读数目
		AtyUtils.setUnReadCount(0, tv_message_count5);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The requests run in parallel and share no state, so they may complete in any order.
		getNoReadCount();
		getMessageCount();
		// API types 0, 1 and 4 feed the badges of rows 2, 3 and 4. These differ from the "type"
		// extras sent in onClick.
		getPushCount(0, tv_message_count2);
		getPushCount(1, tv_message_count3);
		getPushCount(4, tv_message_count4);
	}

	@Override
	public void onClick(View v) {
		// Rows 1 to 4 open MyFragmentActivity with the "type" extra 3, 4, 5 or 22 to select the
		// list; comments and likes open their own screen.
		switch (v.getId()) {
		case R.id.ll_message1:// 系统通知
			startActivity(new Intent(mActivity, MyFragmentActivity.class).putExtra("type", 3));
			break;
		case R.id.ll_message2:// 收货订单消息
			startActivity(new Intent(mActivity, MyFragmentActivity.class).putExtra("type", 4));
			break;
		case R.id.ll_message3:// 店铺订单消息
			startActivity(new Intent(mActivity, MyFragmentActivity.class).putExtra("type", 5));
			break;
		case R.id.ll_message4:// 卖家订单消息
			startActivity(new Intent(mActivity, MyFragmentActivity.class).putExtra("type", 22));
			break;
		case R.id.ll_message5:// 评论点赞
			startActivity(new Intent(mActivity, UserCommentsLikesActivity.class));
			break;
		}
	}

	/**
	 * 最新的未读消息提示
	 */
	private void getNoReadCount() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			// The map from getParams carries userGuid; getPushCount below also writes into such a
			// map, so it must accept put.
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			ZmNetUtils.request(new ZmStringRequest(API.NoReadCount, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					AtyUtils.i("未读消息", response);
					// The default stays empty, so a rejected response, an empty list or a null
					// mess all show the "no new messages" text.
					String mess = "";
					if (API.filterJson(response)) {
						List<NoReadCount> list = API.parseJson(response, NoReadCount.class);
						// Only the first parsed item is read.
						if (list.size() > 0 && list.get(0).mess != null) {
							mess = list.get(0).mess;
						}
					}
					tv_message_content.setText(TextUtils.isEmpty(mess) ? "暂无新消息" : mess);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Failures are only logged; the preview keeps its previous text.
					AtyUtils.e("未读消息", error);
				}
			}));
		}
	}

	/**
	 * 系统通知未读数目
	 */
	private void getMessageCount() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			ZmNetUtils.request(new ZmStringRequest(API.UserMessgeNoReadCount, params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							AtyUtils.i("系统通知未读数目", response);
							setCount(response, tv_message_count1);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							AtyUtils.e("系统通知未读数目", error);
						}
					}));
		}
	}

	/**
	 * 订单消息未读数目，type与MessageShopListFragment相同：0收货订单 1店铺订单 4卖家订单
	 */
	private void getPushCount(int type, final TextView tv) {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			// The type goes out as a decimal string, for example 4 becomes "4".
			params.put("type", type + "");
			ZmNetUtils.request(new ZmStringRequest(API.GeHistoryPushCount, params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							AtyUtils.i("订单消息未读数目", response);
							// Each of the three concurrent requests captured its own final
							// TextView, so a count always lands on the matching badge.
							setCount(response, tv);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							AtyUtils.e("订单消息未读数目", error);
						}
					}));
		}
	}

	/**
	 * Turns a count response into a badge number: the first item's counts field parsed as an int.
	 * Any rejected, empty or blank response gives 0.
	 */
	private void setCount(String response, TextView tv) {
		int count = 0;
		if (API.filterJson(response)) {
			List<Count> list = API.parseJson(response, Count.class);
			// counts must be a decimal integer string such as "3" for parseInt; an empty or null
			// value keeps 0.
			if (list.size() > 0 && !TextUtils.isEmpty(list.get(0).counts)) {
				count = Integer.parseInt(list.get(0).counts);
			}
		}
		// Every fallback case reaches this call with a count of 0.
		AtyUtils.setUnReadCount(count, tv);
	}
}
