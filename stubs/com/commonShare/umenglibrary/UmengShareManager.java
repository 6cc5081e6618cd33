// Stands in for the share SDK wrapper (com.commonShare.umenglibrary.UmengShareManager): a platform menu handing off to the system share sheet.
package com.commonShare.umenglibrary;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.kongzue.dialogx.dialogs.BottomDialog;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.interfaces.DialogLifecycleCallback;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public final class UmengShareManager {
    private static final UmengShareManager INSTANCE = new UmengShareManager();
    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

    public static UmengShareManager getInstance() {
        return INSTANCE;
    }

    public void getShareMenu(Activity activity, String title, String text, String imageUrl, String url, UMShareListener listener) {
        List<CharSequence> labels = new ArrayList<>();
        for (SHARE_MEDIA platform : PLATFORMS) {
            labels.add(platform.getLabel());
        }
        boolean[] picked = {false};
        BottomMenu.show(labels, (menu, label, index) -> {
            picked[0] = true;
            share(activity, title, text, url, PLATFORMS[index], listener);
            return false;
        }).setTitle("分享到").setCancelButton("取消").setDialogLifecycleCallback(new DialogLifecycleCallback<BottomDialog>() {
            @Override
            public void onDismiss(BottomDialog dialog) {
                if (!picked[0]) {
                    listener.onCancel(SHARE_MEDIA.GENERIC);
                }
            }
        });
    }

    private void share(Activity activity, String title, String text, String url, SHARE_MEDIA platform, UMShareListener listener) {
        listener.onStart(platform);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text + " " + url);
        try {
            activity.startActivity(Intent.createChooser(send, title));
            // onResult fires as soon as the system chooser opens, whatever the user does next,
            // whereas Umeng's own sharing calls onResult only once the chosen platform reports
            // success.
            listener.onResult(platform);
        } catch (ActivityNotFoundException e) {
            listener.onError(platform, e);
        }
    }
}
