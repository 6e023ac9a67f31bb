/*
 * Shows one group-buy product from the ProductEntity stored in the fragment's arguments under
 * "entity": an auto-advancing picture carousel that loops, with one dot per picture, then the
 * name, intro, prices, unit, sales count and group-size notice. initData reads the entity, builds
 * the carousel in setViewPage, then fills the text in setOther. setListener ties page changes to
 * the dots, and a click on tv_palys opens PinTuanRuler. The pics list, the dot array and the two
 * rows of image views are shared by the adapter, the page listener and the handler. The handler's
 * five-second loop starts in setViewPage and is cleared in onDestroy.
 */
package com.garlaren.pintuan.childfragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlaren.pintuan.R;
import com.garlaren.pintuan.activity.PinTuanRuler;
import com.garlaren.pintuan.base.BaseFragment;
import com.garlaren.pintuan.entity.ProductEntity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class GdUpFragment extends BaseFragment {
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.viewGroup)
    private ViewGroup group;
    @ViewInject(R.id.tv_wwb)
    private TextView tv_tv_wwb;
    @ViewInject(R.id.tv_palys)
    private TextView tv_palys;
    @ViewInject(R.id.productnames)
    private TextView tv_product_name;
    @ViewInject(R.id.productintros)
    private TextView tv_prodcut_intro;
    @ViewInject(R.id.specilprices)
    private TextView tv_specilprices;
    @ViewInject(R.id.oldPrices)
    private TextView tv_oldPrices;
    @ViewInject(R.id.units)
    private TextView tv_units;
    @ViewInject(R.id.conuts)
    private TextView tv_conuts;
    private ProductEntity entity;

    private List<String> pics = new ArrayList<>();
    /**
     * Two image views per picture, indexed [copy][picture]. A view can have only one parent, and
     * with two pictures the pages on both sides of the current one show the same picture, so they
     * need different copies.
     */
    private ImageView[][] mImageViews;
    /**
     * The selected dot uses icon_point_pre and every other dot uses icon_point.
     */
    private ImageView[] tips;//几个点
    private static final int MSG_CHANGE_PHOTO = 1;//轮播消息
    /**
     * Delay in milliseconds between automatic page advances.
     */
    private static final int PHOTO_CHANGE_TIME = 5000;//间隔时间


    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_gd_up, null);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The caller must store a ProductEntity under "entity", and its rollPics must be non-null
        // because setViewPage copies it with addAll.
        entity = (ProductEntity) getArguments().getSerializable("entity");
        setViewPage();
        setOther();
    }

    @Override
    public void setListener() {
        tv_palys.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager position is virtual (up to Integer.MAX_VALUE), so it is folded back to
                // a picture index. With no pictures the pager has no page to select.
                setImageBackground(position % pics.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_palys:
                // intent and context are inherited fields; the activity opens with no extras.
                intent = new Intent(getActivity(), PinTuanRuler.class);
                context.startActivity(intent);
                break;
        }
    }

    private void setViewPage() {
        pics.clear();
        pics.addAll(entity.rollPics);
        tips = new ImageView[pics.size()];
        // With zero or one picture the dot row is hidden, though the loop below still creates and
        // adds any dots.
        if (pics.size() <= 1) {
            group.setVisibility(View.GONE);
        }
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(context);
            // Each dot is 10 by 10 pixels.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(10, 10);
            imageView.setLayoutParams(params);
            imageView.setPadding(10, 10, 10, 10);
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.mipmap.icon_point_pre);
            } else {
                tips[i].setBackgroundResource(R.mipmap.icon_point);
            }
            group.addView(imageView);
        }
        mImageViews = new ImageView[2][];
        mImageViews[0] = new ImageView[pics.size()];
        mImageViews[1] = new ImageView[pics.size()];
        for (int i = 0; i < mImageViews.length; i++) {
            for (int j = 0; j < mImageViews[i].length; j++) {
                ImageView im = new ImageView(context);
                // Both copies load the same picture path appended to a fixed base address and show
                // mo_ren if loading fails.
                Glide.with(context).load("http://www.shop.example/" + pics.get(j)).error(R.mipmap.mo_ren).into(im);
                mImageViews[i][j] = im;
            }
        }
        viewPager.setAdapter(new MyAdapter());
        // Starting at a multiple of the picture count lines up with dot 0 and leaves many pages to
        // swipe back through; with 4 pictures it starts at 200, and 200 % 4 = 0.
        viewPager.setCurrentItem(pics.size() * 50);
        // Auto-advance runs only when there is more than one picture. The handler posts itself
        // again each time, so the loop keeps running until the fragment is destroyed.
        if (pics.size() > 1) {
            //每5秒钟切换
            mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
        }

    }

    /**
     * Each MSG_CHANGE_PHOTO moves to the next virtual page and posts the next message, so
     * advancing repeats every five seconds. super.dispatchMessage then passes the message on to
     * the default handling.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHANGE_PHOTO:
                    int index = viewPager.getCurrentItem();
                    // Setting the next position fires onPageSelected, which moves the highlighted
                    // dot.
                    viewPager.setCurrentItem(index + 1);
                    mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * With two or more pictures reports a near-infinite page count and maps each position onto
     * one of the two copies in mImageViews; one picture is a single page, none no page.
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pics.size() > 1 ? Integer.MAX_VALUE : pics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the ImageView itself, which instantiateItem returns, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // With one picture the only page is 0, shown by copy 0.
            if (pics.size() == 1) {
                ((ViewPager) container).removeView(mImageViews[position / pics.size() % 2][0]);
            } else {
                ((ViewPager) container).removeView(mImageViews[position / pics.size() % 2][position % pics.size()]);
            }

        }

        /**
         * The copy is chosen by position / size % 2: with 2 pictures, pages 99 and 101 both show
         * picture 1 but use copies 1 and 0.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            if (pics.size() == 1) {
                ((ViewPager) container).addView(mImageViews[position / pics.size() % 2][0]);
                return mImageViews[position / pics.size() % 2][0];
            } else {
                ((ViewPager) container).addView(mImageViews[position / pics.size() % 2][position % pics.size()], 0);
                return mImageViews[position / pics.size() % 2][position % pics.size()];
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // The inherited result is POSITION_UNCHANGED, so existing pages are kept if the data
            // set is reported changed.
            return super.getItemPosition(object);
        }

    }

    @Override
    public void onDestroy() {
        // 停止自动轮播
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //设置点的背景
    private void setImageBackground(int selectItemsIndex) {
        // Highlights only the dot at the given index; an index outside the array leaves every dot
        // unhighlighted.
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItemsIndex) {
                tips[i].setBackgroundResource(R.mipmap.icon_point_pre);
            } else {
                tips[i].setBackgroundResource(R.mipmap.icon_point);
            }
        }
    }

    private void setOther() {
        tv_product_name.setText(entity.productName);
        tv_prodcut_intro.setText(entity.intro);
        // groupPrice is shown as the current price and specialPrice as the struck-through old
        // price, each prefixed with ¥.
        tv_specilprices.setText("¥" + entity.groupPrice);
        tv_oldPrices.setText("¥" + entity.specialPrice);
        tv_conuts.setText("累计销量：" + entity.buyCount);
        tv_units.setText(entity.unit);
        tv_oldPrices.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // With groupNum "10" the notice reads "*10份成团，份数不够自动退款，详见".
        tv_tv_wwb.setText("*" + entity.groupNum + "份成团，份数不够自动退款，详见");
    }
}
