/*
 * Loads the signed-in user's shop record from the server and shows it in an edit form where area,
 * address, description and three pictures can be changed, then posts the whole record back.
 * initData requests the shop, and setData fills the fields and downloads the three pictures,
 * keeping each one as a Base64 string. A new picture comes through onClick, which records a slot
 * in index, then the upload dialog and crop, after which getImageBitmap replaces that slot's view
 * and string. The save menu calls editShopInfo, which needs a loaded guid and every field and
 * picture, and finishes with RESULT_OK on success.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmImageActivity;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.MyShopDetails;
import cn.melvirio.gouzhangmen.dialog.AreaWheelDialog;
import cn.melvirio.gouzhangmen.imageloader.LoadingBitmapListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.image.SuperImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

/**
 * 修改店铺资料
 */
public class UserShopInfoEditActivity extends ZmImageActivity implements
        View.OnClickListener, AreaWheelDialog.OnGetAddressAreaListener {

    /**
     * Guid of the loaded shop; it stays empty until setData runs, and editShopInfo does nothing
     * while it is empty.
     */
    private String guid = "";
    /**
     * Base64 text of the pictures sent on save: the avatar goes out as logoPic, the logo as
     * converPic and the background as backgroundPic. The downloads in setData fill them, and so
     * does a newly cropped picture, so an unchanged picture is still sent again.
     */
    private String base64Avatar = "";
    private String base64Logo = "";
    private String base64Bg = "";

    private SuperImageView iv_shop_avatar;
    private EditText et_shop_name;
    private TextView tv_shop_area;
    private EditText et_shop_address;
    private EditText et_shop_content;
    private ImageView iv_shop_logo;
    private ImageView iv_shop_bg;

    /**
     * Area picker; its callback onGetAddressArea overwrites both the ids and the names below.
     */
    private AreaWheelDialog dialogArea;
    private String province_name;
    private String city_name;
    private String district_name;
    /**
     * province, city and district hold the region ids sent to the server; the *_name fields only
     * build the label in tv_shop_area.
     */
    private String province;
    private String city;
    private String district;

    private MyShopDetails dataBean;

    @Override
    public BaseTitlebar initTitlebar() {
        return new DefaultTitlebar.Builder(this)
                .setBackImage(R.drawable.back_white).setTitle("店铺资料")
                .setMenuText("保存").setMenuListener(new BaseTitlebar.OnClickMenuListener() {

                    @Override
                    public void onClickMenu(View v) {
                        // Saving runs the checks in editShopInfo; nothing is sent if a check
                        // fails.
                        editShopInfo();
                    }
                }).create();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContent(R.layout.activity_user_shop_info_edit);
    }

    @Override
    public void initView() {
        dialogArea = new AreaWheelDialog(mActivity);
        dialogArea.setOnAddressAreaListener(this);
        iv_shop_avatar = (SuperImageView) findViewById(R.id.iv_shop_avatar);
        et_shop_name = (EditText) findViewById(R.id.et_shop_name);
        // With no key listener the shop name is shown but cannot be changed by typing.
        et_shop_name.setKeyListener(null);
        tv_shop_area = (TextView) findViewById(R.id.tv_shop_area);
        et_shop_address = (EditText) findViewById(R.id.et_shop_address);
        et_shop_content = (EditText) findViewById(R.id.et_shop_content);
        iv_shop_logo = (ImageView) findViewById(R.id.iv_shop_logo);
        iv_shop_bg = (ImageView) findViewById(R.id.iv_shop_bg);

        tv_shop_area.setOnClickListener(this);
        iv_shop_avatar.setOnClickListener(this);
        iv_shop_logo.setOnClickListener(this);
        iv_shop_bg.setOnClickListener(this);
    }

    @Override
    public void onGetAddressArea(String province_id, String city_id,
                                 String district_id, String province_name, String city_name,
                                 String dastrict_name) {
        // The ids are kept for the save request, and the names are joined with no separator for
        // display, e.g. "Guangdong", "Shenzhen" and "Nanshan" show as "GuangdongShenzhenNanshan".
        this.province = province_id;
        this.city = city_id;
        this.district = district_id;
        this.province_name = province_name;
        this.city_name = city_name;
        this.district_name = dastrict_name;
        tv_shop_area.setText(this.province_name + this.city_name
                + this.district_name);
    }

    @Override
    public void initData() {
        // Without a connection no request is made and no message is shown, so the form and guid
        // stay empty.
        if (ZmNetUtils.isNetworkConnect(mActivity)) {
            Map<String, String> params = API.getParams("userGuid",
                    API.getUserId());
            ZmNetUtils.request(new ZmStringRequest(API.GetMyShop, params,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            AtyUtils.i("店铺资料", response);
                            // Only a response that passes filterJson is parsed, and the first
                            // element of the parsed list is taken as the shop.
                            if (API.filterJson(response)) {
                                MyShopDetails shopDetails = (MyShopDetails) API.parseJson(
                                        response, MyShopDetails.class).get(0);
                                setData(shopDetails);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AtyUtils.e("店铺资料", error);
                            AtyUtils.showShort(mActivity,
                                    "获取店铺资料失败，请稍后再试！", false);
                        }
                    }));
        }
    }

    private void setData(MyShopDetails dataBean) {
        // A null bean is stored but leaves every field and guid unchanged.
        this.dataBean = dataBean;
        if (this.dataBean != null) {
            this.guid = this.dataBean.Guid;
            this.et_shop_name.setText(this.dataBean.t_Name);
            this.province = this.dataBean.t_ProvinceId;
            this.city = this.dataBean.t_CityId;
            this.district = this.dataBean.t_DistrictId;
            this.province_name = this.dataBean.ProvinceName;
            this.city_name = this.dataBean.CityName;
            this.district_name = this.dataBean.DistrictName;
            this.tv_shop_area.setText(this.province_name + this.city_name
                    + this.district_name);
            this.et_shop_address.setText(this.dataBean.t_Street);
            // The stored description is Base64 text and is decoded before it is shown.
            this.et_shop_content.setText(AtyUtils.base64ToText(
                    this.dataBean.t_Content, false));
            // Each picture URL is IMAGE_URL plus the stored path. On success the bitmap is shown
            // and also turned into Base64 so the save request can send it again. On failure the
            // string stays empty, which blocks saving until the user picks that picture.
            MyApplication.imageLoader.loadImage(
                    API.IMAGE_URL + this.dataBean.t_LogoPic,
                    this.iv_shop_avatar, R.drawable.default_avatar_shop,
                    new LoadingBitmapListener() {

                        @Override
                        public void loadingBitmapSuccess(Bitmap bitmap) {
                            if (bitmap != null) {
                                iv_shop_avatar.setImageBitmap(bitmap);
                                base64Avatar = bitmapToBase64(bitmap);
                            }
                        }

                        @Override
                        public void loadingBitmapFailed() {

                        }
                    });
            // The cover picture comes from t_ConverPic and is held in iv_shop_logo and base64Logo.
            MyApplication.imageLoader.loadImage(
                    API.IMAGE_URL + this.dataBean.t_ConverPic,
                    this.iv_shop_logo, R.drawable.upload_shop_info_logo,
                    new LoadingBitmapListener() {

                        @Override
                        public void loadingBitmapSuccess(Bitmap bitmap) {
                            if (bitmap != null) {
                                iv_shop_logo.setImageBitmap(bitmap);
                                base64Logo = bitmapToBase64(bitmap);
                            }
                        }

                        @Override
                        public void loadingBitmapFailed() {

                        }
                    });
            // The background picture comes from t_BackgroundPic and is held in iv_shop_bg and
            // base64Bg.
            MyApplication.imageLoader.loadImage(
                    API.IMAGE_URL + this.dataBean.t_BackgroundPic,
                    this.iv_shop_bg, R.drawable.upload_shop_info_logo,
                    new LoadingBitmapListener() {

                        @Override
                        public void loadingBitmapSuccess(Bitmap bitmap) {
                            if (bitmap != null) {
                                iv_shop_bg.setImageBitmap(bitmap);
                                base64Bg = bitmapToBase64(bitmap);
                            }
                        }

                        @Override
                        public void loadingBitmapFailed() {

                        }
                    });
        }
    }

    /**
     * Slot for the next chosen image: 1 avatar, 2 cover, 3 background; it stays 0 until a picture
     * view is clicked.
     */
    private int index;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_shop_area:// 店铺区域
                dialogArea.showDialog();
                // Returning here skips the upload dialog, which only the picture views should
                // open.
                return;
            case R.id.iv_shop_avatar:// 店铺头像
                index = 1;
                break;
            case R.id.iv_shop_logo:// 店铺封面
                index = 2;
                break;
            case R.id.iv_shop_bg:// 店铺背景
                index = 3;
                break;
        }
        // dialogUpload comes from the parent class; index must already be set so the result lands
        // in the right slot.
        this.dialogUpload.showDialog();
    }

    @Override
    public void getImageBitmap(Uri uri, String filepath, Bitmap bitmap) {
        // A null uri is ignored. Each crop call pairs a ratio with a size that keeps it, e.g.
        // 32:11 with 640x220 (640/32 = 20 and 20*11 = 220), 1:1 with 360x360 and 79:50 with
        // 790x500.
        if (uri != null) {
            switch (index) {
                case 1:// 店铺头像
                    cuttingImage(true, uri, 1, 1, 360, 360);
                    break;
                case 2:// 店铺封面
                    cuttingImage(true, uri, 32, 11, 640, 220);
                    break;
                case 3:// 店铺背景
                    cuttingImage(true, uri, 79, 50, 790, 500);
                    break;
            }
        }
    }

    @Override
    public void getImageBitmap(Bitmap bitmap) {
        // The bitmap is routed by the same index that chose the crop; a null bitmap or index 0
        // changes nothing.
        if (bitmap != null) {
            switch (index) {
                case 1:// 店铺头像
                    iv_shop_avatar.setImageBitmap(bitmap);
                    base64Avatar = bitmapToBase64(bitmap);
                    break;
                case 2:// 店铺封面
                    iv_shop_logo.setImageBitmap(bitmap);
                    base64Logo = bitmapToBase64(bitmap);
                    break;
                case 3:// 店铺背景
                    iv_shop_bg.setImageBitmap(bitmap);
                    base64Bg = bitmapToBase64(bitmap);
                    break;
            }
        }
    }

    private void editShopInfo() {
        // An empty guid means the shop was never loaded, so saving is skipped without a message.
        if (!TextUtils.isEmpty(guid)) {
            // Checks run as avatar, name, area, address, description, cover, background, and only
            // the first failure is shown as a toast.
            if (TextUtils.isEmpty(base64Avatar)) {
                AtyUtils.showShort(mActivity, "请上传店铺头像", false);
            } else if (AtyUtils.isTextEmpty(et_shop_name)) {
                AtyUtils.showShort(mActivity, "请输入店铺名称", false);
            } else if (AtyUtils.isTextEmpty(tv_shop_area)) {
                AtyUtils.showShort(mActivity, "请选择店铺区域", false);
            } else if (AtyUtils.isTextEmpty(et_shop_address)) {
                AtyUtils.showShort(mActivity, "请输入店铺地址", false);
            } else if (AtyUtils.isTextEmpty(et_shop_content)) {
                AtyUtils.showShort(mActivity, "请输入商家介绍", false);
            } else if (TextUtils.isEmpty(base64Logo)) {
                AtyUtils.showShort(mActivity, "请上传店铺封面", false);
            } else if (TextUtils.isEmpty(base64Bg)) {
                AtyUtils.showShort(mActivity, "请上传店铺背景", false);
            } else {
                // Without a connection setNetworkConnect is called instead of sending.
                if (ZmNetUtils.isNetworkConnect(mActivity)) {
                    showLoading("正在修改店铺资料，请稍后...");
                    Map<String, String> params = API.getParams("userGuid",
                            API.getUserId());
                    // Area ids come from the loaded record or from the last picker selection.
                    params.put("province", this.province);
                    params.put("city", this.city);
                    params.put("district", this.district);
                    params.put("street",
                            AtyUtils.getText(this.et_shop_address));
                    params.put("content",
                            AtyUtils.getText(this.et_shop_content));
                    params.put("logoPic", this.base64Avatar);
                    params.put("converPic", this.base64Logo);
                    params.put("backgroundPic", this.base64Bg);
                    params.put("guid", this.guid);
                    ZmNetUtils.request(new ZmStringRequest(API.ModifyShop, params,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    // The loading indicator is dismissed first on both the success
                                    // and the error path.
                                    dismissLoading();
                                    AtyUtils.i("修改店铺资料", response);
                                    if (API.filterJson(response)) {
                                        AtyUtils.showShort(mActivity,
                                                "修改店铺资料成功", false);
                                        // RESULT_OK with an empty Intent tells the caller the shop
                                        // changed; a rejected response keeps the screen open and
                                        // shows the server's message.
                                        setResult(RESULT_OK,
                                                new Intent());
                                        finish();
                                    } else {
                                        API.showErrorMsg(mActivity, response);
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    dismissLoading();
                                    AtyUtils.e("修改店铺资料", error);
                                    AtyUtils.showShort(mActivity,
                                            "修改店铺资料失败，请稍后再试！", false);
                                }
                            }));
                } else {
                    ZmNetUtils.setNetworkConnect(mActivity);
                }
            }
        }
    }

}
