/*
 * Binds saved address items into rows showing the contact name, a formatted phone, the full
 * address and three actions: default, edit and delete. The rows hold no action logic of their own.
 * Each tap calls the matching method of one OnMyAddressEditListener with the row's item, and does
 * nothing while no listener is set. The default badge is reset on every bind and then set to 默认地址
 * with the selected icon only when t_Default is "1".
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.MyAddressList;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import java.util.List;

public class MyAddressListAdapter extends ZmAdapter<MyAddressList> {

	public MyAddressListAdapter(Context mContext, List<MyAddressList> itemList) {
		super(mContext, itemList);
	}

	@Override
	public void setList(List<MyAddressList> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public void init(ZmHolder zmHolder, final MyAddressList t, int position) {
		
		TextView tv_address_name = zmHolder.getView(R.id.tv_address_name);
		TextView tv_address_phone = zmHolder.getView(R.id.tv_address_phone);
		TextView tv_address_info = zmHolder.getView(R.id.tv_address_info);
		TextView tv_address_default = zmHolder.getView(R.id.tv_address_default);
		TextView tv_address_edit = zmHolder.getView(R.id.tv_address_edit);
		TextView tv_address_delete = zmHolder.getView(R.id.tv_address_delete);
		
		// The reset runs before the null check, so a reused row never keeps another item's default
		// badge.
		tv_address_default.setText("");
		tv_address_default.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_address_default_normal, 0, 0, 0);
		
		if (t != null) {
			tv_address_name.setText(t.t_LinkMan);
			tv_address_phone.setText(AtyUtils.formatMobile(t.t_LinkPhone));
			// The province, city, district and street are joined with no separator between them.
			tv_address_info.setText(t.ProvinceName+t.CityName+t.DistrictName+t.t_Street);
			
			if (TextUtils.equals(t.t_Default, "1")) {
				tv_address_default.setText("默认地址");
				tv_address_default.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_address_default_selected, 0, 0, 0);
			}
			tv_address_default.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the badge of an address that is already default does nothing. Only a
					// non-default address asks the listener to make it the default.
					if (!TextUtils.equals(t.t_Default, "1") && listener != null) {
						listener.setDefaultMyAddress(t);
					}
				}
			});
			tv_address_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.editMyAddress(t);
					}
				}
			});
			tv_address_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.deleteMyAddress(t);
					}
				}
			});
		}
	}

	@Override
	public int setLayout() {
		return R.layout.item_my_address_list;
	}
	
	/**
	 * One listener serves every row. It is read at tap time, so setting it after rows exist still
	 * takes effect.
	 */
	private OnMyAddressEditListener listener;
	
	public void setOnMyAddressEditListener(OnMyAddressEditListener listener) {
		this.listener = listener;
	}
	
	public interface OnMyAddressEditListener {
		void editMyAddress(MyAddressList item);
		void deleteMyAddress(MyAddressList item);
		void setDefaultMyAddress(MyAddressList item);
	}
}
