package app.kad.sdk;

import com.calnelor.cloudgame.application.CloudGameApplication;
import com.calnelor.cloudgame.bean.StreamMonitoringBean;

/**
 * A window of stream quality samples (latency and jitter) of the current task.
 */
public class StreamStatistics {
    private final StreamMonitoringBean bean;
    private final int size;

    public StreamStatistics(int size) {
        this(new StreamMonitoringBean(PrefsUtil.getString(CloudGameApplication.getInstance(), "t_id", "")), size);
    }

    /** Goes on from earlier figures of the same task. */
    public StreamStatistics(StreamMonitoringBean bean, int size) {
        this.bean = bean;
        this.size = size;
    }

    public void add(int latency, int jitter) {
        bean.samples++;
        bean.latencySum += latency;
        bean.jitterSum += jitter;
        bean.maxJitter = Math.max(bean.maxJitter, jitter);
    }

    /** The window holds its size of samples. */
    public boolean isComplete() {
        return bean.samples >= size;
    }

    public StreamMonitoringBean getMonitoringBean() {
        return bean;
    }
}
