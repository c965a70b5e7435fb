/*
 * Base activity extended by MainActivity, SplashActivity and the welcome guide. On create it marks
 * the window secure and shows an alert when the CPU description contains intel or amd. It also
 * reports each pause and resume to the MobclickAgent analytics library. Subclasses call
 * super.onCreate first, so these steps run before their own layouts are set.
 */
package com.mirolio.merchant;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.mirolio.merchant.util.AppInfo;
import com.mirolio.merchant.util.DialogCallback;
import com.mirolio.yintaishanghu.R;

public class UxunChinaBaseActivity extends Activity {

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 禁止快照
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // CPU 信息包含 intel 或 amd 时弹出提示
        String cpu = AppInfo.getCpuInfo();
        // contains is case-sensitive, so only lowercase intel or amd match.
        if (cpu.contains("intel") || cpu.contains("amd")) {

            AppInfo.showAlertDialog(this,
                    getResources().getString(R.string.tools_show_alert_dialog_title),
                    getResources().getString(R.string.tools_show_alert_dialog_msg),
                    new DialogCallback() {
                        // Both buttons do the same thing: dismiss the dialog if there is one, then
                        // report the close to AppInfo.
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            AppInfo.onAlertClosed();
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            AppInfo.onAlertClosed();
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //umeng 分析
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //umeng 分析
        MobclickAgent.onResume(this);
    }
}
