/*
 * Shows hot city names and forwards a tap on a name, with that city's HotCity item, to the
 * registered OnMyHotCityListener; setList replaces the data and refreshes at once.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.HotCity;

import java.util.List;

//热门城市
public class CityNameAdapter extends ZmAdapter<HotCity> {

    public CityNameAdapter(Context mContext, List<HotCity> itemList) {
        super(mContext, itemList);
    }

    @Override
    public void setList(List<HotCity> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void init(ZmHolder zmHolder, final HotCity t, int position) {
        TextView tv_hot_city_name = zmHolder.getView(R.id.tv_hot_city_name);

        // A null item leaves the recycled text and click handler from an earlier bind.
        if (t != null) {
            tv_hot_city_name.setText(t.CityName);
            // The click is attached to the name text view, not the whole row; with no listener
            // set, the tap is ignored.
            tv_hot_city_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(t);
                    }
                }
            });
        }
    }

    @Override
    public int setLayout() {
        return R.layout.item_hot_city;
    }

    /**
     * Receives the HotCity that was bound to the tapped name.
     */
    public interface OnMyHotCityListener {
        public void onItemClick(HotCity t);
    }

    private OnMyHotCityListener listener;

    public void setOnMyHotCityListener(OnMyHotCityListener listener) {
        this.listener = listener;
    }
}
