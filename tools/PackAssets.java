import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/**
 * Builds src/main/assets/Package.asset from data/bin, data/image and data/sound (folders 0, 1, 2) and
 * writes the matching file table (fileNames, fileSizes, packedSizes, fileFolders) into ItemTable.java.
 * Each entry is a one-entry ZIP whose first two bytes are not "PK" (onCreate puts them back).
 * With --placeholders it first draws the placeholder files that are missing (it never overwrites one).
 * Run from the repository root: java tools/PackAssets.java [--placeholders]
 */
public class PackAssets {
    static final String[] FOLDERS = {"bin", "image", "sound"};
    /** Glyph order of GameSave.drawBitmapText and GameRenderer.drawText; 51 and 52 have no reader. */
    static final String GLYPHS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ/-?~*+<>.%():^!  azud";
    /** Colour bands of number.png, 60 px apart: 0 white, 1 yellow, 2 red, 3 green, 4 cyan, 5 grey, 6 orange, 7 pink. */
    static final int[] BANDS = {0xFFFFFF, 0xFFE040, 0xFF5050, 0x50E050, 0x60D0FF, 0x707070, 0xFFA030, 0xFF80D0};

    public static void main(String[] args) throws Exception {
        if (Arrays.asList(args).contains("--placeholders")) placeholders();
        List<String> names = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>(), packed = new ArrayList<>(), folders = new ArrayList<>();
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        for (int f = 0; f < FOLDERS.length; f++) {
            File[] files = new File("data", FOLDERS[f]).listFiles(File::isFile);
            if (files == null) continue;
            // Sorting fixes the order of entries in the pack, which is also their index in every
            // table array, so repeated runs give the same layout.
            Arrays.sort(files);
            for (File file : files) {
                byte[] data = Files.readAllBytes(file.toPath());
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    ZipEntry entry = new ZipEntry("0");
                    // A fixed entry time keeps the ZIP bytes the same from run to run, so an
                    // unchanged file packs identically.
                    entry.setTime(315532800000L);
                    out.putNextEntry(entry);
                    out.write(data);
                    out.closeEntry();
                }
                byte[] entry = zip.toByteArray();
                // The two bytes cycle with the entry index, for example index 27 gives "Bb". The
                // second byte is lowercase, so the pair is never "PK".
                entry[0] = (byte) ('A' + names.size() % 26);
                entry[1] = (byte) ('a' + names.size() % 26);
                pack.write(entry);
                names.add("\"" + file.getName() + "\"");
                sizes.add(data.length);
                // Packed sizes are whole entry lengths with no gap between entries, so an entry's
                // offset is the sum of the packed sizes before it.
                packed.add(entry.length);
                folders.add(f);
            }
        }
        Files.createDirectories(Path.of("src/main/assets"));
        Files.write(Path.of("src/main/assets/Package.asset"), pack.toByteArray());
        Path table = Path.of("src/main/java/unnamed/ItemTable.java");
        String src = Files.readString(table);
        // All four arrays are filled in the same loop, so position n in each describes the same
        // file.
        src = replace(src, "String[] fileNames", "{" + String.join(", ", names) + "}");
        src = replace(src, "int[] fileSizes", "{" + join(sizes) + "}");
        src = replace(src, "int[] packedSizes", "{" + join(packed) + "}");
        src = replace(src, "byte[] fileFolders", "{" + join(folders) + "}");
        Files.writeString(table, src);
        System.out.println(names.size() + " files, " + pack.size() + " bytes packed");
    }

    static String join(List<Integer> values) {
        return String.join(", ", values.stream().map(String::valueOf).toList());
    }

    /** Replaces the initialiser of the table line "public static <decl> = ...;". */
    static String replace(String src, String decl, String value) {
        String head = "public static " + decl + " = ";
        // A missing head makes indexOf return -1, so start becomes head.length() - 1, which the
        // next line catches.
        int start = src.indexOf(head) + head.length();
        if (start < head.length()) throw new IllegalStateException("ItemTable has no line " + head);
        // The old initialiser must end with ";\n" on its own line. Text up to the first such pair
        // after the head is replaced.
        return src.substring(0, start) + value + src.substring(src.indexOf(";\n", start));
    }

    static void placeholders() throws Exception {
        // number.png: 16x16 glyphs on a 20 px grid, 25 per row, one colour band per 60 px.
        BufferedImage img = image("number.png", 512, 512);
        if (img != null) {
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            // With --placeholders, this font file must exist or createFont throws.
            g.setFont(Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSansMono-Bold.ttf")).deriveFont(15f));
            for (int band = 0; band < BANDS.length; band++) {
                for (int i = 0; i < GLYPHS.length(); i++) {
                    String ch = GLYPHS.substring(i, i + 1);
                    // Glyph 30 sits in column 5, row 1, so x = 100 plus centring and y = band * 60
                    // + 33. That is a baseline 13 px into the 16 px cell. 57 glyphs fill three
                    // rows inside each 60 px band.
                    int x = i % 25 * 20 + (16 - g.getFontMetrics().stringWidth(ch)) / 2, y = band * 60 + i / 25 * 20 + 13;
                    g.setColor(Color.BLACK);
                    // A black copy one pixel down and right gives each glyph a shadow.
                    g.drawString(ch, x + 1, y + 1);
                    g.setColor(new Color(BANDS[band]));
                    g.drawString(ch, x, y);
                }
            }
            save(img, "number.png");
        }
        // emoji.png: 160 frames of 22x22 on a 24 px grid, 20 per row; each a disc of its own hue.
        img = image("emoji.png", 512, 256);
        if (img != null) {
            Graphics2D g = img.createGraphics();
            for (int i = 0; i < 160; i++) {
                // Each row of 20 starts its hue 0.125 further on, and each column adds 0.011. Hues
                // above 1 wrap around.
                g.setColor(Color.getHSBColor(i / 20f * 0.125f + i % 20 * 0.011f, 0.8f, 1f));
                g.fillOval(i % 20 * 24 + 2, i / 20 * 24 + 2, 18, 18);
            }
            save(img, "emoji.png");
        }
        // bg854.png: the 854x480 backdrop, and the battery icons at x 880, rows 0..4 (full .. empty).
        img = image("bg854.png", 1024, 512);
        if (img != null) {
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x203048));
            g.fillRect(0, 0, 854, 480);
            int[] battery = {0x40E040, 0xA0E040, 0xE0E040, 0xE0A040, 0xE04040};
            for (int i = 0; i < battery.length; i++) {
                g.setColor(new Color(battery[i]));
                // The icons lie right of the 854 px backdrop, 24 px apart.
                g.fillRect(880, i * 24 + 4, 24, 16);
            }
            save(img, "bg854.png");
        }
    }

    static BufferedImage image(String name, int w, int h) {
        // Returning null for an existing file is what keeps a placeholder from being overwritten.
        return new File("data/image", name).exists() ? null : new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    static void save(BufferedImage img, String name) throws Exception {
        new File("data/image").mkdirs();
        ImageIO.write(img, "png", new File("data/image", name));
    }
}
