/*
 * Binds point records to rows showing a title, a creation time and a signed points amount, with
 * ViewHolder caching the three text views of each recycled row. The sign comes from the record's
 * type field.
 */
package com.garlaren.pintuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.entity.MineScoreEntity;

import java.util.List;

public class MineScoreAdapter extends BaseAdapter {
    private Context mcontext;
    private List<MineScoreEntity> data;

    public MineScoreAdapter(Context context, List<MineScoreEntity> mdata) {
        this.mcontext = context;
        data = mdata;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(mcontext, R.layout.yjmx_item, null);
            vh.title = (TextView) convertView.findViewById(R.id.tv_yjmxTitle);
            vh.price = (TextView) convertView.findViewById(R.id.tv_yjmxjiFen);
            vh.date = (TextView) convertView.findViewById(R.id.tv_yjmxdate);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // type must parse as an int, or parseInt throws. Type 0 shows a plus and type 1 a minus;
        // for example, type "1" with number 20 gives "-20积分". Any other value leaves the price
        // view untouched, so a recycled row keeps its previous text.
        switch (Integer.parseInt(data.get(position).type)) {
            case 0:
                vh.price.setText("+" + data.get(position).number + "积分");
                break;
            case 1:
                vh.price.setText("-" + data.get(position).number + "积分");
                break;
        }

        vh.title.setText(data.get(position).recordName);
        vh.date.setText(data.get(position).createTime);
        return convertView;

    }

    public class ViewHolder {
        TextView title;
        TextView price;
        TextView date;
    }
}
