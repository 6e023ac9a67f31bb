/*
 * Shares a fixed title, text, logo image and invite link to one chosen social platform through the
 * Umeng ShareAction builder. Success, failure and cancel are each reported with a log line and a
 * toast. The listener reads the context field only when a callback fires, so it uses the activity
 * given to the constructor.
 */
package com.garlaren.pintuan.utils;

import android.app.Activity;
import android.util.Log;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.gloable.Constant;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareUtils {
	/**
	 * Built once per instance, so it keeps the value Constant.USER_ID held when this object was
	 * created.
	 */
	private String shareUrl = "http://203.0.113.10:8080/Tyxb/e_gl/port//Register/index/" + Constant.USER_ID;

	// 一个自定义的监听器
	public UMShareListener umShareListener = new UMShareListener() {
		/**
		 * @descrption 分享成功的回调
		 * @param share_media 平台类型
		 */
		@Override
		public void onResult(final SHARE_MEDIA share_media) {

			Log.i("TAG", "分享成功==" + share_media.name());

			ToastUtils.show(context, "分享成功!");

		}

		/**
		 * @descrption 分享失败的回调
		 * @param share_media 平台类型
		 * @param throwable 错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			Log.i("TAG", "分享失败=onError=" + share_media.name());
			ToastUtils.show(context, "分享失败!");
		}

		/**
		 * @descrption 分享取消的回调
		 * @param share_media 平台类型
		 */
		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			Log.i("TAG", "分享取消==" + share_media.name());
			ToastUtils.show(context, "分享取消!");
		}

	};
	Activity context;

	public ShareUtils(Activity mcontext) {
		this.context = mcontext;
	}

	public void share(SHARE_MEDIA share_media) {
		UMImage umImage = new UMImage(context, R.mipmap.desk_logo);
		new ShareAction(context).setPlatform(share_media)// 传入平台
				.withText("零投资百万回报")// 分享内容
				.withTitle("腾云选宝")// 分享标题
				.withTargetUrl(shareUrl)//
				.withMedia(umImage).setCallback(umShareListener)// 回调监听器
				.share();

	}

}
