/*
 * Shows the profile passed in as a UserInforEntity and lets the user change nickname, real name,
 * birthday and avatar, saving each change through one update request. Nickname and name come back
 * from ResetNick and ResetName started for a result, and the birthday comes from a PopupUtils date
 * picker. An avatar goes from camera or gallery into the system crop activity under request code
 * 2000. It is then saved under photoSavePath and uploaded, and the server's returned path is kept
 * in newLogo. submit posts the displayed name, nickname and birthday plus newLogo every time, so
 * each single edit resends the whole profile.
 */
package com.garlaren.pintuan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;
import com.garlaren.pintuan.entity.UserInforEntity;
import com.garlaren.pintuan.gloable.Constant;
import com.garlaren.pintuan.gloable.MyApplication;
import com.garlaren.pintuan.shapeimage.GlideCircleTransform;
import com.garlaren.pintuan.utils.CommonUtils;
import com.garlaren.pintuan.utils.PopupUtils;
import com.garlaren.pintuan.utils.ToastUtils;
import com.garlaren.pintuan.view.SelectPicPopupWindow;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class PersonInfor extends BaseActivity {
    @ViewInject(R.id.ll_parent)
    private LinearLayout ll_parent;
    @ViewInject(R.id.myPhoto)
    private ImageView myPhoto;
    @ViewInject(R.id.rl_photo)
    private RelativeLayout rl_photo;
    @ViewInject(R.id.rl_nick)
    private RelativeLayout rl_nick;
    @ViewInject(R.id.rl_name)
    private RelativeLayout rl_name;
    @ViewInject(R.id.rl_phone)
    private RelativeLayout rl_phone;
    @ViewInject(R.id.rl_birthday)
    private RelativeLayout rl_birthday;
    @ViewInject(R.id.tv_nick)
    private TextView tv_nick;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_birthday)
    private TextView tv_birthday;
    private UserInforEntity userInforEntity;
    //拍照
    private SelectPicPopupWindow menuWindow;
    /**
     * These request codes route camera and gallery results in onActivityResult; the crop step uses
     * the literal 2000 instead.
     */
    public static final int PHOTOTAKE = 123;//拍照获取图片的标识
    public static final int PHOTOZOOM = 124;// 相册获取图片的标识
    /**
     * Set just before the camera starts and read again when its result arrives, because the camera
     * writes the picture to this Uri rather than returning it.
     */
    private Uri imageUri;
    private String photoSaveName;
    /**
     * Width and height are passed to the crop intent as outputX and outputY, so the returned
     * bitmap is 100 by 100.
     */
    private int width = 100;//裁剪后的图片宽度
    private int height = 100;//裁剪后的图片高度
    /**
     * Content type for the file part of the avatar upload.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*"); // mdeia图片报文段定义
    /**
     * Stays empty until an upload succeeds in this screen. Because submit always sends it, a name,
     * nickname or birthday change made before any upload sends an empty logo field.
     */
    private String newLogo = "";


    @Override
    public int setLayout() {
        return R.layout.activity_person_infor;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        userInforEntity = (UserInforEntity) getIntent().getSerializableExtra("entity");
        setBack();
        setTopTitle("个人信息");
        setData();
    }

    @Override
    public void setListener() {
        rl_photo.setOnClickListener(this);
        rl_nick.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        rl_birthday.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_photo:
                // A new popup is built on each tap, and its buttons are handled by itemsOnClick.
                menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
                menuWindow.showAtLocation(ll_parent, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.rl_nick:
                intent = new Intent(getApplicationContext(), ResetNick.class);
                startActivityForResult(intent, ResetNick.NICK_NAME_RESET_REQUEST);
                break;
            case R.id.rl_name:
                intent = new Intent(getApplicationContext(), ResetName.class);
                startActivityForResult(intent, ResetName.NAME_RESET_REQUEST);
                break;
            case R.id.rl_birthday:
                PopupUtils.showPopwindow(this, PopupUtils.getDataPick(this, new PopupUtils.onSelectFinishListener() {
                    @Override
                    public void onSelectFinish(String year, String month, String day) {
                        // The picked date is written to the TextView before submit, because submit
                        // reads the birthday from that view.
                        tv_birthday.setText(year + "-" + month + "-" + day);
                        submit();
                    }
                }));
                break;
            default:
                break;
        }
    }

    private void setData() {
        tv_nick.setText(userInforEntity.nickName);
        tv_name.setText(userInforEntity.userName);
        tv_phone.setText(userInforEntity.mobile);
        tv_birthday.setText(userInforEntity.birthday);
        // The avatar is only loaded when the entity has a non-empty logo path, which is appended
        // to the server base address and drawn as a circle.
        if (userInforEntity.logo != null && !userInforEntity.logo.equals("")) {
            Glide.with(getApplicationContext())
                    .load("http://203.0.113.10/" + userInforEntity.logo)
                    .centerCrop()
                    .transform(new GlideCircleTransform(getApplicationContext()))
                    .into(myPhoto);
        }
    }

    /**
     * 在拍照或从相册获取图片之后做裁剪
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照时图片写入imageUri，返回的data可能为空
        if (data != null || requestCode == PHOTOTAKE) {

            switch (requestCode) {
                case PHOTOZOOM:// 当是从相册选择时
                    if (resultCode == RESULT_OK) {
                        // 得到图片的全路径
                        cropRawPhoto(data.getData());
                    }
                    break;
                case PHOTOTAKE: // 当是拍照时
                    if (resultCode == RESULT_OK) {
                        cropRawPhoto(imageUri);
                    }

                    break;

                // Matches the request code used in cropRawPhoto.
                case 2000:// 当调用系统裁剪时
                    if (resultCode == RESULT_OK) {
                        setImageToHeadView(data);
                    }

                    break;
                case ResetNick.NICK_NAME_RESET_REQUEST://修改昵称
                    // These screens signal success with their own result constants rather than
                    // RESULT_OK, and the new text arrives in the "nick" or "name" extra.
                    if (resultCode == ResetNick.NICK_NAME_RESET_RESULT) {
                        tv_nick.setText(data.getStringExtra("nick"));
                        submit();
                    }
                    break;
                case ResetName.NAME_RESET_REQUEST://修改真实名称
                    if (resultCode == ResetName.NAME_RESET_RESULT) {
                        tv_name.setText(data.getStringExtra("name"));
                        submit();
                    }
                    break;
            }
        }
    }

    /**
     * 上传头像
     *
     * @param flie
     */
    private void upLoadPhoto(File flie) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The saved PNG is sent as the "file" part, along with the user id and the "user"
        // directory field.
        builder.addFormDataPart("file", flie.getName(), RequestBody.create(MEDIA_TYPE_PNG, flie));
        builder.addFormDataPart("userId", Constant.USER_ID);
        builder.addFormDataPart("dir", "user");
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url("http://203.0.113.10/PtService/picture/upload.do")
                .post(requestBody)
                .build();
        MyApplication.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getApplicationContext(), "上传头像失败!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(result);
                            // On success the "data" field holds the stored image path. It is kept
                            // in newLogo, and submit follows so the profile update carries it.
                            if ("200".equals(json.getString("response"))) {
                                newLogo = json.getString("data");
                                submit();
                            } else {
                                Log.i("TAG", "sucedesc=" + json.toString());
                                ToastUtils.show(getApplicationContext(), "上传头像失败!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(), "上传头像失败!");
                        }
                    }
                });

            }
        });
    }

    /**
     * 提交数据
     */
    private void submit() {
        // All values are read from the TextViews, so unchanged fields are resent exactly as
        // displayed.
        dialog();
        String userName = tv_name.getText().toString();
        String nickName = tv_nick.getText().toString();
        String birthday = tv_birthday.getText().toString();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("userId", Constant.USER_ID);
        builder.addFormDataPart("userName", userName);
        builder.addFormDataPart("nickName", nickName);
        builder.addFormDataPart("birthday", birthday);
        builder.addFormDataPart("logo", newLogo);

        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url("http://203.0.113.10/PtService/user/updateUser.do")
                .post(requestBody)
                .build();
        MyApplication.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        ToastUtils.show(getApplicationContext(), "上传头像失败!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            // A "200" reply only logs. Any other code shows the server's "desc"
                            // text, and a reply that is not JSON only prints the stack trace.
                            if ("200".equals(json.getString("response"))) {
                                Log.i("TAG", "Load+SUCCESS");
                            } else {
                                ToastUtils.show(getApplicationContext(), json.getString("desc"));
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
     * 照片保存路径
     */
    public String photoSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pin_tuan_img/";

    // 调用系统裁剪
    public void cropRawPhoto(Uri uri) {
        // Requests a square crop. "return-data" makes the crop activity put the bitmap in the
        // "data" extra, which setImageToHeadView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX , outputY : 裁剪图片宽高
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, 2000);
    }

    /**
     * 提取保存裁剪之后的图片数据，并设置头像部分的View
     */
    private void setImageToHeadView(Intent intent) {
        // With no extras, nothing is saved, shown or uploaded.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            //保存图片到本地
            try {
                // The cropped bitmap is saved under a millisecond timestamp name and shown at
                // once, before the upload result is known. A save failure skips the upload and
                // shows the failure toast.
                File file = CommonUtils.saveFile(photo, photoSavePath, String.valueOf(System.currentTimeMillis()) + ".png");
                Glide.with(getApplicationContext())
                        .load(file)
                        .centerCrop()
                        .transform(new GlideCircleTransform(getApplicationContext()))
                        .into(myPhoto);
                upLoadPhoto(file);
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.show(getApplicationContext(), "上传头像失败!");
            }
        }
    }

    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The popup is closed first, whichever button was pressed.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.takePhotoBtn: // 拍照
                    photoSaveName = String.valueOf(System.currentTimeMillis()) + ".png";// 照片名称
                    imageUri = null;
                    // 存储照片文件的目录不存在时先创建
                    File file = new File(photoSavePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    Intent openCameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera is told to write to this file Uri, and the same imageUri is
                    // cropped when the PHOTOTAKE result arrives.
                    imageUri = Uri.fromFile(new File(photoSavePath, photoSaveName));
                    openCameraIntent.putExtra("orientation", 0);
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(openCameraIntent, PHOTOTAKE);
                    break;
                case R.id.pickPhotoBtn:// 相册选取
                    Intent openAlbumIntent = new Intent(
                            Intent.ACTION_GET_CONTENT);
                    openAlbumIntent.setType("image/*");
                    // The gallery result comes back under PHOTOZOOM, where data.getData() supplies
                    // the image Uri.
                    startActivityForResult(openAlbumIntent, PHOTOZOOM);
                    break;
                default:
                    break;
            }
        }

    };

}
