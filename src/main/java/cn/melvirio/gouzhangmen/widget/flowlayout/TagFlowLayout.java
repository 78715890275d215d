/*
 * A FlowLayout whose children are tag views built by setAdapter. A tag's click first updates its
 * selected state through toggle and then notifies the listener, so the listener sees the new
 * state. Selection lives only in the child views' selected flags, and the limit is checked only
 * when a tag becomes selected.
 */
package cn.melvirio.gouzhangmen.widget.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import cn.melvirio.gouzhangmen.R;

/**
 * 可选中的标签流式布局：标签来自 TagAdapter，点击标签切换选中（View 的 selected 状态）。
 * max_select 为最多选中个数（-1 不限；为 1 时点别的标签换选），auto_select_effect 为 false 时点击不改变选中。
 */
public class TagFlowLayout extends FlowLayout {

	private boolean autoSelectEffect;
	private int maxSelect;
	private TagAdapter<?> adapter;
	private OnTagClickListener listener;

	public TagFlowLayout(Context context) {
		this(context, null);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
		autoSelectEffect = a.getBoolean(R.styleable.TagFlowLayout_auto_select_effect, true);
		maxSelect = a.getInt(R.styleable.TagFlowLayout_max_select, -1);
		a.recycle();
	}

	public void setMaxSelectCount(int count) {
		maxSelect = count;
	}

	public TagAdapter<?> getAdapter() {
		return adapter;
	}

	public <T> void setAdapter(TagAdapter<T> adapter) {
		this.adapter = adapter;
		// Replacing the adapter drops all old tags and their selection; the adapter must not be
		// null.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final View tag = adapter.getView(this, i, adapter.getItem(i));
			final int position = i;
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (autoSelectEffect) {
						toggle(tag);
					}
					if (listener != null) {
						listener.onTagClick(tag, position, TagFlowLayout.this);
					}
				}
			});
			addView(tag);
		}
	}

	private void toggle(View tag) {
		if (tag.isSelected()) {
			tag.setSelected(false);
			return;
		}
		int selected = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).isSelected()) {
				selected++;
			}
		}
		// With a limit of 1 and one tag already selected, all tags are cleared so the tap moves
		// the selection. With a larger limit, for example 3 of 3 selected, the tap is ignored.
		// Zero or a negative limit means no limit.
		if (maxSelect == 1 && selected == 1) {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setSelected(false);
			}
		} else if (maxSelect > 0 && selected >= maxSelect) {
			return;
		}
		tag.setSelected(true);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.listener = listener;
	}

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}
}
