/*
 * Lists the POIs held in the static AddMessageActivity.poiList, with a header row "不显示位置" above
 * them. Tapping a row returns the extras "address", "latitude" and "longitude" with RESULT_OK and
 * finishes the activity. The header returns an empty address and 0.0 for both coordinates. If
 * poiList is null, only the header is shown.
 */
package cn.melvirio.gouzhangmen.ui.third.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmHolder;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 地址选择
 */
public class ChooseAddressActivity extends ZmActivity {

	private ListView mListView;

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("选择位置")
				.create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		// The ListView is created in code and is the whole content view, with no layout file
		// involved.
		mListView = new ListView(this);
		mListView.setBackgroundColor(getResources().getColor(R.color.colorBgLighterGray));
		setContent(mListView);
	}

	@Override
	public void initView() {
		TextView tv = new TextView(new ContextThemeWrapper(mActivity, R.style.SimpleTextView), null, 0);
		tv.setTextSize(14);
		tv.setText("不显示位置");
		// The padding of 12dp and the row height of 72dp are converted to pixels with dip2px, so
		// the header keeps the same size across screen densities.
		int padding = AtyUtils.dip2px(mActivity, 12);
		tv.setPadding(padding, padding, padding, padding);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AtyUtils.dip2px(mActivity, 72)));
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("address", "");
				intent.putExtra("latitude", 0.0);
				intent.putExtra("longitude", 0.0);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// As a header view, this row comes before every POI row and does not belong to the
		// adapter's item list.
		mListView.addHeaderView(tv);
	}

	@Override
	public void initData() {
		// The shared static list is read once, when the data is loaded, and is not copied here.
		if (AddMessageActivity.poiList != null) {
			mListView.setAdapter(new ChooseAddressAdapter(mActivity, AddMessageActivity.poiList));
		}
	}

	public class ChooseAddressAdapter extends ZmAdapter<PoiInfo> {

		public ChooseAddressAdapter(Context mContext, List<PoiInfo> itemList) {
			super(mContext, itemList);
		}

		@Override
		public void setList(List<PoiInfo> itemList) {
			// The change is announced right after the list is replaced, so a new list passed to
			// the adapter is drawn at once.
			super.setList(itemList);
			notifyDataSetChanged();
		}

		@Override
		public void init(ZmHolder zmHolder, final PoiInfo t, int position) {
			TextView tv_poi_name = zmHolder.getView(R.id.tv_poi_name);
			TextView tv_poi_address = zmHolder.getView(R.id.tv_poi_address);
			// A null item gets no text and no click handler.
			if (t != null) {
				tv_poi_name.setText(t.name);
				tv_poi_address.setText(t.address);
				zmHolder.getConvertView().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("address", t.name);
						// A POI without a location returns 0.0 coordinates, the same values the
						// header row returns.
						intent.putExtra("latitude", t.location == null ? 0.0 : t.location.latitude);
						intent.putExtra("longitude", t.location == null ? 0.0 : t.location.longitude);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
		}

		@Override
		public int setLayout() {
			return R.layout.item_choose_address;
		}
	}
}
