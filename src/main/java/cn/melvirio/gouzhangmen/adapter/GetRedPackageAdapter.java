/*
 * Lists red packets, each with the sender's picture, a title and a deadline line. The end date is
 * reformatted by formatData. Tapping the get button hands the whole GetRedPackage to a host-set
 * listener. setList replaces the data and redraws.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.GetRedPackage;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 描述：获取领取过的或未领取过红包的list
 */
public class GetRedPackageAdapter extends ZmAdapter<GetRedPackage> {

    /**
     * While it is null, taps on the get button are ignored.
     */
    private GetRedPackageListener listener;

    public GetRedPackageAdapter(Context mContext, List<GetRedPackage> itemList) {
        super(mContext, itemList);
    }

    @Override
    public void setList(List<GetRedPackage> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void init(ZmHolder zmHolder, final GetRedPackage t, int position) {
        ImageView iv_red_package_logo = zmHolder.getView(R.id.iv_red_package_logo);
        TextView tv_red_package_name = zmHolder.getView(R.id.tv_red_package_name);
        TextView tv_red_package_time = zmHolder.getView(R.id.tv_red_package_time);
        TextView tv_red_package_get = zmHolder.getView(R.id.tv_red_package_get);
        if (t != null) {
            // Loaded with Glide from a path relative to API.IMAGE_URL.
            Glide.with(mContext).load(API.IMAGE_URL + t.t_UserPic).into(iv_red_package_logo);
            tv_red_package_name.setText(t.t_Title);
            // The label is followed by the end date, reduced to its date part in year/month/day
            // form.
            tv_red_package_time.setText("领取时间：截止到" + formatData(t.t_EndDate));
            tv_red_package_get.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.getRedPackage(t);
                    }
                }
            });
        }
    }

    @Override
    public int setLayout() {
        return R.layout.item_get_red_package;
    }


    public void setGetRedPackageListener(GetRedPackageListener listener) {
        this.listener = listener;
    }

    // 格式化日期
    private String formatData(String time) {
        String result = time;

        try {
            // 创建SimpleDateFormat对象实例并定义好转换格式
            SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat formatTo = new SimpleDateFormat("yyyy/MM/dd");
            // 将字符型转换成日期型
            Date resultDate = formatFrom.parse(time);
            // 输出结果
            result = formatTo.format(resultDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Implemented by the host to claim the packet the user tapped.
     */
    public interface GetRedPackageListener {
        void getRedPackage(GetRedPackage t);
    }

}
