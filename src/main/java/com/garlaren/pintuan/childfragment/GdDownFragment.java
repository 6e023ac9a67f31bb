/*
 * Shows the lower half of a product detail: the specification text and a vertical column of detail
 * pictures. Both come from the ProductEntity passed in the "entity" argument, which initData reads
 * without a null check.
 */
package com.garlaren.pintuan.childfragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseFragment;
import com.garlaren.pintuan.entity.ProductEntity;

import org.xutils.view.annotation.ViewInject;

/**
 * Lower page of the product detail: the specification text and the detail pictures of the product
 * passed in as "entity".
 */
public class GdDownFragment extends BaseFragment {
    @ViewInject(R.id.tv_parameter)
    private TextView tv_parameter;
    @ViewInject(R.id.ll_pics)
    private LinearLayout ll_pics;
    private ProductEntity entity;

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_gd_down, null);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The fragment must be created with arguments that hold a serialized ProductEntity under
        // "entity".
        entity = (ProductEntity) getArguments().getSerializable("entity");
        tv_parameter.setText(entity.parameter);
        setPics();
    }

    //detailPic 可为逗号分隔的多张图片路径，每张一张整宽图片
    private void setPics() {
        // Clearing first keeps pictures from piling up when the view is built again.
        ll_pics.removeAllViews();
        if (TextUtils.isEmpty(entity.detailPic)) {
            return;
        }
        // Example: "a.jpg, ,b.jpg" gives two pictures, a.jpg and b.jpg. Blank pieces are skipped
        // and each path is trimmed.
        for (String pic : entity.detailPic.split(",")) {
            if (TextUtils.isEmpty(pic.trim())) {
                continue;
            }
            ImageView im = new ImageView(context);
            im.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // With adjustViewBounds, the full-width picture takes the height that keeps its aspect
            // ratio.
            im.setAdjustViewBounds(true);
            // Same image host as the carousel of GdUpFragment.
            Glide.with(context).load("http://www.shop.example/" + pic.trim()).error(R.mipmap.mo_ren).into(im);
            ll_pics.addView(im);
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }
}
