/*
 * Publishing screen for an ordinary community post. When opened with a bbs_id extra, the post goes
 * only to that community and the community picker row is hidden. Otherwise the ids come from
 * bbsList, as on the other publish screens. addMessage() checks title and content, builds the id
 * list and encodes any photos. It then calls the private addMessage, which posts to API.AddPost
 * together with the city and coordinates.
 */
package cn.melvirio.gouzhangmen.ui.third.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.SecondList;
import cn.melvirio.gouzhangmen.event.BusProvider;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.valuesfeng.picker.listener.GetBase64PhotosListener;

import java.util.Map;

/**
 * 社区发帖
 * 从社区详情进入时带有bbs_id，帖子只发到该社区，不再选择社区。
 */
public class AddMessageActivity3 extends AddMessageActivity {

	private LinearLayout ll_add_bbs;

	/**
	 * Empty or null means the user picks communities from bbsList instead.
	 */
	private String bbs_id;// 社区详情传入的社区guid

	@Override
	public void initIntent(Intent intent) {
		// The parent's initIntent runs first so title can be checked after it; an empty title
		// falls back to the default below.
		super.initIntent(intent);
		bbs_id = intent.getStringExtra("bbs_id");
		// 社区详情进入时没有传标题
		if (TextUtils.isEmpty(title)) {
			title = "社区发帖";
		}
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_add_message3);
	}

	@Override
	public void initView() {
		super.initView();
		ll_add_bbs = (LinearLayout) findViewById(R.id.ll_add_bbs);
		// With a bbs_id the picker row is hidden, since addMessage() ignores bbsList in that case.
		if (!TextUtils.isEmpty(bbs_id)) {
			ll_add_bbs.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_message_address:// 选择地址
			startActivityForResult(new Intent(mActivity, ChooseAddressActivity.class), 3);
			break;
		}
	}

	@Override
	public void addMessage() {
		if (AtyUtils.isTextEmpty(et_message_title)) {
			AtyUtils.showShort(mActivity, "请输入标题", false);
		} else if (AtyUtils.isTextEmpty(et_message_content)) {
			AtyUtils.showShort(mActivity, "请输入内容", false);
		} else {
			// A passed-in bbs_id wins. bbsList is read only when it is empty; then its last entry
			// is left out and a size of 1 means nothing was chosen. For example, Guids A and B
			// plus the final entry give "A,B".
			String ids = bbs_id;
			if (TextUtils.isEmpty(ids)) {
				if (bbsList.size() == 1) {
					AtyUtils.showShort(mActivity, "请选择要发布的社区", false);
					// An early return is needed here because the id building below would otherwise
					// still run.
					return;
				}
				ids = "";
				for (int i = 0; i < bbsList.size() - 1; i++) {
					ids += bbsList.get(i).Guid + ",";
				}
				ids = ids.substring(0, ids.length() - 1);
			}
			if (ZmNetUtils.isNetworkConnect(mActivity)) {
				showLoading("正在发布，请稍后...");
				final String id = ids;
				if (gv_message_pic.getPhotoSize() == 0) {
					addMessage(id, "");
				} else {
					gv_message_pic.getBase64Photos(mActivity, ",", new GetBase64PhotosListener() {
						@Override
						public void getBase64Photos(String pics_string) {
							addMessage(id, pics_string);
						}
					});
				}
			} else {
				ZmNetUtils.setNetworkConnect(mActivity);
			}
		}
	}

	/**
	 * Sends contents rather than describe, plus addAddress, unlike the two buy screens; lng and
	 * lat are the parent's fields written as plain number strings.
	 */
	private void addMessage(String ids, String pics_string) {
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		params.put("title", AtyUtils.getText(et_message_title));
		params.put("contents", AtyUtils.getText(et_message_content));
		params.put("address", AtyUtils.getText(tv_message_address));
		params.put("addAddress", city);// 帖子列表按城市筛选
		params.put("lng", longitude + "");
		params.put("lat", latitude + "");
		params.put("communityGuids", ids);
		params.put("converPic", getConverPic(pics_string));
		params.put("pics", pics_string);
		ZmStringRequest request = new ZmStringRequest(API.AddPost, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Dismissed whatever the outcome, matching the showLoading call in addMessage().
				dismissLoading();
				AtyUtils.i(title, response);
				if (API.filterJson(response)) {
					AtyUtils.showShort(mActivity, title + "成功", false);
					// 首页帖子列表收到后刷新
					BusProvider.getInstance().post(new SecondList());
					setResult(RESULT_OK, new Intent());
					finish();
				} else {
					API.showErrorMsg(mActivity, response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
				AtyUtils.e(title, error);
				AtyUtils.showShort(mActivity, title + "失败，请稍后再试！", false);
			}
		});
		ZmNetUtils.request(request);
	}
}
