/*
 * Withdrawal screen with two tabs, WeChat and Alipay, each a UserWithdrawalFragment built with its
 * index. It reuses the five-tab order list layout and hides the last three buttons and underlines.
 * Checking a button shows its underline and moves the pager, and turning a page checks the
 * matching button, so the two stay in step. initData sets up the pager before checking the first
 * button.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.ZmPagerAdapter;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.UserWithdrawalFragment;
import cn.melvirio.gouzhangmen.widget.pager.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的提现
 */
public class UserWithdrawalActivity extends ZmActivity implements
		CompoundButton.OnCheckedChangeListener, LazyViewPager.OnPageChangeListener {

	private RadioButton btn_order1;
	private RadioButton btn_order2;
	private RadioButton btn_order3;
	private RadioButton btn_order4;
	private RadioButton btn_order5;
	private View line_order1;
	private View line_order2;
	private View line_order3;
	private View line_order4;
	private View line_order5;
	private LazyViewPager mLazyViewPager;

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
				.setBackImage(R.drawable.back_white).setTitle("提现").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.fragment_order_list);
	}

	@Override
	public void initView() {
		btn_order1 = (RadioButton) findViewById(R.id.btn_order1);
		btn_order2 = (RadioButton) findViewById(R.id.btn_order2);
		btn_order3 = (RadioButton) findViewById(R.id.btn_order3);
		// Buttons and underlines 3 to 5 are hidden because only the first two map to pages.
		btn_order3.setVisibility(View.GONE);
		btn_order4 = (RadioButton) findViewById(R.id.btn_order4);
		btn_order4.setVisibility(View.GONE);
		btn_order5 = (RadioButton) findViewById(R.id.btn_order5);
		btn_order5.setVisibility(View.GONE);

		line_order1 = findViewById(R.id.line_order1);
		line_order2 = findViewById(R.id.line_order2);
		line_order3 = findViewById(R.id.line_order3);
		line_order3.setVisibility(View.GONE);
		line_order4 = findViewById(R.id.line_order4);
		line_order4.setVisibility(View.GONE);
		line_order5 = findViewById(R.id.line_order5);
		line_order5.setVisibility(View.GONE);

		mLazyViewPager = (LazyViewPager) findViewById(R.id.mLazyViewPager);

		btn_order1.setText("提现到微信");
		btn_order2.setText("提现到支付宝");

		btn_order1.setOnCheckedChangeListener(this);
		btn_order2.setOnCheckedChangeListener(this);

		mLazyViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void initData() {
		List<Fragment> listFragment = new ArrayList<Fragment>();
		// Fragment i sits at pager position i, so 0 is WeChat and 1 is Alipay, matching the button
		// order.
		for (int i = 0; i < 2; i++) {
			listFragment.add(new UserWithdrawalFragment(i));
		}
		ZmPagerAdapter adapter = new ZmPagerAdapter(
				mFragmentManager, listFragment);
		mLazyViewPager.setAdapter(adapter);

		// This must follow setAdapter: when the check changes state it fires onCheckedChanged,
		// which shows the first underline and leaves the pager at 0.
		btn_order1.setChecked(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Uncheck events are ignored. On a check both underlines are first hidden, then the
		// checked one is shown; INVISIBLE rather than GONE keeps their space in the layout.
		if (isChecked) {
			line_order1.setVisibility(View.INVISIBLE);
			line_order2.setVisibility(View.INVISIBLE);
			switch (buttonView.getId()) {
			case R.id.btn_order1:
				line_order1.setVisibility(View.VISIBLE);
				// The current-item guard avoids a needless page change that would call back into
				// onPageSelected.
				if (mLazyViewPager.getCurrentItem() != 0) {
					mLazyViewPager.setCurrentItem(0);
				}
				break;
			case R.id.btn_order2:
				line_order2.setVisibility(View.VISIBLE);
				if (mLazyViewPager.getCurrentItem() != 1) {
					mLazyViewPager.setCurrentItem(1);
				}
				break;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			// The isChecked guard avoids firing onCheckedChanged again when the button already
			// matches the page, which would call setCurrentItem again.
			if (!btn_order1.isChecked()) {
				btn_order1.setChecked(true);
			}
			break;
		case 1:
			if (!btn_order2.isChecked()) {
				btn_order2.setChecked(true);
			}
			break;
		}
	}

}
