/*
 * A ViewPager adapter whose pages are the ImageViews in the list, added to the container when a
 * page is created and removed when it is destroyed.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 轮播图适配器：每页一张已准备好的 ImageView
 */
public class ZmImageAdapter extends PagerAdapter {

	private List<ImageView> imageList;

	public ZmImageAdapter(List<ImageView> imageList) {
		this.imageList = imageList;
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = imageList.get(position);
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is removed so that the same ImageView can be added to the container again when
		// the page returns.
		container.removeView((View) object);
	}
}
