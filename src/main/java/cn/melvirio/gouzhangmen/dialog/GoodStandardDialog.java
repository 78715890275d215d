/*
 * Shows a bottom dialog where the user picks one goods standard and a quantity, then passes the
 * choice to a listener. showGoodStandardDialog uses the views created in initDialog, so those
 * views must exist before it is called. It stores the price mode and item, sets the price and
 * quantity cap, and fills the tag list from dataBean.goodstandard. A tag tap stores the matching
 * Goodstandard. The minus and plus icons keep count between 1 and maxCount. Each purchase button
 * checks that a standard is chosen, calls the listener with a type code, count and standard, and
 * closes the dialog.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Dialog;
import cn.melvirio.gouzhangmen.net.API;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.Goodstandard;
import cn.melvirio.gouzhangmen.bean.TuanGoodsDetails;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.flowlayout.FlowLayout;
import cn.melvirio.gouzhangmen.widget.flowlayout.TagAdapter;
import cn.melvirio.gouzhangmen.widget.flowlayout.TagFlowLayout;
import cn.melvirio.gouzhangmen.widget.image.SuperImageView;

import com.alibaba.fastjson.JSON;

import io.valuesfeng.picker.ShowBigImageListActivity;

import java.util.ArrayList;
import java.util.List;

public class GoodStandardDialog extends BaseDialog {

	/**
	 * Price mode from the last show: 0 uses t_Price with no cap, and 1 uses t_GroupPrice and caps
	 * the quantity. The confirm button passes this value back unchanged.
	 */
	private int type;
	/**
	 * Chosen quantity, set to 1 in initDialog and kept across shows, so a later show only changes
	 * it when it exceeds the new cap.
	 */
	private int count;
	/**
	 * Upper bound for the plus icon, where Integer.MAX_VALUE means uncapped; the strict less-than
	 * check in onClick keeps count from passing it, so it cannot overflow.
	 */
	private int maxCount;

	private TextView tv_goods_style_price;
	private ImageView iv_goods_style_close;
	private SuperImageView iv_goods_style_image;
	private TagFlowLayout mTagFlowLayout;
	private ImageView iv_goods_style_jian;
	private TextView tv_goods_style_count;
	private ImageView iv_goods_style_jia;
	private TextView tv_goods_style_car;
	private TextView tv_goods_style_buy;
	private TextView tv_goods_style_confirm;

	private TuanGoodsDetails dataBean;
	private List<String> images;
	/**
	 * Standard picked from the tags; it is null until a tag is tapped, and every purchase button
	 * refuses to continue while it is null.
	 */
	private Goodstandard goodStandard;

	public GoodStandardDialog(Context context) {
		super(context);
		maxCount = Integer.MAX_VALUE;
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_goods_standard, null);
		tv_goods_style_price = (TextView) view.findViewById(R.id.tv_goods_style_price);
		iv_goods_style_close = (ImageView) view.findViewById(R.id.iv_goods_style_close);
		iv_goods_style_close.setOnClickListener(this);
		iv_goods_style_image = (SuperImageView) view.findViewById(R.id.iv_goods_style_image);
		iv_goods_style_image.setShapeType(2);
		iv_goods_style_image.setRadius(10);
		iv_goods_style_image.setOnClickListener(this);
		mTagFlowLayout = (TagFlowLayout) view.findViewById(R.id.mTagFlowLayout);
		// Only one standard can be selected at a time.
		mTagFlowLayout.setMaxSelectCount(1);
		mTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				// The tag position indexes dataBean.goodstandard directly, because the tag labels
				// were built from that list in the same order.
				goodStandard = dataBean.goodstandard.get(position);
				return true;
			}
		});
		iv_goods_style_jian = (ImageView) view.findViewById(R.id.iv_goods_style_jian);
		iv_goods_style_jian.setOnClickListener(this);
		tv_goods_style_count = (TextView) view.findViewById(R.id.tv_goods_style_count);
		iv_goods_style_jia = (ImageView) view.findViewById(R.id.iv_goods_style_jia);
		iv_goods_style_jia.setOnClickListener(this);
		tv_goods_style_car = (TextView) view.findViewById(R.id.tv_goods_style_car);
		tv_goods_style_car.setOnClickListener(this);
		tv_goods_style_buy = (TextView) view.findViewById(R.id.tv_goods_style_buy);
		tv_goods_style_buy.setOnClickListener(this);
		tv_goods_style_confirm = (TextView) view.findViewById(R.id.tv_goods_style_confirm);
		tv_goods_style_confirm.setOnClickListener(this);
		images = new ArrayList<String>();
        count = 1;
		return initMatchDialog(view, context, Gravity.BOTTOM,
				android.R.style.Animation_InputMethod);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_goods_style_jian:
			// The quantity never goes below 1.
			if (count > 1) {
				count -= 1;
				tv_goods_style_count.setText(count+"");
			}
			break;
		case R.id.iv_goods_style_jia:
			if (count < maxCount) {
				count += 1;
				tv_goods_style_count.setText(count+"");
			}
			break;
		// The cart and buy buttons send the fixed codes 1 and 2, while confirm sends the stored
		// type; with no standard chosen, each shows a short toast and leaves the dialog open.
		case R.id.tv_goods_style_car:
			if (goodStandard == null) {
				AtyUtils.showShort(context, "请选择商品规格", false);
			} else {
				if (listener != null) {
					listener.getGoodStandard(1, count, goodStandard);
				}
				dismissDialog();
			}
			break;
		case R.id.tv_goods_style_buy:
			if (goodStandard == null) {
				AtyUtils.showShort(context, "请选择商品规格", false);
			} else {
				if (listener != null) {
					listener.getGoodStandard(2, count, goodStandard);
				}
				dismissDialog();
			}
			break;
		case R.id.tv_goods_style_confirm:
			if (goodStandard == null) {
				AtyUtils.showShort(context, "请选择商品规格", false);
			} else {
				if (listener != null) {
					listener.getGoodStandard(type, count, goodStandard);
				}
				dismissDialog();
			}
			break;
		case R.id.iv_goods_style_close:
			dismissDialog();
			break;
		case R.id.iv_goods_style_image:
			// Images is empty until the first show with data, so a tap before then does nothing.
			// Each such show replaces it with that item's URL, and page 0 opens it.
			if (images.size() > 0) {
				context.startActivity(new Intent(context, ShowBigImageListActivity.class)
						.putExtra("page", 0)
						.putExtra("ImageList", JSON.toJSONString(images)));
			}
			break;
		default:
			break;
		}
	}

    public interface OnGoodStandardListener {
        public void getGoodStandard(int type, int count, Goodstandard goodStandard);
    }

    private OnGoodStandardListener listener;

    public void setOnGoodStandardListener(OnGoodStandardListener listener) {
        this.listener = listener;
    }

    /**
     * A null dataBean leaves the dialog unshown, though type and the button visibility are still
     * updated; after any call only the confirm button is visible.
     */
    public void showGoodStandardDialog(int type, TuanGoodsDetails dataBean) {
        this.type = type;
        tv_goods_style_car.setVisibility(View.GONE);
        tv_goods_style_buy.setVisibility(View.GONE);
        tv_goods_style_confirm.setVisibility(View.VISIBLE);
        if (dataBean != null) {
            this.dataBean = dataBean;
            images.clear();
            images.add(API.IMAGE_URL + dataBean.t_GoodPic);
            MyApplication.imageLoader.loadImage(API.IMAGE_URL + dataBean.t_GoodPic, iv_goods_style_image, R.drawable.shape_solid_white_5dp);
            switch (type) {
                case 0:
                    tv_goods_style_price.setText("¥ " + dataBean.t_Price);
                    maxCount = Integer.MAX_VALUE;
                    break;
                case 1:
                    tv_goods_style_price.setText("¥ " + dataBean.t_GroupPrice);
                    // An empty t_GroupCounts leaves the count uncapped, as for type 0. A non-numeric
                    // value makes parseInt throw NumberFormatException. For example, "5" with
                    // count 8 gives count 5.
                    maxCount = !TextUtils.isEmpty(dataBean.t_GroupCounts) ? Integer.parseInt(dataBean.t_GroupCounts) : Integer.MAX_VALUE;
                    // Lowering count here keeps a quantity carried over from an earlier show
                    // within the new cap and updates its label.
                    if (count > maxCount) {
                        count = maxCount;
                        tv_goods_style_count.setText(count+"");
                    }
                    break;
            }
            // Tags are built only while no adapter is set, so the first show that has standards
            // fixes the labels, and later shows reuse them.
            if (mTagFlowLayout.getAdapter() == null && dataBean.goodstandard != null && dataBean.goodstandard.size() > 0) {
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < dataBean.goodstandard.size(); i++) {
                    list.add(dataBean.goodstandard.get(i).t_Standard);
                }
                mTagFlowLayout.setAdapter(new GoodStandardTagAdapter(context, list));
            }
            showDialog();
        }
    }

	/**
	 * Inflates one tag TextView for each standard label.
	 */
	public class GoodStandardTagAdapter extends TagAdapter<String> {

        public GoodStandardTagAdapter(Context context, String[] datas) {
            super(context, datas);
        }

        public GoodStandardTagAdapter(Context context, List<String> datas) {
            super(context, datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, String t) {
            TextView tv = (TextView) mInflater.inflate(R.layout.item_dialog_goods_style_tag, parent, false);
            tv.setText(t);
            return tv;
        }
    }

}
