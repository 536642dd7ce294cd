package device;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the device's audio decoder: Robolectric's simulated MediaPlayer plays a source only
 * when it is told the source's duration. This reads the real duration of a PCM .wav file from its
 * RIFF header (data size / byte rate) and hands it to ShadowMediaPlayer.
 */
public final class WavMediaInfo {

    private WavMediaInfo() {
    }

    /** Lets the simulated MediaPlayer open every .wav file by its path. */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = ReflectionHelpers.getField(source, "dataSource");
            return new ShadowMediaPlayer.MediaInfo((int) durationMs(new File(path)), 0);
        });
    }

    /** The duration in ms, or -1 when the file is no readable PCM wav. */
    public static long durationMs(File wav) {
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) return -1;
            in.seek(12);
            long byteRate = 0;
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(id);
                long size = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
                    in.seek(in.getFilePointer() - 12 + size);
                } else if (chunk.equals("data")) {
                    // Only RIFF wav headers are read, so other formats give -1, where a device's
                    // decoder would give their duration.
                    return byteRate > 0 ? size * 1000 / byteRate : -1;
                } else {
                    in.seek(in.getFilePointer() + size + (size & 1));
                }
            }
        } catch (IOException e) {
            return -1;
        }
        return -1;
    }
}
