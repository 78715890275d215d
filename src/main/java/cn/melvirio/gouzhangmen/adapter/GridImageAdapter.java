/*
 * Shows a grid of images whose strings are already full URLs, loading each with Glide and opening
 * ShowBigImageListActivity when one is tapped. The cell layout comes from the constructor argument
 * rather than a setLayout override. The scale type is CENTER unless the four-argument constructor
 * supplies another one.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.melvirio.gouzhangmen.R;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.valuesfeng.picker.ShowBigImageListActivity;

import java.util.List;

public class GridImageAdapter extends ZmAdapter<String> {
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;

    public GridImageAdapter(Context mContext, List<String> itemList, int layoutId) {
        super(mContext, itemList, layoutId);
    }

    public GridImageAdapter(Context mContext, List<String> itemList, int layoutId, ImageView.ScaleType scaleType) {
        super(mContext, itemList, layoutId);
        this.scaleType = scaleType;
    }

    @Override
    public void setList(List<String> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void init(ZmHolder zmHolder, String t, final int position) {
        ImageView iv_grid_image = zmHolder.getView(R.id.iv_grid_image);
        iv_grid_image.setScaleType(scaleType);
        if (t != null) {
            // Glide's RESULT disk-cache strategy caches the decoded, resized image; default_img is
            // shown if loading fails.
            Glide.with(mContext).load(t)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .error(R.drawable.default_img)
                    .into(iv_grid_image);
            // The tapped index goes in "page" and the whole current list, as a JSON array string,
            // goes in "ImageList", so the viewer can open at that image and page through the rest.
            // Null entries get no listener.
            iv_grid_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, ShowBigImageListActivity.class)
                            .putExtra("page", position)
                            .putExtra("ImageList", JSON.toJSONString(itemList))
                    );
                }
            });
        }
    }
}
