/*
 * Shows a bottom dialog for choosing how to pay an order and passes the choice and order details
 * to a listener. showPayTypeDialog stores the order fields, clears the previous choice, starts an
 * asynchronous balance request and shows the dialog. Checking a radio button sets type to 1, 2 or
 * 3. The confirm button checks the choice, the balance and the stored payment password, then calls
 * getPayType. When the dialog is dismissed, the listener also receives isConfirm.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.listener.DefaultHintDialogListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.fifth.activity.SetPayPwdActivity1;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.utils.SpUtils;
import cn.melvirio.gouzhangmen.utils.SpannableStringUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class PayTypeDialog extends BaseDialog implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Payment method: 0 means none chosen, and 1, 2 and 3 match rb_pay_wx, rb_pay_ali and
	 * rb_pay_balance. It is reset to 0 on each show.
	 */
	private int type;
	private double money;
	private String billnumber;
	private String reduceType;
	private boolean isValidate;
	private String orderGuid;
	private String remark;
	/**
	 * True only after a non-balance payment has been handed to the listener; it is reset on each
	 * show and sent to onDismiss.
	 */
	public boolean isConfirm;

	private RadioGroup mRadioGroup;
	private TextView tv_pay_confirm;
	private RadioButton rb_pay_wx;
	private RadioButton rb_pay_ali;
	private RadioButton rb_pay_balance;

    /**
     * Last balance returned by GetAccount; it starts at 0.0 and keeps its old value when a request
     * is skipped or fails.
     */
    private double balance;

	public PayTypeDialog(Context context) {
		super(context);
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_pay_type, null);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.mRadioGroup);
		tv_pay_confirm = (TextView) view.findViewById(R.id.tv_pay_confirm);
		tv_pay_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap does nothing, and none of the checks below run.
				if (listener != null) {
                    if (type == 0) {
                        AtyUtils.showShort(PayTypeDialog.this.context, "请选择支付方式", false);
                    } else if (type == 3 && money > balance) {
                        AtyUtils.showShort(PayTypeDialog.this.context, "可用余额不足", false);
                    } else {
                        // The locally stored payment password is checked only for balance
                        // payments, and an empty value counts as not set.
                        String payPwd = (String) SpUtils.getData(PayTypeDialog.this.context, "user_pay_pwd", "");
                        if (type == 3 && TextUtils.isEmpty(payPwd)) {
                            new DefaultHintDialog(PayTypeDialog.this.context).showHintDialog("还没有设置支付密码，是否立即设置？", new DefaultHintDialogListener() {
                                @Override
                                public void clickConfirmButton() {
                                    // The password screen opens only from an Activity context,
                                    // with request code 1 so the caller's onActivityResult can
                                    // pick up the result.
                                    if (PayTypeDialog.this.context instanceof Activity) {
                                        Activity mActivity = ((Activity) PayTypeDialog.this.context);
                                        mActivity.startActivityForResult(new Intent(mActivity, SetPayPwdActivity1.class), 1);
                                    }
                                }
                            });
                        } else {
                            listener.getPayType(type, money, billnumber, reduceType, isValidate, orderGuid, remark);
                            // For balance payments the dialog stays open and isConfirm stays false
                            // after the listener call.
                            if (type != 3) {
                                isConfirm = true;
                                dismissDialog();
                            }
                        }
                    }
				}
			}
		});
		rb_pay_wx = (RadioButton) view.findViewById(R.id.rb_pay_wx);
		rb_pay_wx.setText(SpannableStringUtils.getBuilder("微信支付")
				.append("\n")
				.append("推荐微信用户使用")
				.setForegroundColor(getColor(context, R.color.colorTextHint))
				.setProportion(0.8f).create());
		rb_pay_wx.setOnCheckedChangeListener(this);
		rb_pay_ali = (RadioButton) view.findViewById(R.id.rb_pay_ali);
		rb_pay_ali.setText(SpannableStringUtils.getBuilder("支付宝支付")
				.append("\n")
				.append("推荐支付宝用户使用")
				.setForegroundColor(getColor(context, R.color.colorTextHint))
				.setProportion(0.8f).create());
		rb_pay_ali.setOnCheckedChangeListener(this);
		rb_pay_balance = (RadioButton) view.findViewById(R.id.rb_pay_balance);
		rb_pay_balance.setText(SpannableStringUtils.getBuilder("余额支付")
				.append("\n")
				.append("可用余额 0.00元")
				.setForegroundColor(getColor(context, R.color.colorTextHint))
				.setProportion(0.8f).create());
		rb_pay_balance.setOnCheckedChangeListener(this);
		Dialog dialog = initMatchDialog(view, context, Gravity.BOTTOM,
				android.R.style.Animation_InputMethod);
		// Every dismissal, from confirm or otherwise, reports isConfirm so the listener can tell a
		// completed choice from a cancel.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss(isConfirm);
                }
            }
        });
		return dialog;
	}

    private int getColor(Context context, int resId) {
        return context.getResources().getColor(resId);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored, because the newly checked button in the group sets type by
		// itself.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rb_pay_wx:
				this.type = 1;
				break;
			case R.id.rb_pay_ali:
				this.type = 2;
				break;
			case R.id.rb_pay_balance:
				this.type = 3;
				break;
			}
		}
	}

	public interface OnPayTypeListener {
		public void getPayType(int type, double money, String billnumber, String reduceType,
                               boolean isValidate, String orderGuid, String remark);

		public void onDismiss(boolean isConfirm);
	}

	private OnPayTypeListener listener;

	public void setOnPayTypeListener(OnPayTypeListener listener) {
		this.listener = listener;
	}

	public void showPayTypeDialog(double money, String billnumber, String reduceType,
			boolean isValidate, String orderGuid, String remark) {
		this.money = money;
		this.billnumber = billnumber;
		this.reduceType = reduceType;
		this.isValidate = isValidate;
		this.orderGuid = orderGuid;
		this.remark = remark;
		mRadioGroup.clearCheck();
		// clearing the radio group does not reset the chosen pay type
		type = 0;
        isConfirm = false;
        // The balance request is asynchronous, so the dialog can appear before balance and its
        // label are updated.
        getBanlance();
		showDialog();
	}

    /**
     * 获取可用余额
     */
    private void getBanlance() {
        // Without a connection no request is made.
        if (ZmNetUtils.isNetworkConnect(context)) {
            Map<String, String> params = API.getParams("userGuid", API.getUserId());
            ZmNetUtils.request(new ZmStringRequest(API.GetAccount, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    AtyUtils.i("获取可用余额 ", response);
                    if (API.filterJson(response)) {
                        // The result is parsed as a double for the check in the confirm handler
                        // and shown unchanged in the label; a non-numeric value makes parseDouble
                        // throw NumberFormatException.
                        String result = JSON.parseObject(response).getString("result");
                        if (!TextUtils.isEmpty(result)) {
                            balance = Double.parseDouble(result);
                            if (rb_pay_balance != null) {
                                rb_pay_balance.setText(SpannableStringUtils.getBuilder("余额支付")
                                        .append("\n")
                                        .append("可用余额 " + result + "元")
                                        .setForegroundColor(getColor(context, R.color.colorTextHint))
                                        .setProportion(0.8f).create());
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AtyUtils.e("获取可用余额 ", error);
                }
            }));
        }
    }

}
