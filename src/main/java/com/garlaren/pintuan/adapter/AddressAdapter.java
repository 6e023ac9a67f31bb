/*
 * Binds a list of addresses to reusable rows that show name, phone, full address and a default
 * marker. The list is held by reference, so the caller changes it and then notifies the adapter.
 */
package com.garlaren.pintuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.entity.AddressEntity;

import java.util.List;

/**
 * Address rows over a caller-owned list. Rows hold no clickable views, so AddressManage's item
 * clicks (choose or edit) reach the list.
 */
public class AddressAdapter extends BaseAdapter {
    private Context context;
    private List<AddressEntity> data;

    public AddressAdapter(Context mcontext, List<AddressEntity> mdata) {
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
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row inflates item_address and caches its four views in a ViewHolder tag. Recycled
        // rows read the tag instead of searching again.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_address, null);
            vh = new ViewHolder();
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
            vh.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            vh.tv_default = (TextView) convertView.findViewById(R.id.tv_default);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each bind, because a recycled row still holds the previous item's
        // text and visibility.
        AddressEntity entity = data.get(position);
        vh.tv_name.setText(entity.name);
        vh.tv_mobile.setText(entity.mobile);
        // Null parts become empty strings, so an area with no street shows the area alone and
        // never the text "null".
        vh.tv_address.setText((entity.area == null ? "" : entity.area) + (entity.address == null ? "" : entity.address));
        // status "1" is the default address.
        vh.tv_default.setVisibility("1".equals(entity.status) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Keeps a row's views so getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        TextView tv_name;
        TextView tv_mobile;
        TextView tv_address;
        TextView tv_default;
    }
}
