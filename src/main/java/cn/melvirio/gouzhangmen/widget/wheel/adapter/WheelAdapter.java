package cn.melvirio.gouzhangmen.widget.wheel.adapter;

/**
 * 滚轮的数据：条目个数和每一项显示的文字
 */
public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);
}
