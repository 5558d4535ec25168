import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes the placeholder sounds of data/sound that are missing (it never overwrites one): a short plain
 * tone per BGM track (bgm<n>.wav, Battle.play) and sound effect (se<n>.wav, Battle.playEffect) the game
 * plays, as 8 kHz 8-bit mono PCM WAV. Add a track here when the data set starts using it, then run
 * PackAssets. Run from the repository root: java tools/SoundFiles.java
 */
public class SoundFiles {
    /** Battle tracks (GameRenderer2: 11, 13, 25, 29) and script tracks (ScriptRunner op 13: 24, 49). */
    static final int[] BGM = {11, 13, 24, 25, 29, 49};
    /** Effects the code plays by number: Game.playSe(1, 8, 21, 29). */
    static final int[] SE = {1, 8, 21, 29};

    public static void main(String[] args) throws Exception {
        Files.createDirectories(Path.of("data/sound"));
        // At 8 kHz, 8000 samples last one second; bgm11 plays 330 Hz.
        for (int n : BGM) write("bgm" + n + ".wav", 220 + 10 * n, 8000);
        // Effects last 0.2 s; se1 plays 680 Hz.
        for (int n : SE) write("se" + n + ".wav", 660 + 20 * n, 1600);
    }

    /** A tone of hz for the given number of samples, fading out. */
    static void write(String name, int hz, int samples) throws Exception {
        Path path = Path.of("data/sound", name);
        if (Files.exists(path)) return;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        // The RIFF size counts everything after these 8 bytes: a 36-byte header plus one byte per
        // sample.
        le(out, 36 + samples, 4);
        out.writeBytes("WAVEfmt ".getBytes());
        le(out, 16, 4);
        le(out, 1, 2); // PCM
        le(out, 1, 2); // mono
        le(out, 8000, 4);
        le(out, 8000, 4); // bytes per second
        le(out, 1, 2); // block align
        le(out, 8, 2); // bits per sample
        out.writeBytes("data".getBytes());
        le(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            // 8-bit WAV samples are unsigned around 128. The amplitude falls from 60 toward 0, so
            // values stay within 68..188.
            out.write(128 + (int) Math.round(60.0 * (samples - i) / samples * Math.sin(2 * Math.PI * hz * i / 8000)));
        }
        Files.write(path, out.toByteArray());
    }

    static void le(ByteArrayOutputStream out, int value, int bytes) {
        // write keeps only the low 8 bits, so this emits value little-endian.
        for (int i = 0; i < bytes; i++) out.write(value >> (8 * i));
    }
}
