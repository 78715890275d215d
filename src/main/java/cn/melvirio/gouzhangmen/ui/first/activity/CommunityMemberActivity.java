/*
 * Shows a community's avatar and name taken from the launching intent, with a grid of its members
 * loaded from the server. The intent extras are read in initTitlebar, so the header and the member
 * request depend on that method having run before initData. The member request asks for a page of
 * 20 and replaces the grid's list with the response.
 */
package cn.melvirio.gouzhangmen.ui.first.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.GridCommunityDetailAdapter1;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.CommunityPerson;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollGridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 社区成员activity
 */
public class CommunityMemberActivity extends ZmActivity {

	private EaseImageView1_1 iv_community_head;
	private TextView tv_community_title, tv_community_member_number;
	private NoScrollGridView gv_community_pic;
	private List<CommunityPerson> griddata;
	private GridCommunityDetailAdapter1 adapter;
	/**
	 * Sent as communityGuid to pick which community's members are loaded.
	 */
	private String guid;
	private String name;
	private String image;
	/**
	 * Page number sent with the member request, starting at 1.
	 */
	private int pageindex = 1;// 分页加载，当前页数


	@Override
	public BaseTitlebar initTitlebar() {
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		image = intent.getStringExtra("image");
		guid = intent.getStringExtra("guid");
		return new DefaultTitlebar.Builder(mActivity).setTitle("社区成员").setBackImage(R.drawable.back_white).create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.community_member);
	}

	@Override
	public void initView() {

		iv_community_head = (EaseImageView1_1) findViewById(R.id.iv_community_head);
		iv_community_head.setShapeType(1);
		tv_community_title = (TextView) findViewById(R.id.tv_community_title);
		tv_community_member_number = (TextView) findViewById(R.id.tv_community_member_number);
		gv_community_pic = (NoScrollGridView) findViewById(R.id.gv_community_pic);
		griddata = new ArrayList<CommunityPerson>();
		adapter = new GridCommunityDetailAdapter1(mActivity, griddata);
		gv_community_pic.setAdapter(adapter);
	}

	@Override
	public void initData() {
		setCreateData();
		setGridCommunityMember();
	}

	private void setCreateData() {
		
		// Fills the header only when both extras are present; if either is missing the layout's
		// defaults stay.
		if(name!=null&&image!=null)
		{  
			MyApplication.imageLoader.loadImage(API.IMAGE_URL+image, iv_community_head, R.drawable.default_avatar_user);
			 tv_community_title.setText(name);
		}
	}

	private void setGridCommunityMember() {

		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			// Offline, no request is made and setNetworkConnect is called instead.
			Map<String, String> params = API.getParams("communityGuid", guid);
			params.put("Page", pageindex + "");
			params.put("pageSize", "20");
			AtyUtils.i("获取社区人员信息", params.toString());
			ZmStringRequest request = new ZmStringRequest(API.GetCommunityUser, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissLoading();
					AtyUtils.i("获取社区人员信息", response);
					if (API.filterJson(response)) {
						// The list is replaced, not appended, and the number in the title is the
						// size of this response, so it counts the members returned for this page
						// rather than a separate total.
						griddata = API.parseJson(response, CommunityPerson.class);
						adapter.setList(griddata);
						tv_community_member_number.setText("社区成员(" + griddata.size() + ")人");
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure the grid keeps its previous contents and a retry message is
					// shown.
					dismissLoading();
					AtyUtils.i("获取社区人员信息", error.toString());
					AtyUtils.showShort(mActivity, "获取社区人员信息失败，请稍后重试！", false);
				}
			});
			ZmNetUtils.request(request);
		}else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}

	}

}
