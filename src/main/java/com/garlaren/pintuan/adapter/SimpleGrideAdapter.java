/*
 * Binds category cells, each a local drawable and a name, from a list held by reference. Tapping a
 * cell opens SortProduct with the cell's name as "catName".
 */
package com.garlaren.pintuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.activity.SortProduct;
import com.garlaren.pintuan.entity.Entity;

import java.util.List;

/**
 * Grid cells of SortAdapter's sections: a picture and a category name; a cell opens SortProduct
 * for its name.
 */
public class SimpleGrideAdapter extends BaseAdapter {
    private Context context;
    private List<Entity> data;

    public SimpleGrideAdapter(Context mcontext, List<Entity> mdata) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_simple_gride_small_image, null);
            vh = new ViewHolder();
            vh.photo = (ImageView) convertView.findViewById(R.id.photo);
            vh.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // image holds a drawable resource id, not a URL, so it is set directly with no loading.
        vh.photo.setImageResource(data.get(position).image);
        vh.name.setText(data.get(position).name);
        // The click listener is replaced on every bind, so a recycled cell opens the category it
        // now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SortProduct.class);
                // The name is read from the list at click time, so if the list changed after
                // binding, the click uses the current entry at that position.
                intent.putExtra("catName", data.get(position).name);
                // NEW_TASK lets the start succeed from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView photo;
        TextView name;
    }
}
