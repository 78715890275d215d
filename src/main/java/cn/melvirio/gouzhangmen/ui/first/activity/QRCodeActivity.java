/*
 * Screen whose content, view and data hooks do nothing, so it sets no layout and loads nothing.
 */
package cn.melvirio.gouzhangmen.ui.first.activity;

import android.os.Bundle;

import cn.melvirio.gouzhangmen.activity.ZmActivity;

//二维码
public class QRCodeActivity extends ZmActivity {

	@Override
	public void initContent(Bundle savedInstanceState) {
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {

	}

}
