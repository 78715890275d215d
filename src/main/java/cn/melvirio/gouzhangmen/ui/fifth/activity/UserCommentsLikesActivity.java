/*
 * Links two radio buttons, each with an underline view, to a two-page LazyViewPager. Checking a
 * button shows its underline and moves the pager, and selecting a page checks the matching button.
 * Each side compares the current state before calling the other, so the two listeners stop after
 * one round instead of bouncing. initData puts the comments page at position 0 and the likes page
 * at 1, then checks the comments button.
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
import cn.melvirio.gouzhangmen.ui.fifth.fragment.UserCommentsListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.UserLikesListFragment;
import cn.melvirio.gouzhangmen.widget.pager.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

public class UserCommentsLikesActivity extends ZmActivity implements CompoundButton.OnCheckedChangeListener, LazyViewPager.OnPageChangeListener {

	private View line_comments;
	private View line_likes;
	private RadioButton btn_comments;
	private RadioButton btn_likes;
	private LazyViewPager mLazyViewPager;

	@Override
	public BaseTitlebar initTitlebar() {
		// Title bar with a back image and a fixed title, and no menu.
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("评论点赞").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_user_comments_likes);
	}

	@Override
	public void initView() {
		btn_comments = (RadioButton) findViewById(R.id.btn_comments);
		btn_likes = (RadioButton) findViewById(R.id.btn_likes);
		line_comments = findViewById(R.id.line_comments);
		line_likes = findViewById(R.id.line_likes);
		mLazyViewPager = (LazyViewPager) findViewById(R.id.mLazyViewPager);

		btn_comments.setOnCheckedChangeListener(this);
		btn_likes.setOnCheckedChangeListener(this);
		mLazyViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void initData() {
		// List order fixes page positions: 0 holds comments and 1 holds likes, the indexes used in
		// onPageSelected and onCheckedChanged.
		List<Fragment> listFragment = new ArrayList<Fragment>();
		listFragment.add(new UserCommentsListFragment());
		listFragment.add(new UserLikesListFragment());
		// mFragmentManager comes from the base activity.
		ZmPagerAdapter adapter = new ZmPagerAdapter(mFragmentManager, listFragment);
		mLazyViewPager.setAdapter(adapter);
		// Checking comments runs onCheckedChanged, which shows line_comments. The pager is already
		// at 0, so setCurrentItem is skipped.
		btn_comments.setChecked(true);
	}

	/**
	 * Left empty. Only page selection matters here.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Example: a swipe to page 1 checks btn_likes, and its onCheckedChanged shows line_likes.
		// It finds the pager already at 1 and does not move it again. Other positions are ignored.
		switch (position) {
		case 0:
			if (!btn_comments.isChecked()) {
				btn_comments.setChecked(true);
			}
			break;
		case 1:
			if (!btn_likes.isChecked()) {
				btn_likes.setChecked(true);
			}
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Both underlines are hidden before one is shown again. INVISIBLE keeps their layout
			// space, so the buttons do not shift.
			line_comments.setVisibility(View.INVISIBLE);
			line_likes.setVisibility(View.INVISIBLE);
			switch (buttonView.getId()) {
			case R.id.btn_comments:
				line_comments.setVisibility(View.VISIBLE);
				if (mLazyViewPager.getCurrentItem() != 0) {
					mLazyViewPager.setCurrentItem(0);
				}
				break;
			case R.id.btn_likes:
				line_likes.setVisibility(View.VISIBLE);
				if (mLazyViewPager.getCurrentItem() != 1) {
					mLazyViewPager.setCurrentItem(1);
				}
				break;
			}
		}
	}

}
