/*
 * A centered dialog where the user enters a passphrase to claim a red packet.
 * showGetRedPackageDialog stores the packet and listener and shows the packet's title. The claim
 * button checks for a packet, non-empty input and a network connection, shows a loading indicator,
 * and sends the packet id, current user id and entered text through ZmNetUtils. On success, the
 * listener gets the title and the amount from the response, then the dialog dismisses. Error
 * responses and request failures show messages and leave the dialog open.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.GetRedPackage;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.third.activity.GetRedPackageRulesActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class GetRedPackageDialog extends BaseDialog {

	private TextView tv_red_package_title;
	private TextView tv_red_package_get;
	private EditText et_get_red_package;
	private ImageView iv_get_red_package_rules;
	private ImageView iv_get_red_package_edit;
	private ImageView iv_close_red_package;

	private GetRedPackage redPackage;
	private GetRedPackageResultListener listener;
	private double price;

	public GetRedPackageDialog(Context context) {
		super(context);
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_get_red_package, null);
		tv_red_package_title = (TextView) view.findViewById(R.id.tv_red_package_title);
		tv_red_package_get = (TextView) view.findViewById(R.id.tv_red_package_get);
		et_get_red_package = (EditText) view.findViewById(R.id.et_get_red_package);
		iv_get_red_package_rules = (ImageView) view.findViewById(R.id.iv_get_red_package_rules);
		iv_get_red_package_edit = (ImageView) view.findViewById(R.id.iv_get_red_package_edit);
		iv_close_red_package = (ImageView) view.findViewById(R.id.iv_close_red_package);
		tv_red_package_get.setOnClickListener(this);
		iv_get_red_package_rules.setOnClickListener(this);
		iv_close_red_package.setOnClickListener(this);
		return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_Toast);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_red_package_get:
			getRedPackage();
			break;
		case R.id.iv_get_red_package_rules:
			// Opens the rules screen with the current packet as an extra; before
			// showGetRedPackageDialog, that extra is null.
			context.startActivity(new Intent(context, GetRedPackageRulesActivity.class).putExtra("redpackage",
					redPackage));
			break;
		case R.id.iv_close_red_package:
			dismissDialog();
			break;
		}
	}

	private void getRedPackage() {
		// Without a packet from showGetRedPackageDialog, the click is silently ignored.
		if (redPackage == null) {
			return;
		}
		if (AtyUtils.isTextEmpty(et_get_red_package)) {
			AtyUtils.showShort(context, "请输入口令", true);
			return;
		}
		// When offline, ZmNetUtils.setNetworkConnect is called instead and no request is sent.
		if (!ZmNetUtils.isNetworkConnect(context)) {
			ZmNetUtils.setNetworkConnect(context);
			return;
		}
		showLoading("正在领取红包，请稍后...");
		Map<String, String> params = API.getParams("redbagGuid", redPackage.Guid);
		params.put("userGuid", API.getUserId());
		params.put("command", AtyUtils.getText(et_get_red_package));
		ZmStringRequest request = new ZmStringRequest(API.ReceiveRedBag, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Both callbacks dismiss loading first, so the indicator goes away whether the
				// request succeeds or fails.
				dismissLoading();
				AtyUtils.i("领取红包", response);
				if (API.filterJson(response)) {
					String result = JSON.parseObject(response).getString("result");// 红包金额
					AtyUtils.showShort(context, "领取红包成功", true);
					if (listener != null) {
						// An empty or missing result counts as 0; otherwise it is parsed, e.g.
						// "8.5" becomes 8.5. The dialog dismisses only when a listener is set.
						listener.getRedPackageSuccess(redPackage.t_Title, TextUtils.isEmpty(result) ? 0 : Double
								.parseDouble(result));
						dismissDialog();
					}
				} else {
					API.showErrorMsg(context, response);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
				AtyUtils.i("领取红包", error.toString());
				AtyUtils.showShort(context, "领取红包失败，请稍后再试！", false);
			}
		});
		ZmNetUtils.request(request);
	}

	public void showGetRedPackageDialog(GetRedPackage redPackage, GetRedPackageResultListener listener) {
		this.redPackage = redPackage;
		this.listener = listener;
		// redPackage must be non-null here because its title is read immediately.
		tv_red_package_title.setText(redPackage.t_Title);
		showDialog();
	}

	public interface GetRedPackageResultListener {
		void getRedPackageSuccess(String title, double price);
	}
}
