/*
 * Runs a community home screen inside a pull-to-refresh scroll view: a banner carousel, a grid of
 * up to five of the user's communities, and a paged post list switched by three tabs. initViews
 * builds the views and empty adapters; then initData, onRefresh, event-bus callbacks and activity
 * results send Volley requests whose listeners refill the shared lists griddata and datas and hand
 * them to the adapters. The paging state (pageindex, isMore, isFirst), the scroll view and
 * rootLayout are inherited, and tabSeq stops the post list from taking responses meant for a tab
 * that is no longer selected. A floating header's background alpha follows the scroll offset, read
 * on each touch and then polled after the finger lifts until scrolling settles.
 */
package cn.melvirio.gouzhangmen.ui.first;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.FirstGridAdapter;
import cn.melvirio.gouzhangmen.adapter.NoteListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmImageAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.Bean;
import cn.melvirio.gouzhangmen.bean.CollectTieZiList;
import cn.melvirio.gouzhangmen.bean.MyCreateCommunity;
import cn.melvirio.gouzhangmen.bean.Note;
import cn.melvirio.gouzhangmen.bean.RollViewBean;
import cn.melvirio.gouzhangmen.bean.SecondList;
import cn.melvirio.gouzhangmen.event.Subscribe;
import cn.melvirio.gouzhangmen.fragment.RefreshScrollViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserMessageActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.CityListActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.MainSearchActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.MyCommunityActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollGridView;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollListView;
import cn.melvirio.gouzhangmen.widget.pager.RollViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One onItemClick serves both the community grid and the post list, so it checks which parent sent
 * the click before acting.
 */
public class FirstFragment1 extends RefreshScrollViewFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

	private RollViewPager mRollViewPager;
	private LinearLayout mLinearLayout;
	private String city;

	private TextView tv_main_unread_msg_number, tv_main_area, tv_main_search;
	private ImageView iv_main_notice;
	private LinearLayout ll_main_title;
	private View headerView;

	private RadioButton rb_main1, rb_main2, rb_main3;
	private View line_main1, line_main2, line_main3;

	private NoScrollGridView gv_main_community;
	private List<MyCreateCommunity> griddata;
	private FirstGridAdapter adapter1;

	private RelativeLayout rl_main_to_more;

	private NoScrollListView mNoScrollListView;
	private List<Note> datas;
	/**
	 * Sent as the "type" parameter of the post-list request; it starts at 1 to match rb_main1,
	 * which is checked when the views are built.
	 */
	private int type=1;
	/**
	 * Raised on every tab switch; each post request captures it so that a response arriving after
	 * the user changed tabs is dropped.
	 */
	private int tabSeq;
	private NoteListAdapter adapter;
	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.fragment_first);
	}

	@Override
	public boolean setRefreshMode() {
		return true;
	}
	/**
	 * Shared by onTouch and the handler; the handler keeps polling only while the offset differs
	 * from this last sample.
	 */
	private int lastScrollY;
	
	// 滚动停止前持续轮询滚动位置，更新标题栏透明度
	private Handler handler = new Handler() {
		// Reschedules itself every 50 ms while the offset keeps changing, so it stops once two
		// samples 50 ms apart are equal, and it updates the alpha on every pass.
		public void handleMessage(Message msg) {
			int scrollY = mScrollView.getScrollY();
			if(lastScrollY != scrollY) {
				lastScrollY = scrollY;   
				handler.sendMessageDelayed(handler.obtainMessage(), 50);
			}
			setAlpha(scrollY);
		};
	};
	
	@Override
	public void initViews(View view) {

		// The header is added on top of rootLayout rather than inside the scrolling content, so it
		// stays fixed while the alpha changes.
		initHeaderView();
		// 轮播图控件
		mRollViewPager = (RollViewPager) view.findViewById(R.id.mRollViewPager);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.mLinearLayout);

		rl_main_to_more = (RelativeLayout) view.findViewById(R.id.rl_main_to_more);
		rl_main_to_more.setOnClickListener(this);
		gv_main_community = (NoScrollGridView) view.findViewById(R.id.gv_main_community);
		gv_main_community.setOnItemClickListener(this);

		rb_main1 = (RadioButton) view.findViewById(R.id.rb_main1);
		// Checked before the listeners are attached, so no tab callback or extra request fires
		// here; the first post page comes from initData.
		rb_main1.setChecked(true);
		rb_main2 = (RadioButton) view.findViewById(R.id.rb_main2);
		rb_main3 = (RadioButton) view.findViewById(R.id.rb_main3);
		rb_main1.setOnCheckedChangeListener(this);
		rb_main2.setOnCheckedChangeListener(this);
		rb_main3.setOnCheckedChangeListener(this);
		line_main1 = view.findViewById(R.id.line_main1);
		line_main1.setVisibility(View.VISIBLE);
		line_main2 = view.findViewById(R.id.line_main2);
		line_main3 = view.findViewById(R.id.line_main3);
		
		mNoScrollListView = (NoScrollListView) view.findViewById(R.id.mNoScrollListView);
		mNoScrollListView.setOnItemClickListener(this);
		griddata = new ArrayList<MyCreateCommunity>();
		// The adapters are given the same list objects that the network callbacks later clear and
		// refill.
		adapter1 = new FirstGridAdapter(mActivity, griddata);
		gv_main_community.setAdapter(adapter1);
		
		datas = new ArrayList<Note>();
		adapter = new NoteListAdapter(mActivity, datas);
		mNoScrollListView.setAdapter(adapter);
	}

	private void initHeaderView() {
		// Removes any header left by an earlier call, so calling this again does not stack a
		// second header on the layout.
		if (headerView != null) {
			rootLayout.removeView(headerView);
			headerView = null;
		}
		headerView = View.inflate(mActivity, R.layout.fragment_first_top, null);
		ll_main_title = (LinearLayout) headerView.findViewById(R.id.ll_main_title);
		// mutate() gives this view its own copy of the drawable state, so setting the alpha does
		// not change other views sharing that background; it starts fully transparent.
		ll_main_title.getBackground().mutate().setAlpha(0);
		tv_main_unread_msg_number = (TextView) headerView.findViewById(R.id.tv_main_unread_msg_number);
		tv_main_area = (TextView) headerView.findViewById(R.id.tv_main_area);
		tv_main_area.setOnClickListener(this);
		tv_main_search = (TextView) headerView.findViewById(R.id.tv_main_search);
		tv_main_search.setOnClickListener(this);
		iv_main_notice = (ImageView) headerView.findViewById(R.id.iv_main_notice);
		iv_main_notice.setOnClickListener(this);
		rootLayout.addView(headerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AtyUtils.dip2px(mActivity, 48)));
	}

	@Override
	public void initData() {
		getBanner();
		setMainGridCommunity();
		setMainListItem();
	}
	@Override
	public void loginSuccess() {
		// The grid request needs a logged-in user, so it is reloaded after login.
		RefreshcCommunity();
	}
	@Override
	public void onRefresh() {
		getBanner();
		// The posts restart from page 1 here; the banner and the grid reload fully.
		RefreshNote();
		RefreshcCommunity();
	}
	public static boolean isRefresh=false;
	
	public void RefreshNote(){ 
		// Resets paging so the next response fills an empty list starting from page 1, with isMore
		// false until a page arrives.
		datas.clear();
		adapter.setList(datas);
		pageindex = 1;
		isMore = false;
		isFirst = true;
		setMainListItem();
	}
	public void RefreshcCommunity(){
		griddata.clear();
		adapter1.setList(griddata);
		setMainGridCommunity();
	}
	@Subscribe
	public void addMessageAll(SecondList secondList){
		AtyUtils.i("发帖成功", "发帖成功");
		if(secondList!=null){
			AtyUtils.i("发帖成功1", "发帖成功");
			RefreshNote();
		} 
	}

	@Override
	public void onLoadMore() {
		setMainListItem();
	}

	/**
	 * 获取轮播图
	 */
	private void getBanner() {
		// 先清空已有数据
		mRollViewPager.removeAllViews();
		// Cleared before the request, so when the province id is empty, the network is down or the
		// request fails, the banner stays empty.
		mLinearLayout.removeAllViews();

		if ((!TextUtils.isEmpty(MyApplication.local_province_id)) && ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> map = API.getParams("location", "1");
			map.put("city", MyApplication.local_city);
			map.put("provinceId", MyApplication.local_province_id);
			map.put("cityId", MyApplication.local_city_id);
			AtyUtils.i("社区首页--轮播图", map.toString());
			ZmStringRequest zmr = new ZmStringRequest(API.GetAdByArea, map, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					AtyUtils.i("社区首页--轮播图111", response);
					if (API.filterJson(response)) {
						setRollViewBean(API.parseJson(response, RollViewBean.class));
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.i("获取社区首页轮播图", error.toString());
				}
			});
			ZmNetUtils.request(zmr);
		}
	}

	@Subscribe
	public void changeCityName(Bean bean) {
		// Reloads only for a Bean whose code is -999 and whose message equals the city currently
		// held in MyApplication.
		if (bean != null && bean.code == -999 && TextUtils.equals(bean.message, MyApplication.local_city)) {
			AtyUtils.i("社区首页--轮播图", "切换");
			getBanner();
		}
	}

	private void setRollViewBean(List<RollViewBean> datas) {
		List<ImageView> imgList = new ArrayList<ImageView>();
		// Builds one full-size ImageView per banner, loading the image from API.IMAGE_URL followed
		// by t_Pic.
		for (int i = 0; i < datas.size(); i++) {
			final RollViewBean data = datas.get(i);
			ImageView iv = new ImageView(mActivity);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + data.t_Pic, iv);
			final String t_Type = data.t_Type;
			final String t_Associate = data.t_Associate;
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			imgList.add(iv);
		}
		// With no banners the pager gets no adapter and stays as getBanner left it; otherwise one
		// indicator dot is built in mLinearLayout per image.
		if (imgList.size() > 0) {
			ZmImageAdapter adapter = new ZmImageAdapter(imgList);
			mRollViewPager.setMyAdapter(adapter);
			mRollViewPager.initPointList(imgList.size(),mLinearLayout ); 
		}
	}

	/**
	 * 获取社区主页网格
	 */
	private void setMainGridCommunity() {
		// The grid stays hidden until a response passes filterJson, so it also stays hidden when
		// logged out, offline or on error.
		gv_main_community.setVisibility(View.INVISIBLE);
		griddata.clear();
		adapter1.setList(griddata);
		if (API.isLogin() && ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> map = API.getParams("userGuid", API.getUserId());
			map.put("type", "2");
			ZmStringRequest zsr = new ZmStringRequest(API.GetMyCommunityList, map, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					AtyUtils.i("获取我的社区信息列表信息", response);
					if (API.filterJson(response)) {
						List<MyCreateCommunity> dataBean = API.parseJson(response, MyCreateCommunity.class);
						griddata.clear();
						//创建社区数量大于5取前5个
						if (dataBean.size() > 5) {
							for (int i = 0; i < 5; i++) {
								// For example, 8 returned communities leave only the first 5 in
								// the grid.
								griddata.add(dataBean.get(i));
							}
						} else {
							griddata.addAll(dataBean);
						}
						adapter1.setList(griddata);
						gv_main_community.setVisibility(View.VISIBLE);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.i("获取我的社区信息列表信息", error.toString());
				}
			});
			ZmNetUtils.request(zsr);
		}
	}

	@Subscribe
	public void getComment(String string) {
		// Only the exact string "1" from the event bus reloads the grid; any other string is
		// ignored.
		if(TextUtils.equals(string, "1")){
			setMainGridCommunity();
		}
	}

	// 全部帖子
	private void setMainListItem() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> map = API.getParams("communityGuid", ""); 
			map.put("key", "");
			// Location comes from MyApplication, not from the city field set by setCity.
			map.put("addAddress", MyApplication.local_city);
			map.put("type", type+"");
			map.put("userGuid", API.getUserId());
			// Requests pages of 8 using the inherited pageindex, which RefreshNote and tab
			// switches reset to 1.
			map.put("Page", pageindex + "");
			map.put("pageSize", "8");
			map.put("provinceId", MyApplication.local_province_id);
			map.put("cityId", MyApplication.local_city_id);
			AtyUtils.i("全部帖子数据列表", map.toString());
			// Example: a tab-1 request captures 0, the user switches tab so tabSeq becomes 1, and
			// the late tab-1 response is discarded.
			final int reqSeq = tabSeq;
			ZmStringRequest zsr = new ZmStringRequest(API.GetPostList, map, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					AtyUtils.i("全部帖子数据列表", response);
					// Called before the staleness check so the refresh indicator always ends, even
					// for a dropped response.
					stopRefresh();
					if (reqSeq != tabSeq) {
						return;
					}
					if (API.filterJson(response)) {
						isMore = true;
						// Appends rather than replaces, so later pages add to the list; callers
						// that start over clear datas first.
						datas.addAll(API.parseJson(response, Note.class));
						adapter.setList(datas);
						scrollToFirst();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.i("全部帖子数据列表", error.toString());
					stopRefresh();
				}
			});
			ZmNetUtils.request(zsr);
		} else {
			// With no network the refresh indicator is still stopped, so it does not spin forever.
			stopRefresh();
		}
	}

	/**
	 * 头部定位城市 地址
	 */
	public void setCity(String cityName) {
		// The stored name is passed to CityListActivity on the next area tap; the label is set
		// only when the header already exists.
		this.city =cityName;
		AtyUtils.i("定位城市", cityName);
		if (tv_main_area != null) {
			tv_main_area.setText(cityName);
		}
		RefreshNote();
	}

	public void setUnReadCount(int count) {
		// Skipped until initHeaderView has created the badge view.
		if (tv_main_unread_msg_number != null) {
			AtyUtils.setUnReadCount(count, tv_main_unread_msg_number);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_main_to_more:
			if(API.isLogin()){
				// Request code 100 makes onActivityResult reload the grid when the activity
				// returns RESULT_OK with data.
				startActivityForResult(new Intent(mActivity, MyCommunityActivity.class), 100);
			}else{
				toLoginActivity();
			}
			break;
		case R.id.tv_main_area:
			// 查询所在城市
			startActivityForResult(
					new Intent(mActivity, CityListActivity.class).putExtra("city", city),
					1);
			break;
		case R.id.tv_main_search:
			startActivity(new Intent(mActivity, MainSearchActivity.class).putExtra("type", 1));
			break;
		case R.id.iv_main_notice:
			if(API.isLogin()){
				startActivity(new Intent(mActivity, UserMessageActivity.class));
			}else{
				toLoginActivity();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Post list clicks end here with no action.
		if (parent != gv_main_community) {
			return;
		}
		// Opens the chosen community with type 21; position indexes griddata, which backs the grid
		// adapter.
		startActivityForResult(new Intent(mActivity, MyFragmentActivity.class).putExtra("type", 21).putExtra("guid", griddata.get(position).Guid), 200);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch needs RESULT_OK and a non-null Intent; codes 100, 200 and 998 all just
		// reload the grid.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			String name = data.getStringExtra("city");
			setCity(name);
		}
		if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
			setMainGridCommunity();
		}
		if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {
			setMainGridCommunity();
		}
		if (requestCode == 998 && resultCode == Activity.RESULT_OK && data != null) {
			setMainGridCommunity();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tab that is unchecked also calls this; only the newly checked button acts.
		if (isChecked) {
			line_main1.setVisibility(View.INVISIBLE);
			line_main2.setVisibility(View.INVISIBLE);
			line_main3.setVisibility(View.INVISIBLE);
			datas.clear();
			adapter.setList(datas);
			pageindex = 1;
			// Clearing the list, resetting the page and bumping tabSeq before the new request
			// means the list shows only the new tab's first page.
			tabSeq++;
			switch (buttonView.getId()) {
			case R.id.rb_main1:
				line_main1.setVisibility(View.VISIBLE);
				// The tabs map to type values 1, 0 and 2, sent as-is in the request.
				type=1;
				setMainListItem();
				break;
			case R.id.rb_main2:
				line_main2.setVisibility(View.VISIBLE);
				type=0;
				setMainListItem();
				break;
			case R.id.rb_main3:
				line_main3.setVisibility(View.VISIBLE);
				type=2;
				setMainListItem();
				break;
			}
		}
	}

	// 我的收藏
	private void getCollectionNote() {
		// Uses the same pageindex and page size of 8 as the post list, but requests collection
		// Type 2.
		if (API.isLogin() && ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> map = API.getParams("userGuid", API.getUserId());
			map.put("Type", "2");
			map.put("Page", pageindex + "");
			map.put("pageSize", "8");
			AtyUtils.i("收藏帖子数据列表", map.toString());
			ZmStringRequest zsr = new ZmStringRequest(API.GetCollectionList, map, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					AtyUtils.i("收藏帖子数据列表", response);
					stopRefresh();
					if (API.filterJson(response)) {
						isMore = true; 
						List<CollectTieZiList> dataBeans = API.parseJson(response, CollectTieZiList.class);
						for (int i = 0; i < dataBeans.size(); i++) {
							CollectTieZiList tieZiList = dataBeans.get(i);
							// Entries with an empty name are skipped; the rest are turned into
							// Note objects so the shared list adapter can show them.
							if (!TextUtils.isEmpty(tieZiList.name)) {
								List<Note.Pic> picList = new ArrayList<Note.Pic>();
								Note.Pic pic = new Note.Pic();
								Note data = new Note();
								data.Guid = tieZiList.t_AssociateGuid;
								data.t_Title = tieZiList.name;
								pic.t_PicUrl = tieZiList.pic;
								// The picture list stays empty when the entry has no picture,
								// rather than holding a blank URL.
								if (!TextUtils.isEmpty(tieZiList.pic)) {
									picList.add(pic);
								}
								data.pic = picList;
								data.t_Address = "";
								data.talkcount = tieZiList.talkcount;
								data.parisecount = tieZiList.parisecount;
								data.t_AddDate = tieZiList.date;
								datas.add(data);
							}
						}
						adapter.setList(datas);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.i("收藏帖子数据列表", error.toString());
				}
			});
			ZmNetUtils.request(zsr);
		} else {
			stopRefresh();
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideSoftKeyboard();
		// Samples the offset on every touch event so the header follows the finger while dragging.
		lastScrollY = mScrollView.getScrollY();
		setAlpha(lastScrollY);
		switch (event.getAction()) {  
		case MotionEvent.ACTION_UP: 
			// After the finger lifts the view may keep flinging, so polling starts here to keep
			// the alpha updated until the offset settles.
			handler.sendMessageDelayed(handler.obtainMessage(), 50);
			break; 
		}

		// Returning false leaves the event unconsumed, so the scroll view still handles the drag.
		return false;
	}
	public void setAlpha(int scrollY){
		// The alpha rises by one for every 4 pixels scrolled, for example 400 gives 100, and
		// reaches 255 at 1020, where it is capped.
		if(scrollY>1020){
			ll_main_title.getBackground().mutate().setAlpha((int)255);
		}else{
			ll_main_title.getBackground().mutate().setAlpha((int)scrollY/4);
		}
	}
}
