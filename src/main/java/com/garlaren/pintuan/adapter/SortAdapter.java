/*
 * Lists SortEntity categories. Each row shows a title and a MyGridView filled by its own
 * SimpleGrideAdapter over that entry's datass, and tapping the row opens SortProduct with the
 * title passed as "catName".
 */
package com.garlaren.pintuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.activity.SortProduct;
import com.garlaren.pintuan.entity.SortEntity;
import com.garlaren.pintuan.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 *  分类列表适配器
 */
public class SortAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Replaced by the caller's list in the constructor, so this initial empty list is never used.
	 */
	private List<SortEntity> data = new ArrayList<SortEntity>();

	public SortAdapter(Context mcontext, List<SortEntity> mdata) {
		super();
		this.context = mcontext;
		this.data = mdata;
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
		
		ViewHolder vh = null;
		// A new view is inflated on every call and convertView is ignored, so no row is recycled
		// and its grid adapter is rebuilt each time.
		View view = View.inflate(context, R.layout.item_sort, null);
		vh = new ViewHolder();

		vh.rl_parent = (RelativeLayout) view.findViewById(R.id.rl_parent);
		vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
		vh.myGridView = (MyGridView) view.findViewById(R.id.myGridView);
		vh.tv_name.setText(data.get(position).title);

		// Each row gets a fresh adapter over its own datass list, so its grid shows only that
		// category's entries.
		SimpleGrideAdapter simpleGrideAdapter = new SimpleGrideAdapter(context,data.get(position).datass);
		vh.myGridView.setAdapter(simpleGrideAdapter);

		vh.rl_parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SortProduct.class);
				intent.putExtra("catName",data.get(position).title);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		return view;
	}
	/**
	 * Groups the row's views for a single getView call only, since getView never stores it as a
	 * tag.
	 */
	class ViewHolder{

		MyGridView myGridView;
		RelativeLayout rl_parent;
		TextView tv_name;

	}

}
