/*
 * Binds each order row to its item layout and picks the status label, its look and what a tap does
 * from the adapter-wide type and the row's orderstate. init first resets the status view and
 * picture grid, then fills avatar, name, time, title and pictures from the OrderListEr bean. Taps
 * are routed by the label text on screen, so the label strings double as action keys: the ship-now
 * label opens the courier dialog, the delete label goes to the OnDeleteItemListener, and anything
 * else opens order details. A successful shipment updates the bean and the label in place.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.OrderListEr;
import cn.melvirio.gouzhangmen.dialog.SendCourierDialog;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsErActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemSecondHandDetailActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollImageGridView;

import java.util.ArrayList;
import java.util.List;

public class OrderListErAdapter extends ZmAdapter<OrderListEr> {

	public OrderListErAdapter(Context mContext, List<OrderListEr> itemList,
			int type) {
		super(mContext, itemList);
		this.type = type;
	}

	/**
	 * Mode for init: 0 and 1 map orderstate to labels, 19 shows only the delete label, and any
	 * other value leaves the label empty.
	 */
	private int type;

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void setList(List<OrderListEr> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public void init(ZmHolder zmHolder, final OrderListEr t, int position) {
		ImageView iv_er_shou_avatar = zmHolder
				.getView(R.id.iv_er_shou_avatar);
		final TextView tv_er_shou_name = zmHolder.getView(R.id.tv_er_shou_name);
		TextView tv_er_shou_time = zmHolder.getView(R.id.tv_er_shou_time);
		final TextView tv_er_shou_state = zmHolder.getView(R.id.tv_er_shou_state);
		// The row view may have shown another item before, so background, text and arrow are
		// cleared; otherwise a ship-now border or arrow would carry over.
		tv_er_shou_state.setBackgroundColor(mContext.getResources().getColor(
				R.color.colorTransparent));
		tv_er_shou_state.setText(null);
		tv_er_shou_state.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		TextView tv_er_shou_content = zmHolder.getView(R.id.tv_er_shou_content);
		NoScrollImageGridView gv_er_shou_pic = zmHolder.getView(R.id.gv_er_shou_pic);
		gv_er_shou_pic.setVisibility(View.GONE);
		if(t!=null){
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.t_UserPic, iv_er_shou_avatar, R.drawable.default_avatar);
			tv_er_shou_name.setText(t.t_NickName);
			tv_er_shou_time.setText(t.t_AddDate);
			tv_er_shou_content.setText(t.t_Title);
			switch (type) {
			case 0:
				// A String switch throws NullPointerException on a null orderstate; an unlisted
				// value leaves the label empty but still gets the arrow below.
				switch (t.orderstate) {
				case "1":
					tv_er_shou_state.setText("待发货");
					break;
				case "2":
					tv_er_shou_state.setText("待收货");
					break;
				case "3":
					tv_er_shou_state.setText("已收货");
					break;
				case "4":
					tv_er_shou_state.setText("已评价");
					break;
				}
				tv_er_shou_state.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next_right, 0);
				break;
			case 1:
				switch (t.orderstate) {
				case "1":
					// Only this case gets the bordered button look, e.g. type 1 with orderstate
					// "1"; after a successful send it turns into the shipped label.
					tv_er_shou_state.setText("立即发货");
					tv_er_shou_state.setBackgroundResource(R.drawable.shape_solid_white_0dp_stroke_theme);
					break;
				case "2":
					tv_er_shou_state.setText("已发货");
					break;
				case "3":
					tv_er_shou_state.setText("已收货");
					break;
				case "4":
					tv_er_shou_state.setText("已评价");
					break;
				}
				break;
			case 19:
				tv_er_shou_state.setText("删除");
				break;
			}
			// Each picture path is prefixed with API.IMAGE_URL and a new GridImageAdapter is set
			// on every bind.
			if(t.pic!=null&&t.pic.size()>0){
				gv_er_shou_pic.setVisibility(View.VISIBLE);
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < t.pic.size(); i++) {
					list.add(API.IMAGE_URL + t.pic.get(i).t_PicUrl);
				}
				gv_er_shou_pic.setAdapter(new GridImageAdapter(mContext, list,R.layout.item_grid_image1_1));
			}
			gv_er_shou_pic.setOnTouchInvalidPositionListener(new NoScrollImageGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int motionEvent) {
                    //点击GridView空白区域事件，return false才可以触发父布局的点击事件
                    return false;
                }
            });
			tv_er_shou_state.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The check reads the text on screen, not orderstate, so after sendCourier
					// relabels the view a second tap opens details. A delete label with no
					// listener set falls through to details.
					if(TextUtils.equals("立即发货", AtyUtils.getText(tv_er_shou_state))){
						sendCourier(t,tv_er_shou_state);
					}else if(TextUtils.equals("删除", AtyUtils.getText(tv_er_shou_state))&&listener!=null){
						listener.OnDeleteListItem(t);
					}else{
						mContext.startActivity(new Intent(mContext,OrderDetailsErActivity.class)
						.putExtra("type", type).putExtra("state", t.orderstate).putExtra("order_id", t.orderguid).putExtra("id", t.Guid));
					}
				}

			});
			zmHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A delete-mode row opens the item page by Guid instead of the order details.
					if(TextUtils.equals("删除", AtyUtils.getText(tv_er_shou_state))){
						mContext.startActivity(new Intent(mContext,SecondListItemSecondHandDetailActivity.class)
						.putExtra("guid", t.Guid));
					}else{
					mContext.startActivity(new Intent(mContext,OrderDetailsErActivity.class)
					.putExtra("type", type).putExtra("state", t.orderstate).putExtra("order_id", t.orderguid).putExtra("id", t.Guid));
					}
				}
			});
		}
	}
	
	private OnDeleteItemListener listener;

	public void setOnDeleteItemListener(OnDeleteItemListener listener) {
		this.listener = listener;
	}

	@Override
	public int setLayout() {
		return R.layout.item_order_list_er;
	}
	
	/**
	 * Setting orderstate to "2" keeps the bean in line with the shipped label, so a later bind in
	 * mode 1 shows the same text; the transparent background drops the button border.
	 */
	private void sendCourier(final OrderListEr t, final TextView tv) {
		SendCourierDialog sendDialog = new SendCourierDialog(mContext);
		sendDialog.showSendCourierDialog(t.sendmethod,t.orderguid,
				new SendCourierDialog.OnSendCourierListener() {
					
					@Override
					public void sendCourierSuccess(String Courier, String CourierNO) {
						t.orderstate = "2";
						tv.setText("已发货");
						tv.setBackgroundColor(mContext.getResources().getColor(
								R.color.colorTransparent));
					}
				});

	}
	
	/**
	 * Receives the bean whose delete label was tapped.
	 */
	public interface OnDeleteItemListener{
		void OnDeleteListItem(OrderListEr item);
	}

}
