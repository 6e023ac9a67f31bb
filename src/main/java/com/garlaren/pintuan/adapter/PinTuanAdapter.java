/*
 * Shows ProductEntity items in item_pin_tuan rows with the name, group size, group price, a
 * struck-through single-buy price and the logo image. Tapping either the row or bt_qkt opens
 * GoodsDetail with that product passed under "entity".
 */
package com.garlaren.pintuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.activity.GoodsDetail;
import com.garlaren.pintuan.entity.ProductEntity;
import com.garlaren.pintuan.gloable.MyApplication;

import java.io.Serializable;
import java.util.List;

public class PinTuanAdapter extends BaseAdapter {

	private Context mycontext;
	/**
	 * The caller's list itself, not a copy; getCount and getView read it directly.
	 */
	private List<ProductEntity> data;
	/**
	 * A field rather than a local, so it holds the holder of whichever row was bound last; the
	 * click listeners capture position and data, not vh.
	 */
	private ViewHolder vh;
	
	public PinTuanAdapter(Context context, List<ProductEntity> mdata) {
		super();
		this.mycontext = context;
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
		
		if(convertView==null){
			vh = new ViewHolder();
			// Views are looked up only on first inflation; recycled rows take the holder back from
			// the tag.
			convertView = View.inflate(mycontext, R.layout.item_pin_tuan, null);
			vh.tv_desc = (TextView)convertView.findViewById(R.id.tv_desc);
			vh.tv_yj = (TextView)convertView.findViewById(R.id.tv_yj);
			vh.tv_jrt = (TextView)convertView.findViewById(R.id.tv_jrt);
			vh.tv_dmj = (TextView)convertView.findViewById(R.id.tv_dmj);
			vh.bt_qkt = (Button) convertView.findViewById(R.id.bt_qkt); // 去开团
			vh.phtoto = (ImageView) convertView.findViewById(R.id.photo);
			vh.parent = (LinearLayout) convertView.findViewById(R.id.parent);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		vh.tv_desc.setText(data.get(position).productName);
		// Example: groupNum 3 gives "3份团", and groupPrice 9.9 on the next line gives "¥9.9".
		vh.tv_jrt.setText(data.get(position).groupNum+"份团");
		vh.tv_yj.setText("¥"+data.get(position).groupPrice);
		vh.tv_dmj.setText("单买价¥"+data.get(position).price);
		// setFlags replaces the paint's flag set with the strike-through flag, and it is applied
		// again on every bind, recycled or not.
		vh.tv_dmj.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// 加载商品图片
		MyApplication.GlideManage(mycontext,data.get(position).logo,vh.phtoto);

		// Both listeners are rebuilt on each bind so a recycled row opens the product at its
		// current position.
		vh.parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mycontext,GoodsDetail.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The cast selects the Serializable overload of putExtra; it throws
				// ClassCastException at tap time if ProductEntity is not Serializable.
				intent.putExtra("entity",(Serializable) data.get(position));
				mycontext.startActivity(intent);
			}
		});
		
		vh.bt_qkt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mycontext,GoodsDetail.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("entity",(Serializable) data.get(position));
				mycontext.startActivity(intent);
			}
		});
		return convertView;
	}
	private class ViewHolder {

		LinearLayout parent;
		TextView tv_desc;
		TextView tv_yj;
		TextView tv_jrt;
		TextView tv_dmj;
		ImageView phtoto;
		Button bt_qkt;

	}
}
