/*
 * Hosts five tabbed pages in one FrameLayout and switches between them with a RadioGroup. On a
 * fresh start all five fragments are created and added once, each under a fixed tag. Switching
 * tabs only hides and shows them, so no page is recreated when another tab is chosen. When the
 * activity is rebuilt with saved state, the same tags are used to look up the restored fragments.
 * The tag strings in init, the radio listener and showFragment must stay identical, because
 * showFragment matches on them.
 */
package com.garlaren.pintuan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;
import com.garlaren.pintuan.fragment.HaiTaoFragment;
import com.garlaren.pintuan.fragment.IndexFragment;
import com.garlaren.pintuan.fragment.MineFragment;
import com.garlaren.pintuan.fragment.RankFragment;
import com.garlaren.pintuan.fragment.SearchFragment;

public class MainActivity extends BaseActivity {


    private RadioGroup radioGroup;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private RadioButton radioButton4;
    private RadioButton radioButton5;
    private FrameLayout container;
    /**
     * fragment1 to fragment5 correspond, in order, to the tags IndexFragment, RankFragment,
     * HaiTaoFragment, SearchFragment and MineFragment. showFragment and hiddenAllFragments use
     * these references directly.
     */
    private Fragment fragment1;
    private Fragment fragment2;
    private Fragment fragment3;
    private Fragment fragment4;
    private Fragment fragment5;

    @Override
    public int setLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void init(Bundle savedInstanceState) {

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioButton1 = (RadioButton) findViewById(R.id.btn_total01);
        radioButton2 = (RadioButton) findViewById(R.id.btn_total02);
        radioButton3 = (RadioButton) findViewById(R.id.btn_total03);
        radioButton4 = (RadioButton) findViewById(R.id.btn_total04);
        radioButton5 = (RadioButton) findViewById(R.id.btn_total05);
        container = (FrameLayout) findViewById(R.id.fl_container);
        if (savedInstanceState != null) {
            // 界面重建时 Fragment 已由系统恢复，取回它们，不再添加一份
            fragment1 = getSupportFragmentManager().findFragmentByTag("IndexFragment");
            fragment2 = getSupportFragmentManager().findFragmentByTag("RankFragment");
            fragment3 = getSupportFragmentManager().findFragmentByTag("HaiTaoFragment");
            fragment4 = getSupportFragmentManager().findFragmentByTag("SearchFragment");
            fragment5 = getSupportFragmentManager().findFragmentByTag("MineFragment");
            // Returning here skips both the adds and showFragment, so the restored fragments keep
            // whatever visibility the FragmentManager restored for them.
            return;
        }
        fragment1 = new IndexFragment();
        fragment2 = new RankFragment();
        fragment3 = new HaiTaoFragment();
        fragment4 = new SearchFragment();
        fragment5 = new MineFragment();
        // Each add is its own committed transaction. Commits execute in order, so all five
        // fragments are added before the hide and show transactions that showFragment commits
        // next.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment1, "IndexFragment").commit();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment2, "RankFragment").commit();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment3, "HaiTaoFragment").commit();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment4, "SearchFragment").commit();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment5, "MineFragment").commit();
        // Index is the first page shown. Calling showFragment directly does not go through the
        // radio listener.
        showFragment("IndexFragment");
    }

    @Override
    public void setListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio button id maps to exactly one tag. An id not listed here leaves the
                // visible page unchanged.
                switch (checkedId) {
                    case R.id.btn_total01:
                        showFragment("IndexFragment");
                        break;
                    case R.id.btn_total02:
                        showFragment("RankFragment");
                        break;
                    case R.id.btn_total03:
                        showFragment("HaiTaoFragment");
                        break;
                    case R.id.btn_total04:
                        showFragment("SearchFragment");
                        break;
                    case R.id.btn_total05:
                        showFragment("MineFragment");
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    private void showFragment(String tage) {
        // All five fragments are hidden first and the chosen one is shown after, each in a
        // separate transaction. Because commits execute in order, the show follows the hides. For
        // example, showFragment("RankFragment") commits five hides and then a show of fragment2.
        hiddenAllFragments();
        // An unknown tag matches no case, which leaves every page hidden.
        switch (tage) {
            case "IndexFragment":
                getSupportFragmentManager().beginTransaction().show(fragment1).commit();
                break;
            case "RankFragment":
                getSupportFragmentManager().beginTransaction().show(fragment2).commit();
                break;
            case "HaiTaoFragment":
                getSupportFragmentManager().beginTransaction().show(fragment3).commit();
                break;
            case "SearchFragment":
                getSupportFragmentManager().beginTransaction().show(fragment4).commit();
                break;
            case "MineFragment":
                getSupportFragmentManager().beginTransaction().show(fragment5).commit();
                break;
        }
    }

    private void hiddenAllFragments() {
        // Hiding an already hidden fragment changes nothing, so this runs without knowing which
        // page is currently visible.
        getSupportFragmentManager().beginTransaction().hide(fragment1).commit();
        getSupportFragmentManager().beginTransaction().hide(fragment2).commit();
        getSupportFragmentManager().beginTransaction().hide(fragment3).commit();
        getSupportFragmentManager().beginTransaction().hide(fragment4).commit();
        getSupportFragmentManager().beginTransaction().hide(fragment5).commit();
    }

}
