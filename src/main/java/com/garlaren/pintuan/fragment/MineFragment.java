/*
 * Shows the signed-in user's profile page and sends each tapped entry to its own screen. Order
 * shortcuts open MineOrder with a numeric "state" extra. Other entries open their screens with no
 * extras. getPersonInfor posts the user id, parses the reply on the UI thread into
 * userInforEntity, and setData copies it into the header views. The fetch runs from initData and
 * again on every onResume. setListener uses the views that initData looks up, so initData must run
 * first.
 */
package com.garlaren.pintuan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.garlaren.pintuan.R;
import com.garlaren.pintuan.activity.AddressManage;
import com.garlaren.pintuan.activity.MineMessage;
import com.garlaren.pintuan.activity.MineOrder;
import com.garlaren.pintuan.activity.MinePinTuan;
import com.garlaren.pintuan.activity.MineScore;
import com.garlaren.pintuan.activity.MineYouHuiJuan;
import com.garlaren.pintuan.activity.PersonInfor;
import com.garlaren.pintuan.activity.Set;
import com.garlaren.pintuan.base.BaseFragment;
import com.garlaren.pintuan.entity.UserInforEntity;
import com.garlaren.pintuan.gloable.Constant;
import com.garlaren.pintuan.gloable.MyApplication;
import com.garlaren.pintuan.shapeimage.CircleImageView;
import com.garlaren.pintuan.shapeimage.GlideCircleTransform;
import com.garlaren.pintuan.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class MineFragment extends BaseFragment {
    private TextView tv_dfk, tv_dsh, tv_ywc, tv_wct, tv_tksh, tv_wdxx;
    private TextView tv_wdyhj, tv_wdpt;
    private RelativeLayout rl_all_order, rl_wdsc, rl_shzz, rl_sz;
    /**
     * These order-state codes go out as the "state" extra to MineOrder; the code defines no value
     * 2.
     */
    public static final int dfk = 1;//待付款
    public static final int dsh = 3;
    public static final int wct = 4;
    public static final int ywc = 5;//已完成
    public static final int tksh = 6;//退款售后
    /**
     * Null until the first successful fetch, then replaced on each later success; the
     * personal-info screen receives whatever value it holds at click time.
     */
    private UserInforEntity userInforEntity;
    @ViewInject(R.id.iv_photo)
    private CircleImageView iv_photo;
    @ViewInject(R.id.tv_nick)
    private TextView tv_nick;
    @ViewInject(R.id.rl_peroninfor)
    private RelativeLayout rl_peroninfor;
    @ViewInject(R.id.tv_score)
    private TextView tv_score;
    @ViewInject(R.id.tv_yue)
    private TextView tv_yue;

    @Override
    public View initView(LayoutInflater inflater) {
        // The inflated root is stored in the inherited view field, which initData searches for the
        // remaining widgets.
        view = inflater.inflate(R.layout.fragment_mine, null);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        rl_all_order = (RelativeLayout) view.findViewById(R.id.rl_all_order);
        rl_wdsc = (RelativeLayout) view.findViewById(R.id.rl_wdsc);
        rl_shzz = (RelativeLayout) view.findViewById(R.id.rl_shzz);
        rl_sz = (RelativeLayout) view.findViewById(R.id.rl_sz);
        tv_dfk = (TextView) view.findViewById(R.id.tv_dfk);
        tv_dsh = (TextView) view.findViewById(R.id.tv_dsh);
        tv_wct = (TextView) view.findViewById(R.id.tv_wct);
        tv_ywc = (TextView) view.findViewById(R.id.tv_ywc);
        tv_tksh = (TextView) view.findViewById(R.id.tv_tksh);
        tv_wdxx = (TextView) view.findViewById(R.id.tv_wdxx);
        tv_wdyhj = (TextView) view.findViewById(R.id.tv_wdyhj);
        tv_wdpt = (TextView) view.findViewById(R.id.tv_wdpt);
        // Starts the first profile load once the views exist; setData needs the injected header
        // views.
        getPersonInfor();
    }

    @Override
    public void setListener() {
        // Every listener is this fragment, so all taps go to the single onClick switch keyed on
        // view id.
        rl_all_order.setOnClickListener(this);
        rl_wdsc.setOnClickListener(this);
        rl_shzz.setOnClickListener(this);
        rl_sz.setOnClickListener(this);
        tv_dfk.setOnClickListener(this);
        tv_dsh.setOnClickListener(this);
        tv_ywc.setOnClickListener(this);
        tv_tksh.setOnClickListener(this);
        tv_wct.setOnClickListener(this);
        tv_wdxx.setOnClickListener(this);
        tv_wdyhj.setOnClickListener(this);
        tv_wdpt.setOnClickListener(this);
        rl_peroninfor.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_peroninfor:
                intent = new Intent(getActivity(), PersonInfor.class);
                intent.putExtra("entity", userInforEntity);
                startActivity(intent);
                break;
            // "All orders" shares the branch with the first status, so both open MineOrder with
            // state 1.
            case R.id.rl_all_order:
            case R.id.tv_dfk:
                intent = new Intent(getActivity(), MineOrder.class);
                intent.putExtra("state", dfk);
                startActivity(intent);
                break;
            case R.id.tv_dsh:
                intent = new Intent(getActivity(), MineOrder.class);
                intent.putExtra("state", dsh);
                startActivity(intent);
                break;
            case R.id.tv_wct:
                intent = new Intent(getActivity(), MineOrder.class);
                intent.putExtra("state", wct);
                startActivity(intent);
                break;
            case R.id.tv_ywc:
                intent = new Intent(getActivity(), MineOrder.class);
                intent.putExtra("state", ywc);
                startActivity(intent);
                break;
            case R.id.tv_tksh:
                intent = new Intent(getActivity(), MineOrder.class);
                intent.putExtra("state", tksh);
                startActivity(intent);
                break;
            // The message, coupon, group-buy, score, address and settings entries start their
            // screens with no extras.
            case R.id.tv_wdxx:
                intent = new Intent(getActivity(), MineMessage.class);
                startActivity(intent);
                break;
            case R.id.tv_wdyhj:
                intent = new Intent(getActivity(), MineYouHuiJuan.class);
                startActivity(intent);
                break;
            case R.id.tv_wdpt:
                intent = new Intent(getActivity(), MinePinTuan.class);
                startActivity(intent);
                break;
            case R.id.rl_wdsc:
                intent = new Intent(getActivity(), MineScore.class);
                startActivity(intent);
                break;
            case R.id.rl_shzz:
                intent = new Intent(getActivity(), AddressManage.class);
                startActivity(intent);
                break;
            case R.id.rl_sz:
                intent = new Intent(getActivity(), Set.class);
                startActivity(intent);
                break;
        }
    }

    private void getPersonInfor() {
        // The dialog opened here is closed by dismiss() in both callbacks, so it goes away on
        // network failure as well as on any reply.
        dialog();
        // The form has one field, the current user id, which comes from the global Constant.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("userId", Constant.USER_ID);
        MultipartBody requestBody = builder.build();
        //发送请求获取数据
        Request request = new Request.Builder()
                .url("http://203.0.113.10/PtService/user/getUser.do")
                .post(requestBody)
                .build();
        //new call
        Call call = MyApplication.client.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp calls back on a worker thread, so the dialog and toast are handed to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        ToastUtils.show(context, "获取数据失败!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread because string() blocks on I/O; only
                // the finished text goes to the UI thread.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            Log.i("TAG", "res=" + result);
                            // The status is compared as text, e.g. {"response":"200","user":{...}}
                            // takes this branch. Any other value shows the server's "desc"
                            // message.
                            if (json.getString("response").equals("200")) {
                                JSONObject mjson = (JSONObject) json.get("user");
                                // fastjson maps the "user" object onto the entity's fields; the
                                // result then replaces the previous profile.
                                userInforEntity = JSON.parseObject(mjson.toString(), UserInforEntity.class);
                                setData();
                            } else {
                                ToastUtils.show(context, json.getString("desc"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(context, "获取数据失败!");
                        }
                    }
                });
            }
        });
    }

    private void setData() {
        // The avatar is loaded only when logo is non-empty; otherwise the image already shown
        // stays.
        if (userInforEntity.logo != null && !userInforEntity.logo.equals("")) {
            // logo is a relative path joined to the server root, centre-cropped, then made round
            // by GlideCircleTransform.
            Glide.with(getActivity()).load("http://203.0.113.10/" + userInforEntity.logo).centerCrop().transform(new GlideCircleTransform(context)).into(iv_photo);
        }
        // The score label shows foodCoupon, and the next label shows balance.
        tv_score.setText(userInforEntity.foodCoupon);
        tv_yue.setText(userInforEntity.balance);
        tv_nick.setText(userInforEntity.nickName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the header every time the fragment returns to the foreground, for example after
        // a launched activity finishes.
        getPersonInfor();
    }
}
