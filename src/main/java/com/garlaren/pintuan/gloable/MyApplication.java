/*
 * Application class that keeps a static reference to itself, a shared HTTP client, and a Glide
 * helper that turns server-relative image paths into full URLs.
 */
package com.garlaren.pintuan.gloable;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garlaren.pintuan.R;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    /** 服务器图片地址前缀，图片字段是其下的相对路径 */
    private static final String IMAGE_HOST = "http://203.0.113.10/";

    /** 全应用共用的网络请求客户端 */
    public static OkHttpClient client = new OkHttpClient();

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until onCreate has run.
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /** 加载服务器上的图片（相对路径；已是完整地址的照用），失败或没有图片时显示默认图 */
    public static void GlideManage(Context context, String path, ImageView imageView) {
        String url = null;
        if (!TextUtils.isEmpty(path)) {
            url = path.startsWith("http://") || path.startsWith("https://") ? path : IMAGE_HOST + path;
        }
        Glide.with(context)
                .load(url)
                .centerCrop()
                .error(R.mipmap.mo_ren)
                .into(imageView);
    }
}
