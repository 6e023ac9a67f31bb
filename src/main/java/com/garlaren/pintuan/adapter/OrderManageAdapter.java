/*
 * Binds a MineOrder screen's list of OrderManageEntity rows to item_orde views and turns button
 * taps into order actions. getView uses the static type to pick which action buttons show, labels
 * bt_state from each order's payStatus, and wires every button to a listener from myListenter. A
 * tap first copies that row's entity into the orderManageEntity field, which cancelOrder, payAgain
 * and the payment methods read afterwards. Each server call is an enqueued OkHttp multipart form
 * post whose reply is parsed on the UI thread, and successful calls end by broadcasting an
 * UPDATE_ORDER intent.
 */
package com.garlaren.pintuan.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.activity.MineOrder;
import com.garlaren.pintuan.activity.OrderDetailPay;
import com.garlaren.pintuan.activity.OrdertDetailUnPay;
import com.garlaren.pintuan.activity.WuLiu;
import com.garlaren.pintuan.entity.OrderManageEntity;
import com.garlaren.pintuan.gloable.MyApplication;
import com.garlaren.pintuan.utils.AlipayUtils;
import com.garlaren.pintuan.utils.DialogUtils;
import com.garlaren.pintuan.utils.ToastUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  订单管理列表
 */
public class OrderManageAdapter extends BaseAdapter {

	/**
	 * Replaced in the constructor by the caller's own list, not a copy, so later edits to that
	 * list show after notifyDataSetChanged; the initial empty list is never read.
	 */
	private List<OrderManageEntity> data = new ArrayList<OrderManageEntity>();
	/**
	 * Typed as MineOrder rather than a plain Context so the network callbacks can call
	 * runOnUiThread on it as well as startActivity and sendBroadcast.
	 */
	private MineOrder context;
	/**
	 * Public and static, so one value is shared by every instance and read on each getView call.
	 * It picks the button set: 0 shows cancel and pay, 1 shows bt_shouHuo, bt_wuLiu and
	 * bt_tuiKuan, 2 shows none, 3 shows bt_state with a fixed label, and 4 shows bt_state labelled
	 * only by the payStatus switch. Any other value shows no buttons.
	 */
	public static int type = 0;
	/**
	 * Entity of the row last tapped, set in onClick before any action runs. cancelOrder, payAgain,
	 * updatatoPay and updatatoBalance read it instead of taking a parameter, so a tap on another
	 * row before a dialog or request finishes replaces the order they act on.
	 */
	private OrderManageEntity orderManageEntity;

	public OrderManageAdapter(MineOrder mcontext, List<OrderManageEntity> mdata) {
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
		if(convertView==null){
			vh = new ViewHolder();
			// Inflated only when the list offers no recycled row; the holder is stored as the tag
			// so later binds skip the findViewById lookups.
			convertView = View.inflate(context, R.layout.item_orde, null);
			vh.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			vh.bt_cancle = (Button) convertView.findViewById(R.id.bt_cancle);
			vh.bt_pay = (Button) convertView.findViewById(R.id.bt_pay);
			vh.bt_state = (Button) convertView.findViewById(R.id.bt_state);
			vh.bt_wuLiu = (Button) convertView.findViewById(R.id.bt_wuLiu);
			vh.bt_tuiKuan = (Button) convertView.findViewById(R.id.bt_tuiKuan);
			vh.bt_shouHuo = (Button) convertView.findViewById(R.id.bt_shouHuo);
			vh.tv_order_detail = (TextView) convertView.findViewById(R.id.tv_order_detail);
			vh.tv_orderNumber = (TextView) convertView.findViewById(R.id.tv_orderNumber);
			vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			vh.rl_parent = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}

		// All six buttons are hidden first because a recycled row may still show the buttons of
		// its previous bind; the type switch then reveals only the ones it needs.
		vh.bt_cancle.setVisibility(View.GONE);
		vh.bt_pay.setVisibility(View.GONE);
		vh.bt_state.setVisibility(View.GONE);
		vh.bt_wuLiu.setVisibility(View.GONE);
		vh.bt_shouHuo.setVisibility(View.GONE);
		vh.bt_tuiKuan.setVisibility(View.GONE);
		switch (type){
			case 0:
				vh.bt_cancle.setVisibility(View.VISIBLE);
				vh.bt_pay.setVisibility(View.VISIBLE);
				break;
			case 1:
				vh.bt_shouHuo.setVisibility(View.VISIBLE);
				vh.bt_wuLiu.setVisibility(View.VISIBLE);
				vh.bt_tuiKuan.setVisibility(View.VISIBLE);
				break;
			case 2:

				break;
			case 3:
				vh.bt_state.setVisibility(View.VISIBLE);
				vh.bt_state.setText("已完成");
				break;
			case 4:
				vh.bt_state.setVisibility(View.VISIBLE);
				break;
		}

		MyApplication.GlideManage(context,data.get(position).picture,vh.iv_photo);
		vh.tv_price.setText("￥"+data.get(position).totalPrice);
		vh.tv_orderNumber.setText(data.get(position).orderNo);

		// Runs after the type switch, so for payStatus 15, 17 or 19 this label replaces the one
		// set for type 3; any other code leaves bt_state's text as it already was.
		switch (data.get(position).payStatus){
			case "15":
				vh.bt_state.setText("卖家处理中");
				break;
			case "17":
				vh.bt_state.setText("退款关闭");
				break;
			case "19":
				vh.bt_state.setText("退款完成");
				break;
		}

		// 按钮点击监听
		vh.bt_cancle.setOnClickListener(myListenter(position));
		// Fresh listeners are attached on every bind so each button of a recycled row acts on its
		// current position; bt_state gets no listener here.
		vh.bt_pay.setOnClickListener(myListenter(position));
		vh.bt_wuLiu.setOnClickListener(myListenter(position));
		vh.bt_shouHuo.setOnClickListener(myListenter(position));
		vh.rl_parent.setOnClickListener(myListenter(position));
		vh.bt_tuiKuan.setOnClickListener(myListenter(position));
		return convertView;
	}

	/**
	 *  OnClickListener监听器
	 */
	private View.OnClickListener myListenter(final int postion){
		// One listener type serves every button: onClick branches on the clicked view's id, and an
		// id not in the switch does nothing.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Stored before the switch so the dialogs and network callbacks that follow see
				// this row's order.
				orderManageEntity = data.get(postion);

				switch (v.getId()){
					case R.id.bt_cancle:    // 取消订单
						cancelOrder();
						break;
					case R.id.bt_pay: 		// 立即付款
						payAgain();
						break;
					case R.id.bt_wuLiu:     // 物流信息
						Intent intents = new Intent(context,WuLiu.class);
						intents.putExtra("orderNumber",orderManageEntity.orderNo);
						intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intents);
						break;
					case R.id.bt_tuiKuan:
						// bt_tuiKuan and bt_shouHuo post status 19 and 11 straight away with no
						// confirmation, whereas bt_cancle goes through a dialog first.
						updateOrderData(orderManageEntity.orderNo,"19");
						break;
					case R.id.bt_shouHuo:
						updateOrderData(orderManageEntity.orderNo,"11");
						break;
					case R.id.rl_parent:   // 订单详情
						// A payStatus of "0" opens OrdertDetailUnPay and any other value opens
						// OrderDetailPay; both receive the whole entity under the "entity" key.
						if(orderManageEntity.payStatus.equals("0")){
							Intent intent = new Intent(context,OrdertDetailUnPay.class);
							intent.putExtra("entity",orderManageEntity);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}else {
							Intent intent = new Intent(context,OrderDetailPay.class);
							intent.putExtra("entity",orderManageEntity);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
						break;
				}

			}

		};

	}

	/**
	 *  取消订单
	 */
	private void cancelOrder(){

		// Only the commit button goes on, posting status 13 for the order held in
		// orderManageEntity when commit is pressed; the cancel button leaves the order unchanged.
		DialogUtils.show(context, "温馨提示", "是否取消该订单", "0", new DialogUtils.onDialogClickListener() {
			@Override
			public void onCommit(View v, String editInput) {
				updateOrderData(orderManageEntity.orderNo,"13");
			}
			@Override
			public void onCancel(View v, String editInput) {
			}
		});

	}

	/**
	 * 修改订单数据(退款/收货/取消)
	 */
	private void updateOrderData(String orderNo,String payStatus){

		// Sends payStatus and orderNo as form fields; the same payStatus later picks which success
		// toast is shown.
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		builder.addFormDataPart("payStatus",payStatus);
		builder.addFormDataPart("orderNo",orderNo);
		MultipartBody requestBody = builder.build();
		final Request request = new Request.Builder()
				.url("http://203.0.113.10/PtService/order/update2.do")
				.post(requestBody)
				.build();

		// enqueue runs the call on OkHttp's worker threads, so onResponse reads the body there and
		// moves to the UI thread for toasts and the broadcast; onFailure takes no action.
		MyApplication.client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// string() reads the whole body in one go, on the worker thread, before anything
				// is posted to the UI thread.
				final String result = response.body().string();
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject(result);
							// Success means the JSON "response" field equals the string "200"; any
							// other value shows the server's "desc" text, and a missing field
							// throws JSONException, which is only logged.
							if(json.getString("response").equals("200")){
								// A status other than 13, 11 or 19 shows no toast, but the
								// broadcast below still goes out.
								switch (payStatus){
									case "13":
										ToastUtils.show(context,"订单取消成功！");
										break;
									case "11":
										ToastUtils.show(context,"收货成功！");
										break;
									case "19":
										ToastUtils.show(context,"退款申请已提交！");
										break;
								}
								// UPDATE_ORDER is broadcast after every successful status change,
								// whatever the status.
								Intent intent = new Intent();
								intent.setAction("UPDATE_ORDER");
								context.sendBroadcast(intent);
							}else {
								ToastUtils.show(context,json.getString("desc"));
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
	 *  立即付款
	 */
	private void payAgain(){

		// 判断是否超过支付时间
		if(orderManageEntity.endTime != null){
			// endTime is parsed as yyyy-MM-dd HH:mm:ss in the device's default time zone; a null
			// endTime skips the check.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				long now = System.currentTimeMillis();
				long t = sdf.parse(orderManageEntity.endTime).getTime();
				// An end time already earlier than now stops here with a toast, before the payment
				// dialog can open.
				if(now > t){
					ToastUtils.show(context,"您已经错过拼团支付时间！");
					return;
				}
			} catch (ParseException e) {
				// A malformed endTime is only logged and payment goes on as though the time were
				// still open.
				e.printStackTrace();
			}
		}

		// showPay receives the order's payment value and reports the chosen method in editInput:
		// "alipay" and "balance" start a request, while "wechat" and any other value do nothing.
		DialogUtils.showPay(context, orderManageEntity.payment, new DialogUtils.onDialogClickListeners() {
			@Override
			public void onCommit(View v, String editInput) {
				switch (editInput){
					case "alipay":
						updatatoPay();
						break;
					case "balance":
						updatatoBalance();  // 从余额中支付
						break;
					case "wechat":
						break;
				}

			}
			@Override
			public void onCancel(View v) {
			}
		});
	}

	/**
	 * 支付宝支付
	 */
	private void updatatoPay(){
				// Posts the order number as out_trade_no with total_fee fixed at "0.01"; the same
				// amount is handed to AlipayUtils below.
				MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
				builder.addFormDataPart("out_trade_no",orderManageEntity.orderNo);
				builder.addFormDataPart("total_fee","0.01");
				MultipartBody requestBody = builder.build();
				final Request request = new Request.Builder()
						.url("http://203.0.113.10/PtService/order/toPay.do")
						.post(requestBody)
						.build();

				MyApplication.client.newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
					}
					@Override
					public void onResponse(Call call, Response response) throws IOException {

						final String result = response.body().string();
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
						try {
							JSONObject json = new JSONObject(result);
							// Replies other than "200" end without any message to the user.
							if(json.getString("response").equals("200")){
								// optString does not throw when "data" is absent. pay() is then
								// called on the UI thread, and only a return value of 1 leads to
								// the UPDATE_ORDER broadcast; no toast is shown in either case.
								String info = json.optString("data");
								// 这里需要内部调用支付宝接口
								AlipayUtils alipayUtils = new AlipayUtils(context,context,orderManageEntity.orderNo,"0.01",info);
								int myResult = alipayUtils.pay();
								if(myResult == 1){
									Intent intent = new Intent();
									intent.setAction("UPDATE_ORDER");
									context.sendBroadcast(intent);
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

	/**
	 * 余额支付
	 */
	private void updatatoBalance(){
				// Builds the same form as updatatoPay but posts it to toBalance.do.
				MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
				builder.addFormDataPart("out_trade_no",orderManageEntity.orderNo);
				builder.addFormDataPart("total_fee","0.01");
				MultipartBody requestBody = builder.build();
				final Request request = new Request.Builder()
						.url("http://203.0.113.10/PtService/order/toBalance.do")
						.post(requestBody)
						.build();

				MyApplication.client.newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
					}
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						final String result = response.body().string();
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject json = new JSONObject(result);
									// "200" broadcasts UPDATE_ORDER and then shows a confirmation,
									// "500" asks the user to choose another payment method, and
									// any other code shows nothing.
									if(json.getString("response").equals("200")){
										Intent intent = new Intent();
										intent.setAction("UPDATE_ORDER");
										context.sendBroadcast(intent);
										ToastUtils.show(context,"余额支付成功！");
									}else if(json.getString("response").equals("500")){
										ToastUtils.show(context,"余额不足，请选择其他方式支付!");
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
	 * Holds one row's looked-up views and is stored as the row's tag, so recycled rows reuse it
	 * without findViewById.
	 */
	class ViewHolder{

		Button bt_state;				// 拼团状态
		Button bt_cancle;				// 取消订单
		Button bt_tuiKuan;				// 申请退款
		Button bt_shouHuo;				// 确认收货
		Button bt_pay;					// 立即付款
		Button bt_wuLiu;				// 物流信息
		ImageView iv_photo; 			// 显示图片
		TextView tv_order_detail;		// 购买详情
		TextView tv_orderNumber;		// 订单编号
		TextView tv_price;				// 订单价格
		RelativeLayout rl_parent;		// 订单详情

	}

}
