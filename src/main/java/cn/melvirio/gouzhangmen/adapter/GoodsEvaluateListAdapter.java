/*
 * Binds one product review per row: the reviewer's avatar, nickname, date and text, an optional
 * grid of review photos, a one-to-five star rating and an optional shop reply. Each bind first
 * resets the photo grid, the reply and the stars to their empty state and only then fills them
 * from the item, so a reused row doesn't keep another review's photos, reply or stars. The avatar
 * and photo paths become URLs by prefixing API.IMAGE_URL. The photos go to a GridImageAdapter,
 * which opens a full-screen viewer when one is tapped.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.GoodsEvaluateList;

import java.util.ArrayList;
import java.util.List;

public class GoodsEvaluateListAdapter extends ZmAdapter<GoodsEvaluateList> {


    public GoodsEvaluateListAdapter(Context mContext,
                                    List<GoodsEvaluateList> itemList) {
        super(mContext, itemList);

    }

    /**
     * Replacing the list also calls notifyDataSetChanged, so callers only need setList to redraw
     * the rows.
     */
    @Override
    public void setList(List<GoodsEvaluateList> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public int setLayout() {

        return R.layout.item_goods_evaluate_list;
    }

    @Override
    public void init(ZmHolder zmHolder, final GoodsEvaluateList t, int position) {

        ImageView iv_evaluate_avatar = zmHolder.getView(R.id.iv_evaluate_avatar);//评论用户头像
        TextView tv_evaluate_name = zmHolder.getView(R.id.tv_evaluate_name);//评论用户姓名
        TextView tv_evaluate_time = zmHolder.getView(R.id.tv_evaluate_time);//评论时间
        TextView tv_evaluate_content = zmHolder.getView(R.id.tv_evaluate_content);//评论内容
        GridView gv_evaluate_pic = zmHolder.getView(R.id.gv_evaluate_pic);//晒图
        // Hidden by default; it becomes visible again only when the review has at least one
        // picture.
        gv_evaluate_pic.setVisibility(View.GONE);
        TextView tv_evaluate_reply = zmHolder.getView(R.id.tv_evaluate_reply);//商家回复
        // Cleared and hidden up front; it is filled and shown again only for a non-empty shop
        // reply.
        tv_evaluate_reply.setText(null);
        tv_evaluate_reply.setVisibility(View.GONE);
        LinearLayout view = zmHolder.getView(R.id.ll_evaluate_star);
        ImageView iv_evaluate_star1 = zmHolder.getView(R.id.iv_evaluate_star1);
        ImageView iv_evaluate_star2 = zmHolder.getView(R.id.iv_evaluate_star2);
        ImageView iv_evaluate_star3 = zmHolder.getView(R.id.iv_evaluate_star3);
        ImageView iv_evaluate_star4 = zmHolder.getView(R.id.iv_evaluate_star4);
        ImageView iv_evaluate_star5 = zmHolder.getView(R.id.iv_evaluate_star5);
        // All five stars start with the unselected image; the switch below then selects a leading
        // run of them.
        iv_evaluate_star5.setImageResource(R.drawable.ic_goods_evaluate_normal);
        iv_evaluate_star4.setImageResource(R.drawable.ic_goods_evaluate_normal);
        iv_evaluate_star3.setImageResource(R.drawable.ic_goods_evaluate_normal);
        iv_evaluate_star2.setImageResource(R.drawable.ic_goods_evaluate_normal);
        iv_evaluate_star1.setImageResource(R.drawable.ic_goods_evaluate_normal);

        if (t != null) {
            // t_UserPic is a path relative to API.IMAGE_URL; default_avatar is handed to the
            // loader alongside it.
            MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.t_UserPic,iv_evaluate_avatar,R.drawable.default_avatar);
            tv_evaluate_name.setText(t.t_NickName);
            tv_evaluate_time.setText(t.t_Date);
            tv_evaluate_content.setText(t.t_Contents);
            if (t.pics != null && t.pics.size() > 0){
                gv_evaluate_pic.setVisibility(View.VISIBLE);
                // Each relative t_PicUrl becomes a full URL, e.g. "a.jpg" turns into API.IMAGE_URL
                // + "a.jpg", because GridImageAdapter passes its strings straight to Glide.
                List<String> list = new ArrayList<>();
                for (int i = 0; i < t.pics.size(); i++) {
                    list.add(API.IMAGE_URL+t.pics.get(i).t_PicUrl);
                }
                gv_evaluate_pic.setAdapter(new GridImageAdapter(mContext, list, R.layout.item_grid_image1_1, ImageView.ScaleType.FIT_XY));
            }
            // A null t_Star is mapped to "" because switching on a null String throws a
            // NullPointerException. "" and any value other than "1" to "5" match no case, so all
            // stars stay unselected. For example, "3" selects stars 1, 2 and 3 and leaves 4 and 5
            // with the unselected image set above.
            switch (t.t_Star == null ? "" : t.t_Star) {
                case "1":
                    iv_evaluate_star1.setImageResource(R.drawable.ic_goods_evaluate_selected);
                    break;
                case "2":
                    iv_evaluate_star2.setImageResource(R.drawable.ic_goods_evaluate_selected);
                    iv_evaluate_star1.setImageResource(R.drawable.ic_goods_evaluate_selected);
                    break;
                case "3":
                    iv_evaluate_star3.setImageResource(R.drawable.ic_goods_evaluate_selected);
                    iv_evaluate_star2.setImageResource(R.drawable.ic_goods_evaluate_selected);
                    iv_evaluate_star1.setImageResource(R.drawable.ic_goods_evaluate_selected);
                    break;
                case "4":
                    iv_evaluate_star4.setImageResource(R.drawable.ic_goods_evaluate_selected);
                    iv_evaluate_star3.setImageResource(R.drawable.ic_goods_evaluate_selected);
                    iv_evaluate_star2.setImageResource(R.drawable.ic_goods_evaluate_selected);
                    iv_evaluate_star1.setImageResource(R.drawable.ic_goods_evaluate_selected);
                    break;
                case "5":
                    iv_evaluate_star5.setImageResource(R.drawable.ic_goods_evaluate_selected);
                    iv_evaluate_star4.setImageResource(R.drawable.ic_goods_evaluate_selected);
                    iv_evaluate_star3.setImageResource(R.drawable.ic_goods_evaluate_selected);
                    iv_evaluate_star2.setImageResource(R.drawable.ic_goods_evaluate_selected);
                    iv_evaluate_star1.setImageResource(R.drawable.ic_goods_evaluate_selected);
                    break;
            }
            // TextUtils.isEmpty treats null and "" alike, so the reply line stays hidden for both.
            if (!TextUtils.isEmpty(t.t_ShopReply)){
                tv_evaluate_reply.setText("商家回复："+t.t_ShopReply);
                tv_evaluate_reply.setVisibility(View.VISIBLE);
            }
        }
    }


}
