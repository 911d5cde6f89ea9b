/*
 * Formats the session details of a SystemMonitoringBean into one text and shows it in a confirm
 * dialog whose only button is close. Only the seven text fields are used, not the stream figures.
 */
package app.kad.sdk;

import android.app.Dialog;
import android.content.Context;
import com.calnelor.cloudgame.R;
import com.calnelor.cloudgame.bean.SystemMonitoringBean;

/**
 * The session's system information.
 */
public class SystemMonitorDialog {
    private final SystemMonitoringBean bean;
    /**
     * Each show call replaces this with its new dialog, so callers can dismiss the latest one; it
     * stays null until show runs.
     */
    public Dialog dialog;

    public SystemMonitorDialog(SystemMonitoringBean bean) {
        this.bean = bean;
    }

    /** Lists the session's area, server, game, instance, user and addresses. */
    public void show(Context context) {
        String text = context.getString(R.string.system_monitor_text, bean.areaName, bean.serverName, bean.gameName,
                bean.instanceId, bean.userId, bean.serverIp, bean.clientIp);
        dialog = ConfirmDialogBuilder.createConfirmDialog(context, context.getString(R.string.system_monitor),
                context.getString(R.string.close), null, text, null, null);
        DialogUtil.showDialog(dialog);
    }
}
