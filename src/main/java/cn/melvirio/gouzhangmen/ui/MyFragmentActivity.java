/*
 * A single host screen that shows one of about two dozen list or detail pages, chosen by the
 * integer "type" intent extra. initIntent stores the extras in fields, and initTitlebar and
 * initView then switch on the same type: one picks the title and an optional menu action, the
 * other builds the matching fragment and places it in the layout's container. The shared fragment
 * field lets the title-bar menu listeners start activities from the hosted fragment, so those
 * results go back to that fragment.
 */
package cn.melvirio.gouzhangmen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar.OnClickMenuListener;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddMyAddressActivity;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.AccountRecordFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.IntegralGoodsListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.IntegralGoodsRecordFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.IntegralRecordFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.MessageShopListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.MessageSystemListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.MyAddressListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.MyQiuGouListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.MyReleaseFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.MyTieZiListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.OrderListErFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.RedPackageRecordFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.RefundOrderListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.ShopGoodsEvaluateFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.UserHelperFragment;
import cn.melvirio.gouzhangmen.ui.first.fragment.MyCommunityDetailFragment;
import cn.melvirio.gouzhangmen.ui.fourth.fragment.MoreTuanGoodsListFragment;
import cn.melvirio.gouzhangmen.ui.fourth.fragment.MoreTuanShopListFragment;
import cn.melvirio.gouzhangmen.ui.third.activity.AddMessageActivity3;
import cn.melvirio.gouzhangmen.ui.third.activity.GetRedPackageRecordActivity;
import cn.melvirio.gouzhangmen.ui.third.fragment.GetRedPackageFragment;
import cn.melvirio.gouzhangmen.ui.third.fragment.GetRedPackageRecordFragment;
import cn.melvirio.gouzhangmen.utils.SpUtils;

public class MyFragmentActivity extends ZmActivity {

	/**
	 * Selects both the title and the fragment; defaults to 0 (the first case in each switch) when
	 * the extra is missing.
	 */
	private int type;
	private int index;
	/**
	 * Used only for type 6, where it is handed to MyAddressListFragment.
	 */
	private boolean isReturn;
	/**
	 * Title text for type 16; getStringExtra gives null when the extra is absent.
	 */
	private String categoryName;
	/**
	 * Together with shopGuid, passed to MoreTuanGoodsListFragment only for type 16.
	 */
	private String categoryId;
	private String shopGuid;
	/**
	 * Used only for type 21, both to build MyCommunityDetailFragment and as the "bbs_id" extra
	 * when the camera menu opens AddMessageActivity3.
	 */
	private String guid;

	/**
	 * Assigned in initView and read by the menu listeners when clicked; stays null if type matches
	 * no case.
	 */
	private Fragment fragment;

	@Override
	public void initIntent(Intent intent) {
		// Every extra must be read here before the two switches run, because both depend on these
		// fields.
		type = intent.getIntExtra("type", 0);
		index = intent.getIntExtra("index", 0);
		isReturn = intent.getBooleanExtra("isReturn", false);
		categoryName = intent.getStringExtra("categoryName");
		categoryId = intent.getStringExtra("categoryId");
		shopGuid = intent.getStringExtra("shopGuid");
		guid = intent.getStringExtra("guid");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		DefaultTitlebar.Builder builder = new DefaultTitlebar.Builder(this)
				.setBackImage(R.drawable.back_white);
		// A type with no case leaves the title bar with only the back image and no title or menu.
		switch (type) {
		case 0:
			builder.setTitle("我的求购");
			break;
		case 1:
			builder.setTitle("我的帖子");
			break;
		case 2:
			builder.setTitle("用户须知");
			break;
		case 3:
			builder.setTitle("系统通知");
			break;
		case 4:
			builder.setTitle("收货订单消息");
			break;
		case 5:
			builder.setTitle("店铺订单消息");
			break;
		case 6:
			builder.setTitle("我的地址");
			builder.setMenuText("添加");
			builder.setMenuListener(new OnClickMenuListener() {
				@Override
				public void onClickMenu(View v) {
					// Calling startActivityForResult on the fragment with request code 1 sends the
					// new-address result to that fragment, not to this activity.
					if (fragment != null) {
						fragment.startActivityForResult(new Intent(
								mActivity, AddMyAddressActivity.class), 1);
					}
				}
			});
			break;
		case 7:
			builder.setTitle("账单记录");
			break;
		case 8:
			builder.setTitle("积分记录");
			break;
		case 9:
			builder.setTitle("积分商城");
			builder.setMenuText("兑换记录");
			builder.setMenuListener(new OnClickMenuListener() {
				@Override
				public void onClickMenu(View v) {
					// Stacks a new instance of this activity with type 10, which shows the
					// exchange record list, on top of the current one.
					startActivity(new Intent(mActivity,
							MyFragmentActivity.class).putExtra("type", 10));
				}
			});
			break;
		case 10:
			builder.setTitle("兑换记录");
			break;
		case 11:
			builder.setTitle("红包明细");
			break;
		case 12:
			builder.setTitle("领取红包");
			builder.setMenuText("领取记录");
			builder.setMenuListener(new OnClickMenuListener() {
				@Override
				public void onClickMenu(View v) {
					startActivity(new Intent(mActivity,
							GetRedPackageRecordActivity.class));
				}
			});
			break;
		case 13:
			builder.setTitle("领取记录");
			break;
		case 14:
			builder.setTitle("更多店铺");
			break;
		case 15:
			builder.setTitle("更多开团");
			break;
		case 16:
			// The only case whose title comes from the caller and not from a fixed string.
			builder.setTitle(categoryName);
			break;
		case 17:
			builder.setTitle("评价留言");
			break;
		case 18:
			builder.setTitle("退款订单");
			break;
		case 19:
			builder.setTitle("我的发布");
			break;
		case 20:
			builder.setTitle("我的发布");
			break;
		case 21:
			builder.setTitle("社区详情").setMenuImage(R.drawable.ic_camera1)
					.setMenuListener(new OnClickMenuListener() {
						@Override
						public void onClickMenu(View v) {
							// Not logged in sends the user to the login screen; logged in opens
							// AddMessageActivity3 through the fragment with request code 2.
							if (API.isLogin()) {
								// 是否实名认证
								String is_user_true_name = (String) SpUtils
										.getData(mActivity,
												"is_user_true_name", "");
								fragment.startActivityForResult(new Intent(
										mActivity, AddMessageActivity3.class)
										.putExtra("bbs_id", guid), 2);
							} else {
								toLoginActivity();
							}
						}
					});
			break;
		case 22:
			builder.setTitle("卖家订单消息");
			break;

		}
		return builder.create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		// The layout provides the fl_fragment container that initView fills.
		setContent(R.layout.activity_my_fragment);
	}

	@Override
	public void initView() {
		// The cases must stay in step with the initTitlebar switch so that each title matches its
		// page.
		switch (type) {
		case 0:
			fragment = new MyQiuGouListFragment();
			break;
		case 1:
			fragment = new MyTieZiListFragment();
			break;
		case 2:
			fragment = new UserHelperFragment();
			break;
		case 3:
			fragment = new MessageSystemListFragment();
			break;
		case 4:
			// The constructor argument tells the three message cases apart: type 4 passes 0, type
			// 5 passes 1 and type 22 passes 4.
			fragment = new MessageShopListFragment(0);
			break;
		case 5:
			fragment = new MessageShopListFragment(1);
			break;
		case 6:
			fragment = new MyAddressListFragment(this.isReturn);
			break;
		case 7:
			fragment = new AccountRecordFragment();
			break;
		case 8:
			fragment = new IntegralRecordFragment();
			break;
		case 9:
			fragment = new IntegralGoodsListFragment();
			break;
		case 10:
			fragment = new IntegralGoodsRecordFragment();
			break;
		case 11:
			fragment = new RedPackageRecordFragment();
			break;
		case 12:
			fragment = new GetRedPackageFragment();
			break;
		case 13:
			fragment = new GetRedPackageRecordFragment();
			break;
		case 14:
			fragment = new MoreTuanShopListFragment();
			break;
		case 15:
			fragment = new MoreTuanGoodsListFragment();
			break;
		case 16:
			fragment = new MoreTuanGoodsListFragment(categoryId, shopGuid);
			break;
		case 17:
			fragment = new ShopGoodsEvaluateFragment();
			break;
		case 18:
			fragment = new RefundOrderListFragment();
			break;
		case 19:
			fragment = new OrderListErFragment(type);
			break;
		case 20:
			fragment = new MyReleaseFragment();
			break;
		case 21:
			fragment = new MyCommunityDetailFragment(guid);
			break;
		case 22:
			fragment = new MessageShopListFragment(4);
			break;
		}
		// replace clears anything already in fl_fragment, so the container holds at most one
		// fragment; commit schedules the change and does not apply it at once.
		if (fragment != null) {
			mFragmentManager.beginTransaction().replace(R.id.fl_fragment, fragment).commit();
		}
	}

	/**
	 * Nothing to load here; each hosted fragment fetches its own data.
	 */
	@Override
	public void initData() {

	}
}
