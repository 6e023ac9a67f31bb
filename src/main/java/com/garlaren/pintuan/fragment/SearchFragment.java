package com.garlaren.pintuan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.adapter.SortAdapter;
import com.garlaren.pintuan.base.BaseFragment;
import com.garlaren.pintuan.entity.Entity;
import com.garlaren.pintuan.entity.SortEntity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 分类 tab: one section per category, its title and its picture; the title and the picture both
 * open SortProduct for that category. 海淘 is left out: it has its own tab and the home grid opens
 * nothing for it. 服饰箱包 has no picture, so its section is the title alone.
 */
public class SearchFragment extends BaseFragment {
    @ViewInject(R.id.lv_sort)
    private ListView listView;
    private SortAdapter adapter;
    private List<SortEntity> data = new ArrayList<>();

    /**
     * imgs and sortNames pair by index and must have the same length; the loop indexes imgs by
     * sortNames.length.
     */
    private int[] imgs = {R.mipmap.temai, R.mipmap.dapai, R.mipmap.shuiguo, R.mipmap.qinqi, R.mipmap.pengyou, R.mipmap.tongxue, R.mipmap.tongshi};
    private String[] sortNames = {"特卖", "超值大牌", "品质水果团", "亲戚团", "朋友团", "同学团", "同事团"};

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_search, null);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTopTitle("分类");
        // Cleared because initData runs again when the view is recreated.
        data.clear();
        for (int i = 0; i < sortNames.length; i++) {
            Entity entity = new Entity();
            entity.image = imgs[i];
            entity.name = sortNames[i];
            List<Entity> items = new ArrayList<>();
            // Each section holds one cell, its own category, which opens SortProduct for that
            // name.
            items.add(entity);
            data.add(section(sortNames[i], items));
        }
        // An empty cell list leaves only the title of this last section.
        data.add(section("服饰箱包", new ArrayList<Entity>()));
        adapter = new SortAdapter(context, data);
        listView.setAdapter(adapter);
    }

    private SortEntity section(String title, List<Entity> items) {
        SortEntity sortEntity = new SortEntity();
        sortEntity.title = title;
        sortEntity.datass = items;
        return sortEntity;
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }
}
