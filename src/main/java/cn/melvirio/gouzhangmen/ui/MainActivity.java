package cn.melvirio.gouzhangmen.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.BMapLocationActivity;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.AreaList;
import cn.melvirio.gouzhangmen.bean.Bean;
import cn.melvirio.gouzhangmen.bean.Count;
import cn.melvirio.gouzhangmen.dialog.AddMessageDialog;
import cn.melvirio.gouzhangmen.event.BusProvider;
import cn.melvirio.gouzhangmen.fragment.ZmFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.fifth.FifthFragment;
import cn.melvirio.gouzhangmen.ui.first.FirstFragment;
import cn.melvirio.gouzhangmen.ui.fourth.FourthFragment;
import cn.melvirio.gouzhangmen.ui.second.SecondFragment;
import cn.melvirio.gouzhangmen.ui.third.ThirdFragment;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MyLocationData;

/**
 * 主页面：五个标签页，中间的加号打开发布菜单；启动时定位，首页用定位到的城市
 */
public class MainActivity extends BMapLocationActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private final int[] tabIds = { R.id.btn_main_tab1, R.id.btn_main_tab2, R.id.btn_main_tab3, R.id.btn_main_tab4, R.id.btn_main_tab5 };
	private final Fragment[] fragments = { new FirstFragment(), new SecondFragment(), new ThirdFragment(), new FourthFragment(), new FifthFragment() };
	private Fragment current;
	private boolean located;// 只用第一次定位到的城市，之后以城市页选的为准

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_main);
	}

	@Override
	public void initView() {
		RadioGroup rg_main_tab = (RadioGroup) findViewById(R.id.rg_main_tab);
		rg_main_tab.setOnCheckedChangeListener(this);
		findViewById(R.id.iv_main_tab_add).setOnClickListener(this);
		rg_main_tab.check(R.id.btn_main_tab1);
	}

	@Override
	public void initData() {

	}

	/**
	 * 回到主页面时获取未读消息数目，交给各标签页的角标
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getUnReadCount();
	}

	private void getUnReadCount() {
		ZmNetUtils.request(new ZmStringRequest(API.UserMessgeNoReadCount, API.getParams("userGuid", API.getUserId()),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						int count = API.filterJson(response) ? Integer.parseInt(API.parseJson(response, Count.class).get(0).counts) : 0;
						((FirstFragment) fragments[0]).setUnReadCount(count);
						((SecondFragment) fragments[1]).setUnReadCount(count);
						((ThirdFragment) fragments[2]).setUnReadCount(count);
						((FourthFragment) fragments[3]).setUnReadCount(count);
						((FifthFragment) fragments[4]).setUnReadCount(count);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AtyUtils.e("未读消息数目", error);
					}
				}));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < tabIds.length; i++) {
			if (tabIds[i] == checkedId && fragments[i] != current) {
				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				if (current != null) {
					transaction.hide(current);
				}
				boolean added = fragments[i].isAdded();
				if (added) {
					transaction.show(fragments[i]);
				} else {
					transaction.add(R.id.fl_main_fragment, fragments[i]);
				}
				transaction.commit();
				current = fragments[i];
				if (added) {
					((ZmFragment) fragments[i]).notifyData();
				} else {
					getUnReadCount();// 新加的标签页也显示未读数目
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		new AddMessageDialog(mActivity).showDialog();
	}

	@Override
	public void onLocationSuccess(BDLocation location, MyLocationData locData) {
		if (located) {
			return;
		}
		located = true;
		final String city = location.getCity(), before = MyApplication.local_city;
		ZmNetUtils.request(new ZmStringRequest(API.getCitys, API.getParams(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!TextUtils.equals(MyApplication.local_city, before)) {
					return;// 其间已在城市页选了城市
				}
				if (API.filterJson(response)) {
					for (AreaList province : API.parseJson(response, AreaList.class)) {
						for (int i = 0; province.city != null && i < province.city.size(); i++) {
							if (TextUtils.equals(province.city.get(i).CityName, city)) {
								MyApplication.local_city_id = province.city.get(i).CityID;
								MyApplication.local_province_id = province.ProvinceID;
							}
						}
					}
				}
				MyApplication.local_city = city;
				MyApplication.local_district_id = "";
				((FirstFragment) fragments[0]).setCity(city);
				BusProvider.getInstance().post(new Bean(-999, city));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AtyUtils.e("定位城市", error);
			}
		}));
	}

	@Override
	public void onLocationFail() {
	}

	@Override
	public void onBackPressed() {
		doubleClickExit(2000, "再按一次退出程序");
	}
}
