/*
 * Binds ranking rows, each a category name over a grid of that category's products. A new
 * HorListAdapter feeds the grid on every bind. Tapping a product opens GoodsDetail with that
 * product as the "entity" extra. The outer list is held by reference.
 */
package com.garlaren.pintuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.activity.GoodsDetail;
import com.garlaren.pintuan.entity.ProductEntity;
import com.garlaren.pintuan.entity.RankEntity;
import com.garlaren.pintuan.view.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Ranking rows over a caller-owned list: each row is a category name above a grid of its
 * products; a product opens GoodsDetail.
 */
public class RankAdapter extends BaseAdapter {
    private Context context;
    private List<RankEntity> data;

    public RankAdapter(Context mcontext, List<RankEntity> mdata) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_rank, null);
            vh = new ViewHolder();
            vh.tv_cat_name = (TextView) convertView.findViewById(R.id.tv_cat_name);
            vh.gv_products = (MyGridView) convertView.findViewById(R.id.gv_products);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.tv_cat_name.setText(data.get(position).catName);
        // A missing product list becomes an empty one, so the grid shows no cells and does not
        // fail on the null list.
        final List<ProductEntity> products = data.get(position).product2s == null
                ? new ArrayList<ProductEntity>() : data.get(position).product2s;
        // A fresh adapter and listener are set on every bind, because a recycled row's grid still
        // points at the previous category's products.
        vh.gv_products.setAdapter(new HorListAdapter(context, products));
        vh.gv_products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GoodsDetail.class);
                // NEW_TASK lets startActivity work when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Here position is the grid cell, not the row; it shadows the outer parameter and
                // indexes the products captured for this row.
                intent.putExtra("entity", (Serializable) products.get(position));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_cat_name;
        MyGridView gv_products;
    }
}
