/*
 * Searches either goods or shops with one keyword. Both list fragments are added to the same
 * container in initData, and changeFragment shows one while hiding the other. A search refreshes
 * both, so switching between them shows results for the same keyword. The intent's "index" (0 for
 * goods, 1 for shops) picks the starting view and label, and the popup can change it later.
 */
package cn.melvirio.gouzhangmen.ui.fourth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.listener.EditTextWatcher;
import cn.melvirio.gouzhangmen.popwin.SearchStylePop;
import cn.melvirio.gouzhangmen.ui.fourth.fragment.SearchTuanGoodsListFragment;
import cn.melvirio.gouzhangmen.ui.fourth.fragment.SearchTuanShopListFragment;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

public class SearchTuanGoodsListActivity extends ZmActivity implements View.OnClickListener {

	private int index;
	private String key = "";

	@Override
	public void initIntent(Intent intent) {
		// 0 selects the goods list and 1 selects the shop list; other values leave the label from
		// the layout and show neither fragment.
		index = intent.getIntExtra("index", 0);
		key = intent.getStringExtra("searchcontent");
	}

	private TextView tv_search_index;
	private EditText et_search_goods;
	private ImageView iv_search_goods;
	private TextView tv_search_goods;
	private SearchTuanGoodsListFragment fragment1;
	private SearchTuanShopListFragment fragment2;

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_search_tuan_goods_list);
	}

	@Override
	public void initView() {
		tv_search_index = (TextView) findViewById(R.id.tv_search_index);
		tv_search_index.setOnClickListener(this);
		switch (index) {
		case 0:
			tv_search_index.setText("宝贝");
			break;
		case 1:
			tv_search_index.setText("店铺");
			break;
		}

		et_search_goods = (EditText) findViewById(R.id.et_search_goods);
		iv_search_goods = (ImageView) findViewById(R.id.iv_search_goods);
		et_search_goods.addTextChangedListener(new EditTextWatcher(et_search_goods, iv_search_goods));
		et_search_goods.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// tv_search_goods is assigned further down in initView, but this runs only
					// after the user types, when the field is already set.
					onClick(tv_search_goods);
					return true;
				}
				return false;
			}
		});
		et_search_goods.setText(key);
		et_search_goods.setSelection(et_search_goods.getText().length());

		tv_search_goods = (TextView) findViewById(R.id.tv_search_goods);
		tv_search_goods.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search_goods:
			if (AtyUtils.isTextEmpty(et_search_goods)) {
				AtyUtils.showShort(mActivity, "请输入关键字", false);
			} else {
				hideSoftKeyboard();
				key = AtyUtils.getText(et_search_goods);
				// Both fragments are refreshed, not only the visible one, so they stay on the same
				// keyword.
				fragment1.refreshByKey(key);
				fragment2.refreshByKey(key);
			}
			break;
		case R.id.tv_search_index:
			new SearchStylePop(mActivity).showSearchStylePop(tv_search_index,
					new SearchStylePop.OnSearchStyleListener() {

						@Override
						public void onSearchStyle(int styleId, String styleName) {
							// The popup's styleId becomes the new index, so it must use the same
							// 0/1 values that changeFragment handles.
							index = styleId;
							tv_search_index.setText(styleName);
							changeFragment(index);
						}
					});
			break;
		}
	}

	@Override
	public void initData() {
		fragment1 = new SearchTuanGoodsListFragment(key);
		fragment2 = new SearchTuanShopListFragment(key);
		// Both fragments are added hidden in a single commit, so neither appears until
		// changeFragment shows one.
		mFragmentManager.beginTransaction().add(R.id.fl_fragment, fragment1).add(R.id.fl_fragment, fragment2)
				.hide(fragment1).hide(fragment2).commit();
		changeFragment(index);
	}

	/**
	 * Any index other than 0 or 1 commits nothing, so the current visibility stays unchanged.
	 */
	private void changeFragment(int index) {
		switch (index) {
		case 0:// 搜宝贝
			mFragmentManager.beginTransaction().hide(fragment2).show(fragment1).commit();
			break;
		case 1:// 搜店铺
			mFragmentManager.beginTransaction().hide(fragment1).show(fragment2).commit();
			break;
		}
	}
}
