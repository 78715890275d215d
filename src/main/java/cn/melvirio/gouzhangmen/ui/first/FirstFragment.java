/*
 * Builds the community home screen: a banner carousel, a grid of up to five joined communities,
 * and a paged post list whose source is picked by three tabs (posts of type 1, posts of type 0, or
 * the user's collected posts). initViews wires the views to adapters that share the griddata and
 * datas lists; initData, onRefresh, onLoadMore and the tab listener all route to the loaders,
 * which send Volley requests and refill those lists in their callbacks. Paging state (pageindex,
 * isMore, isFirst) and the refresh indicator come from the superclass. A header bar is added over
 * rootLayout and fades in as the scroll view moves, driven by onTouch and a 50 ms polling handler.
 * Methods marked @Subscribe reload parts of the screen when other screens post events.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import cn.melvirio.gouzhangmen.bean.Note.Pic;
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

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//社区首页
public class FirstFragment extends RefreshScrollViewFragment implements
        OnClickListener, OnItemClickListener, OnCheckedChangeListener,
        OnTouchListener {
	
	public static boolean isRefresh = false;

	private RelativeLayout rl_main_to_more;
	private NoScrollGridView gv_main_community;
	private TextView tv_main_search;
	private RollViewPager mRollViewPager;
	private LinearLayout mLinearLayout;

	private LinearLayout ll_main_title;

	private RadioButton rb_main1, rb_main2, rb_main3;

	private View line_main1, line_main2, line_main3;

	private NoScrollListView mNoScrollListView;

	private NoteListAdapter adapter;
	private List<Note> datas;
	private List<MyCreateCommunity> griddata;
	private FirstGridAdapter adapter1;
	private TextView tv_main_area, tv_main_unread_msg_number;
	private String city;
	private View headerView;
	private ImageView iv_main_notice;
	/**
	 * Value sent as the post list's "type" parameter: 1 for the first tab, 0 for the second;
	 * starts at 1 to match the tab checked in initViews.
	 */
	private int type = 1;
	//添加滚动事件
		private int lastScrollY;
		/**
		 * Polling loop started on finger release: each message reads the scroll position, and if
		 * it moved since the last reading it stores it and posts another message 50 ms later, so
		 * the loop follows a fling and stops once two readings match; every pass updates the
		 * header alpha.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int scrollY = mScrollView.getScrollY();
				if (lastScrollY != scrollY) {
					lastScrollY = scrollY;
					handler.sendMessageDelayed(handler.obtainMessage(), 50);
				}
				setAlpha(scrollY);

			}
		};
	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.fragment_first);
	}

	@Override
	public boolean setRefreshMode() {
		return true;
	}

	@Override
	public void initViews(View view) {
		// The header goes into rootLayout, a superclass container, not into the inflated content
		// view.
		initHeaderView();
		mScrollView.setOnTouchListener(this);
		// 轮播
		mRollViewPager = (RollViewPager) view
				.findViewById(R.id.mRollViewPager);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.mLinearLayout);

		// 社团列表
		rl_main_to_more = (RelativeLayout) view
				.findViewById(R.id.rl_main_to_more);
		rl_main_to_more.setOnClickListener(this);
		gv_main_community = (NoScrollGridView) view
				.findViewById(R.id.gv_main_community);
		gv_main_community.setOnItemClickListener(this);
		// 标签
		rb_main1 = (RadioButton) view.findViewById(R.id.rb_main1);
		// Checked before the listeners are attached below, so this does not fire onCheckedChanged;
		// the first load comes from initData instead.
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
		// 列表
		mNoScrollListView = (NoScrollListView) view
				.findViewById(R.id.mNoScrollListView);
		mNoScrollListView.setOnItemClickListener(this);

		// The adapters hold these same list objects; loaders clear and refill them in place and
		// call setList, so the fields must not be reassigned.
		griddata = new ArrayList<MyCreateCommunity>();

		adapter1 = new FirstGridAdapter(mActivity, griddata);
		gv_main_community.setAdapter(adapter1);

		datas = new ArrayList<Note>();
		adapter = new NoteListAdapter(mActivity, datas);
		mNoScrollListView.setAdapter(adapter);
	}

	private void initHeaderView() {
		// Dropping an earlier header keeps repeated initViews calls from stacking headers in
		// rootLayout.
		if (headerView != null) {
			rootLayout.removeView(headerView);
			headerView = null;
		}
		headerView = View.inflate(mActivity, R.layout.fragment_first_top, null);

		ll_main_title = (LinearLayout) headerView
				.findViewById(R.id.ll_main_title);
		//消息：
		ll_main_title.getBackground().mutate().setAlpha(0);
		tv_main_unread_msg_number = (TextView) headerView
				.findViewById(R.id.tv_main_unread_msg_number);
		//定位：
		tv_main_area = (TextView) headerView.findViewById(R.id.tv_main_area);
		tv_main_area.setOnClickListener(this);
		//搜索：
		tv_main_search = (TextView) headerView
				.findViewById(R.id.tv_main_search);
		tv_main_search.setOnClickListener(this);
		//消息通知：
		iv_main_notice = (ImageView) headerView
				.findViewById(R.id.iv_main_notice);
		iv_main_notice.setOnClickListener(this);

		// Header height is 48 dp converted to pixels for this device.
		rootLayout.addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, AtyUtils.dip2px(mActivity, 48)));
	}

	@Override
	public void initData() {
		getBanner();
		setMainGridCommunity();
		// The checked tab decides whether the list shows collected posts or the general post list.
		if(rb_main3.isChecked()){
			//调接口-获取收藏列表
			getCollectionNote();
		}else{
		setMainListItem();
		}
	}

	@Override
	public void loginSuccess() {
		// After login only the community grid reloads; posts and banners are left as they are.
		RefreshcCommunity();
	}

	@Override
	public void onRefresh() {
		//初始化轮播图
		getBanner();
		//初始化postlist
		RefreshNote();
		//初始化gridview
		RefreshcCommunity();
	}
	/**
	 * Resets paging to page 1 with an empty list before querying the current tab, so results are
	 * not appended to stale items.
	 */
	public void RefreshNote() {
		datas.clear();
		adapter.setList(datas);
		pageindex = 1;
		isMore = false;
		isFirst = true;
		if(rb_main3.isChecked()){
			//调接口-获取收藏列表
			getCollectionNote();
		}else{
		setMainListItem();
		}
	}
	public void RefreshcCommunity() {
		 // setMainGridCommunity clears the list again itself before requesting.
		 griddata.clear();
		 adapter1.setList(griddata);
		 setMainGridCommunity();
	}
	// 发帖成功后重新加载帖子列表
	@Subscribe
	public void addMessageAll(SecondList secondList) {
		AtyUtils.i("发帖成功", "发帖成功");
		if (secondList != null) {
			AtyUtils.i("发帖成功1", "发帖成功");
			RefreshNote();
		}

	}
	@Override
	public void onLoadMore() {
		if(rb_main3.isChecked()){
			//调接口-获取收藏列表
			getCollectionNote();
		}else{
		setMainListItem();
		}
	}
	private void getBanner() {
		// Old banners and indicator dots are cleared first; if no province id is known or the
		// device is offline, the carousel stays empty.
		mRollViewPager.removeAllViews();
		mLinearLayout.removeAllViews();
		if (!TextUtils.isEmpty(MyApplication.local_province_id)
				&& ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("location", "1");// 区别首页轮播图
			params.put("city", MyApplication.local_city);
			params.put("provinceId", MyApplication.local_province_id);
			params.put("cityId", MyApplication.local_city_id);

			AtyUtils.i("社区首页--轮播图", params.toString());
			ZmNetUtils.request(new ZmStringRequest(API.GetAdByArea, params,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							AtyUtils.i("社区首页--轮播图111", response);
							// Only responses that pass filterJson are parsed; failures just leave
							// the cleared carousel.
							if (API.filterJson(response)) {
								setRollViewBean(API.parseJson(response,
										RollViewBean.class));
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							AtyUtils.i("获取社区首页轮播图", error.toString());
						}
					}));
		}
	}
	@Subscribe
	public void changeCityName(Bean bean){
		if (bean != null) {
			// Only an event with code -999 whose message equals the current city reloads banners;
			// posts are not reloaded here.
			if(bean.code==-999&&TextUtils.equals(bean.message, MyApplication.local_city)) {
			AtyUtils.i("社区首页--轮播图", "切换");
			getBanner();
			}
		}
	}
	/**
	 * Each banner becomes a FIT_XY ImageView loaded from API.IMAGE_URL plus its t_Pic path.
	 */
	private void setRollViewBean(List<RollViewBean> list) {
		List<ImageView> imageList = new ArrayList<ImageView>();
		for (int i = 0; i < list.size(); i++) {
			final RollViewBean data = list.get(i);
			ImageView iv = new ImageView(mActivity);
			iv.setScaleType(ScaleType.FIT_XY);
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + data.t_Pic, iv);
			final String t_Type = data.t_Type;
			final String t_Associate = data.t_Associate;
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			imageList.add(iv);
		}
		// The pager adapter and dots are set only when at least one banner arrived.
		if (imageList.size() > 0) {
			ZmImageAdapter adapter = new ZmImageAdapter(imageList);
			mRollViewPager.setMyAdapter(adapter);
			mRollViewPager.initPointList(imageList.size(), mLinearLayout);
		}
	}

	// =============================我的社团============================
	private void setMainGridCommunity() {
		// INVISIBLE keeps the grid's space while it is emptied; it becomes visible only after a
		// response passes filterJson, so when logged out, offline or failing it stays hidden.
		gv_main_community.setVisibility(View.INVISIBLE);
		griddata.clear();
		adapter1.setList(griddata);
		if (API.isLogin() && ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("userGuid",
					API.getUserId());
			params.put("type", "2");// 1：创建的社团 2：参加的社团
			ZmNetUtils.request(new ZmStringRequest(
					API.GetMyCommunityList, params,
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							AtyUtils.i("获取我的社区信息列表信息", response);
							if (API.filterJson(response)) {
								List<MyCreateCommunity> dataBean = API
										.parseJson(response,
												MyCreateCommunity.class);
								griddata.clear();
								// Caps the grid at five: 8 communities show the first 5, 3
								// communities show all 3.
								if (dataBean.size() > 5) {
									for (int i = 0; i < 5; i++) {
										griddata.add(dataBean.get(i));
									}
								} else {
									griddata.addAll(dataBean);
								}
								adapter1.setList(griddata);
								gv_main_community.setVisibility(View.VISIBLE);
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							AtyUtils.i("获取我的社区信息列表信息", error.toString());
						}
					}));
		}
	}

	// 收到"1"时重新加载我的社团

	@Subscribe
	public void getComment(String certification) {
		// Any string event reaches this subscriber; only "1" reloads the grid.
		if (TextUtils.equals(certification, "1")) {
			setMainGridCommunity();
				
		}

	}

	// ============================全部帖子列表============================
	private void setMainListItem() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			// Page size is fixed at 8, the page comes from pageindex and the type from the
			// selected tab.
			Map<String, String> params = API.getParams("communityGuid", "");
			params.put("key", "");
			params.put("addAddress", MyApplication.local_city);
			params.put("type", type + "");
			params.put("userGuid", API.getUserId());
			params.put("Page", pageindex + "");
			params.put("pageSize", "8");
			params.put("provinceId", MyApplication.local_province_id);
			params.put("cityId", MyApplication.local_city_id);

			AtyUtils.i("全部帖子数据列表", params.toString());
			ZmNetUtils.request(new ZmStringRequest(API.GetPostList, params,
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							AtyUtils.i("全部帖子数据列表", response);
							// stopRefresh runs on success, error and the offline branch, so the
							// refresh indicator always ends.
							stopRefresh();
							if (API.filterJson(response)) {
								// Results are appended, not replaced, so callers must clear datas
								// before loading page 1.
								isMore = true;
								datas.addAll(API.parseJson(response, Note.class));
								adapter.setList(datas);
								scrollToFirst();
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							AtyUtils.i("全部帖子数据列表", error.toString());
							stopRefresh();
						}
					}));
		} else {
			stopRefresh();
		}
	}

	/**
	 * The stored name is later passed to CityListActivity; the label is set only once the header
	 * exists, and the post list reloads while the banner does not.
	 */
	public void setCity(String city) {
		this.city = city;
		AtyUtils.i("定位城市", city);
		if (tv_main_area != null) {
			tv_main_area.setText(city);
		}
		RefreshNote();
	}

	public void setUnReadCount(int unreadMsgCount) {
		// May be called before initHeaderView has created the label, hence the null check.
		if (tv_main_unread_msg_number != null) {
			AtyUtils.setUnReadCount(unreadMsgCount,
					tv_main_unread_msg_number);
		}
	}

	@Override
	public void onClick(View v) {
		// Request codes 100 (community list) and 1 (city picker) are matched in onActivityResult.
		switch (v.getId()) {
		case R.id.rl_main_to_more:
			if (API.isLogin()) {
				startActivityForResult(new Intent(mActivity,
						MyCommunityActivity.class),100);
			} else {
				toLoginActivity();
			}
			break;
		case R.id.tv_main_area:
			startActivityForResult(new Intent(mActivity,
					CityListActivity.class).putExtra("city", city),1);
			break;
		case R.id.tv_main_search:
			startActivity(new Intent(mActivity, MainSearchActivity.class)
					.putExtra("type", 1));
			break;
		case R.id.iv_main_notice:
			if (API.isLogin()) {
				startActivity(new Intent(mActivity, UserMessageActivity.class));
			} else {
				toLoginActivity();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Post list clicks also arrive here, but only grid taps are handled.
		if (parent == gv_main_community) {
			// position indexes griddata, which is the grid adapter's list, and the detail screen
			// returns under request code 200.
			startActivityForResult(new Intent(mActivity, MyFragmentActivity.class)
					.putExtra("type", 21).putExtra("guid",
							griddata.get(position).Guid), 200);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch needs RESULT_OK and a non-null Intent; a picked city goes through setCity,
		// which reloads posts.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			String city = data.getStringExtra("city");
			setCity(city);
		}
		// Codes 100, 200 and 998 all just reload the joined-community grid.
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
		// Only the newly checked button acts; the unchecked callback is ignored. For example,
		// tapping the second tab hides all three lines, shows line_main2, sets type 0 and loads
		// page 1.
		if (isChecked) {
			line_main1.setVisibility(View.INVISIBLE);
			line_main2.setVisibility(View.INVISIBLE);
			line_main3.setVisibility(View.INVISIBLE);
			// 刷新数据
			datas.clear();
			adapter.setList(datas);
			pageindex = 1;
			switch (buttonView.getId()) {
			case R.id.rb_main1:
				line_main1.setVisibility(View.VISIBLE);
				type = 1;
				setMainListItem();
				break;
			case R.id.rb_main2:
				line_main2.setVisibility(View.VISIBLE);
				type = 0;
				setMainListItem();
				break;
			case R.id.rb_main3:
				line_main3.setVisibility(View.VISIBLE);
				// 调接口-获取收藏列表
				getCollectionNote();
				break;
			}
		}
	}

	/**
	 * Logged out or offline, no request is sent and only the refresh indicator stops.
	 */
	private void getCollectionNote() {
		if (API.isLogin() && ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("userGuid",
					API.getUserId());
			params.put("Type", "2");// 1:社团，2：帖子，3：活动
			params.put("Page", pageindex + "");
			params.put("pageSize", "8");
			AtyUtils.i("收藏帖子数据列表", params.toString());
			ZmNetUtils.request(new ZmStringRequest(
					API.GetCollectionList, params,
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							AtyUtils.i("收藏帖子数据列表", response);
							stopRefresh();
							if (API.filterJson(response)) {
								isMore = true;

								List<CollectTieZiList> tieZiLists = API
										.parseJson(response,
												CollectTieZiList.class);
								// Each collected item is turned into a Note so NoteListAdapter can
								// show it; items with an empty name are skipped, so 8 items with 2
								// unnamed add 6 notes, and an empty pic gives a note with no
								// pictures.
								for (int i = 0; i < tieZiLists.size(); i++) {
									CollectTieZiList collectTieZiList = tieZiLists
											.get(i);
									if (!TextUtils
											.isEmpty(collectTieZiList.name)) {
										List<Pic> pic = new ArrayList<Pic>();
										Pic notePic = new Pic();
										Note note = new Note();
										note.Guid = collectTieZiList.t_AssociateGuid;
										note.t_Title = collectTieZiList.name;
										notePic.t_PicUrl = collectTieZiList.pic;
										if (!TextUtils
												.isEmpty(collectTieZiList.pic)) {
											pic.add(notePic);
										}
										note.pic = pic;
										note.t_Address = "";
										note.talkcount = collectTieZiList.talkcount;
										note.parisecount = collectTieZiList.parisecount;// 点赞数
										note.t_AddDate = collectTieZiList.date;
										datas.add(note);
									}
								}
								adapter.setList(datas);
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							AtyUtils.i("收藏帖子数据列表", error.toString());
							stopRefresh();
						}
					}));
		} else {
			stopRefresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	//===========================添加滚动事件============================
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Alpha is updated at once on every touch event; on release the polling handler takes over
		// to follow the fling.
		this.hideSoftKeyboard();
		lastScrollY = mScrollView.getScrollY();
		setAlpha(lastScrollY);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			handler.sendMessageDelayed(handler.obtainMessage(), 50);
			break;
		}
		// Returning false lets the scroll view still handle the touch itself.
		return false;
	}

	public void setAlpha(int scrollY) {
		// Alpha is scrollY divided by 4, so 400 px gives 100; 1020 px gives exactly 255, and
		// anything past that stays at 255, so the fade has no jump.
		if (scrollY > 1020) {
			ll_main_title.getBackground().mutate().setAlpha(255);
		} else {
			ll_main_title.getBackground().mutate()
					.setAlpha(scrollY / 4);
		}
	}

}
