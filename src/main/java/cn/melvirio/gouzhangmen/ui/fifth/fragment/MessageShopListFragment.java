/*
 * Lists the user's pushed order messages of one type from GetHistoryPush, with pulling disabled.
 * The request sends only the user guid and the type, with no page parameters. A tap opens the
 * order-details screen that matches the type, and for type 4 also the message's talktype, using
 * the order guid from the message.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.melvirio.gouzhangmen.adapter.MessageShopListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.MessageShopList;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsErActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsHeActivity2;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsShopActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import java.util.List;
import java.util.Map;

public class MessageShopListFragment extends RefreshListViewFragment<MessageShopList> {

	/**
	 * Defaults to 0 when the no-argument constructor is used, and a type set by the other
	 * constructor is lost when Android recreates the fragment.
	 */
	private int type;// 消息类型，决定点击后打开的订单详情页

	public MessageShopListFragment() {
	}

	public MessageShopListFragment(int type) {
		this.type = type;
	}

	@Override
	public ZmAdapter<MessageShopList> setAdapter() {
		return new MessageShopListAdapter(getActivity(), dataList);
	}

	@Override
	protected void initListener() {
		mListView.setDividerHeight(0);
		super.initListener();
	}

	@Override
	public View setEmptyView() {
		return null;
	}

	@Override
	public boolean setRefreshMode() {
		// Pulling is off, so the list is loaded from the single request and not paged.
		return false;
	}

	@Override
	public CharSequence setNoDataMsg() {
		return "暂无消息";
	}

	@Override
	public CharSequence setAllDataMsg() {
		return "已加载全部消息";
	}

	@Override
	public String setUrl() {
		return API.GetHistoryPush;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		params.put("type", type + "");
		// Logs the outgoing parameters under the tag "收货订单".
		AtyUtils.i("收货订单", params.toString());
		return params;
	}

	@Override
	public List<MessageShopList> filterResponse(String json) {
		return API.filterJson(json) ? API.parseJson(json, MessageShopList.class) : null;
	}

	@Override
	public void onItemClick(int position) {
		// 列表带有头部，位置需减一
		if (position > 0) {
			// For example, tapping position 3 opens the message at dataList index 2.
			MessageShopList message = dataList.get(position - 1);
			// Type 0 opens OrderDetailsActivity and type 1 opens OrderDetailsShopActivity. Type 4
			// opens OrderDetailsErActivity for talktype "3" and OrderDetailsHeActivity2 for
			// talktype "1". Any other type, or any other talktype under type 4, opens nothing.
			if (type == 0) {
				startActivity(new Intent(mActivity, OrderDetailsActivity.class)
						.putExtra("id", message.t_OrderGuid)
				);
			} else if (type == 1) {
				startActivity(new Intent(mActivity, OrderDetailsShopActivity.class)
						.putExtra("id", message.t_OrderGuid)
				);
			} else if (type == 4) {
				if (TextUtils.equals(message.talktype, "3")) {
					// Passes type 1 together with the order guid and the associate guid under
					// "id".
					startActivity(new Intent(mActivity, OrderDetailsErActivity.class)
							.putExtra("type", 1)
							.putExtra("order_id", message.t_OrderGuid)
							.putExtra("id", message.t_AssociateGuid));
				} else if (TextUtils.equals(message.talktype, "1")) {
					// Passes the associate guid as "together_id" and the message's together-buy
					// state as "state".
					startActivity(new Intent(mActivity, OrderDetailsHeActivity2.class)
							.putExtra("type", 1)
							.putExtra("order_id", message.t_OrderGuid)
							.putExtra("together_id", message.t_AssociateGuid)
							.putExtra("state", message.t_TogetherBuyState));
				}
			}
		}
	}
}
