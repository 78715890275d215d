/*
 * Supplies the items of a TagFlowLayout, which calls getCount and then getItem and getView for
 * each position to build one tag view per item.
 */
package cn.melvirio.gouzhangmen.widget.flowlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * TagFlowLayout 的数据：每一项由 getView 生成一个标签 View
 */
public abstract class TagAdapter<T> {

	protected LayoutInflater mInflater;
	private List<T> datas;

	public TagAdapter(Context context, T[] datas) {
		this(context, Arrays.asList(datas));
	}

	public TagAdapter(Context context, List<T> datas) {
		this.mInflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	public int getCount() {
		// A null list counts as empty, so setAdapter builds no tags.
		return datas == null ? 0 : datas.size();
	}

	public T getItem(int position) {
		return datas.get(position);
	}

	public abstract View getView(FlowLayout parent, int position, T t);
}
