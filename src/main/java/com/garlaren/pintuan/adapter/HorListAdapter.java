/*
 * Binds product cells (picture, name, group price) from a list held by reference. Pictures go
 * through MyApplication.GlideManage, which resolves relative paths and falls back to a default
 * image. Each cell caches its views in a ViewHolder tag.
 */
package com.garlaren.pintuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.entity.ProductEntity;
import com.garlaren.pintuan.gloable.MyApplication;

import java.util.List;

/**
 * Product cells (picture, name, group price) over a caller-owned list; used by RankFragment's
 * horizontal rows and by RankAdapter's category grids. Clicks are left to the list's item
 * listener.
 */
public class HorListAdapter extends BaseAdapter {
    private Context context;
    private List<ProductEntity> data;

    public HorListAdapter(Context mcontext, List<ProductEntity> mdata) {
        this.context = mcontext;
        data = mdata;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new cell inflates item_hor_list and stores its three views in the tag; recycled cells
        // read them back.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_hor_list, null);
            vh = new ViewHolder();
            vh.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.tv_name.setText(data.get(position).productName);
        // The price is the yuan sign followed by groupPrice as is; for example, 19.9 shows as
        // ¥19.9.
        vh.tv_price.setText("¥" + data.get(position).groupPrice);
        // The image is loaded on every bind, so a recycled cell's old picture is replaced.
        MyApplication.GlideManage(context, data.get(position).logo, vh.iv_photo);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_photo;
        TextView tv_name;
        TextView tv_price;
    }
}
