/*
 * Row holder for list and grid adapters. get either inflates a new row and attaches the holder to
 * it as a tag, or recovers the holder from a recycled row. getView caches each child lookup in a
 * SparseArray, so findViewById runs only once per id on a row.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melvirio.gouzhangmen.R;

public class ZmHolder {
	// 关联的上下文对象
	private Context mContext;
	// ListView或GridView每个条目的view
	private View convertView;
	// 条目位置
	private int position;
	// 用于加速对于控件的缓存
	private SparseArray<View> views;

	private ZmHolder(Context mContext, LayoutInflater mInflater, ViewGroup parent, int resId, int position) {
		this.views = new SparseArray<View>();
		this.mContext = mContext;
		this.position = position;
		// attachToRoot is false because the adapter returns the row to the parent itself. parent
		// is still passed so the root's layout params are resolved.
		this.convertView = mInflater.inflate(resId, parent, false);
		// The holder is stored under a dedicated tag key, so get can find it on recycle and the
		// view's plain tag stays free.
		this.convertView.setTag(R.id.zm_holder_tag_index, this);
	}
	public static ZmHolder get(Context mContext, LayoutInflater mInflater, View convertView, ViewGroup parent,
			int resId, int position) {
		if (convertView == null) {
			return new ZmHolder(mContext, mInflater, parent, resId, position);
		} else {
			// A recycled view must have been created by this class; otherwise the tag lookup
			// returns null.
			return (ZmHolder) convertView.getTag(R.id.zm_holder_tag_index);
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		// A null result is cached as null too, so an id missing from the row is searched again on
		// every call.
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return this.convertView;
	}

	public int getPosition() {
		return this.position;
	}

	public Context getContext() {
		return this.mContext;
	}
}
