package com.calnelor.cloudgame.bean;

/**
 * Stream quality figures of one task: samples, latency and jitter sums, the largest jitter.
 */
public class StreamMonitoringBean {
    public String tid;
    public int samples;
    public long latencySum;
    public long jitterSum;
    public int maxJitter;

    public StreamMonitoringBean(String tid) {
        this.tid = tid;
    }

    public String getTid() {
        return tid;
    }

    public int getAverageLatency() {
        return samples == 0 ? 0 : (int) (latencySum / samples);
    }

    public int getAverageJitter() {
        return samples == 0 ? 0 : (int) (jitterSum / samples);
    }
}
