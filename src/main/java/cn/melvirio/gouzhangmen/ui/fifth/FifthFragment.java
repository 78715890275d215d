/*
 * Builds the signed-in user's profile page: a header with avatar, nickname, settings and messages,
 * a row of order-status entries, and a twelve-item tool grid, each opening another screen.
 * initViews finds the widgets and fills the grid, and initData resets the header and then fetches
 * the user by id, storing the result in the user field. Both click handlers depend on that field:
 * while logged in, they act only after a fetch has set user, and when not logged in they send the
 * user to login. Login success, notifyData and a returning profile or settings screen all call
 * initData again.
 */
package cn.melvirio.gouzhangmen.ui.fifth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.UserToolsAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.UserInfo;
import cn.melvirio.gouzhangmen.bean.UserTools;
import cn.melvirio.gouzhangmen.dialog.ContactUsDialog;
import cn.melvirio.gouzhangmen.dialog.ShareDialog;
import cn.melvirio.gouzhangmen.fragment.RefreshScrollViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddUserCertificationActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderListActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderListErActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderListHeActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderListPingActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.SystemSettingActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserCertificationActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserCollectActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserInfoActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserMessageActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserRedPackageActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserShopActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserShopInfoActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserWalletActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.utils.SpUtils;
import cn.melvirio.gouzhangmen.widget.image.SuperImageView;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollGridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FifthFragment extends RefreshScrollViewFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set only by a successful fetch in initData and cleared to null at the start of every
	 * initData call, so taps do nothing while a request is pending or after it fails.
	 */
	private UserInfo user;
	private TextView tv_unread_count;
	private ImageView iv_user_setting, iv_user_message;
	private TextView tv_user_name, tv_user_order, tv_user_order1,
			tv_user_order2, tv_user_order3,tv_user_order4,tv_user_order5;
	private TextView tv_order_count1, tv_order_count2, tv_order_count3,tv_order_count4,tv_order_count5;
	private SuperImageView iv_user_avatar;
	private NoScrollGridView gv_user_tools;

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.fragment_fifth);
	}

	/**
	 * The pull-to-refresh gesture is also disabled directly in initViews.
	 */
	@Override
	public boolean setRefreshMode() {
		return false;
	}

	/**
	 * The null check allows calls that arrive before initViews has found the badge view; such
	 * counts are dropped rather than queued.
	 */
	public void setUnReadCount(int unReadCount) {
		if (tv_unread_count != null) {
			AtyUtils.setUnReadCount(unReadCount, tv_unread_count);
		}
	}
	
	@Override
	public void initViews(View view) {
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);

		iv_user_setting = (ImageView) view.findViewById(R.id.iv_user_setting);
		iv_user_setting.setOnClickListener(this);
		iv_user_message = (ImageView) view.findViewById(R.id.iv_user_message);
		iv_user_message.setOnClickListener(this);
		tv_unread_count = (TextView) view.findViewById(R.id.tv_unread_count);

		iv_user_avatar = (SuperImageView) view
				.findViewById(R.id.iv_user_avatar);
		iv_user_avatar.setOnClickListener(this);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		tv_user_name.setOnClickListener(this);

		tv_user_order = (TextView) view.findViewById(R.id.tv_user_order);
		tv_user_order.setOnClickListener(this);
		tv_user_order1 = (TextView) view.findViewById(R.id.tv_user_order1);
		tv_user_order1.setOnClickListener(this);
		tv_user_order2 = (TextView) view.findViewById(R.id.tv_user_order2);
		tv_user_order2.setOnClickListener(this);
		tv_user_order3 = (TextView) view.findViewById(R.id.tv_user_order3);
		tv_user_order3.setOnClickListener(this);
		tv_user_order4 = (TextView) view.findViewById(R.id.tv_user_order4);
		tv_user_order4.setOnClickListener(this);
		tv_user_order5 = (TextView) view.findViewById(R.id.tv_user_order5);
		tv_user_order5.setOnClickListener(this);
		
		
		// These count labels are looked up here, but nothing in this class writes to them.
		tv_order_count1 = (TextView) view.findViewById(R.id.tv_order_count1);
		tv_order_count2 = (TextView) view.findViewById(R.id.tv_order_count2);
		tv_order_count3 = (TextView) view.findViewById(R.id.tv_order_count3);
		tv_order_count4 =(TextView) view.findViewById(R.id.tv_order_count4);
		tv_order_count5 =(TextView) view.findViewById(R.id.tv_order_count5);
		
		
		
		gv_user_tools = (NoScrollGridView) view
				.findViewById(R.id.gv_user_tools);
		// onItemClick switches on grid position, so this insertion order is the mapping from tile
		// to action; adding, removing or reordering an entry shifts every later case.
		List<UserTools> tools = new ArrayList<UserTools>();
		tools.add(new UserTools(R.drawable.fifth_tools_1, "我的店铺"));
		tools.add(new UserTools(R.drawable.fifth_tools_2, "我的拼团"));
		tools.add(new UserTools(R.drawable.fifth_tools_3, "我的合买"));
		tools.add(new UserTools(R.drawable.fifth_tools_4, "我的二手"));
		tools.add(new UserTools(R.drawable.fifth_tools_5, "我的求购"));
		tools.add(new UserTools(R.drawable.fifth_tools_6, "我的收藏"));
		tools.add(new UserTools(R.drawable.fifth_tools_7, "我的帖子"));
		tools.add(new UserTools(R.drawable.fifth_tools_8, "我的钱包"));
		tools.add(new UserTools(R.drawable.fifth_tools_9, "我的红包"));
		tools.add(new UserTools(R.drawable.fifth_tools_10, "联系我们"));
		tools.add(new UserTools(R.drawable.fifth_tools_11, "分享给好友"));
		tools.add(new UserTools(R.drawable.fifth_tools_12, "认证信息"));
		UserToolsAdapter adapter = new UserToolsAdapter(mActivity, tools);
		gv_user_tools.setAdapter(adapter);
		gv_user_tools.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Login is checked before the user field, so a logged-in user whose profile has not loaded
		// yet gets no response and no login prompt.
		if (API.isLogin()) {
			if (user != null) {
				switch (v.getId()) {
				case R.id.iv_user_avatar:
				case R.id.tv_user_name:
					// Request code 1 is shared with the settings screen so that onActivityResult
					// can refresh after either one returns.
					startActivityForResult(new Intent(mActivity,UserInfoActivity.class), 1);
					break;
				case R.id.iv_user_setting:
					startActivityForResult(new Intent(mActivity,SystemSettingActivity.class), 1);
					break;
				case R.id.iv_user_message:
					startActivity(new Intent(mActivity,
							UserMessageActivity.class));
					break;
				// All order entries open the same list with type 1; the status extra selects the
				// tab, with 0 for the overall entry and 1 to 4 for the numbered ones.
				case R.id.tv_user_order:
					startActivity(new Intent(mActivity,
							OrderListActivity.class).putExtra("type", 1)
							.putExtra("status", 0));
					break;
				case R.id.tv_user_order1:
					startActivity(new Intent(mActivity,
							OrderListActivity.class).putExtra("type", 1)
							.putExtra("status", 1));
					break;
				case R.id.tv_user_order2:
					startActivity(new Intent(mActivity,
							OrderListActivity.class).putExtra("type", 1)
							.putExtra("status", 2));
					break;
				case R.id.tv_user_order3:
					startActivity(new Intent(mActivity,
							OrderListActivity.class).putExtra("type", 1)
							.putExtra("status", 3));
					break;
				case R.id.tv_user_order4:
					startActivity(new Intent(mActivity,
							OrderListActivity.class).putExtra("type", 1)
							.putExtra("status", 4));
					break;
				// The fifth order entry leaves the order list and opens the generic container
				// activity with type 18.
				case R.id.tv_user_order5:
					startActivity(new Intent(mActivity, MyFragmentActivity.class).putExtra("type", 18));
					break;
				default:
					break;
				}
			}
		} else {
			toLoginActivity();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (API.isLogin()) {
			if (user != null) {
				switch (position) {
				case 0:
					// The shop tile requires the stored real-name flag to equal "2". If it does, a
					// stored shop flag of "2" opens the existing shop's details; any other shop
					// value opens the setup screen.
					String t_IsTrue = (String) SpUtils.getData(mActivity, "is_user_true_name", "");
					if(TextUtils.equals(t_IsTrue, "2")){
						String t_IsOpenShop = (String) SpUtils.getData(mActivity, "is_user_has_shop", "");
						if(TextUtils.equals(t_IsOpenShop, "2")){
							startActivity(new Intent(mActivity,UserShopInfoActivity.class));
						}else{
							// The shop flag is passed on as a number. For example, "1" gives
							// status 1, and an empty or missing value gives 0. A stored value that
							// is not numeric text would make parseInt throw.
							startActivity(new Intent(mActivity,UserShopActivity.class).putExtra("status",!TextUtils.isEmpty(t_IsOpenShop)?Integer.parseInt(t_IsOpenShop):0));
						}
					}else{
						AtyUtils.showShort(mActivity, "实名认证通过才能开通店铺", true);
					}
					
					break;
				case 1:
					startActivity(new Intent(mActivity,OrderListPingActivity.class).putExtra("type", 1));
					break;
				case 2:
					startActivity(new Intent(mActivity,OrderListHeActivity.class));
					break;
				case 3:
					startActivity(new Intent(mActivity,OrderListErActivity.class));
					break;
				case 4:
					// Positions 4 and 6 open the same container activity and differ only in the
					// type extra, 0 or 1.
					startActivity(new Intent(mActivity, MyFragmentActivity.class).putExtra("type", 0));
					break;
				case 5:
					startActivity(new Intent(mActivity,
							UserCollectActivity.class));
					break;
				case 6:
					startActivity(new Intent(mActivity, MyFragmentActivity.class).putExtra("type", 1));
					break;
				case 7:
					startActivity(new Intent(mActivity,
							UserWalletActivity.class));
					break;
				case 8:
					startActivity(new Intent(mActivity,
							UserRedPackageActivity.class));
					break;
				case 9:
					new ContactUsDialog(mActivity).showContactUsDialog("contact@shop.example");
					break;
				case 10:
					new ShareDialog(mActivity).showDialog();
					break;
				case 11:
					// The certification tile reads the same real-name flag as position 0. "2"
					// opens the add screen with status 2, and anything else opens the
					// certification screen with the flag parsed the same way as the shop status.
					String status = (String) SpUtils.getData(mActivity, "is_user_true_name", "");
					if(TextUtils.equals(status, "2")){
						startActivity(new Intent(mActivity,AddUserCertificationActivity.class).putExtra("status", 2));
					}else{
						startActivity(new Intent(mActivity,UserCertificationActivity.class).putExtra("status",!TextUtils.isEmpty(status)?Integer.parseInt(status):0));
					}
					break;
				default:
					break;
				}
			}
		} else {
			toLoginActivity();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The screen refreshes only when a request-code-1 screen returns RESULT_OK together with a
		// result Intent; a cancelled return or one without data leaves the current header
		// unchanged.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				initData();
			}
		}
	}

	@Override
	public void loginSuccess() {
		initData();
	}

	@Override
	public void notifyData() {
		initData();
	}

	@Override
	public void initData() {
		// The guest state is applied before any network call. Logged-out or offline users keep the
		// default avatar and login prompt, and a failed request leaves them showing too.
		user = null;
		iv_user_avatar.setImageResource(R.drawable.default_avatar_user);
		tv_user_name.setText("请登录");
		if (API.isLogin() && ZmNetUtils.isNetworkConnect(mActivity)) {
			// The request sends the stored user id under the userGuid key.
			Map<String, String> params = API.getParams("userGuid",
					API.getUserId());
			ZmNetUtils.request(new ZmStringRequest(API.GetUserByGuid, params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							AtyUtils.i("获取用户信息", response);
							// The response is parsed only when filterJson accepts it. An empty
							// parsed list returns early, so user stays null and the header stays
							// in its guest state.
							if (API.filterJson(response)) {
								List<UserInfo> list = API.parseJson(response,
										UserInfo.class);
								if (list.isEmpty()) {
									return;
								}
								user = list.get(0);
								// The fetched profile is persisted through the user object before
								// the header is updated, so data saved in preferences stays in
								// step with what is shown.
								user.saveUserInfoData(mActivity);
								// The avatar path from the response is appended to the image base
								// URL, and the default avatar serves as the placeholder.
								MyApplication.imageLoader.loadImage(
										API.IMAGE_URL + user.t_UserPic,
										iv_user_avatar,
										R.drawable.default_avatar_user);
								tv_user_name.setText(user.t_NickName);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Errors are only logged; there is no retry and no message to the
							// user.
							AtyUtils.e("获取用户信息", error);
						}
					}));
		}
		// Scrolling to the top is posted with a 500 ms delay rather than done at once. It runs
		// whether or not a request was sent, and usually before any response arrives.
		mScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(0, 0);
			}
		}, 500);
	}

}
