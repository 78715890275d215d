/*
 * Shows a home feed: a paged post list with a header and a floating title bar above it. The header
 * holds a banner carousel, a grid of up to five of the user's communities, and three tabs. The
 * tabs set `type`, and `setParams` sends `type` together with the stored province, city and page
 * fields. The title bar's background starts fully transparent and grows opaque as the list
 * scrolls. Event subscribers, setCity and onActivityResult refresh the list, the banner or the
 * community grid after a post is published, the city changes or a launched screen returns.
 */
package cn.melvirio.gouzhangmen.ui.first;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmImageAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.Bean;
import cn.melvirio.gouzhangmen.bean.MyCreateCommunity;
import cn.melvirio.gouzhangmen.bean.Note;
import cn.melvirio.gouzhangmen.bean.RollViewBean;
import cn.melvirio.gouzhangmen.bean.SecondList;
import cn.melvirio.gouzhangmen.event.Subscribe;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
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
import cn.melvirio.gouzhangmen.widget.pager.RollViewPager;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase.OnRefreshableViewScrollYListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * List fragment of `Note` items that is also the click, tab-change and scroll-offset listener for
 * its own views.
 */
public class FirstFragment2 extends RefreshListViewFragment<Note> implements
		OnClickListener, OnCheckedChangeListener, OnRefreshableViewScrollYListener {

	private View rootView;
	private LinearLayout ll_main_title;
	private TextView tv_main_unread_msg_number;// 消息未读数
	private TextView tv_main_area, tv_main_search;
	private ImageView iv_main_notice;
	private View headerView;
	private ImageView iv_default_banner;// 默认的banner
	private RollViewPager mRollViewPager;
	private LinearLayout mLinearLayout;
	private RelativeLayout rl_main_to_more;
	private NoScrollGridView gv_main_community;
	private List<MyCreateCommunity> griddata;
	private FirstGridAdapter adapter1;
	private RadioButton rb_main1, rb_main2, rb_main3;
	private View line_main1, line_main2, line_main3;

	
	/**
	 * Post filter sent as the "type" parameter. The first tab sets 1, the second 0 and the third
	 * 2. It starts at 1 because rb_main1 is checked when the header is built.
	 */
	private int type = 1;
	private NoteListAdapter adapter;
	
	private String city;
	@Override
	protected void initListener() {
		super.initListener();
		mListView.setDividerHeight(0);
		
		// The pull-to-refresh widget receives the list's scroll events. The next line registers
		// this fragment for its getScrollY callback, which drives the title bar's alpha.
		mListView.setOnScrollListener(mPullToRefreshListView);
		mPullToRefreshListView.setOnRefreshableViewScrollYListener(this);
	}

	@Override
	public View setEmptyView() {
		return null;
	}

	@Override
	public boolean setRefreshMode() {
		return true;
	}

	@Override
	public ZmAdapter<Note> setAdapter() {
		// The title bar and header are built here, before the adapter is returned. Both builders
		// first remove any view they made earlier, so another call replaces them rather than
		// stacking copies.
		addTitleView();
		addHeaderView();// 头部轮播图
		return adapter = new NoteListAdapter(mActivity, dataList);
	}

	@Override
	public CharSequence setNoDataMsg() {
		return "暂无任何数据";
	}

	@Override
	public CharSequence setAllDataMsg() {
		return "已加载全部数据";
	}

	@Override
	public boolean isShowToast() {
		return false;
	}

	private void addTitleView() {
		// Removing the previous title view first keeps a single title bar in rootLayout.
		if (rootView != null) {
			rootLayout.removeView(rootView);
			rootView = null;
		}
		rootView = View.inflate(mActivity, R.layout.fragment_first_top, null);
		this.ll_main_title = (LinearLayout) rootView.findViewById(R.id.ll_main_title);
		
		// `mutate()` gives this view its own drawable state, so the alpha change does not leak to
		// other views that share the same background resource. 0 is fully transparent, and
		// setAlpha raises it later.
		ll_main_title.getBackground().mutate().setAlpha(0);//透明0~255不透明

		
		tv_main_unread_msg_number = (TextView) rootView
				.findViewById(R.id.tv_main_unread_msg_number);
		this.tv_main_area = (TextView) rootView
				.findViewById(R.id.tv_main_area);

		tv_main_area.setOnClickListener(this);
		this.tv_main_search = (TextView) rootView.findViewById(R.id.tv_main_search);

		tv_main_search.setOnClickListener(this);
		this.iv_main_notice = (ImageView) rootView.findViewById(R.id.iv_main_notice);

		iv_main_notice.setOnClickListener(this);
		// The bar is overlaid on rootLayout at a fixed 48dp height, on top of the list.
		rootLayout.addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, AtyUtils.dip2px(mActivity, 48)));
	}

	private void addHeaderView() {
		// The old header is detached from the list before a new one is inflated, so the list never
		// carries two headers.
		if (headerView != null) {
			mListView.removeHeaderView(headerView);
			headerView = null;
		}
		headerView = View.inflate(mActivity, R.layout.fragment_first_header, null);
		this.iv_default_banner = (ImageView) headerView.findViewById(R.id.iv_default_banner);//默认banner
		
		this.mRollViewPager= (RollViewPager) headerView.findViewById(R.id.mRollViewPager);//首页轮播控件
		this.mLinearLayout = (LinearLayout) headerView.findViewById(R.id.mLinearLayout);//轮播图指示点
		
		this.rl_main_to_more = (RelativeLayout) headerView.findViewById(R.id.rl_main_to_more);// 点击跳到我的社区、更多按钮
		rl_main_to_more.setOnClickListener(this);
		
		this.gv_main_community = (NoScrollGridView) headerView.findViewById(R.id.gv_main_community);// 我的社区
		gv_main_community.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// `position` indexes griddata, which is the list adapter1 displays. Request code
				// 200 comes back to onActivityResult, which reloads the grid.
				startActivityForResult(new Intent(mActivity,MyFragmentActivity.class)
						.putExtra("type", 21)
						.putExtra("guid",griddata.get(position).Guid),
						200);
			}
		});
		
		this.rb_main1 = (RadioButton) headerView.findViewById(R.id.rb_main1);// 切换按钮
		// The check happens before the listeners are attached below, so this initial state does
		// not fire onCheckedChanged or an extra onRefresh.
		rb_main1.setChecked(true);
		this.rb_main2 = (RadioButton) headerView.findViewById(R.id.rb_main2);
		this.rb_main3 = (RadioButton) headerView.findViewById(R.id.rb_main3);
		rb_main1.setOnCheckedChangeListener(this);
		rb_main2.setOnCheckedChangeListener(this);
		rb_main3.setOnCheckedChangeListener(this);
		
		this.line_main1 = headerView.findViewById(R.id.line_main1);//按钮下面的线
		line_main1.setVisibility(View.VISIBLE);
		this.line_main2 = headerView.findViewById(R.id.line_main2);
		this.line_main3 = headerView.findViewById(R.id.line_main3);
		
		griddata = new ArrayList<MyCreateCommunity>();
		adapter1 = new FirstGridAdapter(mActivity, griddata);// 我的社区适配器
		gv_main_community.setAdapter(adapter1);
		getBanner();//轮播图
		setMainGridCommunity();// 获取我的社区数据列表
		mListView.addHeaderView(headerView);		
	}

	/**
	 * 获取广告位
	 */
	private void getBanner() {
		// Resets to the default banner image first. The carousel only replaces it when a response
		// yields at least one picture, so a failed or skipped request leaves the default visible.
		mRollViewPager.removeAllViews();
		mLinearLayout.removeAllViews();
		mRollViewPager.setVisibility(View.INVISIBLE);// 轮播图隐藏
		iv_default_banner.setVisibility(View.VISIBLE);// 默认banner显示
		// 判断是否有省份信息、当前是否有网络
		if (!TextUtils.isEmpty(MyApplication.local_province_id)
				&& ZmNetUtils.isNetworkConnect(mActivity)) {
			
			// Only runs with a non-empty province id and a live network. The ad lookup is keyed by
			// the stored city name, province id and city id.
			Map<String, String> params = API.getParams("location", "1");
			params.put("city", MyApplication.local_city);
			params.put("provinceId", MyApplication.local_province_id);
			params.put("cityId", MyApplication.local_city_id);
			AtyUtils.i("社区首页--轮播图", params.toString());
			ZmNetUtils.request(new ZmStringRequest(API.GetAdByArea,
					params, new Listener<String>() {
						@Override
						public void onResponse(String response) {
							AtyUtils.i("社区首页--轮播图111", response);
							// Only a response accepted by filterJson is parsed. Anything else
							// leaves the default banner in place.
							if (API.filterJson(response)) {
								List<RollViewBean> dataBean = API.parseJson(response,
										RollViewBean.class);
								setRollViewBean(dataBean);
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
	/**
	 * 
	 * 设置轮播图的内容数据
	 */

	private void setRollViewBean(List<RollViewBean> list) {
		List<ImageView> imageList = new ArrayList<ImageView>();
		// Each entry becomes one ImageView loaded from IMAGE_URL plus its picture path. FIT_XY
		// stretches the image to the page size.
		for(int i=0;i<list.size();i++){
			
			final RollViewBean data = list.get(i);
			final ImageView iv = new ImageView(mActivity);
			iv.setScaleType(ScaleType.FIT_XY);
			MyApplication.imageLoader.loadImage(
					API.IMAGE_URL + data.t_Pic,iv);
			final String t_Type = data.t_Type;
			final String t_Associate = data.t_Associate;
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			imageList.add(iv);
			
		}
		// An empty result skips this block and keeps the default banner showing.
		if (imageList.size() > 0) {
			ZmImageAdapter adapter = new ZmImageAdapter(imageList);
			mRollViewPager.setMyAdapter(adapter);
			// The indicator dots are created to match the page count, for example three dots for
			// three images.
			mRollViewPager.initPointList(imageList.size(), mLinearLayout);
			mRollViewPager.setVisibility(View.VISIBLE);// 轮播图显示
			iv_default_banner.setVisibility(View.GONE);// 默认banner隐藏
		}
	}

	/**
	 * 获取我的社区信息列表信息
	 */
	private void setMainGridCommunity() {
		// The grid is hidden and emptied before the request, so communities from an earlier load
		// or user never stay on screen. It becomes visible again only after a successful response.
		gv_main_community.setVisibility(View.INVISIBLE);
		griddata.clear();
		adapter1.setList(griddata);
		// 判断当前是否有登录过用户，有网络
		if (API.isLogin() && ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("userGuid",
					API.getUserId());
			params.put("type", "2");
			ZmNetUtils.request(new ZmStringRequest(
					API.GetMyCommunityList, params,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							AtyUtils.i("获取我的社区信息列表信息", response);
							if (API.filterJson(response)) {
								// 封装数据，最多显示5个
								List<MyCreateCommunity> dataBean = API.parseJson(
										response, MyCreateCommunity.class);
								griddata.clear();
								// Keeps at most five entries. With 8 returned, indices 0 to 4 are
								// kept; with 3 returned, all 3 are kept.
								if (dataBean.size() > 5) {
									for (int i = 0; i < 5; i++) {
										griddata.add(dataBean.get(i));
									}
								} else {
									griddata.addAll(dataBean);
								}
								adapter1.setList(griddata);

								gv_main_community.setVisibility(View.VISIBLE);// 列表显示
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

	/** 发布成功，刷新全部列表 **/
	@Subscribe
	public void addMessageAll(SecondList secondList) {
		AtyUtils.i("发帖成功", "发帖成功");
		// A null event is ignored. Any non-null SecondList reloads the post list.
		if (secondList != null) {
			AtyUtils.i("发帖成功1", "发帖成功");
			onRefresh();
		}
	}

	/**
	 * 收到"1"时重新获取我的社区列表
	 * 
	 * @param str
	 */
	@Subscribe
	public void getComment(String str) {
		// `TextUtils.equals` accepts a null argument, so a null string simply does nothing here.
		if (TextUtils.equals(str, "1")) {
			setMainGridCommunity();
		}
	}

	/**
	 * 设置未读数
	 * 
	 * @param count
	 */
	public void setUnReadCount(int count) {
		// The label only exists once setAdapter has built the title bar. Calls made before that
		// are dropped rather than failing.
		if (tv_main_unread_msg_number != null) {
			AtyUtils.setUnReadCount(count, tv_main_unread_msg_number);
		}
	}

	@Override
	public String setUrl() {
		return API.GetPostList;
	}

	@Override
	public Map<String, String> setParams() {
		// Community and keyword are sent empty. `type` comes from the selected tab, `pageindex`
		// from the base list, and each page asks for 8 posts.
		Map<String, String> params = API.getParams("communityGuid", "");
		params.put("key", "");
		params.put("addAddress", MyApplication.local_city);
		params.put("type", type+"");
		params.put("userGuid", API.getUserId());
		params.put("Page", pageindex+"");
		params.put("pageSize", "8");
		params.put("provinceId", MyApplication.local_province_id);
		params.put("cityId", MyApplication.local_city_id);
		AtyUtils.i("全部帖子数据列表", params.toString());
		return params;
	}

	@Override
	public List<Note> filterResponse(String response) {
		// Returns null when filterJson rejects the response, and a parsed list otherwise.
		List<Note> list = null;
		if (API.filterJson(response)) {
			AtyUtils.i("全部帖子数据列表",response);
			list = API.parseJson(response, Note.class);
		}
		return list;
	}

	@Override
	public void onItemClick(int position) {
	}

	@Subscribe
	public void changeCityName(Bean bean) {
		// Acts only on code -999 whose message equals the currently stored city name. It reloads
		// the banner and posts, then jumps to the top after 1000ms.
		if (bean != null && bean.code == -999
				&& TextUtils.equals(bean.message, MyApplication.local_city)) {
			AtyUtils.i("社区首页--轮播图", "切换");
			getBanner();
			onRefresh();
			if (mListView != null) {
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mListView.setSelection(0);
					}
				}, 1000);
			}
		}
	}

	/**
	 * The stored city is passed to CityListActivity when the area label is tapped. The label is
	 * updated only if the title bar exists, and the list is reloaded either way.
	 */
	public void setCity(String city) {
		this.city = city;
		AtyUtils.i("定位城市", city);
		if (tv_main_area != null) {
			tv_main_area.setText(city);
		}

		onRefresh();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_main_to_more:
			if (API.isLogin()) {
				startActivityForResult(new Intent(mActivity,
						MyCommunityActivity.class), 100);
			} else {
				toLoginActivity();
			}
			break;
		case R.id.tv_main_area:
			// Request code 1 returns to onActivityResult, which passes the chosen "city" extra to
			// setCity.
			startActivityForResult(new Intent(mActivity, CityListActivity.class).putExtra("city",city), 1);//城市
			break;
		case R.id.tv_main_search:
			startActivity(new Intent(mActivity,
					MainSearchActivity.class).putExtra("type", 1));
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
	public void loginSuccess() {
		// 登录成功后刷新列表
		onRefresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择城市
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			String city = data.getStringExtra("city");
			setCity(city);//设置城市
		}
		// 我的社区返回
		if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
			setMainGridCommunity();
		}
		// 社区详情返回
		if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {
			setMainGridCommunity();
		}
		
		if (requestCode == 998 && resultCode == Activity.RESULT_OK && data != null) {
			setMainGridCommunity();
		}

	}

	// 按钮切换
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button that became checked does anything. It hides all three underlines, shows
		// its own, sets `type` and reloads the list.
		if (isChecked) {
			line_main1.setVisibility(View.INVISIBLE);
			line_main2.setVisibility(View.INVISIBLE);
			line_main3.setVisibility(View.INVISIBLE);
			switch (buttonView.getId()) {
			case R.id.rb_main1:
				line_main1.setVisibility(View.VISIBLE);
				type = 1;
				onRefresh();
				break;
			case R.id.rb_main2:
				line_main2.setVisibility(View.VISIBLE);
				type = 0;
				onRefresh();
				break;
			case R.id.rb_main3:
				line_main3.setVisibility(View.VISIBLE);
				type = 2;
				onRefresh();
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void getScrollY(int firstVisible, int y) {
		AtyUtils.i("滚动距离", y+"");
		// Only two levels are produced here. When the first visible row is past index 1, 255*4+1 =
		// 1021 is passed, which exceeds 1020 and gives full opacity. Otherwise the alpha is 0. `y`
		// is only logged.
		if (firstVisible > 1) {
			setAlpha(255 * 4 + 1);
		} else {
			setAlpha(0);
		}
	}
	
	/**
	 * Maps a scroll distance to alpha by dividing by 4 and capping above 1020. For example, 400
	 * gives 100, 1020 gives 255 and 2000 gives 255.
	 */
	public void setAlpha(int scrollY) {
		if (scrollY > 255 * 4) {
			ll_main_title.getBackground().mutate()
					.setAlpha(255);
		} else {
			ll_main_title.getBackground().mutate()
					.setAlpha(scrollY / 4);
		}
}

	/**
	 * Header offset seen by the handler's previous run, used to tell whether scrolling is still
	 * moving.
	 */
	private int lastScrollY;

	/**
	 * Each message reads the header's absolute top offset and updates the alpha. While the offset
	 * differs from the last reading, it reposts itself every 50ms, and it stops once two readings
	 * match.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int scrollY = Math.abs(headerView.getTop());
			
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				handler.sendMessageDelayed(handler.obtainMessage(),
						50);
			}
			setAlpha(scrollY);
			
		}
	};
	
	
}
