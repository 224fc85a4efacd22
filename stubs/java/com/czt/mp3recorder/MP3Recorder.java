// Stand-in for the MP3 microphone recorder (com.czt.mp3recorder); no microphone here: it records silence.
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes, between start() and stop(), an MP3 file of silence as long as the recording lasted:
 * MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, mono, each 1152 samples long.
 */
public class MP3Recorder {

    private static final byte[] FRAME = new byte[417];
    private static final double FRAME_MS = 1152 * 1000.0 / 44100;

    static {
        FRAME[0] = (byte) 0xFF;
        FRAME[1] = (byte) 0xFB;
        FRAME[2] = (byte) 0x90;
        FRAME[3] = (byte) 0xC0;
    }

    private final File file;
    private long startTime = -1;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (startTime >= 0) {
            return;
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        new FileOutputStream(file).close();
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        if (startTime < 0) {
            return;
        }
        long frames = Math.max(1, Math.round((System.currentTimeMillis() - startTime) / FRAME_MS));
        startTime = -1;
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                for (long i = 0; i < frames; i++) {
                    out.write(FRAME);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            file.delete();
        }
    }
}
