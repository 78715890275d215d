package cn.melvirio.gouzhangmen.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.melvirio.gouzhangmen.widget.wheel.adapter.NumericWheelAdapter;
import cn.melvirio.gouzhangmen.widget.wheel.listener.OnWheelChangedListener;

import java.util.Calendar;

/**
 * 年、月、日三个滚轮组成的日期选择。可选的日期在下限与上限之间：
 * 下限是起始年的 1 月 1 日，setAfterNow(true) 时为 setYear 给出的日期；
 * 上限是结束年的 12 月 31 日，setToday(true, ...) 时为今天。
 */
public class DateWheelView extends LinearLayout implements OnWheelChangedListener {

	private WheelView wv_year, wv_month, wv_day;

	private int startYear, endYear;
	private boolean today, afterNow;
	/** setYear 给出的日期，afterNow 时作为下限 */
	private int anchorYear, anchorMonth, anchorDay;
	/** 选中的年月日，月份从 1 开始 */
	private int year, month, day;
	/** 各滚轮第 0 项对应的值 */
	private int minYear, minMonth, minDay;
	private boolean updating;

	public DateWheelView(Context context) {
		this(context, null);
	}

	public DateWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		wv_year = addWheel(context, "年");
		wv_month = addWheel(context, "月");
		wv_day = addWheel(context, "日");
		setToday(true, Calendar.getInstance().get(Calendar.YEAR) - 100);
	}

	private WheelView addWheel(Context context, String label) {
		WheelView wheel = new WheelView(context);
		wheel.setLabel(label);
		wheel.addChangingListener(this);
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	/** 设置显示的行数 */
	public void setVisibleItems(int count) {
		wv_year.setVisibleItems(count);
		wv_month.setVisibleItems(count);
		wv_day.setVisibleItems(count);
	}

	/**
	 * 年份从 startYear 到今年，选中今天
	 * 
	 * @param today 为 true 时不能选今天以后的日期（如生日）
	 */
	public void setToday(boolean today, int startYear) {
		Calendar now = Calendar.getInstance();
		this.today = today;
		this.startYear = startYear;
		this.endYear = now.get(Calendar.YEAR);
		setAnchor(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE));
	}

	/** 为 true 时不能选 setYear 给出的日期（默认今天）以前的日期 */
	public void setAfterNow(boolean afterNow) {
		this.afterNow = afterNow;
		update();
	}

	/**
	 * 年份从 startYear 到 endYear，选中 year-month-day（月份从 1 开始）
	 */
	public void setYear(int year, int startYear, int endYear, int month, int day) {
		this.startYear = startYear;
		this.endYear = endYear;
		setAnchor(year, month, day);
	}

	private void setAnchor(int year, int month, int day) {
		anchorYear = this.year = year;
		anchorMonth = this.month = month;
		anchorDay = this.day = day;
		update();
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** 按选中的日期算到今天的周岁 */
	public int getAge() {
		Calendar now = Calendar.getInstance();
		int nowMonth = now.get(Calendar.MONTH) + 1;
		int age = now.get(Calendar.YEAR) - year;
		if (nowMonth < month || (nowMonth == month && now.get(Calendar.DATE) < day)) {
			age--;
		}
		return age;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (updating) {
			return;
		}
		if (wheel == wv_year) {
			year = minYear + newValue;
		} else if (wheel == wv_month) {
			month = minMonth + newValue;
		} else {
			day = minDay + newValue;
		}
		update();
	}

	/** 按上下限重新设置三个滚轮的范围，并把选中的日期限制在范围内 */
	private void update() {
		Calendar now = Calendar.getInstance();
		int lowY = afterNow ? anchorYear : startYear;
		int lowM = afterNow ? anchorMonth : 1;
		int lowD = afterNow ? anchorDay : 1;
		int highY = today ? now.get(Calendar.YEAR) : endYear;
		int highM = today ? now.get(Calendar.MONTH) + 1 : 12;
		int highD = today ? now.get(Calendar.DATE) : 31;

		updating = true;
		year = Math.max(lowY, Math.min(year, highY));
		minYear = setRange(wv_year, lowY, highY, year);
		int fromM = year == lowY ? lowM : 1;
		int toM = year == highY ? highM : 12;
		month = Math.max(fromM, Math.min(month, toM));
		minMonth = setRange(wv_month, fromM, toM, month);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		int fromD = year == lowY && month == lowM ? lowD : 1;
		int toD = Math.min(c.getActualMaximum(Calendar.DATE), year == highY && month == highM ? highD : 31);
		day = Math.max(fromD, Math.min(day, toD));
		minDay = setRange(wv_day, fromD, toD, day);
		updating = false;
	}

	/** 范围变了才换适配器（不打断正在拖动的滚轮），返回第 0 项的值 */
	private int setRange(WheelView wheel, int min, int max, int value) {
		Object tag = wheel.getTag();
		String range = min + "-" + max;
		if (!range.equals(tag)) {
			wheel.setTag(range);
			wheel.setAdapter(new NumericWheelAdapter(min, max));
		}
		wheel.setCurrentItem(value - min);
		return min;
	}
}
