/*
 * Static helpers shared across screens: a mainland mobile-number check, a logout, and saving a
 * bitmap to a file. Logout wipes the in-memory user fields and the stored login preferences, then
 * reopens the login screen as a fresh task. The methods share no state besides the Constant fields
 * and the preferences file.
 */
package com.garlaren.pintuan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.garlaren.pintuan.activity.LoginActivity;
import com.garlaren.pintuan.gloable.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

public class CommonUtils {

    /** 大陆手机号：1 开头、第二位 3-9，共 11 位 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobileNO(String mobile) {
        // Null counts as invalid, and matches() requires the whole string to fit. For example
        // "13812345678" passes, but "12812345678" fails on its second digit.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /** 退出登录：清空登录用户和本地保存的登录数据，回到登录页并清空界面栈 */
    public static void logOutApp(Activity activity) {
        Constant.USER_ID = "";
        Constant.USER_IMAGE = "";
        Constant.USER_NICK_NAME = "";
        // SharedPreferencesUtils 保存登录数据用的文件
        activity.getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK drops every activity in the task, so Back cannot
        // return to a logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** 把图片存到 dir/name（目录不存在时创建），.png 存 PNG，其余存 JPEG */
    public static File saveFile(Bitmap bitmap, String dir, String name) throws IOException {
        if (bitmap == null) {
            throw new IOException("no bitmap to save");
        }
        File folder = new File(dir);
        // mkdirs runs only when the folder is missing, and failing to create it is reported as an
        // IOException.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        File file = new File(folder, name);
        // Any name not ending in .png (case ignored) is written as JPEG, including names with no
        // extension at all.
        Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 100 affects only JPEG, since PNG is lossless. The finally block closes the
            // stream even when compress fails or throws.
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("cannot write " + file);
            }
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }
}
