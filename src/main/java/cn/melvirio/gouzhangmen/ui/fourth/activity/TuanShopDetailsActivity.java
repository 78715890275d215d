/*
 * Hosts TuanShopDetailsFragment in the generic fragment layout. The shop id comes from the
 * intent's "id" extra and is passed to the fragment in initView, and initData has nothing to load.
 */
package cn.melvirio.gouzhangmen.ui.fourth.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.ui.fourth.fragment.TuanShopDetailsFragment;

public class TuanShopDetailsActivity extends ZmActivity {

	/**
	 * Holds the intent's "id" extra; it is null when the extra is absent.
	 */
	public String id;

	@Override
	public void initIntent(Intent intent) {
		id = intent.getStringExtra("id");
	}

	private TuanShopDetailsFragment fragment;

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_my_fragment);
	}

	@Override
	public void initView() {
		fragment = new TuanShopDetailsFragment(id);
		mFragmentManager.beginTransaction().replace(R.id.fl_fragment, fragment).commit();
	}

	@Override
	public void initData() {

	}
}
