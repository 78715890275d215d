package cn.melvirio.gouzhangmen.widget.wheel.adapter;

import android.content.Context;

/**
 * 以数组为数据的滚轮适配器，显示每一项的 toString()
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	/** context 与调用处的写法一致，滚轮文字由 WheelView 绘制，这里不需要 */
	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		return String.valueOf(items[index]);
	}
}
