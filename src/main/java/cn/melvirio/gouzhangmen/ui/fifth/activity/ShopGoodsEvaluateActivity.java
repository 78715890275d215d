/*
 * Shows one goods review passed in through the intent and lets the shop post a reply to it.
 * initIntent stores the extra in t, and initData hands it to setData. setData copies it into
 * dataBean, resets every view to its placeholder, then fills in reviewer, stars, text, photos,
 * order and goods details. onClick needs dataBean, so a reply can only be sent after setData has
 * run with a non-null review. A successful reply shows the sent text, hides the input row and sets
 * a static flag on the review list fragment.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.GridImageAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.ShopGoodsEvaluate;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.ShopGoodsEvaluateFragment;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopGoodsEvaluateActivity extends ZmActivity implements View.OnClickListener {

	/**
	 * t holds the review as read from the intent; dataBean is set only by setData and is where the
	 * reply request reads its Guid from.
	 */
	private ShopGoodsEvaluate t, dataBean;

	private LinearLayout ll_evaluate_star;
	private ImageView iv_evaluate_avatar, iv_evaluate_star5, iv_evaluate_star4, iv_evaluate_star3, iv_evaluate_star2,
			iv_evaluate_star1, iv_evaluate_goods_logo;
	private TextView tv_evaluate_name, tv_evaluate_time, tv_evaluate_reply, tv_evaluate_content, tv_evaluate_no,
			tv_evaluate_goods_name, tv_evaluate_goods_standard, tv_evaluate_goods_count, tv_evaluate_goods_price,
			tv_reply_content, tv_reply;
	private GridView gv_evaluate_pic;
	private LinearLayout ll_evaluate_goods, ll_reply;
	private EditText et_reply;

	@Override
	public void initIntent(Intent intent) {
		// Null when the extra is missing; initData then shows nothing and every reply click
		// returns early.
		t = (ShopGoodsEvaluate) intent.getSerializableExtra("evaluate");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("评价详情").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_shop_goods_evaluate);
	}

	@Override
	public void initView() {
		iv_evaluate_avatar = (ImageView) findViewById(R.id.iv_evaluate_avatar);
		tv_evaluate_name = (TextView) findViewById(R.id.tv_evaluate_name);
		tv_evaluate_time = (TextView) findViewById(R.id.tv_evaluate_time);
		tv_evaluate_reply = (TextView) findViewById(R.id.tv_evaluate_reply);
		ll_evaluate_star = (LinearLayout) findViewById(R.id.ll_evaluate_star);
		iv_evaluate_star1 = (ImageView) findViewById(R.id.iv_evaluate_star1);
		iv_evaluate_star2 = (ImageView) findViewById(R.id.iv_evaluate_star2);
		iv_evaluate_star3 = (ImageView) findViewById(R.id.iv_evaluate_star3);
		iv_evaluate_star4 = (ImageView) findViewById(R.id.iv_evaluate_star4);
		iv_evaluate_star5 = (ImageView) findViewById(R.id.iv_evaluate_star5);
		tv_evaluate_content = (TextView) findViewById(R.id.tv_evaluate_content);
		gv_evaluate_pic = (GridView) findViewById(R.id.gv_evaluate_pic);
		tv_evaluate_no = (TextView) findViewById(R.id.tv_evaluate_no);
		ll_evaluate_goods = (LinearLayout) findViewById(R.id.ll_evaluate_goods);
		iv_evaluate_goods_logo = (ImageView) findViewById(R.id.iv_evaluate_goods_logo);
		tv_evaluate_goods_name = (TextView) findViewById(R.id.tv_evaluate_goods_name);
		tv_evaluate_goods_standard = (TextView) findViewById(R.id.tv_evaluate_goods_standard);
		tv_evaluate_goods_count = (TextView) findViewById(R.id.tv_evaluate_goods_count);
		tv_evaluate_goods_price = (TextView) findViewById(R.id.tv_evaluate_goods_price);
		tv_reply_content = (TextView) findViewById(R.id.tv_reply_content);
		ll_reply = (LinearLayout) findViewById(R.id.ll_reply);
		et_reply = (EditText) findViewById(R.id.et_reply);
		et_reply.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isAction = false;
				// Routing the keyboard's send action through onClick gives it the same checks and
				// request as the button; other actions return false and get the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					// tv_reply is read when the action fires, and by then initView has already
					// assigned it, so registering this listener before that lookup does not
					// matter.
					onClick(tv_reply);
					isAction = true;
				}
				return isAction;
			}
		});
		tv_reply = (TextView) findViewById(R.id.tv_reply);
		tv_reply.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// There is nothing to reply to until setData has stored a review.
		if (dataBean == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_reply:
			// Empty input only shows a toast and sends nothing.
			if (AtyUtils.isTextEmpty(et_reply)) {
				AtyUtils.showShort(mActivity, "请输入内容", false);
			} else {
				// Declared final so the response callback can put into tv_reply_content the same
				// text that was sent.
				final String content = AtyUtils.getText(et_reply);
				hideSoftKeyboard();
				// Without a connection the else branch calls setNetworkConnect and no request is
				// built.
				if (ZmNetUtils.isNetworkConnect(mActivity)) {
					showLoading("正在回复评论，请稍后...");
					// The request carries two form fields: userstarGuid, the review's Guid, and
					// contents, the reply text.
					Map<String, String> params = API.getParams("userstarGuid", dataBean.Guid);
					params.put("contents", content);
					ZmNetUtils.request(new ZmStringRequest(
							API.AddUserStarReply, params,
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									dismissLoading();
									AtyUtils.i("回复评论", response);
									// filterJson judges success from the response body, so a
									// delivered response can still end in showErrorMsg.
									if (API.filterJson(response)) {
										AtyUtils.showShort(mActivity, "回复评论成功", false);
										ShopGoodsEvaluateFragment.isRefresh = true;
										tv_reply_content.setText(content);
										// Hiding the input row matches what setData does for a
										// review that already has a shop reply.
										ll_reply.setVisibility(View.GONE);
									} else {
										API.showErrorMsg(mActivity, response);
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// The loading dialog is dismissed on both paths, so a failed
									// request does not leave it on screen.
									dismissLoading();
									AtyUtils.i("回复评论", error.toString());
									AtyUtils.showShort(mActivity, "回复评论失败，请稍后再试！", false);
								}
							}));
				} else {
					ZmNetUtils.setNetworkConnect(mActivity);
				}
			}
			break;
		}
	}

	@Override
	public void initData() {
		if (t != null) {
			setData(t);
		}
	}

	/**
	 * Every view is first put back to its placeholder, so anything the review leaves out shows the
	 * default image or blank text instead of older content.
	 */
	private void setData(ShopGoodsEvaluate t) {
		dataBean = t;

		iv_evaluate_avatar.setImageResource(R.drawable.default_avatar);
		tv_evaluate_name.setText(null);
		tv_evaluate_time.setText(null);
		iv_evaluate_star5.setImageResource(R.drawable.ic_goods_evaluate_normal);
		iv_evaluate_star4.setImageResource(R.drawable.ic_goods_evaluate_normal);
		iv_evaluate_star3.setImageResource(R.drawable.ic_goods_evaluate_normal);
		iv_evaluate_star2.setImageResource(R.drawable.ic_goods_evaluate_normal);
		iv_evaluate_star1.setImageResource(R.drawable.ic_goods_evaluate_normal);
		tv_evaluate_content.setText(null);
		gv_evaluate_pic.setVisibility(View.GONE);
		tv_evaluate_no.setText("订单号");
		iv_evaluate_goods_logo.setImageResource(R.drawable.default_img);
		tv_evaluate_goods_name.setText(null);
		tv_evaluate_goods_standard.setText(null);
		tv_evaluate_goods_count.setText(null);
		tv_evaluate_goods_price.setText(null);
		tv_reply_content.setText(null);
		ll_reply.setVisibility(View.GONE);

		if (t != null) {
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.t_UserPic,
					iv_evaluate_avatar, R.drawable.default_avatar);
			tv_evaluate_name.setText(t.t_NickName);
			tv_evaluate_time.setText(t.t_Date);
			// each star level also lights every lower star
			switch (t.t_Star == null ? "" : t.t_Star) {
			case "5":
				iv_evaluate_star5.setImageResource(R.drawable.ic_goods_evaluate_selected);
			case "4":
				iv_evaluate_star4.setImageResource(R.drawable.ic_goods_evaluate_selected);
			case "3":
				iv_evaluate_star3.setImageResource(R.drawable.ic_goods_evaluate_selected);
			case "2":
				iv_evaluate_star2.setImageResource(R.drawable.ic_goods_evaluate_selected);
			case "1":
				iv_evaluate_star1.setImageResource(R.drawable.ic_goods_evaluate_selected);
				break;
			}
			tv_evaluate_content.setText(t.t_Contents);
			// With no photos the grid stays hidden from the reset. Otherwise each picture path is
			// prefixed with API.IMAGE_URL, so two pics give a two-entry URL list for the adapter.
			if (t.pics != null && t.pics.size() > 0) {
				gv_evaluate_pic.setVisibility(View.VISIBLE);
				List<String> list = new ArrayList<>();
				for (int j = 0; j < t.pics.size(); j++) {
					list.add(API.IMAGE_URL + t.pics.get(j).t_PicUrl);
				}
				GridImageAdapter mAdapter = new GridImageAdapter(mActivity, list, R.layout.item_grid_image1_1,
						ImageView.ScaleType.FIT_XY);
				gv_evaluate_pic.setAdapter(mAdapter);
			}
			tv_evaluate_no.setText("订单号" + t.orderno);
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.goodpic,
					iv_evaluate_goods_logo);
			tv_evaluate_goods_name.setText(t.goodname);
			tv_evaluate_goods_price.setText("¥ " + t.goodprice);

			// An existing shop reply is shown and the input row is hidden; only reviews without
			// one get the reply box.
			if (!TextUtils.isEmpty(t.t_ShopReply)) {
				tv_reply_content.setText(t.t_ShopReply);
				ll_reply.setVisibility(View.GONE);
			} else {
				ll_reply.setVisibility(View.VISIBLE);
			}
		}
	}
}
