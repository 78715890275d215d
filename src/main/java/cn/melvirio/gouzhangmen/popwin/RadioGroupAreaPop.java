/*
 * Full-screen popup with two radio columns for picking a district of the current city. On creation
 * it requests the district list for MyApplication.local_city_id. A successful response becomes a
 * one-city list whose districts start with a "全城" entry that has an empty id. Checking a city in
 * the first column fills the second column with its districts. Checking a district reports the
 * city and district to the listener, writes the chosen name onto the checkbox and dismisses the
 * popup. Touches reaching the root view also dismiss it, and dismissal unchecks the checkbox that
 * opened it.
 */
package cn.melvirio.gouzhangmen.popwin;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.CityList;
import cn.melvirio.gouzhangmen.bean.DistrictList;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RadioGroupAreaPop extends BasePopWin implements OnTouchListener, OnDismissListener {

	private RadioGroup group1, group2;

	private CheckBox cb;

	/**
	 * Index into areaList of the city whose districts fill the second column.
	 */
	private int pPosition;
	private List<CityList> areaList;

	private OnAreaCheckedChangeListener listener;

	public RadioGroupAreaPop(Context context, CheckBox cb) {
		super(context);
		this.cb = cb;
	}

	public PopupWindow initPop(Context context) {
		View view = View.inflate(context, R.layout.pop_radio_group_area, null);
		view.setOnTouchListener(this);
		group1 = (RadioGroup) view.findViewById(R.id.rg_pop1);
		group2 = (RadioGroup) view.findViewById(R.id.rg_pop2);
		// The request is asynchronous, so both columns stay empty until a response arrives; with
		// no network or no city id nothing is requested at all.
		getCityList();
		PopupWindow pop = initMatchPop(view);
		pop.setAnimationStyle(R.style.PopAnimTopIn);
		pop.setOnDismissListener(this);
		return pop;
	}

	private void getCityList() {
		if (ZmNetUtils.isNetworkConnect(context) && !TextUtils.isEmpty(MyApplication.local_city_id)) {
			Map<String, String> params = API.getParams("CityId", MyApplication.local_city_id);
			ZmStringRequest request = new ZmStringRequest(API.GetDistrict, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					AtyUtils.i("区县列表", response);
					// The list is rebuilt only when filterJson accepts the response; on rejection
					// or a network error the columns keep what they had.
					if (API.filterJson(response)) {
						areaList = new ArrayList<>();
						CityList area = new CityList(MyApplication.local_city_id, MyApplication.local_city);
						List<DistrictList> districts = new ArrayList<>();
						// Choosing this whole-city entry reports districtId as an empty string,
						// and the checkbox shows the city name instead of "全城".
						districts.add(new DistrictList("", "全城"));
						districts.addAll(API.parseJson(response, DistrictList.class));
						area.district = districts;
						areaList.add(area);
						setList(areaList);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.i("区县列表", error.toString());
				}
			});
			ZmNetUtils.request(request);
		}
	}

	/**
	 * Replaces areaList even when the new list is null or empty, but rebuilds the first column
	 * only for a non-empty list; initList then checks the first city, which in turn fills the
	 * second column.
	 */
	public void setList(List<CityList> areaList) {
		this.areaList = areaList;
		if (areaList != null && areaList.size() > 0) {
			List<String> cityList = new ArrayList<>();
			for (int i = 0; i < areaList.size(); i++) {
				cityList.add(areaList.get(i).CityName);
			}
			initList(cityList, group1, 1);
			pPosition = 0;
		}
	}

	/**
	 * Rebuilds the group with one radio button per label: cloumn 1 is the city column and cloumn 2
	 * the gray district column. Each button's listener captures its own index, so a check event
	 * knows which entry was picked. A null or empty list leaves the group untouched.
	 */
	private void initList(List<String> list, RadioGroup group, final int cloumn) {
		if (list != null && list.size() > 0) {
			group.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				RadioButton button = (RadioButton) View.inflate(context, R.layout.item_pop_radio_button, null);
				button.setText(list.get(i));
				if (cloumn == 2) {
					button.setBackgroundColor(context.getResources().getColor(R.color.colorBgLighterGray));
				}
				final int position = i;
				button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							switch (cloumn) {
							case 1:
								pPosition = position;
								if (areaList.get(pPosition).district != null && areaList.get(pPosition).district.size() > 0) {
									List<String> districtList = new ArrayList<>();
									for (int i = 0; i < areaList.get(pPosition).district.size(); i++) {
										districtList.add(areaList.get(pPosition).district.get(i).DistrictName);
									}
									// Replaces any district buttons left from the previously
									// checked city.
									initList(districtList, group2, 2);
								}
								break;
							case 2:
								if (listener != null) {
									listener.onAreaCheckedChanged(areaList.get(pPosition).CityID, areaList.get(pPosition).CityName, areaList.get(pPosition).district.get(position).DistrictID, areaList.get(pPosition).district.get(position).DistrictName);
								}
								if (TextUtils.equals(areaList.get(pPosition).district.get(position).DistrictName, "全城")) {
									cb.setText(areaList.get(pPosition).CityName);
								} else {
									cb.setText(areaList.get(pPosition).district.get(position).DistrictName);
								}
								dismissPop();
								break;
							}
						}
					}
				});
				group.addView(button, new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			// Checking the first city in code fires its listener, so districts appear without a
			// tap. For example, a response with 5 districts gives 6 buttons in the second column,
			// with "全城" first.
			if (cloumn == 1) {
				RadioButton button = (RadioButton) group.getChildAt(0);
				if (button != null && !button.isChecked()) {
					button.setChecked(true);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch to other handlers after the popup is closed.
		dismissPop();
		return false;
	}

	@Override
	public void onDismiss() {
		// Keeps the opener checkbox in step, unchecking it however the popup closes.
		if (cb != null && cb.isChecked()) {
			cb.setChecked(false);
		}
	}

	public void setOnAreaCheckedChangeListener(OnAreaCheckedChangeListener listener) {
		this.listener = listener;
	}

	public interface OnAreaCheckedChangeListener {

		/**
		 * 城市和区县的监听 <br/>
		 * cityId 城市id <br/>
		 * cityName 城市名 <br/>
		 * districtId 区县id <br/>
		 * districtName 区县名
		 */
		void onAreaCheckedChanged(String cityId, String cityName, String districtId, String districtName);
	}
}
