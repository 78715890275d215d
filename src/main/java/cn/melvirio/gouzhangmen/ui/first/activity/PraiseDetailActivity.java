/*
 * Shows the people who praised an item, with the count passed in the launching intent in a text
 * view and a grid filled from a server list. initIntent reads the count and guid, and initView
 * creates an empty list and adapter bound to the grid. initData then shows the count and starts
 * the request. The response callback parses the reply and hands the new list to the adapter; a
 * failure or a missing connection leaves the grid empty.
 */
package cn.melvirio.gouzhangmen.ui.first.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.PraisePersonAdapter;
import cn.melvirio.gouzhangmen.bean.CommentDetailGrid;
import cn.melvirio.gouzhangmen.bean.PraisePerson;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollGridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PraiseDetailActivity extends ZmActivity {

	private TextView tv_praise_number;
	private NoScrollGridView gv_praise_detail;
	
	/**
	 * Read from the "data" extra, and 0 when that extra is absent; the label shows this value, not
	 * the size of the fetched list.
	 */
	private int praiseNumber;
	/**
	 * Sent as associateGuid; null when the intent has no "guid" extra.
	 */
	private String guid;
	private PraisePersonAdapter adapter;
	private CommentDetailGrid commentDetail;
	private List<PraisePerson> datas;
	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(mActivity).setTitle("点赞详情")
				.setBackImage(R.drawable.back_white).create();
	}

	@Override
	public void initIntent(Intent intent) {
		super.initIntent(intent);
		praiseNumber = intent.getIntExtra("data", 0);
		guid = intent.getStringExtra("guid");
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_praise_detail);
	}

	@Override
	public void initView() {
		tv_praise_number = (TextView) findViewById(R.id.tv_praise_number);
		gv_praise_detail = (NoScrollGridView) findViewById(R.id.gv_praise_detail);
		datas = new ArrayList<>();
		adapter = new PraisePersonAdapter(mActivity, datas);
		gv_praise_detail.setAdapter(adapter);
	}

	@Override
	public void initData() {
		// Uses the views from initView, so that must run first; the request is asynchronous, so
		// the count appears before the grid fills.
		setGridData();
		tv_praise_number.setText(praiseNumber+"");
	}

	private void setGridData() {
		if(ZmNetUtils.isNetworkConnect(mActivity)){
			Map<String, String> params = API.getParams("associateGuid", guid);
			// Type 1 is the only parameter that differs from PraiseDetailActivity1, which sends 0.
			params.put("type", "1");
			params.put("top", "0");
			AtyUtils.i("wxy", params.toString());
			ZmStringRequest request = new ZmStringRequest(API.GetUserParise, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					AtyUtils.i("帖子相关点赞人员", response);
					if(API.filterJson(response)){
						// Replaces the list field instead of filling the list the adapter was
						// built with, so setList is what makes the grid show the new rows.
						datas = API.parseJson(response, PraisePerson.class);
						adapter.setList(datas);
					}
				}
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.i("帖子相关点赞人员", error.toString());
				}
			});
			ZmNetUtils.request(request);
		}
	}

}
