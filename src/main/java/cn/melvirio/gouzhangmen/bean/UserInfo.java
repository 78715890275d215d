/*
 * Holds a user's account record and can persist part of it locally. saveUserInfoData sets the
 * phone number as the JPushUtils alias and then writes id, phone, avatar, nickname, a pay-password
 * flag, approval state, shop flag and shop id through SpUtils under the matching ZmConstant keys.
 */
package cn.melvirio.gouzhangmen.bean;

import android.content.Context;
import android.text.TextUtils;

import cn.melvirio.gouzhangmen.constant.ZmConstant;
import cn.melvirio.gouzhangmen.jpush.JPushUtils;
import cn.melvirio.gouzhangmen.utils.SpUtils;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String t_Rid;
	public String t_UserMobile;
	public String t_NickName;
	public String t_UserPwd;
	public String t_UserPayPwd;
	public String t_UserPic;
	public String t_Sex;
	public String t_Birthday;
	public String t_WXLogin;
	public String t_QQLogin;
	public String t_HX;
	public String t_QRCode;
	public String t_Remark;
	public String shopGuid;
	public String t_IsOpenShop;
	public String t_IsApprove;
	public String t_AddDate;
	public String t_DelState;

	/**
	 * Null fields are passed to SpUtils unchanged; the login password, sex, birthday and the
	 * login-binding fields are not written.
	 */
	public void saveUserInfoData(Context context) {
		JPushUtils.getInstance().setAlias(t_UserMobile);
		SpUtils.putData(context, ZmConstant.USER_ID, Guid);
		SpUtils.putData(context, ZmConstant.USER_PHONE, t_UserMobile);
		SpUtils.putData(context, ZmConstant.USER_AVATAR, t_UserPic);
		SpUtils.putData(context, ZmConstant.USER_NICK_NAME, t_NickName);
		// For example a null or "" pay password stores "" and any non-empty one stores "1", so the
		// value itself never reaches preferences.
		SpUtils.putData(context, ZmConstant.USER_PAY_PWD, TextUtils.isEmpty(t_UserPayPwd) ? "" : "1");// 只记是否已设置
		SpUtils.putData(context, ZmConstant.IS_USER_TRUE_NAME, t_IsApprove);
		SpUtils.putData(context, ZmConstant.IS_USER_HAS_SHOP, t_IsOpenShop);
		SpUtils.putData(context, ZmConstant.USER_SHOP_ID, shopGuid);
	}
}
