package cn.melvirio.gouzhangmen.widget.pager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * 懒加载的 ViewPager：一页只有在第一次显示时才向适配器创建（如 Fragment 才开始请求数据），
 * 之前相邻页只占位为空白；显示过的页与普通 ViewPager 一样保留。
 */
public class LazyViewPager extends ViewPager {

	/** 已显示过、向真正的适配器创建的页 */
	private Set<Integer> shown = new HashSet<Integer>();
	private LazyAdapter lazyAdapter;

	public LazyViewPager(Context context) {
		this(context, null);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// 滑动停下后，当前页若还是占位页就换成真正的页
				if (state == SCROLL_STATE_IDLE && lazyAdapter != null && shown.add(getCurrentItem())) {
					lazyAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		shown.clear();
		if (lazyAdapter != null) {
			lazyAdapter.adapter.unregisterDataSetObserver(lazyAdapter.observer);
		}
		lazyAdapter = adapter == null ? null : new LazyAdapter(adapter);
		super.setAdapter(lazyAdapter);
	}

	/** 占位页，不含任何视图 */
	private static class Placeholder {
		final int position;

		Placeholder(int position) {
			this.position = position;
		}
	}

	private class LazyAdapter extends PagerAdapter {

		private final PagerAdapter adapter;
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		};

		LazyAdapter(PagerAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public void startUpdate(ViewGroup container) {
			adapter.startUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (position == getCurrentItem()) {
				shown.add(position);
			}
			if (shown.contains(position)) {
				return adapter.instantiateItem(container, position);
			}
			return new Placeholder(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (!(object instanceof Placeholder)) {
				adapter.destroyItem(container, position, object);
			}
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			if (!(object instanceof Placeholder)) {
				adapter.setPrimaryItem(container, position, object);
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			adapter.finishUpdate(container);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return !(object instanceof Placeholder) && adapter.isViewFromObject(view, object);
		}

		@Override
		public int getItemPosition(Object object) {
			if (object instanceof Placeholder) {
				return shown.contains(((Placeholder) object).position) ? POSITION_NONE : POSITION_UNCHANGED;
			}
			return adapter.getItemPosition(object);
		}

		@Override
		public Parcelable saveState() {
			return adapter.saveState();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			adapter.restoreState(state, loader);
		}
	}
}
