/*
 * Records the microphone into raw PCM cache files, one file per record() call, each ended by
 * pause(). save() and play() copy the file list and join the parts, in order, into a WAV on a
 * background thread, and results come back through the main-thread handler. The recorder is reused
 * across parts and released only by stop(), which also deletes the parts. pause() clears the
 * volatile flag and waits for the writer thread before stopping the recorder, so the recorder is
 * never read after it has stopped.
 */
package com.raldator.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 分段录音（16kHz 单声道 16位 PCM），暂停后继续录制为新的一段，保存时按顺序合成 WAV。
 */
public class AudioRecordManager {
    private static final String TAG = "AudioRecordManager";
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in recording order, which is the order in which the parts are joined.
     */
    private final List<File> parts = new ArrayList<>();
    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * Written by the calling thread and read by the writer thread's loop, so it is volatile.
     */
    private volatile boolean recording;
    private MediaPlayer mediaPlayer;
    /**
     * Cleared to cancel a preview that is still being prepared or is playing.
     */
    private boolean playState;

    private AudioRecordManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AudioRecordManager newInstance(Context context) {
        return new AudioRecordManager(context);
    }

    /** -1：重新开始录制；其他：在已录内容后继续录制一段 */
    public void record(int index) {
        // -1 deletes all earlier parts; any other value keeps them and appends a new one.
        if (index == -1) {
            deleteParts();
        }
        // Names follow the count: after two parts the next is record_part_2.pcm, and after a
        // restart the count is back at 0 and earlier names are reused.
        final File part = new File(context.getCacheDir(), "record_part_" + parts.size() + ".pcm");
        parts.add(part);
        // The smallest buffer the platform accepts for this format, also used as the read chunk
        // size.
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        if (audioRecord == null) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        }
        audioRecord.startRecording();
        recording = true;
        recordThread = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            try (OutputStream out = new FileOutputStream(part)) {
                // Runs until pause() clears the flag; reads of zero or error codes are skipped.
                while (recording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "record", e);
            }
        });
        recordThread.start();
    }

    /** 结束当前这一段 */
    public void pause() {
        // Repeated calls do nothing once the current part has ended.
        if (recordThread == null) {
            return;
        }
        recording = false;
        try {
            // Waiting lets the writer close the part file before the recorder stops and before
            // save or play reads the parts.
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recordThread = null;
        audioRecord.stop();
    }

    public void stop() {
        pause();
        setPlayState(false);
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        deleteParts();
    }

    /** 把所有录音段写成 WAV；path 为 null 时存到应用的外部音乐目录 */
    public void save(final String path, final AudioCodeListener listener) {
        pause();
        // The copy keeps a later record() from changing the list while it is being written.
        final List<File> sources = new ArrayList<>(parts);
        final File out = path != null ? new File(path)
                : new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "record_" + System.currentTimeMillis() + ".wav");
        new Thread(() -> {
            // A null path means there was nothing recorded or the write failed, as the listener's
            // contract expects.
            final String result = writeWav(sources, out, listener) ? out.getPath() : null;
            mainHandler.post(() -> listener.success(result));
        }).start();
    }

    /** 试听已录内容 */
    public void play(final AudioPlaybackListener listener) {
        pause();
        // Set before the background work, so a setPlayState(false) arriving earlier makes the
        // posted step return without playing.
        setPlayState(true);
        final List<File> sources = new ArrayList<>(parts);
        final File preview = new File(context.getCacheDir(), "record_preview.wav");
        new Thread(() -> {
            // With nothing recorded, the listener gets no callback at all.
            if (!writeWav(sources, preview, null)) {
                return;
            }
            mainHandler.post(() -> {
                if (!playState) {
                    return;
                }
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(preview.getPath());
                    // Synchronous prepare, for a local file written just before.
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    Log.e(TAG, "play", e);
                    setPlayState(false);
                    return;
                }
                mediaPlayer.setOnCompletionListener(mp -> {
                    setPlayState(false);
                    listener.over();
                });
                mediaPlayer.start();
                listener.start();
            });
        }).start();
    }

    /** false：停止试听 */
    public void setPlayState(boolean playState) {
        this.playState = playState;
        if (!playState && mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void deleteParts() {
        for (File part : parts) {
            part.delete();
        }
        parts.clear();
    }

    /** 44字节的 WAV 头加上各段 PCM；没有录音时返回 false */
    private boolean writeWav(List<File> sources, File out, final AudioCodeListener listener) {
        long total = 0;
        for (File part : sources) {
            total += part.length();
        }
        if (total == 0) {
            return false;
        }
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // Mono 16-bit at 16000 Hz: byte rate 32000, block align 2; one second of audio is 32000
        // data bytes and a RIFF size of 32036.
        header.put("RIFF".getBytes()).putInt((int) (36 + total)).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt((int) total);
        byte[] buffer = new byte[8192];
        long written = 0;
        int lastPercent = -1;
        try (OutputStream output = new FileOutputStream(out)) {
            output.write(header.array());
            for (File part : sources) {
                try (InputStream input = new FileInputStream(part)) {
                    int read;
                    while ((read = input.read(buffer)) > 0) {
                        output.write(buffer, 0, read);
                        written += read;
                        // Example: 16000 of 32000 bytes written gives 50; a progress call is
                        // posted only when the percentage changes.
                        final int percent = (int) (written * 100 / total);
                        if (listener != null && percent != lastPercent) {
                            lastPercent = percent;
                            mainHandler.post(() -> listener.process(percent));
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "writeWav", e);
            return false;
        }
        return true;
    }
}
