/*
 * Loads and shows one group-buy listing, identified by the "guid" intent extra, and lets a
 * logged-in user collect it, praise it, comment on it, reply to comments and start an order.
 * initData sends three independent requests: the listing detail, the first comment page and the
 * comment count, and their Volley callbacks fill the views. The detail result is kept in parseJson
 * and dataBean, and later toggles change index 0 in place. A main-looper Handler moves the stored
 * start time forward one second per tick until it equals the end time. The remaining share count
 * and that time gap decide whether ordering is allowed, and each successful write calls
 * setResult(RESULT_OK).
 */
package cn.melvirio.gouzhangmen.ui.second.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.SecondDetailListAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.Count;
import cn.melvirio.gouzhangmen.bean.NoteDetailList;
import cn.melvirio.gouzhangmen.bean.Talk;
import cn.melvirio.gouzhangmen.dialog.ChooseNumberDialog;
import cn.melvirio.gouzhangmen.dialog.DefaultHintDialog;
import cn.melvirio.gouzhangmen.listener.DefaultHintDialogListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.popwin.DynamicCommentsPop;
import cn.melvirio.gouzhangmen.popwin.TalkBackPop;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddOrderActivity;
import cn.melvirio.gouzhangmen.ui.second.SecondFragment;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.utils.SpannableStringUtils;
import cn.melvirio.gouzhangmen.utils.ZmDateUtils;
import cn.melvirio.gouzhangmen.widget.TuanCountDownView1;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView2_1;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollListView;
import cn.melvirio.gouzhangmen.widget.scroll.TopBottomScrollView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.valuesfeng.picker.ShowBigImageListActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 合买详情
 */
public class SecondListItemHeMaiDetailActivity extends ZmActivity implements
		View.OnClickListener, TopBottomScrollView.OnScrollToListener,
		DynamicCommentsPop.AddDynamicCommentsListener,
		ChooseNumberDialog.OnStartGoodOrderListener,
		SecondDetailListAdapter.OnTalkBackListener,
		SecondDetailListAdapter.OnTalkPraiseListener,
		TalkBackPop.AddTalkBackListener {

	/**
	 * True until the first comment page loads successfully, which then triggers a scroll to the
	 * top; refreshComments sets it back to true.
	 */
	private boolean isFirst = true;
	
	/**
	 * Sent as "guid" for the detail request and as "associateGuid" for the comment list, count,
	 * new comments, collect and praise requests.
	 */
	private String guid;

	/**
	 * The same object as parseJson.get(0) once a detail response passes filterJson; while it is
	 * null, onClick ignores every tap, and getStartGoodOrder reads the order fields from it.
	 */
	private NoteDetailList dataBean;

	@Override
	public void initIntent(Intent intent) {
		this.guid = intent.getStringExtra("guid");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white)
				.setTitle("详情").create();	
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_second_list_item_he_mai_detail);
	}

	
	private EaseImageView1_1 iv_head;// 头像
	private TextView tv_name;// 名字
	private TextView tv_time;// 时间
	private TextView tv_price;// 价格
	private TextView tv_goods_name;// 物品名称
	
	/**
	 * Set to 合买结束 when no shares remain or when the countdown reaches its end.
	 */
	private TextView tv_running;
	private TextView tv_address;// 地址
	private TextView tv_prace;// 距离
	private TextView tv_message;// 消息
	private TextView tv_base_line;
	private TextView tv_collect;// 收藏
	private TextView tv_praise;// 点赞
	private TextView tv_comment;// 评论
	private TextView tv_get_need;// 求合
	
	private TextView tv_goods_detail;// 商品信息
	
	private EaseImageView2_1 iv_he_mai; // 合买图片

	private TextView tv_total_share;// 总份
	private TextView tv_surplus_share;// 剩余份
	
	
	/**
	 * Reaching the bottom of this scroll view calls onScrollToBottom, which requests the next
	 * comment page.
	 */
	private TopBottomScrollView sv_dynamic;
	/**
	 * Made visible when a comment page response fails filterJson, which also leaves paging
	 * stopped.
	 */
	private LinearLayout ll_base_line;// 底线图案
	/**
	 * The anchor both the comment popup and the reply popup are shown against.
	 */
	private View view_line;

	private TextView tv_all_comment;// 全部评论
	private NoScrollListView lv_note_detail;
	/**
	 * Pages are appended here, and the adapter is built on and reset to this same list.
	 */
	private List<Talk> datas;
	private SecondDetailListAdapter adapter;
	
	//参与拼团红色进度条
		private ProgressBar progressbar;
	//最上方拼团倒计时的那个view
		 private TuanCountDownView1 tv_tuan_time;
	//设置每个时间段的textView（天，时，分，秒）

		private TextView tv_time_day1;
		
		private TextView tv_time_day2;

		private TextView tv_time_hour1;
		
		private TextView tv_time_hour2;

		private TextView tv_time_minute1;
		
		private TextView tv_time_minute2;

		private TextView tv_time_second1;
		
		private TextView tv_time_second2;
		private TextView tv_space_time;
		
		
		//剩余份数
		private int share;
		//判断是否还有数据
		private boolean isMore;
		
		
		/**
		 * Index 0 is the listing; the countdown, collect and praise code overwrite its fields so
		 * later ticks, labels and requests see the local state.
		 */
		private List<NoteDetailList> parseJson;
		/**
		 * Holds one ImageView per listing picture; setData empties it first so that a reload does
		 * not add the pictures twice.
		 */
		private LinearLayout ll;
		private LinearLayout ll1;
		
		//倒计时
		private Handler handler;
		//时间差
		private long timeDifferenceSeconds;
		//当前页数
		private int pageindex=1;

	
	/**
	 * Binds every view and routes the clicks, scroll events and adapter callbacks to this
	 * activity.
	 */
	@Override
	public void initView() {
		iv_head = (EaseImageView1_1) findViewById(R.id.iv_head);
		iv_head.setShapeType(1);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setOnClickListener(this);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_running = (TextView) findViewById(R.id.tv_running);
		
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_prace = (TextView) findViewById(R.id.tv_prace);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_base_line = (TextView) findViewById(R.id.tv_base_line);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_collect.setOnClickListener(this);
		tv_praise = (TextView) findViewById(R.id.tv_praise);
		tv_praise.setOnClickListener(this);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_comment.setOnClickListener(this);
		tv_get_need = (TextView) findViewById(R.id.tv_get_need);
		tv_get_need.setOnClickListener(this);
		
		

		tv_goods_detail = (TextView) findViewById(R.id.tv_goods_detail);//商品信息（备注消息）
		
		
		tv_total_share = (TextView) findViewById(R.id.tv_total_share);//总份
		tv_surplus_share = (TextView) findViewById(R.id.tv_surplus_share);//剩余多少份
		tv_space_time = (TextView) findViewById(R.id.tv_space_time);
		
		tv_time_day1 = (TextView) findViewById(R.id.tv_time_day1);
		tv_time_day2 = (TextView) findViewById(R.id.tv_time_day2);
		tv_time_hour1 = (TextView) findViewById(R.id.tv_time_hour1);
		tv_time_hour2 = (TextView) findViewById(R.id.tv_time_hour2);
		tv_time_minute1 = (TextView) findViewById(R.id.tv_time_minute1);
		tv_time_minute2 = (TextView) findViewById(R.id.tv_time_minute2);
		tv_time_second1 = (TextView) findViewById(R.id.tv_time_second1);
		tv_time_second2 = (TextView) findViewById(R.id.tv_time_second2);
		
		
		

		tv_all_comment = (TextView) findViewById(R.id.tv_all_comment);
		lv_note_detail = (NoScrollListView) findViewById(R.id.lv_note_detail);
		
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		
		sv_dynamic = (TopBottomScrollView) findViewById(R.id.sv_dynamic);
		// Scroll-to-bottom drives the comment paging.
		sv_dynamic.setOnScrollToListener(this);
		ll_base_line = (LinearLayout) findViewById(R.id.ll_base_line);
		view_line = findViewById(R.id.view_line);
		ll = (LinearLayout) findViewById(R.id.ll);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		
		// The adapter shares the datas list, and its reply and praise callbacks arrive at
		// onTalkBack and onPraise.
		datas = new ArrayList<Talk>();
		adapter = new SecondDetailListAdapter(mActivity, datas);
		adapter.setOnTalkBackListener(this);
		adapter.setOnTalkPraiseListener(this);
		lv_note_detail.setAdapter(adapter);
		
		//拼团倒计时
		 tv_tuan_time = (TuanCountDownView1) findViewById(R.id.tv_tuan_time);

	}

	/**
	 * The three requests are sent one after another without waiting, so their responses may arrive
	 * in any order and each one dismisses the loading message on its own.
	 */
	@Override
	public void initData() {
		setData();
		setListData();
		setTalkCount();
	}

	/**
	 * Fetches the comment count for this listing and renders the black label 全部评论 followed by the
	 * count in the hint colour; for example, counts "5" gives 全部评论（5条）. With no network it does
	 * nothing.
	 */
	private void setTalkCount() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在获取评论条数信息，请稍后...");
			Map<String, String> params = API.getParams("associateGuid", guid);
			ZmNetUtils.request(new ZmStringRequest(API.GetTalkCount,
					params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("评论条数信息", response);
							// Only the first parsed Count is read; on a failing response the label
							// keeps its earlier text.
							if (API.filterJson(response)) {
								List<Count> parseJson = API.parseJson(response,
										Count.class);
								tv_all_comment.setText(SpannableStringUtils
										.getBuilder("全部评论")
										.setForegroundColor(
												getResources().getColor(
														R.color.colorBlack))
										.append("（" + parseJson.get(0).counts
												+ "条）")
										.setForegroundColor(
												getResources().getColor(
														R.color.colorTextHint))
										.create());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.i("评论条数信息", error.toString());
							AtyUtils.showShort(mActivity, "获取评论条数信息失败，请稍后重试！",
									false);
						}
					}));
		}
	}

	
	
	//合买详情
	private void setData() {
		//清空商品图片
		ll.removeAllViews();
		// Requests the listing detail with the user id and the current coordinates and fills the
		// header, share counts, progress bar, countdown and pictures. With no network nothing is
		// requested and the picture strip stays empty.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在获取合买详情信息，请稍后...");
			Map<String, String> params = API.getParams("guid", guid);
			params.put("userGuid", API.getUserId());
			// Longitude and latitude are static fields of MyApplication turned into strings by
			// concatenation.
			params.put("lng", MyApplication.longitude+"");
			params.put("lat", MyApplication.latitude+"");
			ZmNetUtils.request(new ZmStringRequest(API.GetTogetherBuyView,
					params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("合买详情信息", response);
							// When the response fails filterJson, no view changes and dataBean
							// keeps its earlier value.
							if (API.filterJson(response)) {
								parseJson = API.parseJson(response,NoteDetailList.class);
								
								
								//头像
								MyApplication.imageLoader.loadImage(API.IMAGE_URL+parseJson.get(0).t_UserPic, iv_head, R.drawable.default_avatar);
								//名字
								tv_name.setText(parseJson.get(0).t_NickName);
								//时间
								tv_time.setText(ZmDateUtils
										.getTimestampString(parseJson.get(0).t_AddDate));
								//价格
								tv_price.setText("¥" + parseJson.get(0).t_Price);
								//地址
								tv_address.setText(parseJson.get(0).t_Address);
								
								//距离
								tv_prace.setText(parseJson.get(0).distance);
								//赞
								tv_message.setText("赞" + parseJson.get(0).parisecount);
								//判断是否赞过
								if (parseJson.get(0).ispraise
										.equals("1")) {
									tv_praise
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.note_detail_praise_no,
													0, 0, 0);
								}
								//判断是否收藏
								if (parseJson.get(0).iscollection
										.equals("1")) {
									tv_collect
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.collect_pic, 0,
													0, 0);
								}
								//物品名称
								tv_goods_name.setText(parseJson.get(0).t_Title);

								//商品描述
								tv_goods_detail.setText(AtyUtils
										.base64ToText(parseJson.get(0).t_Describe,
												false));
								//总份数
								tv_total_share.setText("总份"
										+ parseJson.get(0).t_TogetherCounts
										+ "份");
								//计算剩余的份数
								share = Integer.parseInt(parseJson.get(0).t_TogetherCounts)-Integer.parseInt(parseJson.get(0).joincount);
								tv_surplus_share
										.setText(SpannableStringUtils
												.getBuilder("剩余")
												.setForegroundColor(
														getResources().getColor(
																R.color.colorBlack))
												.append(share + "")
												.setForegroundColor(
														getResources().getColor(
																R.color.colorTheme))
												.append("份")
												.setForegroundColor(
														getResources().getColor(
																R.color.colorBlack))
												.create());
								
								//设置进度条
								progressbar.setMax(Integer.parseInt(parseJson.get(0).t_TogetherCounts));
								progressbar.setProgress(Integer.parseInt(parseJson.get(0).joincount));
								
								
								// 显示活动截止的时间段 
								timeDifferenceSeconds = AtyUtils.getTimeDifferenceSeconds(
										parseJson.get(0).baiscdate,parseJson.get(0).startdate);

								// On a sold-out listing the start time is clamped to the end time
								// and no Handler is created, so there is no ticking; onClick
								// refuses to order because share is 0.
								if (share == 0) {
									parseJson.get(0).baiscdate = parseJson.get(0).startdate;
									tv_running.setText("合买结束");
									tv_get_need.setBackgroundColor(getResources().getColor(R.color.colorDivider));
									tv_tuan_time.clearTimeText();
								} else {
									// 显示时间倒计时差
									handler = new Handler(getMainLooper()) {
										public void handleMessage(
												Message msg) {
											switch (msg.what) {
											case 0:
												// 每秒刷新一次倒计时
												try {
													// Both server time strings must match this pattern;
													// a ParseException skips the repost at the end of
													// the tick, which stops the loop.
													SimpleDateFormat formatter = new SimpleDateFormat(
															"yyyy-MM-dd HH:mm:ss");

													if (AtyUtils
															.getTimeDifferenceSeconds(
																	parseJson.get(0).baiscdate,
																	parseJson.get(0).startdate) > 0) {
														// For example, a start time ending 10:15:59 becomes
														// 10:16:00 after this step.
														Date date = formatter.parse(parseJson
																.get(0).baiscdate);
														long time = date
																.getTime();
														Date newDate = new Date(
																time + 1000);
														parseJson.get(0).baiscdate = formatter
																.format(newDate); // 起始时间每1000毫秒走一次
														// The string comparison marks the end on exactly the
														// tick where the advanced start time reaches the end
														// time.
														if (TextUtils
																.equals(parseJson
																		.get(0).baiscdate,
																		parseJson.get(
																				0).startdate)) {
															tv_running.setText("合买结束");
															tv_get_need.setBackgroundColor(getResources().getColor(R.color.colorDivider));
														}
													} else {
														// Once the gap is no longer positive, the start time
														// is pinned to the end time, and every later tick
														// rewrites the same ended state.
														parseJson
																.get(0).baiscdate = parseJson
																.get(0).startdate;
														tv_running.setText("合买结束");
														tv_get_need.setBackgroundColor(getResources().getColor(R.color.colorDivider));
													}
														
													tv_tuan_time.setTimeText(
															parseJson.get(0).baiscdate, parseJson.get(0).startdate);
													// Kept current so that tapping 求合 sees the live
													// remaining gap.
													timeDifferenceSeconds = AtyUtils.getTimeDifferenceSeconds(
															parseJson.get(0).baiscdate, parseJson.get(0).startdate);
													handler.sendEmptyMessageDelayed(0, 1000);
												} catch (ParseException e) {
													e.printStackTrace();
												}
											}
										}
									};
									// The first tick runs at once instead of waiting a second.
									handler.sendEmptyMessage(0);

								}

								// 显示商品图片
								if (parseJson.get(0).pic != null
										&& parseJson.get(0).pic.size() > 0) {
									final List<String> itemList = new ArrayList<String>();
									for (int i = 0; i < parseJson.get(0).pic
											.size(); i++) {
										itemList.add(API.IMAGE_URL
												+ parseJson.get(0).pic.get(i).t_PicUrl);
									}
									for (int i = 0; i < itemList.size(); i++) {
										ImageView iv = new ImageView(mActivity);
										Glide.with(mActivity)
										.load(itemList.get(i))
										.diskCacheStrategy(DiskCacheStrategy.RESULT)
										.into(iv);
										// A final copy of the index, so each listener captures its
										// own position.
										final int position = i;
										iv.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												startActivity(new Intent(mActivity,ShowBigImageListActivity.class)
												.putExtra("page", position)
												.putExtra("ImageList", JSON.toJSONString(itemList)));
											}
										});
										// Each picture fills the width, wraps its height and gets
										// 12 dp margins on the left, right and bottom, converted
										// to pixels by dip2px.
										LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
										params.setMargins(
												AtyUtils.dip2px(mActivity, 12),
												0,
												AtyUtils.dip2px(mActivity, 12),
												AtyUtils.dip2px(mActivity, 12));
										ll.addView(iv, params);
									}

								}
								//获取合买对象赋给全局变量
								dataBean = parseJson.get(0);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.i("合买详情信息", error.toString());
							AtyUtils.showShort(mActivity, "获取合买信息详情失败，请稍后重试！",
									false);
						}
					}));
		}
	}
	
	
	//评论列表
	private void setListData() {
		// Requests page pageindex of the comments, 10 per page. isMore is cleared before the
		// request and set only on a passing response, so while a page is loading, or after a page
		// fails, scrolling to the bottom cannot start another request.
		isMore = false;
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在获取合买的相关评论信息，请稍后...");
			Map<String, String> params = API.getParams("associateGuid", guid);
			params.put("userGuid", API.getUserId());
			params.put("page", pageindex+"");
			params.put("pagesize", "10");
			ZmNetUtils.request(new ZmStringRequest(API.GetTalk,
					params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("合买的相关评论信息", response);
							if (API.filterJson(response)) {
								isMore = true;
									// Pages are appended; for example, pages 1 and 2 of 10 each
									// give 20 rows. Only refreshComments empties the list.
									datas.addAll(API.parseJson(response,
											Talk.class));
								adapter.setList(datas);
								// Only the first successful page after opening or after a refresh
								// schedules this scroll, which is posted with a 100 ms delay.
								if(isFirst){
									isFirst = false;
									sv_dynamic.postDelayed(new Runnable() {
										public void run() {
											sv_dynamic.scrollTo(0, 0);
										}
									}, 100L);
								}
							}else{
								//显示一条线
								ll_base_line.setVisibility(View.VISIBLE);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.i("合买的相关评论信息", error.toString());
							AtyUtils.showShort(mActivity, "获取合买的相关评论信息失败，请稍后重试！",
									false);
						}
					}));
		}
	}

	// 刷新评论列表。
	private void refreshComments() {
			// Resets paging to page 1 and empties the list before the request is sent, so a failed
			// reload leaves the list empty.
			isFirst = true;
			pageindex = 1;
		datas.clear();
		adapter.setList(datas);
		setListData();
	}

	@Override
	public void onScrollToTop() {

	}

	/**
	 * Advances the page before requesting it; for example, after page 1 succeeds, reaching the
	 * bottom requests page 2. If that request fails, isMore stays false and no more pages are
	 * asked for.
	 */
	@Override
	public void onScrollToBottom() {
		if (isMore) {
			pageindex++;
			setListData();
		}
	}

	/**
	 * Taps do nothing until the detail has loaded; after that, a user who is not logged in is sent
	 * to the login screen instead of the action.
	 */
	@Override
	public void onClick(View v) {
		if(dataBean != null) {
			if (API.isLogin()) {
				switch (v.getId()) {
				case R.id.tv_name:// 拨打电话联系
					//弹出一个拨打电话的方法dialog
					if(hintDialog == null){
						// Shows a cancel/call dialog with the listing's t_LinkPhone, and
						// confirming it dials that number.
						new DefaultHintDialog(mActivity).showHintDialog("取消",
								"拨打", "联系电话", parseJson.get(0).t_LinkPhone,
								new DefaultHintDialogListener() {
									@Override
									public void clickConfirmButton() {
										AtyUtils.callPhone(mActivity, parseJson.get(0).t_LinkPhone);
									}
								});	
					}
				
					break;

				case R.id.tv_collect:// 收藏
					addOrCancelCollection();
					break;

				case R.id.tv_praise:// 赞
					addOrCancelPraise();
					break;

				case R.id.tv_comment:// 评论
					addTalk();
					break;
				case R.id.tv_get_need:// 求合
					// Ordering needs a positive remaining gap and at least one share; for example,
					// share 3 with 120 seconds left opens the dialog capped at 3, while share 0
					// shows 合买已结束. After this case, control falls into default, which only breaks.
					if (timeDifferenceSeconds > 0 && share != 0) {
						dialog = new ChooseNumberDialog(mActivity,share);
						dialog.setOnStartGoodOrderListener(this);
						dialog.showDialog();
                    } else {
						AtyUtils.showShort(mActivity, "合买已结束", false);
					}
					

				default:
					break;
				}
			} else {
				toLoginActivity();
			}
		}
	}


	private DynamicCommentsPop popComments;

	// 添加评论。
	private void addTalk() {
		// The comment popup is created once, reused on later taps, shown above view_line, and the
		// soft keyboard is raised with it.
		if (popComments == null) {
			popComments = new DynamicCommentsPop(mActivity);
			popComments.setAddDynamicCommentsListener(this);
		}
		popComments.showAsUp(view_line);
		showSoftKeyboard();
	}
	
	private DefaultHintDialog hintDialog;

	/**
	 * Posts a top-level comment on this listing with an empty toUserGuid and empty associatePic.
	 * On success it reloads the comment list from page 1, reloads the count and sets RESULT_OK;
	 * with no network it calls setNetworkConnect instead.
	 */
	@Override
	public void addDynamicComments(final String comments) {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在添加评论，请稍后...");
			Map<String, String> params = API.getParams("fromUserGuid",
					API.getUserId());
			params.put("fromContent", comments);
			params.put("toUserGuid", "");
			params.put("associateGuid", guid);
			params.put("associatePic", "");
			params.put("type", "4");
			AtyUtils.i("合买添加评论", params.toString());
			ZmNetUtils.request(new ZmStringRequest(API.AddTalk,
					params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("合买添加评论", response);
							if (API.filterJson(response)) {
								AtyUtils.showShort(mActivity, "添加评论成功",
										false);
								refreshComments();// 刷新评论信息。
								setTalkCount();// 刷新评论条数。
								setResult(RESULT_OK, new Intent());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.e("添加评论", error);
							AtyUtils.showShort(mActivity, "添加评论失败，请稍后重试！",
									false);
						}
					}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	// 收藏取消收藏
	private void addOrCancelCollection() {
		// One endpoint both adds and cancels a collection; the request carries no target state, so
		// the current iscollection value chooses the loading text and the messages, and on success
		// the local flag is flipped to match.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			if (TextUtils.equals(parseJson.get(0).iscollection, "1")) {
				showLoading("正在取消收藏，请稍后...");
			} else {
				showLoading("正在收藏，请稍后...");
			}
			Map<String, String> params = API.getParams("userGuid",
					API.getUserId());
			params.put("associateGuid", guid);
			params.put("remark", "");
			params.put("type", "5");
			ZmNetUtils.request(new ZmStringRequest(API.AddOrCancelCollection,
					params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("动态收藏", response);
							if (API.filterJson(response)) {
								// Sets the static SecondFragment.isRefresh flag to true after a
								// successful change.
								SecondFragment.isRefresh = true;
								if (TextUtils.equals(parseJson.get(0).iscollection,
										"1")) {
									AtyUtils.showShort(mActivity, "取消收藏成功",
											false);
									parseJson.get(0).iscollection = "0";

								} else {
									AtyUtils.showShort(mActivity, "收藏成功",
											false);
									parseJson.get(0).iscollection = "1";
								}
								// The icon is set from the flag after it was flipped, so "1" shows
								// collect_pic and anything else shows note_detail_star.
								if (TextUtils.equals(parseJson.get(0).iscollection,
										"1")) {
									tv_collect
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.collect_pic, 0,
													0, 0);
								} else {
									tv_collect
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.note_detail_star,
													0, 0, 0);
								}
								setResult(RESULT_OK, new Intent());
							}else{
							API.showErrorMsg(mActivity, response);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.e("动态收藏", error);
							if (TextUtils.equals(parseJson.get(0).iscollection, "1")) {
								AtyUtils.showShort(mActivity,
										"取消收藏失败，请稍后再试！", false);
							} else {
								AtyUtils.showShort(mActivity, "收藏失败，请稍后再试！",
										false);
							}
						}
					}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	// 点赞取消点赞
	private void addOrCancelPraise() {
		// Toggles the praise on the listing the same way as collecting. On success it flips
		// ispraise, changes parisecount by one when it is not empty, swaps the icon and relabels;
		// for example, "0" with a count of "8" becomes "1" and 赞9.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			if (TextUtils.equals(parseJson.get(0).ispraise, "1")) {
				showLoading("正在取消点赞，请稍后...");
			} else {
				showLoading("正在点赞，请稍后...");
			}
			Map<String, String> params = API.getParams("userGuid",
					API.getUserId());
			params.put("associateGuid", guid);
			params.put("type", "4");
			ZmNetUtils.request(new ZmStringRequest(
					API.AddOrCancelPraise, params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("动态点赞", response);
							if (API.filterJson(response)) {
								if (TextUtils.equals(parseJson.get(0).ispraise,
										"1")) {
									AtyUtils.showShort(mActivity, "取消点赞成功",
											false);
									parseJson.get(0).ispraise = "0";
									if (!TextUtils
											.isEmpty(parseJson.get(0).parisecount))
										parseJson.get(0).parisecount = (Integer
												.parseInt(parseJson.get(0).parisecount) - 1)
												+ "";
								} else {
									AtyUtils.showShort(mActivity, "点赞成功",
											false);
									parseJson.get(0).ispraise = "1";
									if (!TextUtils
											.isEmpty(parseJson.get(0).parisecount))
										parseJson.get(0).parisecount = (Integer
												.parseInt(parseJson.get(0).parisecount) + 1)
												+ "";
								}
								if (TextUtils.equals(parseJson.get(0).ispraise,
										"1")) {
									tv_praise
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.note_detail_praise_no,
													0, 0, 0);
								} else {
									tv_praise
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.note_detail_praise,
													0, 0, 0);
								}
								tv_message.setText("赞"
										+ parseJson.get(0).parisecount);
								setResult(RESULT_OK, new Intent());
							}else{
							API.showErrorMsg(mActivity, response);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.e("动态点赞", error);
							if (TextUtils.equals(parseJson.get(0).ispraise, "1")) {
								AtyUtils.showShort(mActivity,
										"取消点赞失败，请稍后再试！", false);
							} else {
								AtyUtils.showShort(mActivity, "点赞失败，请稍后再试！",
										false);
							}
						}
					}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}
	
	

	/**
	 * Called by ChooseNumberDialog with the chosen count and the share limit. It maps t_SendMethod
	 * 快递 to courierType 1, 自提 to 2 and any other text to 0, then opens AddOrderActivity with
	 * request code 101; an empty t_SendMethod opens nothing.
	 */
	@Override
	public void getStartGoodOrder(int count,int share) {
		if(!TextUtils.isEmpty(dataBean.t_SendMethod)){
			int courierType = 0;
			if(TextUtils.equals(dataBean.t_SendMethod, "快递")){//判断配送方式
				courierType = 1;
			}else if(TextUtils.equals(dataBean.t_SendMethod, "自提")){//判断配送方式
				courierType = 2;
			}
			//跳转下单
			startActivityForResult(new Intent(mActivity,AddOrderActivity.class)
			.putExtra("type", 2)//订单类型，合买为2
			.putExtra("associateguid", dataBean.Guid)
			
			.putExtra("goodstandard", "")
			.putExtra("goodprice", dataBean.t_Price)//单价
			.putExtra("goodcount", count)//数量
			.putExtra("ordertype", 2)//订单类型，合买为2
			.putExtra("integral", "0")
			.putExtra("courierPrice", dataBean.t_Freight+"")
			.putExtra("courierType", courierType)
			.putExtra("sendmethod", dataBean.t_SendMethod)//配送方式
			.putExtra("t_GoodPic", dataBean.t_ConverPic)
			.putExtra("t_Name", dataBean.t_Title)
			.putExtra("t_ShopGuid", "")
			.putExtra("shopName", "")
			.putExtra("score", 0)
			.putExtra("countMax", share)//商品最大限购
			.putExtra("buyNO", ""),
			101
			);
		}
	}
	
	private ChooseNumberDialog dialog;

	/**
	 * Removes pending countdown ticks so that the Handler stops posting to a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Handles a result for request code 101 only when it is RESULT_OK and carries data, meaning an
	 * order was placed, and then reloads the listing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
			// Stops the running tick loop before setData creates a new Handler, so only the loop
			// for the reloaded data advances the countdown.
			handler.removeMessages(0);
			setData();//下单成功后刷新合买详情
		}
	}


	//回复评论
private String talkItemGuid;//回复id
/**
 * The author of the comment being replied to; it becomes toUserGuid in addTalkBack.
 */
private String talkToUserGuid;//回复的人
private TalkBackPop talkBackPop;
	/**
	 * Remembers which comment and which author the reply targets, then shows the reply popup,
	 * which is created once, reused, and shown with the keyboard. Users who are not logged in are
	 * sent to login.
	 */
	@Override
	public void onTalkBack(String guid, String t_FromUserGuid) {
		if (API.isLogin()) {
			talkItemGuid = guid;
			talkToUserGuid = t_FromUserGuid;
			if (talkBackPop == null) {
				talkBackPop = new TalkBackPop(mActivity);
				talkBackPop.setAddTalkBackListener(this);
			}
			talkBackPop.showAsUp(view_line);
			showSoftKeyboard();
		} else {
			toLoginActivity();
		}
	}
	
	/**
	 * Posts a reply whose associateGuid is the comment's guid rather than the listing's, addressed
	 * to that comment's author. On success it reloads the comments and the count just as a new
	 * comment does.
	 */
	@Override
	public void addTalkBack(final String comments) {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在添加回复，请稍后...");
			Map<String, String> params = API.getParams("fromUserGuid",
					API.getUserId());
			params.put("fromContent", comments);
			params.put("toUserGuid", talkToUserGuid);
			params.put("associateGuid", talkItemGuid);
			params.put("associatePic", "");
			params.put("type", "0");
			AtyUtils.i("合买添加回复", params.toString());
			ZmNetUtils.request(new ZmStringRequest(API.AddTalk,
					params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("添加回复", response);
							if (API.filterJson(response)) {
								AtyUtils.showShort(mActivity, "添加回复成功",
										false);
								refreshComments();// 刷新评论信息。
								setTalkCount();// 刷新评论条数。
								setResult(RESULT_OK, new Intent());
							}else{
								API.showErrorMsg(mActivity, response);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.e("添加回复", error);
							AtyUtils.showShort(mActivity, "添加回复失败，请稍后重试！",
									false);
						}
					}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}
	
	//评论的点赞
		@Override
		public void onPraise(final Talk t, final TextView tv_note_detail_praise) {
			// Toggles the praise on one comment row. The Talk object and the row's TextView come
			// from the adapter and are updated in place; for example, an unpraised row with "3"
			// becomes praised with "4" and the praise_pic_yes icon. The request uses the comment's
			// Guid, not the listing's.
			if (API.isLogin()) {
				if (ZmNetUtils.isNetworkConnect(mActivity)) {
					if (TextUtils.equals(t.ispraise, "1")) {
						showLoading("正在取消点赞，请稍后...");
					} else {
						showLoading("正在点赞，请稍后...");
					}
					Map<String, String> params = API.getParams("userGuid",
							API.getUserId());
					params.put("associateGuid", t.Guid);
					params.put("type", "0");
					ZmNetUtils.request(new ZmStringRequest(
							API.AddOrCancelPraise, params,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									dismissLoading();
									AtyUtils.i("动态点赞", response);
									if (API.filterJson(response)) {
										if (TextUtils.equals(t.ispraise, "1")) {
											AtyUtils.showShort(mActivity, "取消点赞成功",
													false);
											// The count changes only when it is not empty, and the
											// row's label shows the new count directly.
											t.ispraise = "0";
											if (!TextUtils
													.isEmpty(t.praisecount))
												t.praisecount = (Integer
														.parseInt(t.praisecount) - 1)
														+ "";
										} else {
											AtyUtils.showShort(mActivity, "点赞成功",
													false);
											t.ispraise = "1";
											if (!TextUtils
													.isEmpty(t.praisecount))
												t.praisecount = (Integer
														.parseInt(t.praisecount) + 1)
														+ "";
										}
										if (TextUtils.equals(t.ispraise,
												"1")) {
											tv_note_detail_praise
													.setCompoundDrawablesWithIntrinsicBounds(
															R.drawable.praise_pic_yes,
															0, 0, 0);
										} else {
											tv_note_detail_praise
													.setCompoundDrawablesWithIntrinsicBounds(
															R.drawable.praise_pic,
															0, 0, 0);
										}
										tv_note_detail_praise
												.setText(t.praisecount);
										setResult(RESULT_OK, new Intent());
									}else{
										API.showErrorMsg(mActivity, response);
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									dismissLoading();
									AtyUtils.e("动态点赞", error);
									if (TextUtils.equals(t.ispraise, "1")) {
										AtyUtils.showShort(mActivity,
												"取消点赞失败，请稍后再试！", false);
									} else {
										AtyUtils.showShort(mActivity, "点赞失败，请稍后再试！",
												false);
									}
								}
							}));
				} else {
					ZmNetUtils.setNetworkConnect(mActivity);
				}
			} else {
				toLoginActivity();
			}
		}

}
