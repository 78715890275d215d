/*
 * Abstract base activity that turns a chosen payment type into a WeChat, Alipay or account-balance
 * payment, and closes itself with RESULT_OK once a payment succeeds. onCreate builds the Alipay
 * helper, the WeChat helper and the pay-type dialog, and registers this activity as the listener
 * on all three, so that setup has to run before the dialog can call back. The dialog's getPayType
 * callback either sends a server validation request first or goes straight to startToPay, which
 * dispatches on the payment type. Success from Alipay, from WeChat, or from the balance password
 * screen (request code 888) sets the order list refresh flag, returns RESULT_OK and finishes.
 */
package cn.melvirio.gouzhangmen.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.melvirio.gouzhangmen.alipay2.AliPayV2;
import cn.melvirio.gouzhangmen.dialog.PayTypeDialog;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.fifth.activity.SetPayPwdActivity2;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.OrderListFragment;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.wxapi.WXPay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

/**
 * 支付模块基类
 */
public abstract class ZmPayActivity extends ZmActivity implements AliPayV2.OnAliPayV2ResultListener, WXPay.OnWxPayResultListener, PayTypeDialog.OnPayTypeListener {

    protected PayTypeDialog dialogPay;
    protected AliPayV2 mAliPay;
    protected WXPay mWXPay;
    /**
     * Both fields are copied from the most recent getPayType call; the payment path in this class
     * passes its own parameters along instead of reading them.
     */
    public boolean isValidate;//是否需要支付验证
    public String orderGuid;//订单guid

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each helper is given this activity as its result listener, so the callbacks below fire
        // on this instance; WXPay is obtained through getInstance rather than constructed.
        mAliPay = new AliPayV2(this);
        mAliPay.setOnAliPayV2ResultListener(this);
        mWXPay = WXPay.getInstance(this);
        mWXPay.setOnWxPayResultListener(this);
        dialogPay = new PayTypeDialog(this);
        dialogPay.setOnPayTypeListener(this);
    }

    /**
     * Called by the pay-type dialog. When isValidate is true, payment starts only after checkToPay
     * gets a passing server response; otherwise it starts at once.
     */
    @Override
    public void getPayType(int payType, double money, String orderNo, String reduceType, boolean isValidate, String orderGuid, String remark) {
        this.isValidate = isValidate;
        this.orderGuid = orderGuid;
        if (isValidate) {
            checkToPay(payType, money, orderNo, reduceType, isValidate, orderGuid, remark);
        } else {
            startToPay(payType, money, orderNo, reduceType, isValidate, orderGuid, remark);
        }
    }

    /**
     * 支付验证
     */
    private void checkToPay(final int payType, final double money, final String orderNo, final String reduceType
            , final boolean isValidate, final String orderGuid, final String remark) {
        // Without a connection no request is sent and setNetworkConnect is called instead, so the
        // payment does not start.
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            Map<String, String> params = API.getParams("orderGuid", orderGuid);
            // Posts the order guid to the validation endpoint. A response that passes
            // API.filterJson continues to startToPay with the same arguments; any other response
            // is shown as an error and the payment stops there.
            ZmStringRequest request = new ZmStringRequest(API.ValidatePayUserOrder, params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            AtyUtils.i("支付前验证", response);
                            if (API.filterJson(response)) {
                                startToPay(payType, money, orderNo, reduceType, isValidate, orderGuid, remark);
                            } else {
                                API.showErrorMsg(mActivity, response);
                            }
                        }
                    }, new Response.ErrorListener() {
                // A network or server error only logs and shows a retry toast; no payment is
                // started.
                @Override
                public void onErrorResponse(VolleyError error) {
                    AtyUtils.i("支付前验证", error.toString());
                    AtyUtils.showShort(mActivity, "支付验证失败，请重试", false);
                }
            });
            ZmNetUtils.request(request);
        } else {
            ZmNetUtils.setNetworkConnect(mActivity);
        }
    }

    /**
     * 开始支付
     */
    private void startToPay(final int payType, final double money, final String orderNo, String reduceType, boolean isValidate, String orderGuid, String remark) {
        // payType 1 is WeChat, 2 is Alipay and 3 is account balance; any other value does nothing.
        switch (payType) {
            case 1:
                // 微信支付操作
                int wxMoney = (int) (money * 100 + 0.5);
                // WeChat takes the amount in fen as an integer string. For example, 19.99 * 100 is
                // 1998.9999999999998 in double arithmetic; plain truncation would give 1998, but
                // adding 0.5 first gives 1999.
                mWXPay.pay("支付：" + AtyUtils.get2Point(money) + "元", wxMoney + "", orderNo,
                        API.NOTIFY_URL_WX, "");
                break;
            // Alipay receives the amount as the two-decimal yuan string from get2Point, not in
            // fen.
            case 2:
                // 支付宝支付操作
                mAliPay.payV2(AtyUtils.get2Point(money), "支付", "支付：" + AtyUtils.get2Point(money) + "元",
                        orderNo, API.NOTIFY_URL_ALI);
                break;
            // A balance payment hands the order details to SetPayPwdActivity2 with request code
            // 888; completion arrives through onActivityResult, not through a pay listener.
            case 3:
                // 账户余额支付操作
                startActivityForResult(new Intent(mActivity, SetPayPwdActivity2.class)
                        .putExtra("accountNo", orderNo)
                        .putExtra("reduceType", reduceType)
                        .putExtra("reduceReward", AtyUtils.get2Point(money))
                        .putExtra("isValidate", isValidate)
                        .putExtra("orderGuid", orderGuid)
                        .putExtra("remark", remark)
                        .putExtra("type", 1), 888);
                // isPayDismiss returns true here, so the dialog closes after the password screen
                // is launched unless a subclass overrides it.
                if (isPayDismiss()) {
                    dialogPay.dismissDialog();
                }
                break;
        }
    }

    @Override
    public void onDismiss(boolean isConfirm) {

    }

    /**
     * Hook for subclasses: returning false keeps the pay-type dialog open after a balance payment
     * is launched.
     */
    public boolean isPayDismiss() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with non-null data for request 888 counts as a finished balance payment;
        // a cancel or any other code leaves the activity open.
        if (requestCode == 888 && resultCode == RESULT_OK && data != null) {
            // 交易密码验证成功之后余额支付操作
            OrderListFragment.isRefresh = true;
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    // 支付宝支付，开始
    @Override
    public void aliPayV2Success() {
        // This finish path is shared by WeChat and balance success: the static refresh flag makes
        // the order list reload, and RESULT_OK goes back to the caller.
        dismissLoading();
        AtyUtils.showShort(mActivity, "支付成功", false);
        OrderListFragment.isRefresh = true;
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void aliPayV2Failed() {
        // Failure only dismisses loading and shows a toast; the activity stays open.
        dismissLoading();
        AtyUtils.showShort(mActivity, "支付失败", false);
    }
    // 支付宝支付，结束

    // 微信支付，开始
    @Override
    public void initWxOrderSuccess() {
        // The prepay order was created, so loading is shown again while the WeChat payment itself
        // runs; the later success, failure or cancel callback dismisses it.
        dismissLoading();
        AtyUtils.showShort(mActivity, "生成预支付订单成功", false);
        showLoading("正在支付，请稍后...");
    }

    @Override
    public void initWxOrderFailed() {
        dismissLoading();
        AtyUtils.showShort(mActivity, "生成预支付订单失败", false);
    }

    @Override
    public void payWxSuccess() {
        dismissLoading();
        AtyUtils.showShort(mActivity, "支付成功", false);
        OrderListFragment.isRefresh = true;
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void payWxFailed() {
        dismissLoading();
        AtyUtils.showShort(mActivity, "支付失败", false);
    }

    @Override
    public void payWxCancel() {
        dismissLoading();
        AtyUtils.showShort(mActivity, "支付取消", false);
    }
    // 微信支付，结束
}
