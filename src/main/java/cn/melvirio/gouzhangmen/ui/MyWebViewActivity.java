/*
 * Shows one block of HTML text in a WebView, chosen by the integer "type" intent extra. For most
 * types initData sends GetContral a server type code and renders t_Contents from the first record
 * returned. Type 2 instead renders a MessageSystemList passed in the intent, as a title, date and
 * image header followed by its contents, and also tells the server the message has been read. If
 * the request fails or returns no records, the failure is only logged and the WebView stays blank.
 */
package cn.melvirio.gouzhangmen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.bean.MessageSystemList;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

public class MyWebViewActivity extends ZmActivity {

	private WebView mWebView;

	/**
	 * Types 7, 8 and 9 get a title, but initData has no case for them, so their page stays empty.
	 */
	private int type;// 0用户协议 1社区帮助 2详情 3充值提现说明 4积分解读 5红包解读 6用户须知
						// 7系统通知详情
	private MessageSystemList message;

	@Override
	public void initIntent(Intent intent) {
		type = intent.getIntExtra("type", 0);
		if (type == 2) {
			// Only type 2 reads the message; for every other type it stays null.
			message = (MessageSystemList) intent.getSerializableExtra("message");
		}
	}

	@Override
	public BaseTitlebar initTitlebar() {
		DefaultTitlebar.Builder builder = new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white);
		switch (type) {
		case 0:
			builder.setTitle("用户协议");
			break;
		case 1:
			builder.setTitle("社区帮助");
			break;
		case 2:
			builder.setTitle("详情");
			break;
		case 3:
			builder.setTitle("充值提现说明");
			break;
		case 4:
			builder.setTitle("积分解读");
			break;
		case 5:
			builder.setTitle("红包解读");
			break;
		case 6:
			builder.setTitle("用户须知");
			break;
		case 7:
			builder.setTitle("详情");
			break;
		case 8:
			builder.setTitle("");
			break;
		case 9:
			builder.setTitle("");
			break;
		}
		return builder.create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		// The WebView is built in code and set as the whole content, so no layout file is
		// involved.
		mWebView = new WebView(this);
		setContent(mWebView);
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {
		// Screen types and server codes differ. For example, screen type 0 requests code 2 and
		// type 3 requests code 5.
		switch (type) {
		case 0:
			GetContral(2);
			break;
		case 1:
			GetContral(0);
			break;
		case 2:
			if (message != null) {
				// Marks the message as read without waiting; the page is rendered whatever that
				// request returns.
				readSystemMessage(message.Guid);
				String start = "<div><font color='#000000' size='3'>" + message.t_Title
						+ "</font></br><span><font color='#aaaaaa' size='2'>" + message.t_AddDate
						+ "</font></span></div>";
				// The image source is API.IMAGE_URL with t_Pic appended, and the title doubles as
				// alt text.
				String image = "<div><img src='" + API.IMAGE_URL + message.t_Pic + "' alt='"
						+ message.t_Title + "'</img></div>";
				// The style rule limits every image to the view's width so wide pictures scale
				// down instead of scrolling sideways.
				mWebView.loadDataWithBaseURL(null,
						"<style> img { max-width:100% ; height:auto;}  </style>" + start + image
								+ AtyUtils.base64ToText(message.t_Contents, true),
						"text/html", "UTF-8", null);
			}
			break;
		case 3:
			GetContral(5);
			break;
		case 4:
			GetContral(3);
			break;
		case 5:
			GetContral(4);
			break;
		case 6:
			GetContral(1);
			break;
		}
	}

	private void readSystemMessage(String messageGuid) {
		// With no network connection the read mark is skipped silently, with no retry.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			// Params start with the current user id, then the message guid is added.
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			params.put("messageGuid", messageGuid);
			ZmStringRequest request = new ZmStringRequest(API.ReadingSingleMessage, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					AtyUtils.i("设置阅读单条未读信息", response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.i("设置阅读单条未读信息", error.toString());
				}
			});
			ZmNetUtils.request(request);
		}
	}

	/**
	 * This parameter is the server code, not the screen-type field it hides.
	 */
	private void GetContral(int type) {
		Map<String, String> params = API.getParams("type", type + "");
		AtyUtils.i("用户须知", params.toString());
		ZmStringRequest request = new ZmStringRequest(API.GetContral, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				AtyUtils.i("用户须知", response);
				// Only a response that passes filterJson is parsed, and only the first record is
				// shown; a null or empty list leaves the page unchanged.
				if (API.filterJson(response)) {
					List<MessageSystemList> datas = API.parseJson(response, MessageSystemList.class);
					if (datas != null) {
						if (datas.size() > 0) {
							MessageSystemList messageSystemList = datas.get(0);
							mWebView.loadDataWithBaseURL(null,
									"<style> img { max-width:100% ; height:auto;}  </style>" + AtyUtils.base64ToText(messageSystemList.t_Contents, true),
									"text/html", "UTF-8", null);
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AtyUtils.i("用户须知", error.toString());
			}
		});
		// Queues the request; the listeners run later, once the response or error arrives.
		ZmNetUtils.request(request);
	}
}
