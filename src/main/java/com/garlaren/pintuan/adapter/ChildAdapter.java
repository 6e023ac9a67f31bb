/*
 * Renders product rows for a grid from a list it shares with its caller, as SortProduct does with
 * productEntities, so changes to that list appear after notifyDataSetChanged. getView reuses
 * recycled rows through ViewHolder and sizes each photo square from the screen width. It then
 * loads the photo with Glide and fills in the name, group price and group size.
 */
package com.garlaren.pintuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlaren.pintuan.R;
import com.garlaren.pintuan.entity.ProductEntity;
import com.garlaren.pintuan.gloable.Constant;

import java.util.List;

public class ChildAdapter extends BaseAdapter {
    private Context context;
    List<ProductEntity> data;

    public ChildAdapter(Context mcontext, List<ProductEntity> mdata) {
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
        // Row ids are the positions themselves, so a row's id changes when items are inserted
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the four view lookups happen only for new rows; recycled rows reuse the
        // holder stored in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_child, null);
            holder = new ViewHolder();
            holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_prd_desc);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unnit);
            holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Square side in pixels; for example, a 1080 px wide screen gives (1080 - 3) / 2 = 538 by
        // integer division.
        int p = (Constant.SCREEN_WIDTH - 3) / 2;
        ViewGroup.LayoutParams params = holder.iv_photo.getLayoutParams();
        params.width = p;
        params.height = p;
        holder.iv_photo.setLayoutParams(params);
        // The image path is the entity's logo appended to a fixed host, and centerCrop fills the
        // square.
        Glide.with(context)
                .load("http://www.shop-images.example/" + data.get(position).logo)
                .centerCrop()
                .into(holder.iv_photo);
        holder.tv_desc.setText(data.get(position).productName);
        holder.tv_price.setText("￥" + data.get(position).groupPrice);
        holder.tv_unit.setText(data.get(position).groupNum + "人团");
        return convertView;
    }

    class ViewHolder {
        ImageView iv_photo;
        TextView tv_desc;
        TextView tv_price;
        TextView tv_unit;
    }
}
