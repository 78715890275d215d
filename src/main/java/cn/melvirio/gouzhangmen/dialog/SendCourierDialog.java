/*
 * Collects a courier name and tracking number for an order and posts them to the server to mark
 * the order shipped; for self-pickup orders it skips the form and asks for confirmation before
 * posting a state change instead. showSendCourierDialog must be called first, because it stores
 * the order id and listener that both request paths read later. Both paths show a loading
 * indicator and send a ZmStringRequest through ZmNetUtils. A response accepted by API.filterJson
 * is reported to OnSendCourierListener, a rejected one goes to API.showErrorMsg, and transport
 * errors become a toast.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.listener.DefaultHintDialogListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.Map;

/**
 * 发货 快递单号
 * 
 */
public class SendCourierDialog extends BaseDialog {

	private EditText et_courier_name;
	private EditText et_courier_no;
	private TextView tv_dialog_cancel;
	private TextView tv_dialog_confirm;

	public SendCourierDialog(Context context) {
		super(context);
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_send_courier, null);

		et_courier_name = (EditText) view.findViewById(R.id.et_courier_name);
		et_courier_no = (EditText) view.findViewById(R.id.et_courier_no);

		tv_dialog_cancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
		tv_dialog_cancel.setOnClickListener(this);

		tv_dialog_confirm = (TextView) view.findViewById(R.id.tv_dialog_confirm);
		tv_dialog_confirm.setOnClickListener(this);

		return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_Toast);
	}

	@Override
	public void onClick(View v) {
		// Empty fields return early, so the form stays open for correction. A sent request, the
		// offline prompt and cancel all break to dismissDialog. Unknown ids return without
		// dismissing.
		switch (v.getId()) {
		case R.id.tv_dialog_confirm:
			if (AtyUtils.isTextEmpty(et_courier_name)) {
				AtyUtils.showShort(context, "请输入快递名称", true);
				return;
			}
			if (AtyUtils.isTextEmpty(et_courier_no)) {
				AtyUtils.showShort(context, "请输入物流单号", true);
				return;
			}
			if (ZmNetUtils.isNetworkConnect(context)) {
				showLoading("正在发货，请稍后...");
				// Read into finals so the callback reports exactly the values that were sent, even
				// though the form closes right after the request is queued.
				final String Courier = AtyUtils.getText(et_courier_name);
				final String CourierNO = AtyUtils.getText(et_courier_no);
				Map<String, String> params = API.getParams("orderGuid", order_id);
				params.put("Courier", Courier);
				params.put("CourierNO", CourierNO);
				ZmNetUtils.request(new ZmStringRequest(
						API.EditSendState, params,
						new Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The loading indicator is cleared before the result is checked, so a
						// success, a rejected response and a network error each remove it.
						dismissLoading();
						AtyUtils.i("订单发货", response);
						if (API.filterJson(response)) {
							AtyUtils.showShort(context, "发货成功！", false);
							if (listener != null) {
								SendCourierDialog.this.listener.sendCourierSuccess(Courier, CourierNO);
							}
						} else {
							API.showErrorMsg(context, response);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						AtyUtils.e("订单发货", error);
						AtyUtils.showShort(context, "发货失败，请稍后再试！", false);
					}
				}));
			} else {
				ZmNetUtils.setNetworkConnect(context);
			}
			break;
		case R.id.tv_dialog_cancel:
			break;
		default:
			return;
		}
		dismissDialog();
	}

	private String order_id;
	private OnSendCourierListener listener;

	/**
	 * Any method other than the exact string "自提", including null, opens the courier form;
	 * self-pickup bypasses it.
	 */
	public void showSendCourierDialog(String t_SendMethod, String order_id, OnSendCourierListener listener) {
		this.order_id = order_id;
		this.listener = listener;
		if (TextUtils.equals(t_SendMethod, "自提")) {// 自提
			editOrderState();
		} else {
			showDialog();
		}
	}

	/**
	 * Sends orderGuid with state "2" to API.EditState only after the user confirms in a
	 * DefaultHintDialog. The listener then gets null for both courier fields because none were
	 * entered.
	 */
	private void editOrderState() {
		new DefaultHintDialog(context).showHintDialog("发货", "确认现在发货吗？", new DefaultHintDialogListener() {
			@Override
			public void clickConfirmButton() {
				if (ZmNetUtils.isNetworkConnect(context)) {
					showLoading("正在发货，请稍后...");
					Map<String, String> params = API.getParams("orderGuid", order_id);
					params.put("state", "2");
					ZmNetUtils.request(new ZmStringRequest(
							API.EditState, params,
							new Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("订单发货", response);
							if (API.filterJson(response)) {
								AtyUtils.showShort(context, "发货成功！", false);
								if (listener != null) {
									SendCourierDialog.this.listener.sendCourierSuccess(null, null);
								}
							} else {
								API.showErrorMsg(context, response);
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.e("订单发货", error);
							AtyUtils.showShort(context, "发货失败，请稍后再试！", false);
						}
					}));
				} else {
					ZmNetUtils.setNetworkConnect(context);
				}
			}
		});
	}

	public interface OnSendCourierListener {
		void sendCourierSuccess(String courier, String courierNo);
	}
}
