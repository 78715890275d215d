/*
 * Stand-in for the photo picker library (io.valuesfeng.picker.ShowBigImageListActivity), in the
 * form this app calls, which no registry serves: shows the image URLs of the extra "ImageList"
 * (a JSON array of strings) large in a ViewPager, starting at the extra "page", with "n/total"
 * below. A tap on an image closes it.
 */
package io.valuesfeng.picker;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;

import java.util.List;

public class ShowBigImageListActivity extends Activity {

	private List<String> images;
	private TextView tvPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		images = JSON.parseArray(getIntent().getStringExtra("ImageList"), String.class);
		int page = getIntent().getIntExtra("page", 0);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ViewPager pager = new ViewPager(this);
		pager.setId(R.id.mViewPagerFixed);
		root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		tvPage = new TextView(this);
		tvPage.setId(R.id.tv_image_page);
		tvPage.setTextColor(Color.WHITE);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		tvPage.setPadding(padding, padding, padding, padding);
		root.addView(tvPage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);

		pager.setAdapter(new ImagePagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		pager.setCurrentItem(page);
		showPage(pager.getCurrentItem());
	}

	private void showPage(int position) {
		tvPage.setText((position + 1) + "/" + images.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(ShowBigImageListActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Glide.with(ShowBigImageListActivity.this).load(images.get(position)).into(iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
