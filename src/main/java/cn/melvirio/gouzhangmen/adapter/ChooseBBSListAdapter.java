/*
 * Lists communities with a selection tick and type and identity labels. Tapping a row toggles that
 * item's isSelected flag in the backing list, updates the tick directly and notifies the
 * registered listener; getSelectedData later collects the flagged items. Selection lives on the
 * item objects themselves, so it carries over setList only if the same objects are passed back in.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.ChooseBBSList;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ChooseBBSListAdapter extends ZmAdapter<ChooseBBSList> {

    public ChooseBBSListAdapter(Context mContext, List<ChooseBBSList> itemList) {
        super(mContext, itemList);
    }

    @Override
    public void setList(List<ChooseBBSList> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void init(ZmHolder zmHolder, final ChooseBBSList t, int position) {
        final ImageView iv_bbs_avatar = zmHolder.getView(R.id.iv_bbs_avatar);
        final ImageView iv_bbs_selected = zmHolder.getView(R.id.iv_bbs_selected);
        // The tick and both labels are reset first because rows are recycled; without this, a row
        // could keep a previous item's tick or labels, for example when t_Type is neither "0" nor
        // "1".
        iv_bbs_selected.setImageResource(R.drawable.ic_address_default_normal);
        TextView tv_bbs_name = zmHolder.getView(R.id.tv_bbs_name);
        final TextView tv_bbs_type = zmHolder.getView(R.id.tv_bbs_type);
        tv_bbs_type.setText(null);
        TextView tv_bbs_identity = zmHolder.getView(R.id.tv_bbs_identity);
        tv_bbs_identity.setText(null);
        if (t != null) {
            if (t.isSelected)
                iv_bbs_selected.setImageResource(R.drawable.ic_address_default_selected);
            // Glide shows default_avatar if the image load fails.
            Glide.with(mContext).load(API.IMAGE_URL + t.t_ConverPic)
                    .error(R.drawable.default_avatar).into(iv_bbs_avatar);
            tv_bbs_name.setText(t.t_Name);
            // Codes other than those listed leave the label empty; a null t_Type or t_CreateStatus
            // would make the String switch throw NullPointerException.
            switch (t.t_Type) {
                case "0":
                    tv_bbs_type.setText("真实");
                    break;
                case "1":
                    tv_bbs_type.setText("虚拟");
                    break;
            }
            switch (t.t_CreateStatus) {
                case "0":
                    tv_bbs_identity.setText("业主");
                    break;
                case "1":
                    tv_bbs_identity.setText("租客");
                    break;
                case "2":
                    tv_bbs_identity.setText("游客");
                    break;
            }
            zmHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model and the tick are updated in place without notifyDataSetChanged, so
                    // only this row redraws.
                    t.isSelected = !t.isSelected;
                    if (t.isSelected) {
                        iv_bbs_selected.setImageResource(R.drawable.ic_address_default_selected);
                    } else {
                        iv_bbs_selected.setImageResource(R.drawable.ic_address_default_normal);
                    }
                    // The callback carries no arguments; the listener has to call getSelectedData
                    // to read the new selection.
                    if (listener != null) {
                        listener.onCheckedChanged();
                    }
                }
            });
        }
    }

    @Override
    public int setLayout() {
        return R.layout.item_choose_bbs_list;
    }

    /**
     * 选择BBS监听事件
     */
    private OnChooseBBSListListener listener;

    public void setOnChooseBBSListListener(OnChooseBBSListListener listener) {
        this.listener = listener;
    }

    /**
     * Fired after every toggle, whether it selects or deselects.
     */
    public interface OnChooseBBSListListener {
        void onCheckedChanged();
    }

    /**
     * 获取选中数据
     */
    public List<ChooseBBSList> getSelectedData() {
        // Walks itemList in order, so the result keeps display order; an empty list, or one with
        // nothing selected, gives an empty list rather than null.
        List<ChooseBBSList> selectedList = new ArrayList<ChooseBBSList>();
        for (int i = 0; i < itemList.size(); i++) {
            ChooseBBSList data = itemList.get(i);
            if (data.isSelected)
                selectedList.add(data);
        }
        return selectedList;
    }
}
