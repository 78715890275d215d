/*
 * Shows one community, identified by the "guid" extra, records that the user viewed it, and offers
 * one action button whose meaning depends on the user's relation to the community. initData sends
 * the detail request and the view request together. The parsed detail list is stored in data and
 * rendered by setData, which also chooses the button's label and visibility. onClick repeats that
 * choice on the stored data to delete (after a confirmation dialog), quit or join. Each of these
 * sets RESULT_OK and finishes, and MyCommunityActivity uses that result to reload its lists.
 * Because onClick reads data.get(0), it depends on a detail response having been parsed first.
 */
package cn.melvirio.gouzhangmen.ui.first.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.GridImageAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.MyCreateCommunity;
import cn.melvirio.gouzhangmen.dialog.DefaultHintDialog;
import cn.melvirio.gouzhangmen.listener.DefaultHintDialogListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.FeedbackActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollGridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的社区详情
 * 
 * 
 */
public class MyCommunityDetailActivity extends ZmActivity implements
		View.OnClickListener {

	private EaseImageView1_1 iv_community_head;// 头像
	private TextView tv_community_title;// 标题
	private TextView tv_community_introduction;// 简介
	private TextView tv_community_address;// 地址
	private TextView tv_community_properties;// 社区属性(真实社区/虚拟社区)
	private TextView tv_community_creat_person;// 创建人(业主,租客,游客)
	private NoScrollGridView gv_community_pic;// 社区的图片
	private int type;
	/**
	 * The intent's community guid, used for the detail and view requests, the feedback menu, the
	 * avatar tap and deletion. Joining and quitting use data.get(0).Guid instead.
	 */
	private String guid;
	private TextView tv_quit_button;// 退出或删除按钮
	/**
	 * The parsed detail response. Only its first element is ever read.
	 */
	private List<MyCreateCommunity> data;

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
				.setBackImage(R.drawable.back_white).setTitle("社区详情")
				.setMenuText("反馈").setMenuListener(new BaseTitlebar.OnClickMenuListener() {
					@Override
					public void onClickMenu(View v) {
						startActivity(new Intent(mActivity,
								FeedbackActivity.class).putExtra("type", 2)
								.putExtra("guid", guid));
					}
				}).create();
	}

	@Override
	public void initIntent(Intent it) {
		type = it.getIntExtra("type", 0);
		guid = it.getStringExtra("guid");
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_community_detail);
	}

	@Override
	public void initView() {
		iv_community_head = (EaseImageView1_1) findViewById(R.id.iv_community_head);
		iv_community_head.setShapeType(1);
		iv_community_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the avatar opens MyFragmentActivity with this community's guid.
				startActivity(new Intent(mActivity, MyFragmentActivity.class)
						.putExtra("type", 21).putExtra("guid", guid));
			}
		});
		tv_community_title = (TextView) findViewById(R.id.tv_community_title);
		tv_community_introduction = (TextView) findViewById(R.id.tv_community_introduction);
		tv_community_address = (TextView) findViewById(R.id.tv_community_address);
		tv_community_properties = (TextView) findViewById(R.id.tv_community_properties);
		tv_community_creat_person = (TextView) findViewById(R.id.tv_community_creat_person);
		tv_quit_button = (TextView) findViewById(R.id.tv_quit_button);
		tv_quit_button.setOnClickListener(this);
		gv_community_pic = (NoScrollGridView) findViewById(R.id.gv_community_pic);
	}

	@Override
	public void initData() {
		setCommunityDetail();
		// The view request only records the visit. Nothing on screen depends on its response.
		getLookCommunity();
	}

	/**
	 * 社区看过操作
	 */
	private void getLookCommunity() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("communityGuid", guid);
			params.put("userGuid", API.getUserId());
			ZmStringRequest request = new ZmStringRequest(
					API.LookCommunity,
					params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("看过社区", response);
							// The return value of filterJson is ignored here, unlike in the other
							// handlers.
							API.filterJson(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.i("看过社区", error.toString());
						}
					});
			ZmNetUtils.request(request);
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	/**
	 * 获取并设置社区详情
	 */
	private void setCommunityDetail() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("guid", guid);
			params.put("userGuid", API.getUserId());
			ZmStringRequest request = new ZmStringRequest(
					API.GetCommunityView,
					params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							AtyUtils.i("社区详情信息", response);
							if (API.filterJson(response)) {
								// data is replaced and then rendered. onClick later reads the same
								// stored list.
								data = API.parseJson(response, MyCreateCommunity.class);
								setData(data);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							AtyUtils.i("社区详情信息", error.toString());
						}
					});
			ZmNetUtils.request(request);
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	/**
	 * Renders only data.get(0), so an empty list throws IndexOutOfBoundsException on the first
	 * access.
	 */
	private void setData(List<MyCreateCommunity> data) {
		MyApplication.imageLoader.loadImage(
				API.IMAGE_URL + data.get(0).t_ConverPic,
				iv_community_head, R.drawable.default_avatar_user);
		tv_community_title.setText(data.get(0).t_Name);
		// The description is stored encoded and is decoded with base64ToText before display.
		tv_community_introduction.setText(AtyUtils.base64ToText(data.get(0).t_Contents, false));
		// The address parts are joined with no separator, for example province, city, district and
		// street run together into one string.
		tv_community_address.setText(data.get(0).ProvinceName
				+ data.get(0).CityName + data.get(0).DistrictName
				+ data.get(0).t_Street);
		// These are contains checks applied in order, so a later match overwrites an earlier one.
		// If t_Type held both "0" and "1", the label would end as 虚拟社区. If neither matches, the
		// label keeps its layout text. The same applies to t_CreateStatus, where "2" wins over
		// "1", and "1" wins over "0".
		if (data.get(0).t_Type.contains("0")) {
			tv_community_properties.setText("真实社区");
		}
		if (data.get(0).t_Type.contains("1")) {
			tv_community_properties.setText("虚拟社区");
		}
		if (data.get(0).t_CreateStatus.contains("0")) {
			tv_community_creat_person.setText("业主");
		}
		if (data.get(0).t_CreateStatus.contains("1")) {
			tv_community_creat_person.setText("租客");
		}
		if (data.get(0).t_CreateStatus.contains("2")) {
			tv_community_creat_person.setText("游客");
		}

		// The button is hidden when logged out. For the creator it is hidden if t_Audit is "1" and
		// otherwise reads 删除社区. For a joined non-creator (isJoin contains "1") it reads 退出社区. In
		// all other cases it reads 立即加入. The creator test uses contains on the current user id.
		if (API.isLogin()) {
			tv_quit_button.setVisibility(View.VISIBLE);
			if (API.getUserId().contains(data.get(0).t_UserGuid)) {
				if (TextUtils.equals(data.get(0).t_Audit, "1")) {
					tv_quit_button.setVisibility(View.GONE);
				} else {
					tv_quit_button.setVisibility(View.VISIBLE);
					tv_quit_button.setText("删除社区");
				}
			} else if (!API.getUserId().contains(data.get(0).t_UserGuid)
					&& data.get(0).isJoin.contains("1")) {
				tv_quit_button.setVisibility(View.VISIBLE);
				tv_quit_button.setText("退出社区");
			} else {
				tv_quit_button.setVisibility(View.VISIBLE);
				tv_quit_button.setText("立即加入");
			}
		} else {
			tv_quit_button.setVisibility(View.GONE);
		}

		// Each picture URL is IMAGE_URL followed by its t_PicUrl, so two pictures give a two-entry
		// grid.
		List<String> list = new ArrayList<>();
		for (int i = 0; i < data.get(0).pic.size(); i++) {
			list.add(API.IMAGE_URL + data.get(0).pic.get(i).t_PicUrl);
		}
		gv_community_pic.setAdapter(new GridImageAdapter(mActivity, list, R.layout.item_grid_image1_1, ImageView.ScaleType.FIT_XY));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_quit_button:// 退出或删除按钮
			// Repeats setData's branching to pick the action but skips the t_Audit check. An
			// audited creator's button is GONE, so this path is not reached for that case.
			if (API.isLogin()) {
				tv_quit_button.setVisibility(View.VISIBLE);
				if (API.getUserId().contains(data.get(0).t_UserGuid)) {// 我创建的社区
					tv_quit_button.setVisibility(View.VISIBLE);
					tv_quit_button.setText("删除社区");
					// Deletion runs only from the dialog's confirm button. Cancelling leaves
					// everything unchanged.
					new DefaultHintDialog(mActivity).showHintDialog("取消", "确认", "提示", "确认删除该社区", new DefaultHintDialogListener() {
						@Override
						public void clickConfirmButton() {
							setDeleteCommunity();
						}
					});
				} else if (!API.getUserId().contains(data.get(0).t_UserGuid) && data.get(0).isJoin.contains("1")) {// 我加入的社区
					tv_quit_button.setVisibility(View.VISIBLE);
					tv_quit_button.setText("退出社区");
					// Quitting starts immediately, with no confirmation dialog.
					QuitCommunity();
				} else {// 未加入的社区
					tv_quit_button.setVisibility(View.VISIBLE);
					tv_quit_button.setText("立即加入");
					setAddCommunity();
				}
			} else {
				tv_quit_button.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * 退出社区
	 */
	private void QuitCommunity() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			// Uses the Guid from the parsed detail, not the intent extra.
			Map<String, String> params = API.getParams("communityGuid", data.get(0).Guid);
			params.put("userGuid", API.getUserId());
			ZmStringRequest request = new ZmStringRequest(
					API.OutCommunity,
					params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (API.filterJson(response)) {
								// An empty but non-null Intent is returned, which
								// MyCommunityActivity requires before it reloads.
								setResult(RESULT_OK, new Intent());
								finish();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A failed quit or join only shows the error text in a toast and stays
							// on the screen.
							AtyUtils.showShort(mActivity, error.toString(), false);
						}
					});
			ZmNetUtils.request(request);
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	/**
	 * 添加社区(立即加入)
	 */
	private void setAddCommunity() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("communityGuid", data.get(0).Guid);
			params.put("userGuid", API.getUserId());
			ZmStringRequest request = new ZmStringRequest(
					API.InCommunity,
					params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (API.filterJson(response)) {
								setResult(RESULT_OK, new Intent());
								finish();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							AtyUtils.showShort(mActivity, error.toString(), false);
						}
					});
			ZmNetUtils.request(request);
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	/**
	 * 删除社区
	 */
	private void setDeleteCommunity() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			// Deletion sends the intent's guid under the key "guids" and, unlike quit and join,
			// sends no user id.
			Map<String, String> params = API.getParams("guids", guid);
			AtyUtils.i("dev", params.toString());
			ZmStringRequest request = new ZmStringRequest(
					API.DelCommunity,
					params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (API.filterJson(response)) {
								// On success a toast confirms the deletion, then the result is set
								// before finishing so the list screen reloads.
								AtyUtils.showShort(mActivity, "删除社区成功！",
										false);
								setResult(RESULT_OK, new Intent());
								finish();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							AtyUtils.showShort(mActivity, "删除社区失败！",
									false);
						}
					});
			ZmNetUtils.request(request);
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}
}
