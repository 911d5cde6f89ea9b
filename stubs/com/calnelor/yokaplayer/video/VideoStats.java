// Stand-in for the stream player's video statistics (a streaming engine, not rebuilt).
package com.calnelor.yokaplayer.video;

public class VideoStats {
    public int fps;
    public long bitrate;
}
