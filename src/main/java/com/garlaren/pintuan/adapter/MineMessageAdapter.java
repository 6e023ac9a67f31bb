/*
 * Binds system notices from a list held by reference, each one a title, a content and a creation
 * time. Rows are plain text with no click handling of their own.
 */
package com.garlaren.pintuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.entity.MineMessageEntity;

import java.util.List;

/**
 * System notices over a caller-owned list: title, content and time.
 */
public class MineMessageAdapter extends BaseAdapter {
    private Context mcontext;
    private List<MineMessageEntity> data;

    public MineMessageAdapter(Context context, List<MineMessageEntity> mdata) {
        this.mcontext = context;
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
        // Row ids are positions, so they do not follow a notice when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row inflates item_mine_message and keeps its three text views in a ViewHolder tag,
        // so recycled rows skip the lookups.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(mcontext, R.layout.item_mine_message, null);
            vh.title = (TextView) convertView.findViewById(R.id.tv_title);
            vh.content = (TextView) convertView.findViewById(R.id.tv_content);
            vh.time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // All three texts are set on every bind, so a recycled row keeps nothing from its previous
        // notice.
        vh.title.setText(data.get(position).title);
        vh.content.setText(data.get(position).content);
        vh.time.setText(data.get(position).createTime);
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView content;
        TextView time;
    }
}
