/*
 * Replaces the microphone with a ShadowAudioRecord source and runs AudioRecordManager through
 * record, pause, save and play. The source runs on the recording thread. It fills each buffer with
 * bytes that differ between reads and copies them into fed, which the test then compares with the
 * data chunk of the saved WAV. The save and preview helpers wait for their callbacks while idling
 * the main looper. tearDown removes the source so it does not carry over to another test.
 */
package com.raldator.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordManagerTest {

    /** 每次读取返回一块不同的字节，并记下交给录音的全部字节 */
    private final ByteArrayOutputStream fed = new ByteArrayOutputStream();
    /**
     * Numbering the reads gives each read different bytes; for example, read 1 starts at 7 and
     * read 2 at 14, so out-of-order or missing parts change the file.
     */
    private int reads;
    /**
     * Stays -1 until process reports progress.
     */
    private int lastPercent = -1;
    private String savedPath;
    private boolean saved;

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void saveWritesAllPartsInOrderAsWav() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // The 2 ms pause limits how many reads fit into each 30 ms of recording.
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // The lock is needed because the recording thread writes fed while the test resets
                // it.
                synchronized (fed) {
                    reads++;
                    for (int i = 0; i < size; i++) {
                        data[offset + i] = (byte) (reads * 7 + i);
                    }
                    fed.write(data, offset, size);
                }
                return size;
            }
        });
        AudioRecordManager manager = AudioRecordManager.newInstance(RuntimeEnvironment.getApplication());
        manager.record(-1);
        Thread.sleep(30);
        manager.pause();
        // The assertions expect the saved file to hold only bytes read after this reset. The part
        // recorded before the second record(-1) must be dropped, while record(0) adds the third
        // part after the second.
        synchronized (fed) {
            fed.reset();
        }
        manager.record(-1);
        Thread.sleep(30);
        manager.pause();
        int firstPart = fed.size();
        manager.record(0);
        Thread.sleep(30);
        manager.pause();

        byte[] wav = Files.readAllBytes(new File(save(manager)).toPath());
        byte[] expected = fed.toByteArray();
        // Both later parts must have read data: the second part is more than zero bytes, and the
        // third adds more.
        assertEquals(true, firstPart > 0 && expected.length > firstPart);
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // In the 44-byte WAV header, the RIFF size counts everything after its first 8 bytes: 36
        // header bytes plus the data. For example, 1000 data bytes give 1036.
        assertEquals(36 + expected.length, header.getInt(4));
        assertEquals("WAVE", new String(wav, 8, 4, "US-ASCII"));
        // Offset 24 holds the sample rate.
        assertEquals(16000, header.getInt(24));
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        assertEquals(expected.length, header.getInt(40));
        // Offset 40 holds the data length, and the samples start at 44 and must equal the fed
        // bytes in order.
        assertArrayEquals(expected, Arrays.copyOfRange(wav, 44, wav.length));
        assertEquals(100, lastPercent);
    }

    @Test
    public void saveWithNothingRecordedGivesNull() throws Exception {
        // With nothing recorded, success is still called, with a null path.
        assertNull(save(AudioRecordManager.newInstance(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void previewStartedAgainReleasesTheEarlierPlayer() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The source returns full reads without writing anything, which is enough for
                // recording to run.
                return size;
            }
        });
        File preview = new File(RuntimeEnvironment.getApplication().getCacheDir(), "record_preview.wav");
        // The test expects the preview to play from this cache file. The 60 s duration keeps the
        // first player playing when the second preview starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioRecordManager manager = AudioRecordManager.newInstance(RuntimeEnvironment.getApplication());
        manager.record(-1);
        Thread.sleep(30);
        MediaPlayer first = preview(manager);
        MediaPlayer second = preview(manager);
        // END is the shadow state after release, so the first player was released and not left
        // playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());
        manager.stop();
    }

    /** 试听一次，返回开始播放的播放器 */
    private MediaPlayer preview(AudioRecordManager manager) throws Exception {
        // The one-element array lets the anonymous listener set a flag the method can read.
        boolean[] started = new boolean[1];
        manager.play(new AudioPlaybackListener() {
            @Override
            public void start() {
                started[0] = true;
            }

            @Override
            public void over() {
            }
        });
        // Waits up to 500 × 10 ms = 5 s, idling the main looper so the start callback can run.
        for (int i = 0; i < 500 && !started[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reads the private mediaPlayer field right after the start callback, so it returns the
        // player this preview started.
        Field player = AudioRecordManager.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(manager);
    }

    private String save(AudioRecordManager manager) throws InterruptedException {
        manager.save(null, new AudioCodeListener() {
            @Override
            public void process(int ratePercent) {
                lastPercent = ratePercent;
            }

            @Override
            public void success(String filePath) {
                savedPath = filePath;
                saved = true;
            }
        });
        // Waits up to 5 s for success, idling the main looper each time.
        for (int i = 0; i < 500 && !saved; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, saved);
        return savedPath;
    }
}
