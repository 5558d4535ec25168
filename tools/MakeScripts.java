import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Assembles the event scripts below into data/bin/script.bin (ScriptRunner.scriptTable: 5120
 * little-endian int32 offsets, one per script id) and data/bin/scriptimg.bin (ScriptRunner.scriptImage:
 * the bytecode). Run from the repository root: java tools/MakeScripts.java
 *
 * Byte format, as ScriptRunner reads it: every opcode and every number is a little-endian int16; a text
 * is its UTF-8 bytes ended by a 0 byte ("\n" starts the next of the 5 message lines); a jump target is
 * an int16 offset from the start of its script (-1 in a choice = carry on after it). Opcode 0 ends the
 * script and returns to the field. Ids with no script point at offset 0, which holds a bare end.
 *
 * It also draws the placeholder face of each speaker in FACES (data/image/f%03d%c.png, 128x144: a
 * coloured disc), which ScriptRunner.updateSpeakerFace loads beside the message.
 *
 * Source format: "script ID" starts a script; each other line is "NAME ARG ..." (an opcode from OPCODES)
 * or "LABEL:". An argument is a number, a "text" or a label of the same script ("-" = -1). "#" starts a
 * comment.
 */
public class MakeScripts {
    /** Name, opcode, arguments (n number, s text, l label), as ScriptRunner.runScriptLoop reads them. */
    static final String OPCODES = """
            end 0 -
            msg 3 ns
            choice 8 nsll
            note 9 sn
            join 25 nn
            treasure 34 -
            special 36 nn
            shop 44 n
            ifmember 49 nl
            save 119 -
            """;

    /** The scripts of the data set; ids are listed in README.md (Data set). */
    static final String SOURCE = """
            script 1    # NPC (ItemTable.entries row 64 speaks): a line and a yes/no question
                msg 64 "Hello, traveller.\\nThe road north is long."
                choice 64 "Shall I tell you\\nabout the treasure?" yes no
            yes:
                msg 64 "It lies by the old wall."
                end
            no:
                msg 64 "Safe travels, then."
                end

            script 2    # treasure: takes the box described by ScriptRunner.eventParams
                treasure
                note "You found a treasure!" 0
                end

            script 3    # event tile: unit row 2 joins, once
                ifmember 2 done
                msg -1 "A traveller joins the party."
                join 2 0
            done:
                end

            # --- shop: script 10, opcode 44 ---
            script 10   # shop 1 (tools/MakeShop.java): herbs and bronze swords; the script goes on when the player leaves
                shop 1
                end
            # --- end shop ---

            # --- purchase offer: script 11, opcode 36 ---
            script 11   # purchase offer: on yes, special event 21 starts the purchase (command 200 waits for the answer)
                choice -1 "Buy the full version?" - no
                special 21 0
            no:
                end
            # --- end purchase ---

            # --- save: script 12 ---
            script 12   # save point: on yes, opcode 119 saves the game into the current slot (GameUtils.autoSave)
                choice -1 "Save the game?" - no
                save
                note "The game was saved." 0
            no:
                end
            # --- end save ---
            """;

    /** Faces of the speakers above: file name and RGB colour of the disc. */
    static final Object[][] FACES = {{"f064a", 0x3070c0}};

    public static void main(String[] args) throws Exception {
        for (Object[] face : FACES) {
            BufferedImage image = new BufferedImage(128, 144, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color((Integer) face[1]));
            // The disc stays inside the 128x144 face: x 14..114, y 20..130.
            g.fillOval(14, 20, 100, 110);
            g.dispose();
            ImageIO.write(image, "png", new File("data/image/" + face[0] + ".png"));
        }
        Map<String, String[]> ops = new HashMap<>();
        for (String line : OPCODES.strip().split("\n")) {
            String[] f = line.trim().split(" ");
            ops.put(f[0], f);
        }
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // The table is zero-filled, so every id without a script points at offset 0. Script ids
        // must be below 5120.
        byte[] table = new byte[5120 * 4];
        // Offset 0 holds opcode 0 as an int16: the bare end shared by all unscripted ids.
        image.write(0);
        image.write(0);
        Map<String, Integer> labels = null;
        List<Object[]> fixups = new ArrayList<>();
        ByteArrayOutputStream code = null;
        int id = -1;
        // The trailing "script -1" flushes the last real script. With id -1 nothing more is
        // written.
        String lines = SOURCE + "\nscript -1\n";
        for (String raw : lines.split("\n")) {
            List<String> t = tokens(raw);
            if (t.isEmpty()) continue;
            if (t.get(0).equals("script")) {
                // id is -1 only before the first script, when there is nothing to flush.
                if (id >= 0) {
                    int offset = image.size();
                    // The script's start offset goes into its table entry as four little-endian
                    // bytes.
                    for (int b = 0; b < 4; b++) table[id * 4 + b] = (byte) (offset >> (8 * b));
                    // Labels are resolved at the end of each script, so a jump may point forward
                    // but only within its own script.
                    image.write(resolve(code.toByteArray(), labels, fixups));
                }
                id = Integer.parseInt(t.get(1));
                labels = new HashMap<>();
                // Labels and jump slots are per script. Their offsets count from the script's
                // start, which is the form a jump target takes.
                fixups.clear();
                code = new ByteArrayOutputStream();
                continue;
            }
            // A label line is a single token ending in ':'. Its value is the code size so far, so
            // it names the next instruction. A repeated label keeps its last position.
            if (t.size() == 1 && t.get(0).endsWith(":")) {
                labels.put(t.get(0).substring(0, t.get(0).length() - 1), code.size());
                continue;
            }
            String[] op = ops.get(t.get(0));
            if (op == null) throw new IllegalArgumentException("unknown opcode: " + raw);
            String kinds = op[2].equals("-") ? "" : op[2];
            // Every argument the opcode lists is required; "-" counts as one argument.
            if (kinds.length() != t.size() - 1) throw new IllegalArgumentException("wrong argument count: " + raw);
            short16(code, Integer.parseInt(op[1]));
            for (int a = 0; a < kinds.length(); a++) {
                String arg = t.get(a + 1);
                if (kinds.charAt(a) == 's') {
                    code.write(arg.getBytes(StandardCharsets.UTF_8));
                    code.write(0);
                } else if (kinds.charAt(a) == 'l' && !arg.equals("-")) {
                    // Writes 0 for now; resolve patches these two bytes once all labels of the
                    // script are known.
                    fixups.add(new Object[] {code.size(), arg, raw});
                    short16(code, 0);
                } else {
                    short16(code, arg.equals("-") ? -1 : Integer.parseInt(arg));
                }
            }
        }
        Files.write(Path.of("data/bin/script.bin"), table);
        Files.write(Path.of("data/bin/scriptimg.bin"), image.toByteArray());
        // 20480 = 5120 offsets x 4 bytes.
        System.out.println("script.bin 20480 B, scriptimg.bin " + image.size() + " B");
    }

    /** Splits a line into words and "texts" (with \n for a line break), dropping a # comment. */
    static List<String> tokens(String line) {
        List<String> t = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            // '#' starts a comment only where a token would begin. Inside quotes it is part of the
            // text.
            if (c == '#') break;
            if (c == ' ') {
                i++;
            } else if (c == '"') {
                int end = line.indexOf('"', i + 1);
                // The text block turns \\n into a backslash and an n; here they become a real line
                // break.
                t.add(line.substring(i + 1, end).replace("\\n", "\n"));
                i = end + 1;
            } else {
                int end = line.indexOf(' ', i);
                if (end < 0) end = line.length();
                t.add(line.substring(i, end));
                i = end;
            }
        }
        return t;
    }

    /** Writes each label's offset into its jump slots. */
    static byte[] resolve(byte[] code, Map<String, Integer> labels, List<Object[]> fixups) {
        for (Object[] f : fixups) {
            Integer target = labels.get((String) f[1]);
            if (target == null) throw new IllegalArgumentException("no label " + f[1] + ": " + f[2]);
            // Writes the little-endian int16 of the label's offset, e.g. 36 gives 24 00.
            code[(int) f[0]] = (byte) (int) target;
            code[(int) f[0] + 1] = (byte) (target >> 8);
        }
        return code;
    }

    static void short16(ByteArrayOutputStream out, int v) {
        // The masks keep -1 as FF FF.
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }
}
