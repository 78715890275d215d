/*
 * Hosts TuanGoodsDetailsFragment in the generic fragment layout. The goods id comes from the
 * intent's "guid" extra and is passed to the fragment in initView, and initData has nothing to
 * load.
 */
package cn.melvirio.gouzhangmen.ui.fourth.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.ui.fourth.fragment.TuanGoodsDetailsFragment;

public class TuanGoodsDetailsActivity extends ZmActivity {

	private String id;

	@Override
	public void initIntent(Intent intent) {
		id = intent.getStringExtra("guid");
	}

	private TuanGoodsDetailsFragment fragment;

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_my_fragment);
	}

	@Override
	public void initView() {
		fragment = new TuanGoodsDetailsFragment(id);
		mFragmentManager.beginTransaction().replace(R.id.fl_fragment, fragment).commit();
	}

	@Override
	public void initData() {

	}
}
