/*
 * Checks the server for a newer app version and lets the user act on it. checkUpdate sends the
 * installed versionName, parses the body as BaseBean<CheckUpdateInfo>, and either answers the
 * listener at once or shows a dialog whose buttons answer it. The listener therefore hears back
 * once per answered dialog or failure, after the user's choice when there is an update.
 */
package com.calledor.consultant.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calledor.consultant.net.BaseBean;
import com.calledor.consultant.util.Constant;
import com.calledor.consultant.util.FinishListener;
import com.calledor.consultant.util.Network;
import com.calledor.consultant.util.SystemInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class SystemApi {
    private static final String URL = Constant.SERVER + "Appbase/checkUpdate";

    private final Context m_context;

    public SystemApi(Context context) {
        m_context = context;
    }

    /** The server's answer to the update check; type 0 means no update. */
    public static class CheckUpdateInfo {
        private int type;
        private String version;
        private String url;
        /**
         * transient, so Gson neither fills nor writes it; only the update button sets it to true.
         */
        private transient boolean isConfirm;

        public int getType() {
            return type;
        }

        /** True when the user chose to update. */
        public boolean getIsConfirm() {
            return isConfirm;
        }
    }

    /**
     * Sends the app's version to the server. An update shows a dialog: a normal one with update
     * and later, a forced one with update only. The listener hears the choice, or a non-zero code.
     */
    public void checkUpdate(final FinishListener<CheckUpdateInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("version", SystemInfo.getVersion(m_context));
        Network.getAsync(m_context, URL, params, (code, message, data) -> {
            BaseBean<CheckUpdateInfo> bean;
            try {
                // A body that does not parse becomes null and is reported as a failure below.
                bean = new Gson().fromJson(data, new TypeToken<BaseBean<CheckUpdateInfo>>() {}.getType());
            } catch (Exception e) {
                bean = null;
            }
            if (code != 0 || bean == null || !bean.isSuccess() || bean.data == null) {
                // An HTTP failure keeps its own code; a good HTTP answer with an unparsable,
                // unsuccessful or data-less body reports 9997 with the HTTP message.
                listener.onFinish(code != 0 ? code : 9997, message, null);
                return;
            }
            final CheckUpdateInfo info = bean.data;
            // Type 0, or any type other than normal or forced, is reported at once with isConfirm
            // false and no dialog.
            if (info.type != Constant.SERVER_UPDATE_NORMAL && info.type != Constant.SERVER_UPDATE_FORCE) {
                listener.onFinish(0, "", info);
                return;
            }
            // The dialog cannot be cancelled, so back or an outside tap never dismisses it without
            // a choice; a forced update has only the update button.
            AlertDialog.Builder builder = new AlertDialog.Builder(m_context)
                    .setTitle("发现新版本 " + info.version)
                    .setCancelable(false)
                    .setPositiveButton("立即更新", (dialog, which) -> {
                        info.isConfirm = true;
                        // The update URL opens in whatever handles ACTION_VIEW for it, then the
                        // listener hears isConfirm true.
                        m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)));
                        listener.onFinish(0, "", info);
                    });
            if (info.type == Constant.SERVER_UPDATE_NORMAL) {
                // Only a normal update gets "later", which reports the info with isConfirm still
                // false.
                builder.setNegativeButton("以后再说", (dialog, which) -> listener.onFinish(0, "", info));
            }
            builder.show();
        });
    }
}
