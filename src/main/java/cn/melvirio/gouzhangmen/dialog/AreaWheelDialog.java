/*
 * Lets the user pick a province, city and district from three linked wheels and reports the
 * choice. initDialog wires the views and starts a network request, and the response fills the
 * province wheel. initAdapter then cascades: each level is reset to its first entry and the level
 * below is rebuilt from it. onChanged runs the same cascade when the user turns a wheel, and
 * confirm passes the three ids and names to the listener before closing.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.CityList;
import cn.melvirio.gouzhangmen.bean.DistrictList;
import cn.melvirio.gouzhangmen.bean.ProviceList;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.wheel.WheelView;
import cn.melvirio.gouzhangmen.widget.wheel.adapter.ArrayWheelAdapter;
import cn.melvirio.gouzhangmen.widget.wheel.listener.OnWheelChangedListener;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnWheelChangedListener so all three wheels share one onChanged, which tells them
 * apart by wheel id.
 */
public class AreaWheelDialog extends BaseDialog implements OnClickListener,
		OnWheelChangedListener {

	private WheelView mWheelView1;
	private WheelView mWheelView2;
	private WheelView mWheelView3;

	/**
	 * Selected index in each wheel; position2 indexes provices[position1].city and position3 that
	 * city's district list, so each index is only valid under the current upper choice.
	 */
	private int position1;
	private int position2;
	private int position3;

	/**
	 * Current ids and names that confirm reports: "" when a level has no items, and still null if
	 * no data has loaded yet.
	 */
	private String id1, id2, id3;
	private String name1, name2, name3;

	/**
	 * Province, city and district tree from the server; every lookup in onChanged and initAdapter
	 * indexes into it.
	 */
	private List<ProviceList> provices;

	private TextView tv_dialog_cancel, tv_dialog_confirm;

	/**
	 * Optional; without it, confirm only closes the dialog.
	 */
	private OnGetAddressAreaListener listener;

	public AreaWheelDialog(Context context) {
		super(context);
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_area_wheel, null);
		tv_dialog_cancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
		tv_dialog_cancel.setOnClickListener(this);
		tv_dialog_confirm = (TextView) view
				.findViewById(R.id.tv_dialog_confirm);
		tv_dialog_confirm.setOnClickListener(this);
		mWheelView1 = (WheelView) view.findViewById(R.id.mWheelView1);
		mWheelView1.addChangingListener(this);
		mWheelView2 = (WheelView) view.findViewById(R.id.mWheelView2);
		mWheelView2.addChangingListener(this);
		mWheelView3 = (WheelView) view.findViewById(R.id.mWheelView3);
		mWheelView3.addChangingListener(this);
		// The request is only started here; Volley delivers the response later, so the wheels are
		// empty when the dialog is first built.
		getCityList();
		return initMatchDialog(view, context, Gravity.BOTTOM,
				android.R.style.Animation_InputMethod);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dialog_confirm:
			if (listener != null) {
				// Before data arrives, all six values are still null and are passed on as such.
				listener.onGetAddressArea(id1, id2, id3, name1, name2, name3);
			}
		// Confirm has no break and falls through, so it also dismisses after notifying the
		// listener.
		case R.id.tv_dialog_cancel:
			dismissDialog();
			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		switch (wheel.getId()) {
		case R.id.mWheelView1:
			position1 = newValue;
			id1 = provices.get(position1).ProvinceID;
			name1 = provices.get(position1).ProvinceName;
			// initCityAdapter resets position2 to 0 before any city is read, so a previous city
			// index such as 5 cannot overrun a new province with 3 cities.
			initCityAdapter(provices.get(position1).city);
			break;
		case R.id.mWheelView2:
			position2 = newValue;
			id2 = provices.get(position1).city.get(position2).CityID;
			name2 = provices.get(position1).city.get(position2).CityName;
			initDistrictAdapter(provices.get(position1).city.get(position2).district);
			break;
		case R.id.mWheelView3:
			position3 = newValue;
			id3 = provices.get(position1).city.get(position2).district
					.get(position3).DistrictID;
			name3 = provices.get(position1).city.get(position2).district
					.get(position3).DistrictName;
			break;
		}
	}

	private void getCityList() {
		// Without a connection nothing is requested and nothing is reported; the wheels stay
		// empty.
		if (ZmNetUtils.isNetworkConnect(context)) {
			ZmNetUtils.request(new ZmStringRequest(
					API.getCitys,
					API.getParams(), new Listener<String>() {
				@Override
				public void onResponse(String response) {
					AtyUtils.i("三级地址（省市县）", response);
					// Only a response that passes API.filterJson is parsed; otherwise provices and
					// the wheels keep whatever they held.
					if (API.filterJson(response)) {
						provices = API.parseJson(response, ProviceList.class);
						initProviceAdapter(provices);
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.i("三级地址（省市县）", error.toString());
				}
			}));
		}
	}

	/**
	 * Names are copied in list order, so wheel item i matches list entry i, which the index
	 * lookups rely on; a null list gives an empty array.
	 */
	private void initProviceAdapter(List<ProviceList> list) {
		List<String> objs = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				objs.add(list.get(i).ProvinceName);
			}
		}
		initAdapter(1, objs.toArray(new String[objs.size()]), mWheelView1);
	}

	private void initCityAdapter(List<CityList> list) {
		List<String> objs = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				objs.add(list.get(i).CityName);
			}
		}
		initAdapter(2, objs.toArray(new String[objs.size()]), mWheelView2);
	}

	private void initDistrictAdapter(List<DistrictList> list) {
		List<String> objs = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				objs.add(list.get(i).DistrictName);
			}
		}
		initAdapter(3, objs.toArray(new String[objs.size()]), mWheelView3);
	}

	/**
	 * Rebuilds one wheel: it clears this level's selection and empties the levels below, then, if
	 * items exist, selects entry 0 and refills the next level from it. For example, loading
	 * provinces selects province 0, city 0 and district 0 through nested calls.
	 */
	private void initAdapter(int index, String[] items,
			WheelView mWheelView) {
		// Starting with an empty adapter means a level with no items still replaces the wheel's
		// old entries.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				context, new String[] {});
		switch (index) {
		case 1:
			position1 = 0;
			id1 = "";
			name1 = "";
			// Clearing the lower wheel first means that an empty city list leaves both the city
			// and district wheels empty instead of showing the previous province's entries.
			initCityAdapter(null);
			break;
		case 2:
			position2 = 0;
			id2 = "";
			name2 = "";
			initDistrictAdapter(null);
			break;
		case 3:
			position3 = 0;
			id3 = "";
			name3 = "";
			break;
		}
		if (items != null && items.length > 0) {
			adapter = new ArrayWheelAdapter<String>(context, items);
			switch (index) {
			case 1:
				// position1 was just reset to 0, so this picks the first province, matching the
				// first name shown in the wheel.
				id1 = provices.get(position1).ProvinceID;
				name1 = provices.get(position1).ProvinceName;
				initCityAdapter(provices.get(position1).city);
				break;
			case 2:
				id2 = provices.get(position1).city.get(position2).CityID;
				name2 = provices.get(position1).city.get(position2).CityName;
				initDistrictAdapter(provices.get(position1).city.get(position2).district);
				break;
			case 3:
				id3 = provices.get(position1).city.get(position2).district
						.get(position3).DistrictID;
				name3 = provices.get(position1).city.get(position2).district
						.get(position3).DistrictName;
				break;
			}
		}
		mWheelView.setAdapter(adapter);
		// Scrolling to item 0 keeps the wheel in step with the position reset to 0 above.
		mWheelView.setCurrentItem(0);
	}

	/**
	 * Replaces any earlier listener; it must be set before the user confirms to receive the
	 * choice.
	 */
	public void setOnAddressAreaListener(OnGetAddressAreaListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the province, city and district ids first, then their names in the same order.
	 */
	public interface OnGetAddressAreaListener {
		public void onGetAddressArea(String id1, String id2, String id3,
				String name1, String name2, String name3);
	}
}
