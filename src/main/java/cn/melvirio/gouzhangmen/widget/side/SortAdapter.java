package cn.melvirio.gouzhangmen.widget.side;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按字母分组的列表：每组第一项上方显示组的字母。可按名称或拼音搜索，点击一项时回调 OnItemClickListener。
 */
public class SortAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Sort> allList;
	private List<Sort> list;
	private OnItemClickListener listener;

	public SortAdapter(Context context, List<Sort> list) {
		this.inflater = LayoutInflater.from(context);
		this.allList = list;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Sort getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.zm_studio_item_sort, parent, false);
		}
		TextView sort_letter = (TextView) convertView.findViewById(R.id.sort_letter);
		TextView sort_title = (TextView) convertView.findViewById(R.id.sort_title);
		final Sort sort = list.get(position);
		// 每组的第一项显示字母
		if (position == 0 || !sort.sortLetters.equals(list.get(position - 1).sortLetters)) {
			sort_letter.setVisibility(View.VISIBLE);
			sort_letter.setText(sort.sortLetters);
		} else {
			sort_letter.setVisibility(View.GONE);
		}
		sort_title.setText(sort.word);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position, sort.word, sort);
				}
			}
		});
		return convertView;
	}

	/** 第一个以 section 为索引字母的位置，没有时为 -1 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).sortLetters.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	/** 按名称包含 key 或拼音以 key 开头过滤，key 为空时显示全部 */
	public void searchData(String key) {
		if (TextUtils.isEmpty(key)) {
			list = allList;
		} else {
			String lower = key.toLowerCase();
			list = new ArrayList<Sort>();
			for (Sort sort : allList) {
				if (sort.word.contains(key) || CharacterParser.getInstance().getSelling(sort.word).startsWith(lower)) {
					list.add(sort);
				}
			}
		}
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		/**
		 * @param position 在当前显示列表中的位置
		 * @param title    名称
		 */
		void onItemClick(int position, String title, Sort sort);
	}
}
