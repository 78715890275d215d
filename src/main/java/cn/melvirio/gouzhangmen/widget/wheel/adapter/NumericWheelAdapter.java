package cn.melvirio.gouzhangmen.widget.wheel.adapter;

/**
 * 从 minValue 到 maxValue（含）的整数滚轮适配器，第 0 项为 minValue
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return Math.max(0, maxValue - minValue + 1);
	}

	@Override
	public String getItem(int index) {
		return String.valueOf(minValue + index);
	}
}
