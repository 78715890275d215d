/*
 * Searches one shop's goods by keyword. The intent's "key" and "shopGuid" seed the search box and
 * the SearchShopGoodsListFragment created in initData. Later searches, from the search button or
 * the keyboard's search action, call refreshByKey on that same fragment.
 */
package cn.melvirio.gouzhangmen.ui.fourth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.listener.EditTextWatcher;
import cn.melvirio.gouzhangmen.ui.fourth.fragment.SearchShopGoodsListFragment;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

public class SearchShopGoodsListActivity extends ZmActivity implements View.OnClickListener {

	private String key = "", shopGuid = "";

	@Override
	public void initIntent(Intent intent) {
		// getStringExtra returns null for an absent extra, which replaces the "" defaults.
		key = intent.getStringExtra("key");
		shopGuid = intent.getStringExtra("shopGuid");
	}

	private LinearLayout ll_shop_top;
	private EditText et_shop_search;
	private ImageView iv_shop_search;
	private TextView tv_shop_search;
	private SearchShopGoodsListFragment fragment;

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.fragment_tuan_shop_details_top);
	}

	@Override
	public void initView() {
		ll_shop_top = (LinearLayout) findViewById(R.id.ll_shop_top);
		et_shop_search = (EditText) findViewById(R.id.et_shop_search);
		iv_shop_search = (ImageView) findViewById(R.id.iv_shop_search);
		tv_shop_search = (TextView) findViewById(R.id.tv_shop_search);
		tv_shop_search.setOnClickListener(this);
		et_shop_search.addTextChangedListener(new EditTextWatcher(et_shop_search, iv_shop_search));
		et_shop_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action goes through the same path as tapping the search
				// button.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onClick(tv_shop_search);
					return true;
				}
				return false;
			}
		});
		et_shop_search.setText(key);
		// Puts the cursor after the pre-filled keyword.
		et_shop_search.setSelection(et_shop_search.getText().length());
	}

	@Override
	public void initData() {
		fragment = new SearchShopGoodsListFragment(key, shopGuid);
		mFragmentManager.beginTransaction().replace(R.id.fl_fragment, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_shop_search:
			// An empty box shows a toast and leaves the current results unchanged.
			if (AtyUtils.isTextEmpty(et_shop_search)) {
				AtyUtils.showShort(mActivity, "请输入关键字", false);
			} else {
				hideSoftKeyboard();
				// key is updated before the refresh, so it always holds the last keyword that was
				// searched.
				key = AtyUtils.getText(et_shop_search);
				fragment.refreshByKey(key);
			}
			break;
		}
	}
}
