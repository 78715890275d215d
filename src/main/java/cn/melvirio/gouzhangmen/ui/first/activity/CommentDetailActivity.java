/*
 * Shows one comment passed in the launching intent, the users who praised it, and its replies, and
 * lets the signed-in user reply to the comment or to one of its replies. initData starts two
 * separate requests. The praise grid is replaced on each response. Replies are fetched ten per
 * page and appended to data, with onScrollToBottom asking for the next page and refreshComments
 * restarting from page one. pageindex, isFirst and isMore are shared by the paging request, its
 * callbacks, the scroll listener and the refresh path. Both reply dialogs post to the AddTalk
 * endpoint and, on success, set RESULT_OK and reload the replies.
 */
package cn.melvirio.gouzhangmen.ui.first.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.CommentDetailListAdapter;
import cn.melvirio.gouzhangmen.adapter.GridCommunityDetailAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.PraisePerson;
import cn.melvirio.gouzhangmen.bean.Talk;
import cn.melvirio.gouzhangmen.dialog.TalkBackDialog;
import cn.melvirio.gouzhangmen.dialog.TalkBackDialog1;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.popwin.TalkBackPop;
import cn.melvirio.gouzhangmen.popwin.TalkBackPop1;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollGridView;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollListView;
import cn.melvirio.gouzhangmen.widget.scroll.TopBottomScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 评论详情
 */
public class CommentDetailActivity extends ZmActivity implements View.OnClickListener, TalkBackPop.AddTalkBackListener,
		TopBottomScrollView.OnScrollToListener, CommentDetailListAdapter.OnTalkBackListener,
		TalkBackDialog.AddTalkBackListener, TalkBackDialog1.AddTalkBackListener1 {

	private EaseImageView1_1 iv_head;
	private TextView tv_note_detail_name,tv_note_detail_praise, tv_note_detail_time, tv_note_detail_content, tv_praise_number;
	private NoScrollGridView gv_community;
	private NoScrollListView lv_comment;
	private GridCommunityDetailAdapter adapter1;
	private CommentDetailListAdapter adapter;
	private TalkBackPop talkBackPop;
	/**
	 * Replaced by the parsed server list on each praise response, so after the first load it is no
	 * longer the list adapter1 was built with; the praise-row click reads its size at click time,
	 * giving 0 before any response.
	 */
	private List<PraisePerson> datas1;
	/**
	 * Every reply page loaded so far, in arrival order; only refreshComments clears it.
	 */
	private List<Talk> data;
	private List<Talk.Reply> reply;
	private TopBottomScrollView topBottomScrollView;
	private Talk t;
	private LinearLayout ll_praise_detatil;
    private TextView tv_write_comment;
	private TalkBackPop1 talkBackPop1;
	private TalkBackDialog dialog;
	private TalkBackDialog1 dialog1;
	/**
	 * Reply picked in onTalkBack; addTalkBack reads its author and Guid, so it must be set before
	 * that dialog submits.
	 */
	private Talk talk;
	private int position;
	/**
	 * True when the next reply request is a fresh load whose result should scroll back to the top;
	 * setListData consumes it and refreshComments sets it again.
	 */
	private boolean isFirst = true;
	/**
	 * Gate for loading another page: cleared as soon as a page is requested, set again only when a
	 * page returns rows or a later page fails.
	 */
	private boolean isMore;
	private int pageindex = 1;// 分页加载当前页码

	private View view_line;
	
	// 初始化自定义标题
	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(mActivity).setTitle("详情").setBackImage(R.drawable.back_white).create();
	}

	@Override
	public void initIntent(Intent intent) {
		super.initIntent(intent);
		// Every request in this activity reads this comment's Guid or author.
		t = (Talk) intent.getSerializableExtra("Talk");
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_comment_detail);
	}

	@Override
	public void initView() {
		iv_head = (EaseImageView1_1) findViewById(R.id.iv_head);
		iv_head.setShapeType(1);
		tv_note_detail_name = (TextView) findViewById(R.id.tv_note_detail_name);
		tv_note_detail_time = (TextView) findViewById(R.id.tv_note_detail_time);
		tv_note_detail_praise = (TextView) findViewById(R.id.tv_note_detail_praise);
		tv_note_detail_content = (TextView) findViewById(R.id.tv_note_detail_content);
		tv_write_comment = (TextView) findViewById(R.id.tv_write_comment);
		tv_write_comment.setOnClickListener(this);
		tv_praise_number = (TextView)findViewById(R.id.tv_praise_number);
		gv_community = (NoScrollGridView) findViewById(R.id.gv_community);
		lv_comment = (NoScrollListView) findViewById(R.id.lv_comment);
        ll_praise_detatil = (LinearLayout)findViewById(R.id.ll_praise_detatil);
        ll_praise_detatil.setOnClickListener(this);
		view_line = findViewById(R.id.view_line);
		topBottomScrollView = (TopBottomScrollView) findViewById(R.id.topBottomScrollView);
		// 设置滚动监听
		topBottomScrollView.setOnScrollToListener(this);
		
		datas1 = new ArrayList<PraisePerson>();
		adapter1 = new GridCommunityDetailAdapter(mActivity, datas1);
		gv_community.setAdapter(adapter1);

		data = new ArrayList<Talk>();
		adapter = new CommentDetailListAdapter(mActivity, data);
		adapter.setOnTalkBackListener(this);
		lv_comment.setAdapter(adapter);

	}

	@Override
	public void initData() {
		setGridData();
		setListData();
		if (t != null) {
			// 加载头像
			MyApplication.imageLoader.loadImage(API.IMAGE_URL+t.t_UserPic, iv_head, R.drawable.default_avatar);
			tv_note_detail_name.setText(t.t_NickName);
			tv_note_detail_time.setText(t.t_Date);
			tv_note_detail_praise.setText(t.praisecount);
			tv_note_detail_content.setText(t.t_Contents);
		}
	}
	

	private void setListData() {
		// Flag and page are captured before the request so the callbacks act on the state this
		// call started with, even if a refresh or scroll changes the fields meanwhile.
		final boolean scrollToTop = isFirst;
		final int requestedPage = pageindex;
		isFirst = false;
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("associateGuid", t.Guid);
			params.put("userGuid", API.getUserId());
			params.put("toUserGuid", t.t_FromUserGuid);
			params.put("page", pageindex + "");
			params.put("pagesize", "10");
			ZmStringRequest request = new ZmStringRequest(API.GetTalkReply, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					AtyUtils.i("帖子相关回复信息", response);
					if (API.filterJson(response)) {
						// 加载更多
						List<Talk> list = API.parseJson(response, Talk.class);
						// Only an empty page stops paging; a page shorter than 10 still allows one
						// more request. For example, page 2 with 10 rows sets isMore true, and if
						// page 3 comes back empty the next bottom scroll does nothing.
						isMore = !list.isEmpty();
						data.addAll(list);
						// 刷新数据
						adapter.setList(data);
						if (scrollToTop) {
							isFirst = false;
							// 获取数据之后，ScrollView移动到顶部
							topBottomScrollView.postDelayed(new Runnable() {
								@Override
								public void run() {
									topBottomScrollView.scrollTo(0, 0);
								}
							}, 100);
						}

					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.i("帖子相关回复信息", error.toString());
					// Rolls back a failed later page so the next bottom scroll asks for it again:
					// if page 3 fails, pageindex returns to 2 with isMore true, and the next
					// onScrollToBottom requests 3. The pageindex check skips the rollback once a
					// refresh or another load has moved the page on; page 1 is never rolled back.
					if (pageindex == requestedPage && requestedPage > 1) {
						pageindex = requestedPage - 1;
						isMore = true;
					}
				}
			});

			ZmNetUtils.request(request);
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	private void setGridData() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在获取评论相关点赞人员");
			Map<String, String> params = API.getParams("associateGuid",t.Guid);
			params.put("type", "0");
			params.put("top", "0");
			AtyUtils.i("dev",params.toString());
			ZmStringRequest request = new ZmStringRequest(API.GetUserParise,params,new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("评论相关点赞人员", response);
							if (API.filterJson(response)) {
								// The count shown is the size of the returned list.
								datas1 = API.parseJson(response, PraisePerson.class);
								tv_praise_number.setText(datas1.size()+"个人点过赞");
								adapter1.setList(datas1);
								
							}
							
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.i("评论相关点赞人员", error.toString());
						}
					});
			ZmNetUtils.request(request);
		}
		// Replaces the listener set in initView, because a view holds one click listener; the
		// praise row now opens PraiseDetailActivity1 with the current count and the comment's Guid
		// instead of reaching onClick. It is set even when offline.
		ll_praise_detatil.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				   startActivity(new Intent(mActivity, PraiseDetailActivity1.class).putExtra("data", datas1.size()).putExtra("guid", t.Guid));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// When no one is logged in, any click routed here goes to login; once logged in, only the
		// write-comment view acts.
		if (API.isLogin()) {
			switch (v.getId()) {
			case R.id.tv_write_comment:
				AddTalk();
				break;
			}
		} else {
			toLoginActivity();
		}
	}
	
	private void AddTalk() {
		// Created once and reused, with this activity as its submit listener.
		if (dialog1 == null) {
			dialog1 = new TalkBackDialog1(mActivity);
			dialog1.setAddTalkBackListener1(this);
		}
		// 显示对话框
		dialog1.showDialog();
		// The keyboard is requested 200 ms after the dialog shows; the task runs on the Timer's
		// own thread and cancels the timer after its single run so that thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				dialog1.showKeyboard();
				timer.cancel();
			}
		}, 200);
	}
	// 添加回复
		@Override
		public void addTalkBack1(String comments) {
			
            if (ZmNetUtils.isNetworkConnect(mActivity)) {
				
				showLoading("正在添加回复，请稍后...");
				// Reply to the comment itself: addressed to the comment's author and attached to
				// its Guid.
				Map<String,String> params = API.getParams("fromUserGuid",API.getUserId());
				params.put("fromContent", comments);
				params.put("toUserGuid", t.t_FromUserGuid);
				params.put("associateGuid", t.Guid);
			    params.put("associatePic","");
				params.put("type", "0");
				AtyUtils.i("dev",params.toString());
				ZmStringRequest request = new ZmStringRequest(API.AddTalk,params,new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								dismissLoading();
								AtyUtils.i("添加回复", response);
								if (API.filterJson(response)) {
									AtyUtils.showShort(mActivity, "添加评论回复成功", false);
									// RESULT_OK tells the launching screen a reply was added;
									// refreshComments reloads from page 1 so the new reply
									// appears.
									setResult(RESULT_OK, new Intent());
										refreshComments();
								}else {
									API.showErrorMsg(mActivity, response);
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								dismissLoading();
								AtyUtils.e("添加回复", error);
								AtyUtils.showShort(mActivity, "添加回复失败，请稍后重试！", false);
							}
						});

				ZmNetUtils.request(request);
			} else {
				ZmNetUtils.setNetworkConnect(mActivity);
			}
			}

		
		private void refreshComments() {
			
			// Clearing data and pushing the empty list to the adapter at once removes the old rows
			// before the reload answers; isFirst makes that answer scroll to the top.
			isFirst = true;
			pageindex = 1;
			data.clear();
			adapter.setList(data);
			setListData();
		}
		
		// 实现回调
		
		@Override
		public void onScrollToTop() {
		}

		/**
		 *            当滚动到底部的时候加载下一页
		 */
		@Override
		public void onScrollToBottom() {

			// Cleared before requesting so repeated bottom-scroll events during the request don't
			// skip ahead pages; setListData's callbacks set it again.
			if (isMore) {
				isMore = false;
				pageindex += 1;
				setListData();

			}

		}

		// 回复评论消息
		@Override
		public void onTalkBack(Talk t,int position) {
			// Kept for addTalkBack, which runs later when the dialog submits.
			talk = t;
			this.position = position;
			if (dialog == null) {
				dialog = new TalkBackDialog(mActivity);
				dialog.setAddTalkBackListener(this);
			}
			// 显示对话框
			dialog.showDialog();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					dialog.showKeyboard();
					timer.cancel();
				}
			}, 200);
		}
		// 添加回复
		@Override
		public void addTalkBack(String comments) {
            if (ZmNetUtils.isNetworkConnect(mActivity)) {
				
				showLoading("正在添加回复，请稍后...");
				// Unlike addTalkBack1, this reply goes to the picked reply's author and Guid, not
				// the comment shown at the top.
				Map<String,String> params = API.getParams("fromUserGuid",API.getUserId());
				params.put("fromContent", comments);
				params.put("toUserGuid", talk.t_FromUserGuid);
				params.put("associateGuid", talk.Guid);
			    params.put("associatePic","");
				params.put("type", "0");
				AtyUtils.i("dev",params.toString());
				ZmStringRequest request = new ZmStringRequest(API.AddTalk,params,new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								dismissLoading();
								AtyUtils.i("添加回复", response);
								if (API.filterJson(response)) {
									AtyUtils.showShort(mActivity, "添加评论回复成功", false);
									setResult(RESULT_OK, new Intent());
										refreshComments();
								}else {
									API.showErrorMsg(mActivity, response);
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								dismissLoading();
								AtyUtils.e("添加回复", error);
								AtyUtils.showShort(mActivity, "添加回复失败，请稍后重试！", false);
							}
						});

				ZmNetUtils.request(request);
			} else {
				ZmNetUtils.setNetworkConnect(mActivity);
			}
		}
}
