/*
 * Edits the list of specification names for a goods item as a stack of inflated rows, each an
 * EditText whose tag holds the spec's guid, empty for new rows. Existing specs arrive as a JSON
 * array in the intent, are parsed in initIntent and drawn by initData, and the add button appends
 * a blank row. Deleting a row that has a guid appends it to the comma-separated guids field.
 * Saving collects the non-empty names; if saved specs were removed it first calls the
 * DelGoodStandard API and returns only after that succeeds, otherwise it returns at once with the
 * joined names and the JSON list.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.bean.ShopGoodsStandard;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 添加商品规格
public class AddGoodsStandardActivity extends ZmActivity {

	/**
	 * Null when the intent extra is missing or empty; initData then creates the list.
	 */
	private List<ShopGoodsStandard> standards;
	private ScrollView mScrollView;
	private LinearLayout ll_standard;
	private TextView tv_standard_add;
	/**
	 * Guids of deleted saved rows, e.g. "a,b," after two deletes; the trailing comma is trimmed
	 * before the delete request.
	 */
	private String guids = "";

	@Override
	public void initIntent(Intent intent) {
		String goodstandardJson = intent.getStringExtra("goodstandardJson");
		if (!TextUtils.isEmpty(goodstandardJson)) {
			standards = JSON.parseArray(goodstandardJson, ShopGoodsStandard.class);
		}
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
				.setBackImage(R.drawable.back_white)
				.setTitle("添加规格")
				.setMenuText("保存")
				.setMenuListener(new BaseTitlebar.OnClickMenuListener() {

					@Override
					public void onClickMenu(View view) {
						// Walks the rows in on-screen order; rows with a blank name are skipped,
						// so their guid is neither returned nor sent for deletion.
						String standardNames = "";
						List<ShopGoodsStandard> list = new ArrayList<ShopGoodsStandard>();
						for (int i = 0; i < ll_standard.getChildCount(); i++) {
							EditText et_standard_name = (EditText) ll_standard
									.getChildAt(i).findViewById(
											R.id.et_standard_name);
							String name = AtyUtils.getText(et_standard_name);
							if (!TextUtils.isEmpty(name)) {
								standardNames += name + ",";

								// The tag is the guid set in addStandard, empty for rows added on
								// this screen.
								list.add(new ShopGoodsStandard(name,
										(String) et_standard_name.getTag()));
							}
						}
						// Empty here means every row was blank, so nothing is returned.
						if (TextUtils.isEmpty(standardNames)) {
							AtyUtils.showShort(mActivity, "请填写规格", false);
						} else {
							// Drops the trailing separator: names "S,M," become "S,M".
							if (standardNames.endsWith(",")) {
								standardNames = standardNames.substring(0,
										standardNames.length() - 1);
							}
							// With no removed saved specs there is nothing to delete on the
							// server, so the result is returned directly.
							if (TextUtils.isEmpty(guids)) {
								saveGoodsStandard(standardNames,
										JSON.toJSONString(list));
							} else {
								// Trimming turns "a,b," into "a,b" for the guids request
								// parameter.
								if (guids.endsWith(",")) {
									guids = guids.substring(0,
											guids.length() - 1);
								}
								delGoodStandard(standardNames,
										JSON.toJSONString(list));
							}
						}
					}
				}).create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_add_goods_standard);
	}

	@Override
	public void initView() {
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		ll_standard = (LinearLayout) findViewById(R.id.ll_standard);
		tv_standard_add = (TextView) findViewById(R.id.tv_standard_add);
		tv_standard_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addStandard(new ShopGoodsStandard("", ""));
			}
		});
	}

	@Override
	public void initData() {
		// Guarantees at least one row, so the editor never opens empty.
		if (standards == null) {
			standards = new ArrayList<ShopGoodsStandard>();
		}
		if (standards.size() == 0) {
			standards.add(new ShopGoodsStandard("", ""));
		}
		for (int i = 0; i < standards.size(); i++) {
			addStandard(standards.get(i));
		}
	}

	/**
	 * Inflates one row, fills it from standard, wires its delete icon and appends it; used both
	 * for the initial data and for the add button.
	 */
	private void addStandard(ShopGoodsStandard standard) {
		final View child = View.inflate(mActivity, R.layout.item_add_goods_standard,
				null);
		final EditText et_standard_name = (EditText) child
				.findViewById(R.id.et_standard_name);
		et_standard_name.setText(standard.standard);
		et_standard_name.setTag(standard.guid);
		if (!TextUtils.isEmpty(standard.standard)) {
			// Places the cursor after prefilled text.
			et_standard_name.setSelection(et_standard_name.getText().length());
		}
		ImageView iv_standard_delete = (ImageView) child
				.findViewById(R.id.iv_standard_delete);
		iv_standard_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The last remaining row cannot be deleted, so at least one row stays on screen.
				if (ll_standard.getChildCount() > 1) {
					String guid = (String) et_standard_name.getTag();
					if (!TextUtils.isEmpty(guid)) {
						// Restores the separator when guids lost its trailing comma in an earlier
						// save whose delete request did not complete.
						if (!TextUtils.isEmpty(guids) && !guids.endsWith(",")) {
							guids += ",";
						}
						guids += guid + ",";
					}
					ll_standard.removeView(child);
				}
			}
		});
		ll_standard.addView(child);
		// The 100 ms delay lets the new row be laid out before scrolling to the bottom.
		mScrollView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 100);
	}

	// 删除规格
	private void delGoodStandard(final String standardNames,
			final String goodstandardJson) {
		// Without a connection no request is made and the screen stays open.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API
					.getParams("guids", guids);
			ZmStringRequest request = new ZmStringRequest(
					API.DelGoodStandard, params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							AtyUtils.i("删除规格", response);
							// The activity returns only when the reply passes API.filterJson;
							// otherwise the screen stays open.
							if (API.filterJson(response)) {
								saveGoodsStandard(standardNames, goodstandardJson);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							AtyUtils.i("删除规格", error.toString());
							AtyUtils.showShort(mActivity, "删除规格失败，请重试", false);
						}
					});
			ZmNetUtils.request(request);
		}
	}

	// 返回商品规格
	private void saveGoodsStandard(String standardNames,
			String goodstandardJson) {
		// The caller reads standardNames and goodstandardJson from the result intent.
		Intent intent = new Intent();
		intent.putExtra("standardNames", standardNames);
		intent.putExtra("goodstandardJson", goodstandardJson);
		setResult(RESULT_OK, intent);
		finish();
	}

}
