/*
 * Two callbacks: start is called first, and over is called when that playback ends.
 */
package com.raldator.recorder;

/**
 * 试听开始、结束（主线程回调）
 */
public interface AudioPlaybackListener {
    void start();

    void over();
}
