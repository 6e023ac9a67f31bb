/*
 * Runs the order-confirmation screen for a single product. The product and price type arrive in
 * the launching Intent, and the screen fetches the user's default address from the server. The
 * user sets quantity, delivery time, address and payment method, and the address and payment
 * method are picked in other activities and returned through onActivityResult. Submitting posts
 * the order and stores the returned order number. It then either charges the balance or fetches
 * Alipay order info and runs the Alipay SDK on a worker thread, whose result comes back through
 * mHandler. Both payment paths end by opening OrderComplete with the order number, the amount paid
 * and a success flag.
 */
package com.garlaren.pintuan.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.garlaren.pintuan.Aplay.AuthResult;
import com.garlaren.pintuan.Aplay.PayResult;
import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;
import com.garlaren.pintuan.entity.AddressEntity;
import com.garlaren.pintuan.entity.Entity_One;
import com.garlaren.pintuan.entity.ProductEntity;
import com.garlaren.pintuan.gloable.Constant;
import com.garlaren.pintuan.gloable.MyApplication;
import com.garlaren.pintuan.utils.ToastUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout, setBack, setTopTitle, dialog, dismiss and the intent field used throughout come from
 * BaseActivity.
 */
public class ProductDetail extends BaseActivity{
	/**
	 * Each request code is paired with the result code the started activity must return;
	 * onActivityResult ignores a result unless both match.
	 */
	public static int CHOICE_ADDRESS_REQUEST_CODE=1;
	public static int CHOICE_ADDRESS_RESULT_CODE=2;
	public static int CHOICE_PAY_REQUEST_CODE=3;
	public static int CHOICE_PAY_RESULT_CODE=4;
	/**
	 * Values for Message.what that tell mHandler which branch to run.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;
	@ViewInject(R.id.et_gsjly)
	private EditText et_gsjly;
	@ViewInject(R.id.rl_choice_address)
	private RelativeLayout rl_choice_address;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_loc)
	private TextView tv_address;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.iv_photo)
	private ImageView iv_photo;
	@ViewInject(R.id.tv_pd_name)
	private TextView tv_pd_name;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.rl_time)
	private RelativeLayout rl_time;
	@ViewInject(R.id.tv_pay)
	private TextView tv_pay;
	@ViewInject(R.id.rl_pay)
	private RelativeLayout rl_pay;
	@ViewInject(R.id.et_fpxx)
	private EditText et_fpxx;
	@ViewInject(R.id.bt_ok)
	private Button bt_ok;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.tv_unit)
	private TextView tv_unit;
	@ViewInject(R.id.tv_js)
	private TextView tv_js;
	@ViewInject(R.id.tv_number)
	private TextView tv_number;
	@ViewInject(R.id.tv_zj)
	private TextView tv_zj;
	@ViewInject(R.id.tv_total_money)
	private TextView tv_total_money;
	@ViewInject(R.id.tv_total_number)
	private TextView tv_total_number;
	@ViewInject(R.id.tv_jfdk)
	private TextView tv_jfdk;
	@ViewInject(R.id.tv_finalMoney)
	private TextView tv_finalMoney;
	/**
	 * Product read from the launching Intent; setData fills the header from it.
	 */
	private ProductEntity entity;
	/**
	 * Set either by the default-address request or by AddressManage; submission is refused while
	 * it is null.
	 */
	private AddressEntity addressEntity;
	/**
	 * Payment choice returned by PayAndSend; holds pay_type, the deduction dkje, and returnfood
	 * and dklp sent with the order.
	 */
	private Entity_One entity_one;
	private String type="product";
	/**
	 * Empty until a payment method is chosen; bt_ok uses this emptiness to block submission, which
	 * also guarantees entity_one is set.
	 */
	public String pay_type="";
	/**
	 * Filled from the server's reply after the order is created, then used by both payment
	 * requests and by OrderComplete.
	 */
	private String order_number="";
	/**
	 * price is per unit, totalMoney is price times quantity, and jfdk is the points deduction
	 * subtracted to give the amount actually paid.
	 */
	private float price=0,totalMoney=0,jfdk=0;
	/**
	 * Quantity starts at 1 and never drops below 1, because the minus button refuses to decrement
	 * from 1.
	 */
	private int totalNumber=1;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// The target Intent is built before the status check, so success and failure both
				// open OrderComplete and differ only in the flag.
				intent = new Intent(ProductDetail.this, OrderComplete.class);
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(ProductDetail.this, "支付成功", Toast.LENGTH_SHORT).show();
					intent.putExtra("flag", true);
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					Toast.makeText(ProductDetail.this, "支付失败", Toast.LENGTH_SHORT).show();
					intent.putExtra("flag", false);
				}
				intent.putExtra("order_number", order_number);
				// Amount paid, for example totalMoney 37.5 minus jfdk 5.0 gives "32.5".
				intent.putExtra("realPrice", String.valueOf(totalMoney-jfdk));
				startActivity(intent);
				break;
			}
			case SDK_AUTH_FLAG: {
				@SuppressWarnings("unchecked")
				AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
				String resultStatus = authResult.getResultStatus();
				// 判断resultStatus 为“9000”且result_code
				// 为“200”则代表授权成功
				if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
					Toast.makeText(ProductDetail.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()),
							Toast.LENGTH_SHORT).show();
				} else {
					// 其他状态值则为授权失败
					Toast.makeText(ProductDetail.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};
	@Override
	public int setLayout() {
		return R.layout.activity_order_detail;
	}
	@Override
	public void init(Bundle savedInstanceState) {
		setBack();
		setTopTitle("订单详情");
		entity=(ProductEntity) getIntent().getSerializableExtra("entity");
		type=getIntent().getStringExtra("type");
		// setData must run first so price is set before any quantity change. The address request
		// runs asynchronously afterwards.
		setData();
		getUserdefaultAddress();
	}
	/**
	 * Remains 0 until the user taps an item in the delivery-time dialog, and is then set to 10.
	 */
	private int mywhich=0;
	private void setData() {
		tv_pd_name.setText(entity.productName);
		tv_unit.setText(entity.unit);
		// type "product" uses the normal price and any other value uses the group price. For
		// example, groupPrice "9.9" sets price to 9.9 and shows "￥9.9".
		if(type.equals("product")){
			tv_price.setText("￥"+entity.price);
			tv_total_money.setText("￥"+entity.price);
			price=Float.parseFloat(entity.price);
		}else{
			tv_price.setText("￥"+entity.groupPrice);
			tv_total_money.setText("￥"+entity.groupPrice);
			price=Float.parseFloat(entity.groupPrice);
		}
		MyApplication.GlideManage(getApplicationContext(), entity.logosmall, iv_photo);
	}
	@Override
	public void setListener() {
		rl_choice_address.setOnClickListener(this);
		tv_zj.setOnClickListener(this);
		tv_js.setOnClickListener(this);
		rl_time.setOnClickListener(this);
		rl_pay.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok://对接接口提交数据
			// Both checks must pass before the order is sent; addOrderDataFromShopDetail reads
			// addressEntity and entity_one without null checks.
			if(addressEntity==null){
				ToastUtils.show(getApplicationContext(), "收货地址不能为空！");
				return;
			}
			if(TextUtils.isEmpty(pay_type)){
				ToastUtils.show(getApplicationContext(), "请选择支付方式！");
				return;
			}
			addOrderDataFromShopDetail();
			break;
		case R.id.rl_choice_address://选择收货地址
			intent=new Intent(this,AddressManage.class);
			intent.putExtra("flage", true);
			startActivityForResult(intent, CHOICE_ADDRESS_REQUEST_CODE);
			break;
		case R.id.tv_js:
			// Keeps totalNumber at 1 or more, so totalMoney never goes to zero or below through
			// this button.
			if(totalNumber==1){
				ToastUtils.show(getApplicationContext(), "数量不能少于1个哦！");
			}else{
				caculateMoney("-");
			}
			break;
		case R.id.tv_zj:
			caculateMoney("+");
			break;
		case R.id.rl_time://选择发货时间
			// Item 0 is preselected. A tap updates tv_time immediately, so the dialog buttons only
			// decide what happens when nothing was tapped.
			final String items[] = { "任意时间", "工作日上午", "工作日下午","周日上午","周日下午"};
			new AlertDialog.Builder(this).setTitle("请选择发货时间").setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mywhich=10;
					tv_time.setText(items[which]);
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// If no item was tapped, confirming fills in the first item, because the
					// preselection alone never wrote tv_time.
					if (mywhich == 0) {
						tv_time.setText(items[0]);
					}
					dialog.dismiss();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel overwrites any earlier tap and resets the time to the first item.
					tv_time.setText(items[0]);
					dialog.dismiss();
				}
			}).show();
			break;
		case R.id.rl_pay://支付方式
			intent = new Intent(this,PayAndSend.class);
			// The current quantity is passed so PayAndSend works from the same count shown here.
			intent.putExtra("entity", entity);
			intent.putExtra("number", totalNumber);
			startActivityForResult(intent, CHOICE_PAY_REQUEST_CODE);
			break;
		}
	}
	//获取用户默认地址
	private void getUserdefaultAddress() {
		// The progress dialog is dismissed in both callbacks, so it closes whether the request
		// fails or succeeds.
		dialog();
		MultipartBody.Builder builder=new MultipartBody.Builder().setType(MultipartBody.FORM);
		builder.addFormDataPart("userId", Constant.USER_ID);
		MultipartBody requestBody=builder.build();
		Request request=new Request.Builder().url("http://203.0.113.1/PtService/address/getStatus.do").post(requestBody).build();
		MyApplication.client.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// OkHttp calls these callbacks on a background thread, so work on the views is
				// moved to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				});
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read here on the background thread, since the UI-thread Runnable can
				// only use the final string.
				final String result=response.body().string();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismiss();
						try {
							JSONObject json=new JSONObject(result);
							// Only a "200" response fills the address. Otherwise addressEntity
							// stays null and the user must pick an address before submitting.
							if(json.getString("response").equals("200")){
								addressEntity=JSON.parseObject(json.getString("data").toString(),AddressEntity.class);
								setAddress();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
	/**
	 * Recomputes totals from totalNumber and price, then refreshes the total, count and
	 * amount-to-pay labels. For example, price 12.5 with "+" from 2 gives 3 and 37.5, and with
	 * dkje "5" the label shows 实付：￥32.5.
	 */
	private void caculateMoney(String type) {
		if(type.equals("+")){
			totalNumber=totalNumber+1;
			totalMoney=totalNumber*price;
		}else if (type.equals("-")) {
			totalNumber=totalNumber-1;
			totalMoney=totalNumber*price;
		}else if (type.equals("pay_type_choice")) {
			totalMoney=totalNumber*price;
			tv_jfdk.setText("积分抵扣：￥"+entity_one.dkje);
			jfdk=Float.parseFloat(entity_one.dkje);
		}
		// Before the first call totalMoney is 0, which is why setData writes the initial total
		// from the entity price.
		tv_total_money.setText("￥"+totalMoney);
		tv_total_number.setText(String.valueOf("数量："+totalNumber));
		tv_number.setText(String.valueOf(totalNumber));
		// The deduction is subtracted only once a payment choice exists; until then the amount to
		// pay equals the total.
		if(entity_one!=null){
			tv_finalMoney.setText("实付：￥"+(totalMoney-Float.parseFloat(entity_one.dkje)));
		}else{
			tv_finalMoney.setText("实付：￥"+(totalMoney));
		}
	}
	private void setAddress() {
		if(addressEntity!=null){
			tv_name.setText(addressEntity.name);
			tv_address.setText(addressEntity.address);
			tv_phone.setText(addressEntity.mobile);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An address picked in AddressManage replaces the server default.
		if(requestCode==CHOICE_ADDRESS_REQUEST_CODE && resultCode==CHOICE_ADDRESS_RESULT_CODE){
			addressEntity=(AddressEntity) data.getSerializableExtra("entity");
			setAddress();
		}else if (requestCode==CHOICE_PAY_REQUEST_CODE && resultCode==CHOICE_PAY_RESULT_CODE) {
			entity_one=(Entity_One) data.getSerializableExtra("entity");
			// pay_type is copied before the labels are set, which unblocks submission. An
			// unrecognised value leaves tv_pay unchanged.
			pay_type=entity_one.pay_type;
			if(entity_one.pay_type.equals("balance")){
				tv_pay.setText("余额支付");
			}
			if(entity_one.pay_type.equals("alipay")){
				tv_pay.setText("支付宝支付");
			}
			if(entity_one.pay_type.equals("wechat")){
				tv_pay.setText("微信支付");
			}
			tv_pay.setHint("");
			// Recalculates with the current quantity and stores jfdk from the chosen option's
			// dkje.
			caculateMoney("pay_type_choice");
		}
	}
	//提交数据生成订单
		private void addOrderDataFromShopDetail() {
			dialog();
			MultipartBody.Builder builder=new MultipartBody.Builder().setType(MultipartBody.FORM);
			builder.addFormDataPart("userId", Constant.USER_ID);
			builder.addFormDataPart("userName", addressEntity.name);
			builder.addFormDataPart("addressId", addressEntity.addressId);
			// entity_one is non-null here because bt_ok requires a non-empty pay_type, and only
			// the payment result assigns both.
			builder.addFormDataPart("returnFood", entity_one.returnfood);
			builder.addFormDataPart("food", entity_one.dklp);
			builder.addFormDataPart("price", String.valueOf(price));
			builder.addFormDataPart("totalPrice", String.valueOf(totalMoney));
			builder.addFormDataPart("freightFree", "1");
			builder.addFormDataPart("shippingId", "1");
			builder.addFormDataPart("shipping", "");
			builder.addFormDataPart("shippingTime", tv_time.getText().toString().trim());
			builder.addFormDataPart("payment", pay_type);
			builder.addFormDataPart("remark", et_gsjly.getText().toString().trim());
			builder.addFormDataPart("invoice", et_fpxx.getText().toString().trim());
			// Same amount-to-pay formula as the labels, totalMoney minus jfdk.
			builder.addFormDataPart("realPrice", String.valueOf(totalMoney-jfdk));
			builder.addFormDataPart("nums", String.valueOf(totalNumber));
			builder.addFormDataPart("productId", entity.productId);
			builder.addFormDataPart("type", type);
			MultipartBody requestBody=builder.build();
			Request request=new Request.Builder().url("http://203.0.113.1/PtService/order/addSecond.do").post(requestBody).build();
			MyApplication.client.newCall(request).enqueue(new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismiss();
						}
					});
				}
				
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					final String result=response.body().string();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismiss();
							try {
								JSONObject json=new JSONObject(result);
								if(json.getString("response").equals("200")){
									// The server returns the new order number in data, and it is
									// needed by the payment requests that follow.
									order_number=json.getString("data");
									Log.i("main", "ordeinf="+order_number );
									// The payment step is chosen by pay_type: "balance" charges
									// the account, "alipay" fetches signed order info, and
									// "wechat" does nothing further.
									switch (pay_type) {
									case "balance":
										updateFoodtobalance();
										break;
									case "alipay":
										updatatoPay();
										break;
									case "wechat":
										
										break;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
	//提交订单获取orderInfo
	private void updatatoPay() {
		dialog();
		MultipartBody.Builder builder=new MultipartBody.Builder().setType(MultipartBody.FORM);
		// The order number created by addSecond.do identifies the trade to pay.
		builder.addFormDataPart("out_trade_no", order_number);
		builder.addFormDataPart("total_fee", String.valueOf(0.01));
		MultipartBody requestBody=builder.build();
		Request request=new Request.Builder().url("http://203.0.113.1/PtService/order/toPay.do").post(requestBody).build();
		MyApplication.client.newCall(request).enqueue(new okhttp3.Callback() {
			
			@Override
			public void onFailure(Call call, IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				});
				
			}
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String result=response.body().string();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismiss();
						try {
							JSONObject json=new JSONObject(result);
	        				if(json.getString("response").equals("200")){
	        					Log.i("main", "ordeinf999="+json.getString("data"));
	        					// The data string is passed unchanged to the Alipay SDK as its
	        					// order info.
	        					alipay(json.getString("data"));
	        				}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
	/**
     * 支付宝支付业务
     */
private void alipay(final String orderInfo) {
        // PayTask.pay blocks until the Alipay flow finishes, so it runs on a new thread instead of
        // the UI thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ProductDetail.this);
                String result = alipay.pay(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the raw result string to mHandler, which parses it on the main thread and
                // opens OrderComplete.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    private void updateFoodtobalance() {
    	dialog();
    	MultipartBody.Builder builder=new MultipartBody.Builder().setType(MultipartBody.FORM);
    	builder.addFormDataPart("out_trade_no", order_number);
    	// Charges the amount to pay after the points deduction, the same value sent as realPrice
    	// with the order.
    	builder.addFormDataPart("total_fee", String.valueOf(totalMoney-jfdk));
    	MultipartBody requestBody=builder.build();
		Request request=new Request.Builder().url("http://203.0.113.1/PtService/order/toBalance2.do").post(requestBody).build();
		MyApplication.client.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
            	runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				});
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String result=response.body().string();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismiss();
						try {
							JSONObject json=new JSONObject(result);
							if(json.getString("response").equals("200")){
								// On "200" OrderComplete opens with flag true. Otherwise the
								// server's desc text is shown and OrderComplete opens with flag
								// false.
								intent = new Intent(ProductDetail.this, OrderComplete.class);
								intent.putExtra("order_number", order_number);
								intent.putExtra("realPrice", String.valueOf(totalMoney-jfdk));
								intent.putExtra("flag", true);
								startActivity(intent);
							}else{
								ToastUtils.show(getApplicationContext(), json.getString("desc"));
								intent = new Intent(ProductDetail.this, OrderComplete.class);
								intent.putExtra("order_number", order_number);
								intent.putExtra("realPrice", String.valueOf(totalMoney-jfdk));
								intent.putExtra("flag", false);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
    }
}
