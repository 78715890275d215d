/*
 * A ListView or GridView adapter over itemList. getView passes convertView to ZmHolder.get with
 * the layout from setLayout, and the subclass's init then fills the holder's views for one item.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView、GridView 的通用适配器：每行由 setLayout() 的布局生成，数据在 init 中填入。
 */
public abstract class ZmAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> itemList;
	// 构造时传入的布局，setLayout() 默认返回它
	private int layoutId;

	public ZmAdapter(Context mContext, List<T> itemList) {
		// With this constructor layoutId is 0, so the subclass must override setLayout.
		this(mContext, itemList, 0);
	}

	public ZmAdapter(Context mContext, List<T> itemList, int layoutId) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.itemList = itemList;
		this.layoutId = layoutId;
	}

	/**
	 * 替换数据，子类多在此处调用 notifyDataSetChanged
	 */
	public void setList(List<T> itemList) {
		// Only the reference is swapped; the list is not redrawn until notifyDataSetChanged is
		// called.
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView and getItem are not called for it.
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public T getItem(int position) {
		// This assumes itemList is non-null and position is below getCount.
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids are not stable when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ZmHolder holder = ZmHolder.get(mContext, mInflater, convertView, parent, setLayout(), position);
		init(holder, getItem(position), position);
		return holder.getConvertView();
	}

	/**
	 * 条目布局，默认是构造时传入的 layoutId
	 */
	public int setLayout() {
		return layoutId;
	}

	/**
	 * 把第 position 条数据 t 填入条目控件
	 */
	public abstract void init(ZmHolder zmHolder, T t, int position);
}
