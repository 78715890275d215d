/*
 * Shows one post, identified by the "guid" intent extra, with its header, the avatars of users who
 * praised it, and a paged comment list. It also lets a logged-in user praise, collect and comment
 * on the post. initView wires the views and builds both adapters over empty lists. initData then
 * fires three independent requests whose callbacks fill the header, the avatar grid and the
 * comment list as each one arrives. The action buttons do nothing until the user is logged in and
 * the header has loaded into notes, and each successful action calls setResult(RESULT_OK) for the
 * caller. Comment paging is driven by the scroll view's bottom callback through pageindex and
 * isMore, and refreshComments restarts it from page 1.
 */
package cn.melvirio.gouzhangmen.ui.first.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.GridCommunityDetailAdapter;
import cn.melvirio.gouzhangmen.adapter.NoteDetailListAdapter;
import cn.melvirio.gouzhangmen.bean.Note;
import cn.melvirio.gouzhangmen.bean.PraisePerson;
import cn.melvirio.gouzhangmen.bean.Talk;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.popwin.DynamicCommentsPop;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.CollectTieZiListFragment;
import cn.melvirio.gouzhangmen.ui.first.FirstFragment;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollGridView;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollListView;
import cn.melvirio.gouzhangmen.widget.scroll.TopBottomScrollView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.valuesfeng.picker.ShowBigImageListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 帖子详情
public class NoteDetailActivity extends ZmActivity implements View.OnClickListener,
		TopBottomScrollView.OnScrollToListener, NoteDetailListAdapter.OnTalkPraiseListener,
		DynamicCommentsPop.AddDynamicCommentsListener, NoteDetailListAdapter.OnTalkBackListener {
	/**
	 * Anchor view that the comment popup is shown against in addTalk.
	 */
	private View line;
	private TextView mTv_note_detail_title;
	private TextView mTv_note_detail_time;
	private TextView tv_note_detail_name;
	private TextView tv_note_detail_content;
	private TextView mTv_praise_number;
	private LinearLayout ll_image;
	private NoScrollListView mLv_note_detail;
	private TextView mTv_write_comment;
	private ImageView mIv_note_detail_message;
	private ImageView mIv_note_detail_praise;
	private NoScrollGridView mGv_note_detail;
	private TopBottomScrollView topBottomScrollView;
	private NoteDetailListAdapter adapter;
	private GridCommunityDetailAdapter adapter1;
	/**
	 * Header request result; only element 0 is read. It stays null until that request succeeds,
	 * which keeps onClick inert.
	 */
	private List<Note> notes;
	/**
	 * Comments from every page loaded so far, in arrival order. It is the same list instance
	 * handed to the comment adapter.
	 */
	private List<Talk> datas;
	/**
	 * Users who praised the post. The grid response replaces this field with the parsed list, and
	 * its size is passed to PraiseDetailActivity.
	 */
	private List<PraisePerson> datas1;

	private DynamicCommentsPop popComments;// 添加评论弹出框
	/**
	 * True when the next comment load should scroll back to the top once its page arrives. It
	 * starts true and refreshComments sets it again.
	 */
	private boolean isFirst = true;
	/**
	 * One-based page number sent as "page" with each comment request.
	 */
	private int pageindex = 1;
	/**
	 * Whether the last comment page came back non-empty, and so whether reaching the bottom should
	 * load another page.
	 */
	private boolean isMore;
	private ImageView mIv_note_detail_star;
	/**
	 * Post id from the intent, sent as "guid" or "associateGuid" in every request here.
	 */
	private String guid;
	private LinearLayout mLl;
	private View mView_line;

	@Override
	public void initIntent(Intent intent) {
		guid = intent.getStringExtra("guid");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		BaseTitlebar titlebar = new DefaultTitlebar.Builder(mActivity).setTitle(
				"详情").setBackImage(R.drawable.back_white).create();
		return titlebar;
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_note_detail);
	}

	@Override
	public void initView() {
		mTv_note_detail_title = (TextView) findViewById(R.id.tv_note_detail_title);
		mTv_note_detail_time = (TextView) findViewById(R.id.tv_note_detail_time);
		tv_note_detail_name = (TextView) findViewById(R.id.tv_note_detail_name);
		tv_note_detail_content = (TextView) findViewById(R.id.tv_note_detail_content);
		mTv_praise_number = (TextView) findViewById(R.id.tv_praise_number);
		mLl = (LinearLayout) findViewById(R.id.ll);
		ll_image = (LinearLayout) findViewById(R.id.ll_image);
		mGv_note_detail = (NoScrollGridView) findViewById(R.id.gv_note_detail);
		mView_line = findViewById(R.id.view_line);
		line=findViewById(R.id.line);
		mLv_note_detail = (NoScrollListView) findViewById(R.id.lv_note_detail);

		mTv_write_comment = (TextView) findViewById(R.id.tv_write_comment);
		// All four action views share this activity's onClick, which dispatches on view id.
		mTv_write_comment.setOnClickListener(this);

		mIv_note_detail_message = (ImageView) findViewById(R.id.iv_note_detail_message);
		mIv_note_detail_message.setOnClickListener(this);

		mIv_note_detail_praise = (ImageView) findViewById(R.id.iv_note_detail_praise);
		mIv_note_detail_praise.setOnClickListener(this);

		mIv_note_detail_star = (ImageView) findViewById(R.id.iv_note_detail_star);
		mIv_note_detail_star.setOnClickListener(this);

		topBottomScrollView = (TopBottomScrollView) findViewById(R.id.topBottomScrollView);
		// The scroll view's bottom callback is what triggers loading further comment pages.
		topBottomScrollView.setOnScrollToListener(this);

		datas = new ArrayList<Talk>();
		// The adapter is built over the datas field itself, so later addAll calls followed by
		// setList show the appended rows.
		adapter = new NoteDetailListAdapter(mActivity, datas);

		adapter.setOnTalkPraiseListener(this);
		adapter.setOnTalkBackListener(this);

		mLv_note_detail.setAdapter(adapter);

		datas1 = new ArrayList<PraisePerson>();
		adapter1 = new GridCommunityDetailAdapter(mActivity, datas1);
		mGv_note_detail.setAdapter(adapter1);

	}

	@Override
	public void initData() {
		// The three requests are not ordered against each other, so comments or avatars may appear
		// before the header text.
		setData();
		setGridData();
		setListData();
	}

	/**
	 * 得到头部数据
	 */
	private void setData() {
		// When offline, only the network prompt is shown and the header stays empty.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("guid", guid);
			showLoading("正在加载帖子详情，请稍后...");
			params.put("userGuid", API.getUserId());
			ZmNetUtils
					.request(new ZmStringRequest(API.GetPostView, params,
							new Response.Listener<String>() {
								@SuppressWarnings("unchecked")
								@Override
								public void onResponse(String response) {
									// The spinner is dismissed before the response is checked, so
									// a response rejected by filterJson clears it but changes no
									// view.
									dismissLoading();
									AtyUtils.i("帖子详情", response);
									if (API.filterJson(response)) {
										notes = API.parseJson(response,
												Note.class);
										mTv_note_detail_title.setText(
												notes.get(0).t_Title);
										mTv_note_detail_time.setText(notes
												.get(0).t_AddDate);
										tv_note_detail_name.setText(notes
												.get(0).t_NickName);
										// The body is stored base64-encoded and is decoded by
										// AtyUtils.base64ToText before display.
										tv_note_detail_content.setText(AtyUtils
												.base64ToText(notes.get(0).t_Contents, false));
										mTv_praise_number.setText(notes.get(0).parisecount);
										// Icons are changed here only when a flag is "1". The
										// praised state uses the praise_no drawable, the same
										// pairing addOrCancelPraise applies after a toggle.
										if (notes.get(0).ispraise.equals("1")) {
											mIv_note_detail_praise
													.setImageResource(R.drawable.note_detail_praise_no);
	 									}
										if (notes.get(0).iscollection.equals("1")) {
											mIv_note_detail_star
													.setImageResource(R.drawable.collect_pic);
	 									}
										// Each picture becomes one full-width ImageView appended
										// to ll_image. Its URL is API.IMAGE_URL followed by the
										// picture's t_PicUrl.
										if (notes.get(0).pic != null
												&& notes.get(0).pic.size() > 0) {
											
											// The full URL list is final so every click listener
											// can capture it and pass it as JSON to the
											// large-image viewer.
											final List<String> itemList = new ArrayList<String>();
											for (int i = 0; i < notes
													.get(0).pic.size(); i++) {
												itemList.add(API.IMAGE_URL
														+ notes.get(0).pic.get(i).t_PicUrl);
											}
											for (int i = 0; i < itemList
													.size(); i++) {
												// Each iteration captures its own index, so tapping
												// the third image opens the viewer at page 2.
												final int position = i;
												ImageView iv = new ImageView(
														mActivity);
												// DiskCacheStrategy.RESULT makes Glide cache the
												// decoded, resized image rather than the source
												// file.
												Glide.with(mActivity)
														.load(itemList.get(i))
														.diskCacheStrategy(
																DiskCacheStrategy.RESULT)
														.into(iv);
												iv.setOnClickListener(new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														startActivity(new Intent(
																mActivity,
																ShowBigImageListActivity.class)
																.putExtra(
																		"page",
																		position)
																.putExtra("ImageList", JSON.toJSONString(itemList)));
													}
												});
												LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
														LinearLayout.LayoutParams.MATCH_PARENT,
														LinearLayout.LayoutParams.WRAP_CONTENT);
												parms.setMargins(AtyUtils.dip2px(mActivity, 12), 0,
														AtyUtils.dip2px(mActivity, 12), AtyUtils.dip2px(mActivity, 12));
												ll_image.addView(iv,
														parms);
											}

										}
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// On failure the header stays blank and notes stays null, so
									// praise, collect and comment taps keep doing nothing.
									dismissLoading();
									AtyUtils.i("帖子详情", error.toString());
									AtyUtils.showShort(mActivity, "加载帖子详情失败，请稍后再试！", false);
								}
							}));

		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	/**
	 * 获取列表数据
	 */
	private void setListData() {
		// The flag is captured before being cleared, so only the request started while isFirst was
		// true scrolls to the top on its response.
		final boolean scrollToTop = isFirst;
		isFirst = false;
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("associateGuid", guid);
			params.put("userGuid", API.getUserId());
			params.put("page", pageindex + "");
			// Pages are fixed at 10 comments each.
			params.put("pagesize", "10");
			AtyUtils.i("帖子相关评论信息", params.toString());
			ZmNetUtils.request(new ZmStringRequest(API.GetTalk,
					params, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							AtyUtils.i("帖子相关评论信息", response);
							if (API.filterJson(response)) {
								List<Talk> list = API.parseJson(response, Talk.class);
								// Any non-empty page allows another load. For example, if page 3
								// returns 4 comments, isMore becomes true, the next bottom reach
								// requests page 4, and an empty page 4 ends paging.
								isMore = !list.isEmpty();
								datas.addAll(list);
								adapter.setList(datas);
								if (scrollToTop) {
									isFirst = false;
									// The scroll is posted 100 ms later so it runs after the new
									// rows are laid out, leaving the post header in view.
									topBottomScrollView.postDelayed(
											new Runnable() {

												@Override
												public void run() {
													topBottomScrollView
															.scrollTo(0, 0);
												}
											}, 100);
								}

							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Failure is only logged; isMore and pageindex are left as they are.
							AtyUtils.i("帖子相关评论信息", error.toString());
						}
					}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);

		}
	}

	/**
	 * 得到点赞人员头像的数据
	 */
	private void setGridData() {
		// The grid is emptied before its request so that a refresh after a praise toggle starts
		// from an empty grid.
		datas1.clear();
		adapter1.setList(datas1);
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("associateGuid", guid);
			params.put("type", "1");
			params.put("top", "0");
			AtyUtils.i("wxy", params.toString());
			ZmNetUtils
					.request(new ZmStringRequest(API.GetUserParise,
							params, new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									AtyUtils.i("帖子相关点赞人员", response);
									if (API.filterJson(response)) {
										// The field now points to a new list. The click listener
										// below reads datas1 when tapped, so it sees this list.
										datas1 = API.parseJson(response,
												PraisePerson.class);
										adapter1.setList(datas1);
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									AtyUtils.i("帖子相关点赞人员", error.toString());
								}
							}));
		}
		// The listener is set even when offline, and it passes whatever count datas1 holds at tap
		// time.
		mLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mActivity, PraiseDetailActivity.class)
						.putExtra("data", datas1.size()).putExtra("guid", guid));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A user who is not logged in is sent to login from every action. A logged-in tap is
		// ignored until the header has loaded, and both the message icon and the comment text open
		// the comment popup.
		if (API.isLogin()) {
			if (notes != null) {
				switch (v.getId()) {
				case R.id.iv_note_detail_message:
					addTalk();
					break;
				case R.id.iv_note_detail_praise:
					addOrCancelPraise();
					break;
				case R.id.iv_note_detail_star:
					addOrCancelCollection();
					break;
				case R.id.tv_write_comment:
					addTalk();
					break;
				}
			}
		} else {
			toLoginActivity();
		}
	}

	/**
	 * 收藏或取消收藏
	 */
	private void addOrCancelCollection() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			// The loading text is chosen from the collection flag as it stands before the request.
			if (TextUtils.equals(notes.get(0).iscollection, "1")) {
				showLoading("正在取消收藏，请稍后...");
			} else {
				showLoading("正在收藏，请稍后...");
			}
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			params.put("associateGuid", guid);
			params.put("remark", "");
			params.put("type", "2");
			ZmNetUtils.request(new ZmStringRequest(API.AddOrCancelCollection, params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("动态收藏", response);
							if (API.filterJson(response)) {
								// These static flags tell the collected-posts list and the first
								// tab to reload when they are shown next.
								CollectTieZiListFragment.isRefresh = true;
								FirstFragment.isRefresh = true;
								// The flag is flipped only after the server accepts the call: "1"
								// becomes "0" with the plain star icon, and "0" becomes "1" with
								// collect_pic.
								if (TextUtils.equals(notes.get(0).iscollection, "1")) {
									AtyUtils.showShort(mActivity,
											"取消收藏成功", false);
									notes.get(0).iscollection = "0";
								} else {
									AtyUtils.showShort(mActivity, "收藏成功",
											false);
									notes.get(0).iscollection = "1";
								}

								if (TextUtils.equals(notes.get(0).iscollection,
										"1")) {
									mIv_note_detail_star
											.setImageResource(R.drawable.collect_pic);
								} else {
									mIv_note_detail_star
											.setImageResource(R.drawable.note_detail_star);
								}

								// An Intent with no extras is still returned, so the caller sees
								// RESULT_OK with non-null data.
								setResult(RESULT_OK, new Intent());

							} else {
								API.showErrorMsg(mActivity, response);
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.e("动态收藏", error);
							// The flag was not changed on failure, so the message names the action
							// that was attempted.
							if (TextUtils.equals(notes.get(0).iscollection, "1")) {
								AtyUtils.showShort(mActivity, "取消收藏失败，请稍后再试！",
										false);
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

	/**
	 * 点赞或取消点赞
	 */
	private void addOrCancelPraise() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			if (TextUtils.equals(notes.get(0).ispraise, "1")) {
				showLoading("正在取消点赞，请稍后...");
			} else {
				showLoading("正在点赞，请稍后...");
			}
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			params.put("associateGuid", guid);
			params.put("type", "1");
			ZmNetUtils.request(new ZmStringRequest(API.AddOrCancelPraise,
					params, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("动态点赞", response);
							if (API.filterJson(response)) {
								if (TextUtils.equals(notes.get(0).ispraise, "1")) {
									AtyUtils.showShort(mActivity, "取消点赞成功",
											false);
									notes.get(0).ispraise = "0";
									// The count is adjusted locally instead of being refetched.
									// For example, "12" becomes "11" on cancel or "13" on praise,
									// and an empty count is left unchanged.
									if (!TextUtils.isEmpty(notes.get(0).parisecount)) {
										notes.get(0).parisecount = (Integer.parseInt(notes.get(0).parisecount)-1)+"";
									}
								} else {
									AtyUtils.showShort(mActivity, "点赞成功",
											false);
									notes.get(0).ispraise = "1";
									if (!TextUtils.isEmpty(notes.get(0).parisecount)) {
										notes.get(0).parisecount = (Integer.parseInt(notes.get(0).parisecount)+1)+"";
									}
								}
								if (TextUtils.equals(notes.get(0).ispraise, "1")) {
									mIv_note_detail_praise
											.setImageResource(R.drawable.note_detail_praise_no);
								} else {
									mIv_note_detail_praise
											.setImageResource(R.drawable.note_detail_praise);
								}
								mTv_praise_number.setText(notes.get(0).parisecount);
								// The avatar grid is refetched so that it follows the new praise
								// state.
								setGridData();
								setResult(RESULT_OK, new Intent());

							} else {
								API.showErrorMsg(mActivity, response);
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.e("动态点赞", error);
							if (TextUtils.equals(notes.get(0).ispraise, "1")) {
								AtyUtils.showShort(mActivity, "取消点赞失败，请稍后再试！",
										false);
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
	 * 添加评论
	 */
	private void addTalk() {
		// The popup is created on first use and then reused. Its listener is this activity, so
		// submitted text arrives in addDynamicComments.
		if (popComments == null) {
			popComments = new DynamicCommentsPop(mActivity);
			popComments.setAddDynamicCommentsListener(this);
		}
		// The popup opens against the line view, and the soft keyboard is raised for typing.
		popComments.showAsUp(line);
		showSoftKeyboard();
	}

	@Override
	public void addDynamicComments(String comments) {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在添加评论，请稍后...");
			Map<String, String> params = API.getParams("fromUserGuid", API.getUserId());
			params.put("fromContent", comments);
			params.put("toUserGuid", "");
			params.put("associateGuid", guid);
			params.put("associatePic", "");
			params.put("type", "1");
			AtyUtils.i("添加帖子评论", params.toString());
			ZmNetUtils.request(new ZmStringRequest(API.AddTalk, params,
									new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											dismissLoading();
											AtyUtils.i("添加评论", response);
											if (API.filterJson(response)) {
												AtyUtils.showShort(mActivity, "添加帖子评论成功", false);
												// Reloading discards all loaded pages rather than
												// inserting the single new comment.
												refreshComments();
												setResult(RESULT_OK, new Intent());
											}
										}
									}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									dismissLoading();
									AtyUtils.e("添加评论", error);
									AtyUtils.showShort(mActivity, "添加评论失败，请稍后重试！",false);
								}
							}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	/**
	 * Reaching the top needs no action; only the bottom drives paging.
	 */
	@Override
	public void onScrollToTop() {
	}

	@Override
	public void onScrollToBottom() {
		// isMore is cleared before the request, so repeated bottom callbacks while the page is
		// loading do not request it again. The response sets isMore again.
		if (isMore) {
			isMore = false;
			pageindex++;
			setListData();
		}
	}

	/**
	 * 刷新评论
	 */
	private void refreshComments() {
		// Resets paging to page 1 and empties the shared list first, so setListData appends to an
		// empty list and then scrolls to the top.
		isFirst = true;
		pageindex = 1;
		datas.clear();
		adapter.setList(datas);
		setListData();
	}

	@Override
	public void onPraise(final Talk t, final TextView tv_note_detail_praise) {
		if (API.isLogin()) {
			if (ZmNetUtils.isNetworkConnect(mActivity)) {
				if (TextUtils.equals(t.ispraise, "1")) {
					showLoading("正在取消点赞，请稍后...");
				} else {
					showLoading("正在点赞，请稍后...");
				}
				Map<String, String> params = API.getParams("userGuid", API.getUserId());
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
										t.ispraise = "0";
										// For example, a praisecount of "5" becomes "4" on cancel
										// and "6" on praise; an empty count is left unchanged.
										if (!TextUtils.isEmpty(t.praisecount)) {
											t.praisecount = (Integer
													.parseInt(t.praisecount) - 1)
													+ "";
										}
									} else {
										AtyUtils.showShort(mActivity, "点赞成功",
												false);
										t.ispraise = "1";
										if (!TextUtils.isEmpty(t.praisecount)) {
											t.praisecount = (Integer
													.parseInt(t.praisecount) + 1)
													+ "";
										}
									}
									if (TextUtils.equals(t.ispraise, "1")) {
										// The praise icon is set as the TextView's left compound
										// drawable, next to the count text.
										tv_note_detail_praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_pic_yes, 0, 0, 0);
									} else {
										tv_note_detail_praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_pic, 0, 0, 0);
									}
									tv_note_detail_praise.setText(t.praisecount);
									setResult(RESULT_OK, new Intent());
								} else {
									API.showErrorMsg(mActivity, response);
								}

							}

						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								dismissLoading();
								AtyUtils.e("动态点赞", error);
								if (TextUtils.equals(t.ispraise, "1")) {
									AtyUtils.showShort(mActivity, "取消点赞失败，请稍后再试！",
											false);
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

	@Override
	public void onTalkBack(Talk t) {
		// Request code 100 is the one onActivityResult checks before reloading comments.
		startActivityForResult(
				new Intent(mActivity, CommentDetailActivity.class).putExtra(
						"Talk", t), 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that carries an Intent from the comment detail screen triggers a full
		// reload of the comment list.
		if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
			refreshComments();
		}
	}

}
