/*
 * Runs one text form in two modes chosen by the intent's type. Type 1 sends feedback to
 * API.AddFeedBack. Type 2 sends a report about the item identified by guid to API.AddUserReport.
 * The title bar and the submit button both switch on the same type. Each submit first rejects
 * empty text. On success it returns RESULT_OK and closes. On failure it shows a message and keeps
 * the form open.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class FeedbackActivity extends ZmActivity {

	/**
	 * 1 means feedback and 2 means report. Any other value gives no title and a button that does
	 * nothing.
	 */
	private int type;
	/**
	 * Read only by the report request, where it is sent as communityGuid.
	 */
	private String guid;

	private EditText et_feed_back;
	private TextView tv_feed_back;

	@Override
	public void initIntent(Intent intent) {
		// initTitlebar switches on type, so this must run before the title bar is built.
		super.initIntent(intent);
		type = intent.getIntExtra("type", 0);
		guid = intent.getStringExtra("guid");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		DefaultTitlebar.Builder builder = new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white);
		switch (type) {
		case 1:
			builder.setTitle("意见反馈");
			break;
		case 2:
			builder.setTitle("举报");
			break;
		}
		return builder.create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_feed_back);
	}

	@Override
	public void initView() {
		et_feed_back = (EditText) findViewById(R.id.et_feed_back);
		tv_feed_back = (TextView) findViewById(R.id.tv_feed_back);
		tv_feed_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (type) {
				case 1:
					getFeedBack1();
					break;
				case 2:
					getFeedBack2();
					break;
				}
			}
		});
	}

	@Override
	public void initData() {

	}

	/**
	 * Sends a report that combines the target guid, the current user and the typed text.
	 */
	private void getFeedBack2() {
		// Checking for empty text first means no request is ever sent with blank contents.
		if (AtyUtils.isTextEmpty(et_feed_back)) {
			AtyUtils.showShort(mActivity, "请输入您的意见和建议", false);
		} else if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在提交用户举报信息，请稍后...");
			String url = API.AddUserReport;
			Map<String, String> params = API.getParams("communityGuid", guid);
			params.put("userGuid", API.getUserId());
			params.put("contents", AtyUtils.getText(et_feed_back));
			ZmStringRequest request = new ZmStringRequest(url, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissLoading();
					AtyUtils.i("提交用户举报信息", response);
					if (API.filterJson(response)) {
						AtyUtils.showShort(mActivity, "提交用户举报成功", false);
						// An empty Intent with RESULT_OK is enough for the caller to know the
						// submission succeeded.
						setResult(Activity.RESULT_OK, new Intent());
						finish();
					} else {
						// The screen stays open with the text intact, so the user can edit and
						// resend.
						API.showErrorMsg(mActivity, response);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					AtyUtils.e("提交意见反馈", error);
					AtyUtils.showShort(mActivity, "提交意见反馈失败，请稍后再试！", false);
				}
			});
			ZmNetUtils.request(request);
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	/**
	 * Sends plain feedback with only the current user and the typed text. No target guid is
	 * included.
	 */
	private void getFeedBack1() {
		if (AtyUtils.isTextEmpty(et_feed_back)) {
			AtyUtils.showShort(mActivity, "请输入您的意见和建议", false);
		} else if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在提交意见反馈，请稍后...");
			String url = API.AddFeedBack;
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			params.put("contents", AtyUtils.getText(et_feed_back));
			ZmStringRequest request = new ZmStringRequest(url, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissLoading();
					AtyUtils.i("提交意见反馈", response);
					if (API.filterJson(response)) {
						AtyUtils.showShort(mActivity, "提交意见反馈成功", false);
						setResult(Activity.RESULT_OK, new Intent());
						finish();
					} else {
						API.showErrorMsg(mActivity, response);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					AtyUtils.e("提交意见反馈", error);
					AtyUtils.showShort(mActivity, "提交意见反馈失败，请稍后再试！", false);
				}
			});
			ZmNetUtils.request(request);
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

}
