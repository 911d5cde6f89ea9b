/*
 * Message carrying one StreamMonitoringBean; the reference is stored as given, so later changes to
 * that bean show through the event.
 */
package app.kad.sdk;

import com.calnelor.cloudgame.bean.StreamMonitoringBean;

/**
 * The stream quality figures (sticky).
 */
public class StreamQualityEvent {
    private final StreamMonitoringBean monitoringBean;

    public StreamQualityEvent(StreamMonitoringBean monitoringBean) {
        this.monitoringBean = monitoringBean;
    }

    public StreamMonitoringBean getMonitoringBean() {
        return monitoringBean;
    }
}
