/*
 * Shows the result of an order payment from intent extras: the order number, the amount and a
 * success flag. A true flag keeps the layout's image and shows the success message with the
 * paid-amount label. A false flag swaps in the failure image and shows the amount-due label. Of
 * its two links, one opens the main screen and closes this one, and the other opens the order list
 * on its first tab and keeps this screen.
 */
package com.garlaren.pintuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;

import org.xutils.view.annotation.ViewInject;

public class OrderComplete extends BaseActivity {
    @ViewInject(R.id.tv_left)
    private TextView tv_left;
    @ViewInject(R.id.tv_continueShopping)
    private TextView tv_continueShopping;
    @ViewInject(R.id.tv_myOrder)
    private TextView tv_myOrder;
    @ViewInject(R.id.tv_OrderNo)
    private TextView tv_OrderNo;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.pay_sucOrfail)
    private ImageView pay_sucOrfail;
    private boolean flage=false;
    private String orderNumber="";
    private String realMoney="";
    @Override
    public int setLayout() {
        return R.layout.activity_order_complete;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setBack();
        setTopTitle("订单完成");
        orderNumber=getIntent().getStringExtra("order_number");
        realMoney=getIntent().getStringExtra("realPrice");
        // A missing flag extra counts as false, so the failure message and image are shown.
        flage=getIntent().getBooleanExtra("flag",false);

        if(flage){
            tv_content.setText("订单提交成功！我们将尽快为您安排发货");
            tv_left.setText("已付金额:");
        }else{
            pay_sucOrfail.setImageResource(R.mipmap.order_failimg);
            tv_content.setText("订单支付失败！可以到我的订单继续支付哦！");
            tv_left.setText("待付金额:");
        }
        tv_OrderNo.setText(orderNumber);
        tv_money.setText(realMoney);
    }

    @Override
    public void setListener() {
        tv_continueShopping.setOnClickListener(this);
        tv_myOrder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_continueShopping: //继续购物
                intent=new Intent(this,MainActivity.class);
                startActivity(intent);
                // Finishing removes this screen after MainActivity starts; the order link below
                // does not finish, so pressing back from the order list returns here.
                finish();
                break;
            case R.id.tv_myOrder:   //查看我的订单
                intent=new Intent(this,MineOrder.class);//无意义，因为default=1
                intent.putExtra("state",1);
                startActivity(intent);
                break;
        }
    }
}
