/*
 * Bottom popup offering four share targets, each handing the matching Umeng platform to the given
 * ShareUtils. The view built by generateCustomView takes no data, so null is passed to the base
 * constructor.
 */
package com.garlaren.pintuan.wiget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.utils.ShareUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class DemoPopupWindow extends BottomPushPopupWindow<Void> {
    private ShareUtils shareUtils;
    public DemoPopupWindow(Context context, ShareUtils shareUtils) {
        super(context, null);
        // The click listeners read this field when tapped, not when the view is built, so it only
        // needs to be set before the user taps.
        this.shareUtils=shareUtils;
    }

    @Override
    protected View generateCustomView(Void data) {
        // Assumes share_layout contains all five ids; a missing one gives null, and the following
        // setOnClickListener call then throws.
        View v = View.inflate(context, R.layout.share_layout, null);
        View  cancelView= v.findViewById(R.id.iv_cancle);
        LinearLayout ll_qqSpace= (LinearLayout) v.findViewById(R.id.ll_qqSpace);
        LinearLayout ll_CircleofFriends= (LinearLayout) v.findViewById(R.id.ll_CircleofFriends);
        LinearLayout ll_qqFriend= (LinearLayout) v.findViewById(R.id.ll_qqFriend);
        LinearLayout ll_weChatFriends= (LinearLayout) v.findViewById(R.id.ll_weChatFriends);
        // Every listener here closes the popup first and then acts, so the popup is gone before
        // any share starts.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ll_qqSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Rows map to QZONE here, WEIXIN_CIRCLE for the friends-circle row, QQ for QQ
                // friends and WEIXIN for WeChat friends.
                shareUtils.share(SHARE_MEDIA.QZONE);
            }
        });
        ll_CircleofFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                shareUtils.share(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        ll_qqFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                shareUtils.share(SHARE_MEDIA.QQ);
            }
        });
        ll_weChatFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                shareUtils.share(SHARE_MEDIA.WEIXIN);
            }
        });
        return  v;
    }

}
