package com.raldator.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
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

@RunWith(RobolectricTestRunner.class)
public class AudioRecordManagerTest {

    /** 每次读取返回一块不同的字节，并记下交给录音的全部字节 */
    private final ByteArrayOutputStream fed = new ByteArrayOutputStream();
    private int reads;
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
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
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
        assertEquals(true, firstPart > 0 && expected.length > firstPart);
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals(36 + expected.length, header.getInt(4));
        assertEquals("WAVE", new String(wav, 8, 4, "US-ASCII"));
        assertEquals(16000, header.getInt(24));
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        assertEquals(expected.length, header.getInt(40));
        assertArrayEquals(expected, Arrays.copyOfRange(wav, 44, wav.length));
        assertEquals(100, lastPercent);
    }

    @Test
    public void saveWithNothingRecordedGivesNull() throws Exception {
        assertNull(save(AudioRecordManager.newInstance(RuntimeEnvironment.getApplication())));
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
        for (int i = 0; i < 500 && !saved; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, saved);
        return savedPath;
    }
}
