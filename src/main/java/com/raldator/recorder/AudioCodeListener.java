package com.raldator.recorder;

/**
 * 保存录音的进度和结果（主线程回调）
 */
public interface AudioCodeListener {
    void process(int ratePercent);

    /** filePath 为 null 表示没有录音 */
    void success(String filePath);
}
