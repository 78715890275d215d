/*
 * Shows one community's detail page inside a refreshable scroll view: a header with cover image,
 * name and two tags, a preview grid of members, and a paged post list filtered by two tabs.
 * initData sends three independent network requests keyed on guid (community detail, members,
 * posts), and each Volley callback fills its own views or adapter. The radio tabs switch the post
 * type between 1 and 0, then clear the list and reload from page 1. Pull-to-refresh clears both
 * lists and reruns initData, while load-more repeats the post request with the current type and
 * pageindex.
 */
package cn.melvirio.gouzhangmen.ui.first.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.GridCommunityDetailAdapter1;
import cn.melvirio.gouzhangmen.adapter.NoteListAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.CommunityPerson;
import cn.melvirio.gouzhangmen.bean.MyCreateCommunity;
import cn.melvirio.gouzhangmen.bean.Note;
import cn.melvirio.gouzhangmen.fragment.RefreshScrollViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.first.activity.CommunityMemberActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.MyCommunityDetailActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollGridView;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCommunityDetailFragment extends RefreshScrollViewFragment
		implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private EaseImageView1_1 iv_head;
	private TextView tv_next;
	private TextView tv_community_title;
	private TextView tv_community_tag;
	private TextView tv_community_tag1;

	private RadioButton rb_main1;
	private View line_main1;
	private RadioButton rb_main2;
	private View line_main2;

	private NoScrollGridView gv_community_pic;
	private RelativeLayout rl_community_next;
	private NoScrollListView mNoScrollListView;
	/**
	 * Community id that every request here sends and that the launched activities receive; it
	 * comes from the constructor or is restored in onCreate.
	 */
	private String guid;

	public MyCommunityDetailFragment(){
	}

	public MyCommunityDetailFragment(String guid){
		this.guid = guid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The default argument keeps the constructor's value when the saved bundle lacks the key.
		if (savedInstanceState != null) {
			guid = savedInstanceState.getString("guid", guid);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("guid", guid);
	}
	
	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_community_detail1);
	}

	@Override
	public boolean setRefreshMode() {
		return true;
	}

	@Override
	public void initViews(View view) {
		iv_head = (EaseImageView1_1) view.findViewById(R.id.iv_head);
		iv_head.setShapeType(1);
		iv_head.setOnClickListener(this);
		tv_next = (TextView) view.findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		tv_community_title = (TextView) view.findViewById(R.id.tv_community_title);
		tv_community_tag = (TextView) view.findViewById(R.id.tv_community_tag);
		tv_community_tag1 = (TextView) view.findViewById(R.id.tv_community_tag1);
		rb_main1 = (RadioButton) view.findViewById(R.id.rb_main1);
		// The first tab is checked before any listener is attached, so this does not fire
		// onCheckedChanged; it just matches the default type of 1 and the visible underline below.
		rb_main1.setChecked(true);
		rb_main1.setOnCheckedChangeListener(this);
		rb_main2 = (RadioButton) view.findViewById(R.id.rb_main2);
		rb_main2.setOnCheckedChangeListener(this);
		gv_community_pic = (NoScrollGridView) view.findViewById(R.id.gv_community_pic);
		line_main1 = view.findViewById(R.id.line_main1);
		line_main1.setVisibility(View.VISIBLE);
		line_main2 = view.findViewById(R.id.line_main2);
		rl_community_next = (RelativeLayout) view.findViewById(R.id.rl_community_next);
		rl_community_next.setOnClickListener(this);
		mNoScrollListView = (NoScrollListView) view.findViewById(R.id.mNoScrollListView);
		// The adapters are built once over these lists, and later code mutates the same list
		// instances and passes them back through setList.
		listdatas = new ArrayList<Note>();
		adapter = new NoteListAdapter(mActivity, listdatas);
		mNoScrollListView.setAdapter(adapter);

		griddata = new ArrayList<CommunityPerson>();
		adapter1 = new GridCommunityDetailAdapter1(mActivity, griddata);
		gv_community_pic.setAdapter(adapter1);

	}

	@Override
	public void initData() {
		// The three requests run in parallel, and nothing orders their responses relative to each
		// other.
		setCommunityListItem(type);
		setGridCommunity();
		setCommunityData();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Both lists are emptied before initData, because the post callback appends rather than
		// replaces.
		listdatas.clear();
		adapter.setList(listdatas);
		griddata.clear();;
		adapter1.setList(griddata);
		initData();
	}
	
	@Override
	public void onLoadMore() {
		super.onLoadMore();
		// Only the post list pages; the member grid and header are not reloaded here.
		setCommunityListItem(type);
	}

	/**
	 * The last parsed detail response; it stays null until the first successful detail request,
	 * which the tv_next click checks.
	 */
	private List<MyCreateCommunity> data;

	private void setCommunityData() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("guid", guid);
			params.put("userGuid", API.getUserId());
			ZmStringRequest request = new ZmStringRequest(API.GetCommunityView,
					params, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							AtyUtils.i("社区详情信息", response);
							// If filterJson rejects the response, nothing is shown and no message
							// appears.
							if (API.filterJson(response)) {
								data = API.parseJson(response, MyCreateCommunity.class);
								setData(data);
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							AtyUtils.i("社区详情信息", error.toString());
							AtyUtils.showShort(mActivity, "获取社区详情信息失败，请稍后重试！", false);
						}
					});
			ZmNetUtils.request(request);
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	/**
	 * Post filter sent to GetPostList: 1 for the first tab, 0 for the second.
	 */
	private int type = 1;
	private List<Note> listdatas;
	private NoteListAdapter adapter;

	/**
	 * The parameter shadows the field, and every caller passes the field itself.
	 */
	private void setCommunityListItem(int type) {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("communityGuid", guid);
			params.put("key", "");
			params.put("type", type + "");
			params.put("userGuid", "");
			// Uses the base class pageindex with 10 posts per page.
			params.put("Page", pageindex + "");
			params.put("addAddress", "");
			params.put("pageSize", "10");
			params.put("provinceId", "");
			params.put("cityId", "");
			ZmStringRequest request = new ZmStringRequest(API.GetPostList,
					params, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							AtyUtils.i("全部帖子数据列表", response);
							// stopRefresh runs on success, on error and when offline, so the
							// refresh indicator always ends.
							stopRefresh();
							if (API.filterJson(response)) {
								// isMore becomes true on every accepted response, whatever number
								// of posts came back.
								isMore = true;
								List<Note> datas = API.parseJson(response, Note.class);
								// Pages accumulate, so resetting the list is left to onRefresh and
								// onCheckedChanged.
								listdatas.addAll(datas);
								adapter.setList(listdatas);
								scrollToFirst();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							AtyUtils.i("全部帖子数据列表", error.toString());
							stopRefresh();
							// On error the existing posts are rebound unchanged.
							adapter.setList(listdatas);
							scrollToFirst();
						}
					});
			ZmNetUtils.request(request);
		} else {
			// Offline, the post list only stops refreshing, with no network prompt, unlike the
			// other two requests.
			stopRefresh();
		}
	}

	private List<CommunityPerson> griddata;
	private GridCommunityDetailAdapter1 adapter1;

	private void setGridCommunity() {
		// The grid stays hidden until a successful response, so it remains invisible after an
		// error or when offline.
		gv_community_pic.setVisibility(View.INVISIBLE);
		griddata.clear();
		adapter1.setList(griddata);
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("communityGuid", guid);
			// Shares pageindex with the post list and asks for 20 members.
			params.put("Page", pageindex + "");
			params.put("pageSize", "20");
			ZmStringRequest request = new ZmStringRequest(API.GetCommunityUser,
					params, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("获取社区人员信息", response);
							if (API.filterJson(response)) {
								List<CommunityPerson> datas = API.parseJson(response, CommunityPerson.class);
								// the preview grid shows at most three members
								if (datas.size() > 3) {
									// For example, 7 returned members add indices 0 to 2; 2
									// members are added as they are.
									for (int i = 0; i < 3; i++) {
										griddata.add(datas.get(i));
									}
								} else {
									griddata.addAll(datas);
								}
								adapter1.setList(griddata);
								gv_community_pic.setVisibility(View.VISIBLE);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.i("获取社区人员信息", error.toString());
							AtyUtils.showShort(mActivity, "获取社区人员信息失败，请稍后重试！", false);
						}
					});
			ZmNetUtils.request(request);
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	/**
	 * Reads only the first record of the list. The later tag checks overwrite earlier ones: a
	 * t_Type of "01" ends as 虚拟, and a t_CreateStatus containing "2" always ends as 游客. When
	 * nothing matches, the tag keeps its layout visibility.
	 */
	private void setData(List<MyCreateCommunity> data) {
		MyApplication.imageLoader.loadImage(API.IMAGE_URL + data.get(0).t_ConverPic, iv_head,
				R.drawable.default_avatar_user);
		tv_community_title.setText(data.get(0).t_Name);
		if (data.get(0).t_Type.contains("0")) {
			tv_community_tag.setVisibility(View.VISIBLE);
			tv_community_tag.setText("真实");
		}
		if (data.get(0).t_Type.contains("1")) {
			tv_community_tag.setVisibility(View.VISIBLE);
			tv_community_tag.setText("虚拟");
		}
		if (data.get(0).t_CreateStatus.contains("0")) {
			tv_community_tag1.setVisibility(View.VISIBLE);
			tv_community_tag1.setText("业主");
		}
		if (data.get(0).t_CreateStatus.contains("1")) {
			tv_community_tag1.setVisibility(View.VISIBLE);
			tv_community_tag1.setText("租客");
		}
		if (data.get(0).t_CreateStatus.contains("2")) {
			tv_community_tag1.setVisibility(View.VISIBLE);
			tv_community_tag1.setText("游客");
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the other button fires with isChecked false and is ignored, so each tab
		// switch reloads once.
		if (isChecked) {
			line_main1.setVisibility(View.INVISIBLE);
			line_main2.setVisibility(View.INVISIBLE);
			switch (buttonView.getId()) {
			case R.id.rb_main1:
				line_main1.setVisibility(View.VISIBLE);
				type = 1;
				break;
			case R.id.rb_main2:
				line_main2.setVisibility(View.VISIBLE);
				type = 0;
				break;
			default:
				break;
			}
			listdatas.clear();
			adapter.setList(listdatas);
			// The page resets to 1 so the new type starts from its first page.
			pageindex = 1;
			setCommunityListItem(type);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head:
			// Request code 200 is handled in onActivityResult.
			startActivityForResult(
					new Intent(mActivity, MyCommunityDetailActivity.class).putExtra("guid", guid),
					200);
			break;
		case R.id.tv_next:
			// community details not loaded yet
			if (data == null || data.isEmpty()) {
				break;
			}
			// Passes the nickname and user picture from the first detail record.
			startActivity(new Intent(mActivity, CommunityMemberActivity.class).putExtra("guid", guid)
					.putExtra("name", data.get(0).t_NickName).putExtra("image", data.get(0).t_UserPic));
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result with data for request code 2 reloads the whole page.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
			onRefresh();
		}
		// An OK result from the detail screen is passed up as an empty OK Intent, and the hosting
		// activity closes.
		if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {
			mActivity.setResult(Activity.RESULT_OK, new Intent());
			mActivity.finish();
		}
	}
}
