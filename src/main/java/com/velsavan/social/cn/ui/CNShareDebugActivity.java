/*
 * Debug screen that initialises ShareManager with itself in non-production mode and shows the
 * loaded config and each platform's installed and supported state. Its View-taking methods, shaped
 * as layout click handlers, screenshot the window and share it with fixed test text. Outcomes are
 * only logged, and activity results are forwarded to ShareManager so that SDK callbacks can
 * complete.
 */
package com.velsavan.social.cn.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavan.social.SocialConstant;
import com.velsavan.social.cn.R;
import com.velsavan.social.common.LogTool;
import com.velsavan.social.share.ShareListener;
import com.velsavan.social.share.ShareManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CNShareDebugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zen_social_cn_debug);

        // Initialised with this activity before the listener and the status lookups below, which
        // depend on an activity being set.
        ShareManager.getInstance().init(this, false);
        // The listener only logs, so outcomes are visible in logcat alone.
        ShareManager.getInstance().setShareListener(new ShareListener() {
            @Override
            public void shareSuccessCallback() {
                Log.e("ZSOCIAL:", "Share success");
            }

            @Override
            public void shareFailedCallback() {
                Log.e("ZSOCIAL:", "Share failed");
            }
        });

        TextView docText = findViewById(R.id.social_config);
        docText.setText(ShareManager.getInstance().loadConfig());
        //设置可以滚动
        docText.setMovementMethod(new ScrollingMovementMethod());

        showPlatformStatus(R.id.sina_desc, SocialConstant.SHARE_PLATFORM_SINA);
        showPlatformStatus(R.id.qq_desc, SocialConstant.SHARE_PLATFORM_QQ);
        showPlatformStatus(R.id.wechat_desc, SocialConstant.SHARE_PLATFORM_WECHAT_SESSION);
        showPlatformStatus(R.id.wechat_tl_desc, SocialConstant.SHARE_PLATFORM_WECHAT_TIMELINE);
    }

    public void onClose(View view){
        this.finish();
    }

    /**
     * Builds "installed/supported" text from two ShareManager queries; for example, installed but
     * unsupported gives "已安装/不支持".
     */
    private void showPlatformStatus(int id, int platform) {
        boolean isInstall = ShareManager.getInstance().isInstall(platform);
        boolean isSupport = ShareManager.getInstance().isSupport(platform);
        String text = "";
        text += (isInstall ? "已安装" : "未安装") + "/";
        text += (isSupport ? "支持" : "不支持");

        TextView tv = findViewById(id);
        tv.setText(text);
    }

    public void shareToSina(View view) {
        // Path is null if the screenshot failed, and it is passed on unchanged; the same applies
        // to the other share handlers.
        String path = saveScreenshot();
        ShareManager.getInstance().shareToPlatform(SocialConstant.SHARE_PLATFORM_SINA, "#测试分享# ", "分享内容", path);
    }

    public void shareToQQ(View view) {
        String path = saveScreenshot();
        ShareManager.getInstance().shareToPlatform(SocialConstant.SHARE_PLATFORM_QQ, "#测试分享# ", "分享内容", path);
    }

    public void shareToWechatSession(View view) {
        String path = saveScreenshot();
        ShareManager.getInstance().shareToPlatform(SocialConstant.SHARE_PLATFORM_WECHAT_SESSION, "#测试分享# ", "分享内容", path);
    }

    public void shareToWechatTimeline(View view) {
        String path = saveScreenshot();
        ShareManager.getInstance().shareToPlatform(SocialConstant.SHARE_PLATFORM_WECHAT_TIMELINE, "#测试分享# ", "分享内容", path);
    }

    /**
     * Writes to one fixed file in the external cache, so each call deletes and replaces the
     * previous screenshot. Returns the absolute path, or null when anything inside the try throws.
     */
    private String saveScreenshot() {
        String cacheDir = getExternalCacheDir().getAbsolutePath();
        File file = new File(cacheDir, "zen_social_test.jpg");
        FileOutputStream fos = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            View view = getWindow().getDecorView().getRootView();
            view.setDrawingCacheEnabled(true);
            // The drawing-cache bitmap is copied before the cache is disabled, so the copy stays
            // valid after the view drops its cache.
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            fos = new FileOutputStream(file);
            // JPEG at quality 100, the highest setting of the 0 to 100 range.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

            LogTool.e("ZSOCIAL:", "Cache dir : " + cacheDir);

            return file.getAbsolutePath();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on both success and failure; fos stays null if the failure came
            // before it was opened.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards to ShareManager so the provider's UMShareAPI receives results from the share
        // platforms' activities.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
