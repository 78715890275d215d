/*
 * Builds request parameters and endpoint addresses for a web service backend, and reads the
 * envelope of its JSON replies. The session helpers read login state, user id and shop id through
 * SpUtils with ZmApplication.appContext. Each of the three parameter builders assigns the shared
 * static AESUtils.key before calling AESUtils.encode and leaves it assigned afterwards, so
 * whichever builder ran last decides the key still in place. Replies are read as objects with a
 * state field and a result field: filterJson checks state, parseJson turns a successful result
 * array into typed objects with fastjson, and showErrorMsg passes on the result text of a failed
 * reply. Every endpoint constant is a string built at class initialization from IP, so the whole
 * set follows the gouzhangmen.api.ip system property.
 */
package cn.melvirio.gouzhangmen.net;

import android.content.Context;
import android.text.TextUtils;

import cn.melvirio.gouzhangmen.app.ZmApplication;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.utils.MD5Utils;
import cn.melvirio.gouzhangmen.utils.SpUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so callers use API.X directly; the endpoint strings are fixed once
 * the class has been initialized.
 */
public final class API {

	public static boolean isLogin() {
		// The default false makes a missing is_login entry count as logged out; the cast to
		// Boolean and its unboxing require the stored value to be a Boolean, otherwise a
		// ClassCastException is thrown.
		return (Boolean) SpUtils.getData(ZmApplication.appContext, "is_login", false);
	}
	
	public static String getUserId() {
		// Returns an empty string when no user_id is stored; the cast requires the stored value to
		// be a String.
		return (String) SpUtils.getData(ZmApplication.appContext, "user_id", "");
	}

	public static String getUserShopId() {
		// Same pattern as getUserId but for user_shop_id; an empty string means no shop id has
		// been saved.
		return (String) SpUtils.getData(ZmApplication.appContext, "user_shop_id", "");
	}

	// 默认密钥加密"Token"作为令牌
	public static Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();
		// Assigned right before encode because the static field is shared with the other two
		// builders, which leave an MD5-derived value in it.
		AESUtils.key = AESUtils.default_key;
		// Only the encoded literal "Token" is put in, so every call yields a map with exactly one
		// entry and no user data.
		params.put("Token", AESUtils.encode("Token"));
		return params;
	}

	// 以参数值的MD5作为密钥，加密参数名作为令牌
	public static Map<String, String> getParams(String key, String value) {
		Map<String, String> params = new HashMap<>();
		// A null or empty key skips the whole block, giving an empty map and leaving AESUtils.key
		// unchanged.
		if (!TextUtils.isEmpty(key)) {
			// The key is derived from the value, so the Token differs per value: for key "userId"
			// and value "42", AESUtils.key becomes the MD5 code of "42" and Token is "userId"
			// encoded after that.
			AESUtils.key = MD5Utils.GetMD5Code(value);
			params.put("Token", AESUtils.encode(key));
			// The value goes in unencoded beside Token, so a non-empty key always produces exactly
			// two entries.
			params.put(key, value);
		}
		return params;
	}

	// 短信参数：手机号先用默认密钥加密，再以其MD5为密钥加密"userMobile"作为令牌
	public static Map<String, String> getParamsSms(String phone, int type) {
		Map<String, String> params = new HashMap<>();
		// Both a non-empty phone and a positive type are required; otherwise nothing is encoded
		// and an empty map is returned, e.g. type 0 returns an empty map whatever the phone.
		if (!TextUtils.isEmpty(phone) && type > 0) {
			AESUtils.key = AESUtils.default_key;
			// First pass: the phone is encoded under the default key, and this encoded form, not
			// the raw number, is what is later put in as userMobile.
			String token = AESUtils.encode(phone);
			// The second key is taken from the first pass's output, so Token depends on the phone;
			// this MD5 value is what remains in AESUtils.key after the method returns.
			AESUtils.key = MD5Utils.GetMD5Code(token);
			// Token with a capital T holds the encoded literal "userMobile", while token holds the
			// encoded phone; swapping them in the puts below would send each value under the other
			// name.
			String Token = AESUtils.encode("userMobile");
			params.put("userMobile", token);
			// The type goes in as its decimal string, e.g. 2 becomes "2".
			params.put("type", String.valueOf(type));
			params.put("Token", Token);
		}
		return params;
	}

	/**
	 * Returns true only when json parses as an object whose state string equals "true"; null or
	 * empty input and any other state give false, and a missing state field or unparseable text
	 * also give false through the caught JSONException.
	 */
	public static boolean filterJson(String json) {
		boolean b = false;
		try {
			if (!TextUtils.isEmpty(json)) {
				// TextUtils.equals compares by content and accepts null, so a differently cased
				// value such as "True" already yields false.
				if (TextUtils.equals(new JSONObject(json).getString("state"), "true")) {
					b = true;
				} else {
					b = false;
				}
			}
		} catch (JSONException e) {
			// The failure is only printed; the caller gets false and cannot tell a parse error
			// from a reply whose state is not "true".
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Returns an empty list unless state is "true" and result is a non-empty array; then fastjson
	 * maps each array element to an instance of t, e.g. a result of two objects yields a list of
	 * size two.
	 */
	public static <T> List<T> parseJson(String json, Class<T> t) {
		List<T> list = new ArrayList<>();
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONObject obj = new JSONObject(json);
				if (TextUtils.equals(obj.getString("state"), "true")) {
					// getJSONArray throws JSONException when result is absent or not an array,
					// e.g. when it holds a plain string, which lands in the catch and leaves the
					// empty list.
					JSONArray resultArray = obj.getJSONArray("result");
					if (resultArray != null && resultArray.length() > 0) {
						// The org.json array is turned back into text because JSON.parseArray
						// takes a string; its list replaces the empty one created above.
						list = JSON.parseArray(resultArray.toString(), t);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Never null, so callers can iterate the result without a null check.
		return list;
	}

	/**
	 * Only failed replies produce a message: when state is anything but "true", the string in
	 * result is passed to AtyUtils.showShort with the given context; successful replies, empty
	 * input and parse failures show nothing.
	 */
	public static void showErrorMsg(Context context, String json) {
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONObject obj = new JSONObject(json);
				if (!TextUtils.equals(obj.getString("state"), "true")) {
					// getString throws when result is missing, so a failed reply without result
					// ends in the catch and shows nothing; for state "false" and result "x", the
					// text x is passed on.
					String result = obj.getString("result");
					AtyUtils.showShort(context, result, false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// IP：系统属性 gouzhangmen.api.ip 可指向别的后台
	public static final String IP = System.getProperty("gouzhangmen.api.ip", "http://www.mall-api.example");
	/**
	 * Java initializes these static fields in textual order, so each address derived from IP must
	 * be declared after it; IP is read from System.getProperty once at class initialization, so
	 * setting the property later changes none of these strings.
	 */
	public static final String IMAGE_URL = IP + "/Attach/Images/";
	/**
	 * Both prefixes end with a slash, so a bare file name can be appended directly, e.g. IMAGE_URL
	 * + "a.jpg" gives IP + /Attach/Images/a.jpg.
	 */
	public static final String VIDEO_URL = IP + "/Attach/Media/";

	// 支付回调地址
	public static final String NOTIFY_URL_ALI = IP + "/Alipay/notify_url.aspx";
	/**
	 * The payment notify addresses sit directly under IP, outside the URL plus ASMX pattern that
	 * the service endpoints below follow.
	 */
	public static final String NOTIFY_URL_WX = IP + "/wxpay/Notify.aspx";

	// ASMX
	public static final String ASMX = "_WebService.asmx/";
	// 根路径
	public static final String URL = IP + "/WebService/";
	// APP版本
	public static final String Version = URL + "Version" + ASMX;
	// APP版本升级信息
	public static final String GetVersion = Version + "GetVersion";
	// 后台开关
	public static final String OnOFF = Version + "OnOFF";
	/**
	 * Each endpoint is URL + service + ASMX + method: here URL + "Version" + "_WebService.asmx/" +
	 * "OnOFFNew" gives IP + /WebService/Version_WebService.asmx/OnOFFNew.
	 */
	public static final String OnOFFNew = Version + "OnOFFNew";

	// 图片上传
	public static final String UploadPic = URL + "UploadPic" + ASMX;
	// 修改头像到后台
	public static final String UpdatePic = UploadPic + "UpdatePic";

	// 后台消息通知
	public static final String Message = URL + "Message" + ASMX;
	// 未读消息数目
	public static final String NoReadCount = Message + "NoReadCount";
	// 新消息提示
	public static final String UserMessgeNoReadCount = Message + "UserMessgeNoReadCount";
	// 消息列表
	public static final String GetMessage = Message + "GetMessage";
	// 删除消息
	public static final String DelMessage = Message + "DelMessage";
	// 阅读所有消息
	public static final String ReadingMessage = Message + "Reading";
	// 阅读单条消息
	public static final String ReadingSingleMessage = Message + "ReadingSingle";
	/**
	 * The method segment need not match the constant name: EditMessage resolves to IP +
	 * /WebService/Message_WebService.asmx/Edit, and the segments are used exactly as written, case
	 * included.
	 */
	public static final String EditMessage = Message + "Edit";

	// 后台城市列表获取
	public static final String City = URL + "City" + ASMX;
	// 所有省份
	public static final String GetProvince = City + "GetProvince";
	// 城市获取
	public static final String GetCity = City + "GetCity";
	// 拥有城市
	public static final String getCitys = City + "getCitys";
	// 热点城市
	public static final String GetHotCity = City + "GetHotCity";
	// 获取地区
	public static final String GetDistrict = City + "GetDistrict";

	// 用户信息
	public static final String User = URL + "User" + ASMX;
	// 登录
	public static final String Login = User + "Login";
	// 第三方登录
	public static final String ThreeLogin = User + "ThreeLogin";
	// 注册
	public static final String AddUser = User + "AddUser";
	// 完善信息
	public static final String CompleteUser = User + "CompleteUser";
	// 忘记密码
	public static final String ForgetPwd = User + "ForgetPwd";
	// 绑定用户手机号码
	public static final String BindUserMobile = User + "BindUserMobile";
	// 修改用户手机号码
	public static final String EditUserMobile = User + "EditUserMobile";
	// 通过GUID获取用户详情
	public static final String GetUserByGuid = User + "GetUserByGuid";
	// 根据GUID修改密码
	public static final String EditPwdbyGuid = User + "EditPwdbyGuid";
	// 提交处理认证信息
	public static final String UserApprove = User + "UserApprove";
	// 认证信息回显
	public static final String GetUserApprove = User + "GetUserApprove";
	// 验证提现或支付密码
	public static final String ValidatePay = User + "ValidatePay";
	// 修改支付密码
	public static final String EditPayPwd = User + "EditPayPwd";
	// 用户定位更新时间
	public static final String GetLocationTime = User + "GetLocationTime";
	// 绑定推送id
	public static final String EditRid = User + "EditRid";
	// 加载图片
	public static final String LoadPic = User + "LoadPic";

	// 八大分类
	public static final String Contral = URL + "Contral" + ASMX;
	// 获取八大分类商品
	public static final String GetContral = Contral + "GetContral";

	// 商城风格
	public static final String Style = URL + "Style" + ASMX;
	// 获取对应的顶级分类
	public static final String GetTopParentStyle = Style + "GetTopParentStyle";
	// 商城风格
	public static final String GetStyle = Style + "GetStyle";

	// 商店
	public static final String Shop = URL + "Shop" + ASMX;
	// 获取用户的小店
	public static final String GetMyShop = Shop + "GetMyShop";
	// 获取附近的店铺
	public static final String GetShopList = Shop + "GetShopList";
	// 请求推荐店铺
	public static final String GetRecommendShop = Shop + "GetRecommendShop";
	// 基本信息处理
	public static final String ModifyShop = Shop + "ModifyShop";
	// 认证信息处理
	public static final String ApproveShop = Shop + "ApproveShop";
	// 店铺信息详情获取
	public static final String GetShopView = Shop + "GetShopView";
	// 店铺商品分类
	public static final String GetShopCategory = Shop + "GetShopCategory";
	// 添加店铺商品分类
	public static final String AddShopCategory = Shop + "AddShopCategory";

	// 商品
	public static final String Goods = URL + "Goods" + ASMX;
	// 店铺推荐商品
	public static final String ShopRecommend = Goods + "ShopRecommend";
	// 商品列表
	public static final String GetGoodsList = Goods + "GetGoodsList";
	// 我的小店商品列表
	public static final String GetMyShopGoodsList = Goods + "GetMyShopGoodsList";
	// 商品上下架
	public static final String OnOffGoods = Goods + "OnOffGoods";
	// 添加或修改商品
	public static final String AddOrModifyGoods = Goods + "AddOrModifyGoods";
	// 商品详情
	public static final String GetGoodsView = Goods + "GetGoodsView";
	// 删除商品
	public static final String DelGoods = Goods + "DelGoods";
	// 删除商品规格
	public static final String DelGoodStandard = Goods + "DelGoodStandard";
	// 猜你喜欢商品
	public static final String GetLikeGoods = Goods + "GetLikeGoods";
	// 推荐商品
	public static final String GetRecommendGoods = Goods + "GetRecommendGoods";
	// 商品搜索数量
	public static final String GetSearchCountsGoods = Goods + "GetSearchCounts";

	// 轮播图广告
	public static final String Ad = URL + "Ad" + ASMX;
	// 得到广告列表
	public static final String GetAd = Ad + "GetAd";
	// 按地区得到广告列表
	public static final String GetAdByArea = Ad + "GetAdByArea";

	// 社区
	public static final String Community = URL + "Community" + ASMX;
	// 社区列表
	public static final String GetCommunityList = Community + "GetCommunityList";
	// 创建社区
	public static final String AddCommunity = Community + "AddCommunity";
	// 推荐社区
	public static final String GetRecommendCommunityList = Community + "GetRecommendCommunityList";
	// 社区详情
	public static final String GetCommunityView = Community + "GetCommunityView";
	// 获取社区用户
	public static final String GetCommunityUser = Community + "GetCommunityUser";
	// 关注社区
	public static final String LookCommunity = Community + "LookCommunity";
	// 获取关注的社区
	public static final String GetLookCommunity = Community + "GetLookCommunity";
	// 加入社区
	public static final String InCommunity = Community + "InCommunity";
	// 退出社区
	public static final String OutCommunity = Community + "OutCommunity";
	// 删除社区
	public static final String DelCommunity = Community + "DelCommunity";
	// 附近社区列表
	public static final String GetCommunityListByArea = Community + "GetCommunityListByArea";
	// 已创建或加入的社区列表
	public static final String GetMyCommunityList = Community + "GetMyCommunityList";
	// 搜索社区名称
	public static final String GetSearchCommunityCounts = Community + "GetSearchCommunityCounts";

	// 社区帖子
	public static final String CommunityPost = URL + "CommunityPost" + ASMX;
	// 发布帖子
	public static final String AddPost = CommunityPost + "AddPost";
	// 社区帖子列表
	public static final String GetPostList = CommunityPost + "GetPostList";
	// 社区帖子详情
	public static final String GetPostView = CommunityPost + "GetPostView";
	// 删帖
	public static final String DelPost = CommunityPost + "DelPost";
	// 个人帖子
	public static final String GetMyPostList = CommunityPost + "GetMyPostList";
	// 帖子搜索
	public static final String GetSearchPostCounts = CommunityPost + "GetSearchPostCounts";

	// 用户收藏
	public static final String Collection = URL + "Collection" + ASMX;
	// 添加或取消收藏
	public static final String AddOrCancelCollection = Collection + "AddOrCancelCollection";
	// 个人的收藏列表
	public static final String GetCollectionList = Collection + "GetCollectionList";
	// 删除收藏
	public static final String DelCollection = Collection + "DelCollection";

	// 发现精彩
	public static final String AppDiscover = URL + "AppDiscover" + ASMX;
	// 发现精彩列表
	public static final String GetDiscoverList = AppDiscover + "GetDiscoverList";
	// 获取数量
	public static final String GetCounts = AppDiscover + "GetCounts";
	// 搜索数量
	public static final String GetSearchCounts = AppDiscover + "GetSearchCounts";
	// 搜索数量
	public static final String GetSearchCountsAppDiscover = AppDiscover + "GetSearchCounts";

	// 有求必应
	public static final String AskBuy = URL + "AskBuy" + ASMX;
	// 求购列表
	public static final String GetAskBuyList = AskBuy + "GetAskBuyList";
	// 求购详情
	public static final String GetAskBuyView = AskBuy + "GetAskBuyView";
	// 删除求购
	public static final String DelAskBuy = AskBuy + "DelAskBuy";
	// 有求必应
	public static final String AddAskBuy = AskBuy + "AddAskBuy";

	// 我要拼团
	public static final String TogetherBuy = URL + "TogetherBuy" + ASMX;
	// 发起
	public static final String AddTogetherBuy = TogetherBuy + "AddTogetherBuy";
	// 拼团列表
	public static final String GetTogetherBuyList = TogetherBuy + "GetTogetherBuyList";
	// 我发布的拼团
	public static final String GetMyTogetherBuy = TogetherBuy + "GetMyTogetherBuy";
	// 我加入的拼团
	public static final String GetTogetherBuyByUser = TogetherBuy + "GetTogetherBuyByUser";
	// 拼团详情
	public static final String GetTogetherBuyView = TogetherBuy + "GetTogetherBuyView";
	// 拼团的用户参与人员列表
	public static final String GetTogetherBuyUserList = TogetherBuy + "GetTogetherBuyUserList";
	// 删除拼单
	public static final String DelTogetherBuy = TogetherBuy + "DelTogetherBuy";

	// 反馈
	public static final String FeedBack = URL + "FeedBack" + ASMX;
	// 反馈
	public static final String AddFeedBack = FeedBack + "AddFeedBack";
	// 删除反馈
	public static final String DelFeedBack = FeedBack + "DelFeedBack";

	// 积分商品
	public static final String IntegralGoods = URL + "IntegralGoods" + ASMX;
	// 我的积分商品列表
	public static final String GetMyIntegralGoodsList = IntegralGoods + "GetMyIntegralGoodsList";
	// 获取积分商品详情
	public static final String GetIntegralGoodsView = IntegralGoods + "GetIntegralGoodsView";
	// 获取积分商品列表
	public static final String GetIntegralGoodsList = IntegralGoods + "GetIntegralGoodsList";

	// 二手市场
	public static final String SecondGood = URL + "SecondGood" + ASMX;
	// 得到二手商品详情
	public static final String GetSecondgoodView = SecondGood + "GetSecondgoodView";
	// 个人二手商品列表
	public static final String GetMySecondGoodList = SecondGood + "GetMySecondGoodList";
	// 二手商品列表
	public static final String GetSecondGoodList = SecondGood + "GetSecondGoodList";
	// 二手转让添加
	public static final String AddSecondGood = SecondGood + "AddSecondGood";
	// 根据ID删除二手商品
	public static final String DelSecondGood = SecondGood + "DelSecondGood";

	// 余额接口
	public static final String UserAccount = URL + "UserAccount" + ASMX;
	// 扣费金额
	public static final String GetFee = UserAccount + "GetFee";
	// 添加余额
	public static final String Charge = UserAccount + "Charge";
	// 扣除金额
	public static final String ReduceAccount = UserAccount + "ReduceAccount";
	// 充值记录
	public static final String AccountList = UserAccount + "AccountList";
	// 用户金额
	public static final String GetAccount = UserAccount + "GetAccount";
	// 提现金额
	public static final String GetUseAccount = UserAccount + "GetUseAccount";

	// 用户评价
	public static final String UserStar = URL + "UserStar" + ASMX;
	// 所有评论
	public static final String GetUserStar = UserStar + "GetUserStar";
	// 评论条数
	public static final String GetUserStarCount = UserStar + "GetUserStarCount";
	// 店面评价
	public static final String GetShopStar = UserStar + "GetShopStar";
	// 添加评论
	public static final String AddUserStar = UserStar + "AddUserStar";
	// 评价回复
	public static final String AddUserStarReply = UserStar + "AddUserStarReply";

	// 提现
	public static final String Withdrawal = URL + "Withdrawal" + ASMX;
	// 提现列表
	public static final String GetWithdrawal = Withdrawal + "GetWithdrawal";
	// 提现详情
	public static final String GetWithdrawalView = Withdrawal + "GetWithdrawalView";
	// 发起提现
	public static final String AddWithdrawal = Withdrawal + "AddWithdrawal";
	// 取消提现
	public static final String DelWithdrawal = Withdrawal + "DelWithdrawal";

	// 短信验证码
	public static final String SMS = URL + "SMS" + ASMX;
	// 短信验证码
	public static final String SendSMS = SMS + "SendSMS";

	// 积分记录
	public static final String UserIntegral = URL + "UserIntegral" + ASMX;
	// 积分记录
	public static final String IntegralList = UserIntegral + "IntegralList";
	// 获取积分
	public static final String GetIntegral = UserIntegral + "GetIntegral";
	// 扣除积分
	public static final String ReduceIntegral = UserIntegral + "ReduceIntegral";

	// 个人话题
	public static final String UserTalk = URL + "UserTalk" + ASMX;
	// 话题列表
	public static final String GetTalk = UserTalk + "GetTalk";
	// 添加或修改话题
	public static final String AddTalk = UserTalk + "AddTalk";
	// 话题删除
	public static final String DelTalk = UserTalk + "DelTalk";
	// 话题回复列表
	public static final String GetTalkReply = UserTalk + "GetTalkReply";
	// 话题个数
	public static final String GetTalkCount = UserTalk + "GetTalkCount";

	// 用户微信提现账号
	public static final String UserWXPay = URL + "UserWXPay" + ASMX;
	// 添加支付信息
	public static final String AddOrModifyWXPay = UserWXPay + "AddOrModify";
	// 支付信息列表
	public static final String GetListWXPay = UserWXPay + "GetList";
	// 删除提现信息
	public static final String DelWXPay = UserWXPay + "Del";

	// 用户支付宝
	public static final String UserAlipPay = URL + "UserAlipPay" + ASMX;
	// 添加修改支付宝
	public static final String AddOrModifyAliPay = UserAlipPay + "AddOrModify";
	// 支付宝列表
	public static final String GetListAliPay = UserAlipPay + "GetList";
	// 删除支付宝
	public static final String DelAliPay = UserAlipPay + "Del";

	// 用户地址
	public static final String UserAddress = URL + "UserAddress" + ASMX;
	// 用户地址列表
	public static final String GetUserAddressList = UserAddress + "GetUserAddressList";
	// 地址添加与编辑
	public static final String AddOrModifyAddress = UserAddress + "AddOrModify";
	// 修改用户默认地址
	public static final String EditDefault = UserAddress + "EditDefault";
	// 删除用户地址
	public static final String DelUserAddress = UserAddress + "DelUserAddress";

	// 订单信息
	public static final String UserOrder = URL + "UserOrder" + ASMX;
	// 用户订单列表
	public static final String GetOrderList = UserOrder + "GetOrderList";
	// 用户退款订单列表
	public static final String GetRefundOrderList = UserOrder + "GetRefundOrderList";
	// 获取店家订单列表
	public static final String GetShopOrderList = UserOrder + "GetShopOrderList";
	// 订单详情
	public static final String GetOrderView = UserOrder + "GetOrderView";
	// 添加修改订单
	public static final String AddOrder = UserOrder + "AddOrder";
	// 修改订单状态
	public static final String EditState = UserOrder + "EditState";
	// 修改订单发货状态
	public static final String EditSendState = UserOrder + "EditSendState";
	// 删除订单
	public static final String DelUserOrder = UserOrder + "DelUserOrder";
	// 店铺统计
	public static final String GetShopStatistic = UserOrder + "GetShopStatistic";
	// 验证订单支付密码
	public static final String ValidatePayUserOrder = UserOrder + "ValidatePayUserOrder";
	// 拼团下单
	public static final String JoinGroupBuy = UserOrder + "JoinGroupBuy";
	// 开团下单
	public static final String OpenGroupBuy = UserOrder + "OpenGroupBuy";

	// 历史推送
	public static final String HistoryPush = URL + "HistoryPush" + ASMX;
	// 推送数量
	public static final String GeHistoryPushCount = HistoryPush + "GeHistoryPushCount";
	// 历史推送
	public static final String GetHistoryPush = HistoryPush + "GetHistoryPush";
	// 阅读推送
	public static final String EditRead = HistoryPush + "EditRead";
	// 删除推送
	public static final String DelHistoryPush = HistoryPush + "DelHistoryPush";

	// 用户点赞
	public static final String UserPraise = URL + "UserPraise" + ASMX;
	// 添加点赞或取消点赞
	public static final String AddOrCancelPraise = UserPraise + "AddOrCancelPraise";
	// 用户点赞列表
	public static final String GetUserParise = UserPraise + "GetUserParise";

	// 用户举报
	public static final String UserReport = URL + "UserReport" + ASMX;
	// 添加用户举报
	public static final String AddUserReport = UserReport + "AddUserReport";

	// 拼团订单生成，创建拼单，加入拼单
	public static final String UserGroupBuy = URL + "UserGroupBuy" + ASMX;
	// 所有拼单
	public static final String GetGroupBuyList = UserGroupBuy + "GetGroupBuyList";
	// 某个人拼单
	public static final String GetGroupBuyListByUser = UserGroupBuy + "GetGroupBuyListByUser";
	// 拼单详情
	public static final String GetGroupBuyView = UserGroupBuy + "GetGroupBuyView";
	// 获取开团的拼单
	public static final String GetOpenGroupBuyList = UserGroupBuy + "GetOpenGroupBuyList";

	// 红包
	public static final String RedBag =URL + "RedBag" + ASMX;
	//红包首页列表
	public static final String GetRedBagList =RedBag+ "GetRedBagList";
	//我的红包
	public static final String GetMyRedBagList =RedBag+ "GetMyRedBagList";
	//红包数量/我领取/我发布的
	public static final String GetRedBagCount =RedBag+ "GetRedBagCount";
	//	生成红包
	public static final String AddRedBag =RedBag+ "AddRedBag";
	//	抢红包
	public static final String ReceiveRedBag =RedBag+ "ReceiveRedBag";
	//	红包领取金额
	public static final String GetSumReceiveByUser =RedBag+ "GetSumReceiveByUser";
	//	领取过我红包的
	public static final String GetReceiveMyRedBagList =RedBag+ "GetReceiveMyRedBagList";
}
