/*
 * Shows one shop's profile from a TuanShopDetails passed in the launching Intent under the "shop"
 * key. No request is made except for the logo image. initIntent stores the object, initView binds
 * the six views, and initData fills them, so the view lookups have to run before initData.
 * initData touches the views only when the extra was present; without it the layout keeps its
 * defaults.
 */
package cn.melvirio.gouzhangmen.ui.fourth.activity;

import android.content.Intent;
import cn.melvirio.gouzhangmen.net.API;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.TuanShopDetails;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

public class TuanShopInfoActivity extends ZmActivity {

	private TuanShopDetails dataBean;
	private ImageView iv_shop_logo;
	private TextView tv_shop_name, tv_shop_sales, tv_shop_count,
			tv_shop_address, tv_shop_content;

	@Override
	public void initIntent(Intent intent) {
		// getSerializableExtra returns null when there is no "shop" extra, and initData checks for
		// that instead of failing here.
		dataBean = (TuanShopDetails) intent.getSerializableExtra("shop");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white)
				.setTitle("店铺简介").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_tuan_shop_info);
	}

	@Override
	public void initView() {
		iv_shop_logo = (ImageView) findViewById(R.id.iv_shop_logo);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_shop_sales = (TextView) findViewById(R.id.tv_shop_sales);
		tv_shop_count = (TextView) findViewById(R.id.tv_shop_count);
		tv_shop_address = (TextView) findViewById(R.id.tv_shop_address);
		tv_shop_content = (TextView) findViewById(R.id.tv_shop_content);
	}

	@Override
	public void initData() {
		if (dataBean != null) {
			// The image address is API.IMAGE_URL with the shop's logo value appended directly
			// after it.
			MyApplication.imageLoader.loadImage(
					API.IMAGE_URL
							+ dataBean.t_LogoPic, iv_shop_logo);
			tv_shop_name.setText(dataBean.t_Name);
			tv_shop_sales.setText("累计销量：" + dataBean.salecount);
			tv_shop_count.setText("商品数量：" + dataBean.goodcount);
			// Province, city, district and street are concatenated with no separator between them.
			tv_shop_address.setText(dataBean.ProvinceName + dataBean.CityName
					+ dataBean.DistrictName + dataBean.t_Street);
			// the shop description arrives base64-encoded
			tv_shop_content.setText(AtyUtils.base64ToText(dataBean.t_Content,false));
		}
	}
}
