/*
 * Runs the whole game inside one landscape activity and keeps almost all of its shared state in
 * static fields of GameSave, ItemTable, EffectManager and GameRenderer. onCreate publishes the
 * activity and an InputState into GameSave and unpacks the bundled asset pack into bin, image and
 * sound folders under the files directory. It then loads settings and the equipment table, builds
 * bitmaps, sprites and the renderer, and shows a GameView. onActivityResult exports save slots to
 * a document, loads one raw save or imports a packed file. The key handlers and the pause and
 * resume callbacks feed input and rebuild GPU state through those same statics.
 */
package jp.syvelor.androidx.elsfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.nio.ByteBuffer;

import unnamed.InsetsHelper;
import unnamed.Assertions;
import unnamed.ItemTable;
import unnamed.UiTask;
import unnamed.Stats;
import unnamed.ToastTask;
import unnamed.BatteryReceiver;
import unnamed.GameView;
import unnamed.Game;
import unnamed.InputState;
import unnamed.ElsSaveData;
import unnamed.Sprite;
import unnamed.EffectManager;
import unnamed.GameSave;
import unnamed.GameRenderer;
import unnamed.GameRenderer2;
import unnamed.GameUtils;
import unnamed.Battle;
import unnamed.FocusListener;
import unnamed.Player;
import unnamed.PlayerBuilder;
import unnamed.ImageScene;

public class AJ0017Trial extends Activity {
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so onResume must
     * always run before onPause for the unregister to find it.
     */
    public BatteryReceiver batteryReceiver;
    public IntentFilter intentFilter;
    /**
     * Built in onCreate before the GameView exists, because setRenderer is handed this instance.
     */
    public GameRenderer2 renderer;
    public Player player;
    /**
     * Read by onPause and onResume and set to null in onDestroy, so no callback may touch it after
     * destruction.
     */
    public InputState gameState;
    /**
     * Holds every bundled file compressed back to back, in the order of ItemTable.fileNames, each
     * entry ItemTable.packedSizes[i] bytes long.
     */
    static final String ASSET_PACK_FILE = "Package.asset";
    /**
     * Decoded in onCreate as 500 records of 24 ints each, so it must hold at least 48000 bytes.
     */
    static final String EQUIP_TABLE_FILE = "data_epone.bin";
    static final String EMOJI_FILE = "emoji.png";
    static final String NUMBER_FILE = "number.png";
    /**
     * The folder codes 0, 1 and 2 in ItemTable.fileFolders select these three folders, and any
     * other code falls back to bin.
     */
    static final String DIR_NAME_BIN = "bin";
    static final String DIR_NAME_IMAGE = "image";
    static final String DIR_NAME_SOUND = "sound";

    /**
     * Called from onDestroy; UiTask is given codes 0 to 3 across this activity's lifecycle.
     */
    public final void postToUiThread() {
        runOnUiThread(new UiTask(this, 0));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent results) {
        int[] flags = Stats.flags;
        super.onActivityResult(requestCode, resultCode, results);

        switch (requestCode) {
            case 1: {
                // -1 is Activity.RESULT_OK, so cancelled pickers do nothing.
                if (-1 != resultCode || null == results) break;
                Uri uri = results.getData();
                // One 4-byte compressed length per slot, 8 slots, with 0 for an empty slot; import
                // reads this table back with readBufferInt at offsets 0, 4, ..., 28.
                byte[] sizeBuffer = new byte[32];
                // Bytes 0 to 7 are the signature and version checked on import, and bytes 8 to 15
                // mark whether slot 0 to 7 is present.
                byte[] header = new byte[16];
                // file signature and format version
                header[0] = 65;
                header[1] = 90;
                header[2] = 79;
                header[3] = 79;
                header[4] = 90;
                header[5] = 65;
                header[6] = 1;
                header[7] = 101;
                try {
                    for (int j = 0; j < 8; ++j) {
                        if (ElsSaveData.hasSaveFile(j)) {
                            // writeBufferInt stores the compressed length at offset 0 of
                            // mapBuffer, and the loop below copies those four bytes out, so the
                            // byte order matches readBufferInt on import.
                            GameSave.writeBufferInt(0, ItemTable.deflate(java.util.Arrays.copyOf(GameUtils.mapBuffer, 65536)).length);
                            for (int k = 0; k < 4; ++k) {
                                sizeBuffer[j * 4 + k] = GameUtils.mapBuffer[k];
                            }
                            header[j + 8] = 1;
                        } else {
                            for (int k = 0; k < 4; ++k) {
                                sizeBuffer[j * 4 + k] = 0;
                            }
                            header[j + 8] = 0;
                        }
                    }
                    // The output is the 16-byte header, the 32-byte size table, then one
                    // compressed block for each present slot in slot order.
                    OutputStream outputStream = GameSave.activity.getContentResolver().openOutputStream(uri);
                    outputStream.write(header, 0, 16);
                    outputStream.write(sizeBuffer, 0, 32);
                    for (int j = 0; j < 8; ++j) {
                        if (!ElsSaveData.hasSaveFile(j)) continue;
                        // The block is compressed again here, and import reads exactly the length
                        // recorded in the first pass, so both compressions must yield the same
                        // size.
                        byte[] copy = ItemTable.deflate(java.util.Arrays.copyOf(GameUtils.mapBuffer, 65536));
                        // the zip signature is replaced by random letters
                        copy[0] = (byte) (GameUtils.randomBelow(26) + 65);
                        copy[1] = (byte) (GameUtils.randomBelow(26) + 97);
                        outputStream.write(copy, 0, copy.length);
                    }
                    // An IOException is swallowed, so the reset steps and result code 87 below
                    // follow whether or not the write finished.
                    outputStream.close();
                } catch (IOException ioException) {
                }
                // Same reset sequence as the import paths; flags[10] = 2 matches the successful
                // import.
                GameSave.pairCounts[1] = -1;
                GameSave.pairCounts[0] = -1;
                flags[10] = 2;
                System.gc();
                GameSave.resetCounters();
                Stats.operationResult = 87;
                break;
            }
            case 3: {
                if (-1 != resultCode || null == results) break;
                Uri uri = results.getData();
                ElsSaveData.counter = 0;
                // The whole buffer is zeroed first, so bytes past a short read stay 0. The shared
                // static counter is left at 65536 afterwards.
                while (ElsSaveData.counter < 65536) {
                    GameUtils.mapBuffer[ElsSaveData.counter] = 0;
                    ++ElsSaveData.counter;
                }
                int bytesRead = 0;
                try {
                    // Anything short of exactly 65536 bytes is rejected below.
                    InputStream inputStream = GameSave.activity.getContentResolver().openInputStream(uri);
                    // Stops at 65536 bytes in total, at end of stream or on a zero-length read. A
                    // longer file is cut at 65536 and is then judged only by the checksum.
                    for (int r; bytesRead < 65536 && (r = inputStream.read(GameUtils.mapBuffer, bytesRead, 65536 - bytesRead)) > 0; bytesRead += r);
                    inputStream.close();
                } catch (IOException ioException) {
                }
                // The load is accepted only when the size is exact and ElsSaveData.verifyChecksum passes.
                // On failure nothing else changes, although mapBuffer now holds the partly read
                // data.
                boolean accepted = bytesRead == 65536;
                if (accepted) accepted = ElsSaveData.verifyChecksum();
                if (accepted) {
                    // A single load reports a count of 1 in flags[11], the same field the import
                    // uses for its count. This case sets no operationResult.
                    flags[11] = 1;
                }
                if (accepted) {
                    ElsSaveData.resumeLoaded();
                }
                break;
            }
            case 5: {
                if (-1 != resultCode || null == results) break;
                Uri uri = results.getData();
                // The compressed block for one slot is read into the shared scratch buffer, and
                // each slot's inflated 65536-byte image goes into its own bufferSlots row.
                byte[] packedSlot = ElsSaveData.scratchBuffer;
                byte[][] slotImages = ElsSaveData.bufferSlots;
                int[] compressedSizes = new int[8];
                byte[] header = new byte[16];
                boolean accepted = false;
                int importedCount = 0;
                try {
                    InputStream inputStream = GameSave.activity.getContentResolver().openInputStream(uri);
                    // Each part is taken with a single read call, so the header counts only if 16
                    // and 32 bytes come back at once. The 32 size bytes land at the start of
                    // mapBuffer, where readBufferInt reads them.
                    if (inputStream.read(header, 0, 16) == 16
                            && inputStream.read(GameUtils.mapBuffer, 0, 32) == 32
                            && new String(header, 0, 6, "UTF-8").equals(new String(new byte[]{65, 90, 79, 79, 90, 65}, "UTF-8"))
                            && header[6] == 1
                            && header[7] == 101) {
                        accepted = true;
                        for (int j = 0; j < 8; ++j) {
                            // A size above 65536 rejects the whole file, because a block that
                            // large would not fit a 65536-byte slot.
                            compressedSizes[j] = GameSave.readBufferInt(j * 4);
                            if (compressedSizes[j] > 65536) {
                                accepted = false;
                                break;
                            }
                            // A zero size means the slot is absent and no bytes are consumed for
                            // it.
                            if (0 == compressedSizes[j]) continue;
                            if (header[j + 8] == 1) {
                                // Reads until exactly compressedSizes[j] bytes have arrived or the
                                // stream ends; a shortfall rejects the whole file.
                                int readCount = 0; for (int r; readCount < compressedSizes[j] && (r = inputStream.read(packedSlot, readCount, compressedSizes[j] - readCount)) > 0; readCount += r);
                                if (readCount != compressedSizes[j]) {
                                    accepted = false;
                                    break;
                                }
                                // Zeroing the target first means any part that inflate leaves
                                // unwritten is 0.
                                for (int k = 0; k < 65536; ++k) {
                                    slotImages[j][k] = 0;
                                }
                                // restore the zip signature before inflating
                                packedSlot[0] = 80;
                                packedSlot[1] = 75;
                                ItemTable.inflate(packedSlot, slotImages[j], 65536);
                            }
                        }
                    }
                    inputStream.close();
                } catch (IOException ioException) {
                    accepted = false;
                }
                // A second pass runs only once every block has been read and inflated. Each
                // present slot is checked and saved on its own, so one bad slot is skipped without
                // stopping the others.
                if (accepted) {
                    for (int j = 0; j < 8; ++j) {
                        if (0 == compressedSizes[j] || header[j + 8] != 1)
                            continue;
                        for (int k = 0; k < 65536; ++k) {
                            // verifyChecksum checks mapBuffer and may change it, so the slot is copied in
                            // again before saveSlot. Otherwise saveSlot would see the checked data
                            // instead of the raw slot.
                            GameUtils.mapBuffer[k] = slotImages[j][k];
                        }
                        if (!ElsSaveData.verifyChecksum()) continue;
                        for (int k = 0; k < 65536; ++k) {
                            GameUtils.mapBuffer[k] = slotImages[j][k];
                        }
                        if (!ElsSaveData.saveSlot(j)) continue;
                        ++importedCount;
                    }
                }
                // A well-formed file that yields no saved slot still counts as a failure, result
                // 89.
                if (0 == importedCount && accepted) {
                    accepted = false;
                }
                // flags[11] receives the number of slots saved; for example, 3 good slots out of 4
                // present gives 3.
                if (0 != importedCount && accepted) {
                    flags[11] = importedCount;
                }
                // On success the method returns here, so it never reaches the failure path below.
                if (accepted) {
                    GameSave.pairCounts[1] = -1;
                    GameSave.pairCounts[0] = -1;
                    flags[10] = 2;
                    System.gc();
                    GameSave.resetCounters();
                    Stats.operationResult = 88;
                    return;
                }
                // The failure path runs the same reset but sets flags[10] to 0 instead of 2 and
                // result 89.
                GameSave.pairCounts[1] = -1;
                GameSave.pairCounts[0] = -1;
                flags[10] = 0;
                System.gc();
                GameSave.resetCounters();
                Stats.operationResult = 89;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared state lives in static fields of GameSave, so this activity and its context are
        // published there first for the rest of the game to use.
        GameSave.started = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        batteryReceiver = new BatteryReceiver();
        intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        GameSave.activity = this;
        getResources();
        getPackageName();

        gameState = new InputState();
        // 30 rows of 5 ints, zeroed by the loop below.
        gameState.grid = new int[30][5];

        gameState.pendingUpdate = false;
        gameState.text = new String();
        gameState.textChars = new char[512];
        gameState.lineLengths = new int[6];
        gameState.pressed = false;
        gameState.held = false;
        gameState.active = true;
        gameState.running = true;
        gameState.pendingUpdate = false;
        gameState.index = 0;

        int row;
        int col;
        for (row = 0; row < 30; ++row) {
            for (col = 0; col < 5; ++col) {
                gameState.grid[row][col] = 0;
            }
        }

        gameState.text = "";
        GameSave.bridge = gameState;

        String manufacturer = Build.MANUFACTURER;
        GameSave.deviceModel = Build.MODEL;
        // postRequest sends the phone's own user agent.
        GameSave.httpStrings[1] = System.getProperty("http.agent");
        GameSave.inputMode = 0;

        // A 1024-byte direct buffer in native byte order is handed to the native library, so Java
        // and native code read and write the same memory.
        GameSave.byteBuffer = ByteBuffer.allocateDirect(1024);
        GameSave.byteBuffer.order(ByteOrder.nativeOrder());
        NativeBridge.setDirectBuffer(GameSave.byteBuffer);

        // fileNames, fileFolders, fileSizes and packedSizes are parallel arrays indexed by file
        // number.
        int[] fileSizes = ItemTable.fileSizes;
        byte[] fileFolders = ItemTable.fileFolders;

        AssetManager am = GameSave.activity.getAssets();
        GameSave.assetsOk = false;
        String[] fileNames = ItemTable.fileNames;
        GameSave.baseDir = GameSave.activity.getFilesDir();
        GameSave.binDir = new File(GameSave.baseDir, DIR_NAME_BIN);
        GameSave.imageDir = new File(GameSave.baseDir, DIR_NAME_IMAGE);
        GameSave.soundDir = new File(GameSave.baseDir, DIR_NAME_SOUND);
        if (GameSave.binDir.exists() && GameSave.imageDir.exists() && GameSave.soundDir.exists()) {
            for (row = 0; row < fileNames.length; ++row) {
                File inspectFile;
                switch (fileFolders[row]) {
                    case 0:
                        inspectFile = new File(GameSave.binDir, fileNames[row]);
                        break;
                    case 1:
                        inspectFile = new File(GameSave.imageDir, fileNames[row]);
                        break;
                    case 2:
                        inspectFile = new File(GameSave.soundDir, fileNames[row]);
                        break;
                    default:
                        inspectFile = new File(GameSave.binDir, fileNames[row]);
                        break;
                }
                if (inspectFile.exists() && inspectFile.length() == fileSizes[row])
                    continue;
                break;
            }
        }
        // The folders are created when missing so that the listing, deletion and writes below have
        // a target.
        if (!GameSave.binDir.exists())
            GameSave.binDir.mkdirs();
        if (!GameSave.imageDir.exists())
            GameSave.imageDir.mkdirs();
        if (!GameSave.soundDir.exists())
            GameSave.soundDir.mkdirs();

        // Every file in the three folders is deleted, so each launch writes all assets again from
        // the pack.
        if (null != GameSave.binDir && GameSave.binDir.isDirectory()) {
            File[] files = GameSave.binDir.listFiles();
            if (null != files) {
                try {
                    for (File file : files) {
                        file.delete();
                    }
                } catch (Exception e) {
                }
            }
        }
        if (null != GameSave.imageDir && GameSave.imageDir.isDirectory()) {
            File[] files = GameSave.imageDir.listFiles();
            if (null != files) {
                try {
                    for (File file : files) {
                        file.delete();
                    }
                } catch (Exception e) {
                }
            }
        }
        if (null != GameSave.soundDir && GameSave.soundDir.isDirectory()) {
            File[] files = GameSave.soundDir.listFiles();
            if (null != files) {
                try {
                    for (File file : files) {
                        file.delete();
                    }
                } catch (Exception e) {
                }
            }
        }

        StatFs stat = new StatFs(GameSave.baseDir.getPath());
        long blockSize = stat.getBlockSizeLong();
        // A block size of 0 or less is clamped to 1, so the free-space product cannot be zero or
        // negative for that reason.
        if (0 >= blockSize) blockSize = 1;
        long availableBlocks = stat.getAvailableBlocksLong();

        // free space in megabytes
        GameSave.freeSpaceMb = (availableBlocks * blockSize) / (1024 * 1024);
        // Under 100 MB shows ToastTask(0) and skips unpacking. For example, 20000 free blocks of
        // 4096 bytes is 81920000 bytes, which is 78 MB and too little.
        if (GameSave.freeSpaceMb < 100) {
            GameSave.activity.runOnUiThread(new ToastTask(0));
            GameSave.assetsOk = false;
        } else {
            try {
                // The pack is read in order; each entry fills fileBuffer, has its first two bytes
                // restored the same way as save blocks, is inflated to fileSizes[row] bytes and is
                // written whole to its folder.
                InputStream inputStream = am.open(ASSET_PACK_FILE);
                for (row = 0; row < fileNames.length; ++row) {
                    for (int n = 0, r; n < ItemTable.packedSizes[row] && (r = inputStream.read(GameSave.fileBuffer, n, ItemTable.packedSizes[row] - n)) > 0; n += r);
                    GameSave.fileBuffer[0] = 80;
                    GameSave.fileBuffer[1] = 75;
                    ItemTable.inflate(GameSave.fileBuffer, GameSave.fileBufferCopy, fileSizes[row]);
                    File outFile;
                    switch (fileFolders[row]) {
                        case 0:
                            outFile = new File(GameSave.binDir, fileNames[row]);
                            break;
                        case 1:
                            outFile = new File(GameSave.imageDir, fileNames[row]);
                            break;
                        case 2:
                            outFile = new File(GameSave.soundDir, fileNames[row]);
                            break;
                        default:
                            outFile = new File(GameSave.binDir, fileNames[row]);
                            break;
                    }
                    FileOutputStream saveStream = new FileOutputStream(outFile);
                    saveStream.write(GameSave.fileBufferCopy, 0, fileSizes[row]);
                    saveStream.close();
                }
                inputStream.close();
                // Set only after every entry has been written without an IOException.
                GameSave.assetsOk = true;
            } catch (IOException ioException) {
                GameSave.assetsOk = false;
            }
        }
        // On any asset failure startup pauses one second and then continues with the same setup.
        if (!GameSave.assetsOk) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException interruptedException) {
            }
        }

        {
            // record holds the four bytes of one int, toc receives the raw equipment table, and
            // ctrl is the 128-entry settings array stored in preferences.
            int[] record = GameSave.intBytes;
            byte[] toc = GameSave.workBuffer;
            int[] ctrl = GameSave.settings;

            // -1 marks a texture slot as unused, with its size zeroed.
            for (int slot = 0; slot < GameRenderer.textureIds.length; ++slot) {
                GameRenderer.textureIds[slot] = -1;
                GameRenderer.textureWidths[slot] = 0.0F;
                GameRenderer.textureHeights[slot] = 0.0F;
            }
            GameSave.sharedPaint.setAntiAlias(true);
            GameSave.sharedPaint.setTextSize(21);
            GameSave.sharedPaint.setColor(0xFF000000);
            GameSave.sharedPaint.setTypeface(Typeface.MONOSPACE);
            GameSave.sharedPaint.setAlpha(255);

            int k;

            for (k = 0; k < 8; ++k) {
                GameSave.slotCounts[k] = 0;
            }
            GameSave.scene = 0;
            GameSave.reloadTextures = false;
            GameSave.pairCounts[0] = -1;
            GameSave.pairCounts[1] = -1;
            Game.timer = 0;
            GameSave.scoreShort = 0;
            GameSave.needsSave = false;

            // All 128 settings are zeroed, then the listed ones get defaults; these defaults are
            // what a first run writes to preferences.
            for (k = 0; k < 128; ++k) {
                ctrl[k] = 0;
            }
            ctrl[0] = 4;
            ctrl[1] = 4;
            ctrl[2] = 0;
            ctrl[3] = 1;
            ctrl[4] = 1;
            ctrl[5] = 1;
            ctrl[6] = 0;
            ctrl[7] = 0;
            ctrl[8] = 0;
            ctrl[16] = 0;
            ctrl[17] = 0;
            GameSave.lastSlot = 0;

            Context persistCtx = GameSave.activity.getApplicationContext();
            // The preferences file uses the package name plus "_preferences". A "sprefver" value
            // other than 2 rewrites every setting with the defaults and resets lastslot to 0.
            // Otherwise each setting is read back under its padZeroThree(k) key, keeping the
            // default when the key is missing.
            ItemTable.prefs = persistCtx.getSharedPreferences(persistCtx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
            if (ItemTable.prefs.getInt("sprefver", 0) != 2) {
                SharedPreferences.Editor prefEditor = ItemTable.prefs.edit();
                prefEditor.putInt("sprefver", 2);
                prefEditor.putInt("lastslot", 0);
                for (k = 0; k < 128; ++k) {
                    prefEditor.putInt(GameUtils.padZeroThree(k), ctrl[k]);
                }
                // commit writes synchronously, so the defaults are stored before startup goes on.
                prefEditor.commit();
            } else {
                GameSave.lastSlot = ItemTable.prefs.getInt("lastslot", 0);

                for (k = 0; k < 128; ++k) {
                    ctrl[k] = ItemTable.prefs.getInt(GameUtils.padZeroThree(k), ctrl[k]);
                }
            }
            // Battle.levels takes settings 0 and 1, which default to 4 each.
            int[] levels = Battle.levels;
            levels[0] = ctrl[0];
            levels[1] = ctrl[1];

            // Four transparent 512x512 ARGB layers, each paired with a Canvas that draws into it.
            GameSave.layerBitmaps[0] = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
            GameSave.layerCanvases[0] = new Canvas(GameSave.layerBitmaps[0]);
            GameSave.layerCanvases[0].drawColor(0, PorterDuff.Mode.CLEAR);
            GameSave.layerBitmaps[1] = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
            GameSave.layerCanvases[1] = new Canvas(GameSave.layerBitmaps[1]);
            GameSave.layerCanvases[1].drawColor(0, PorterDuff.Mode.CLEAR);
            GameSave.layerBitmaps[2] = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
            GameSave.layerCanvases[2] = new Canvas(GameSave.layerBitmaps[2]);
            GameSave.layerCanvases[2].drawColor(0, PorterDuff.Mode.CLEAR);
            GameSave.layerBitmaps[3] = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
            GameSave.layerCanvases[3] = new Canvas(GameSave.layerBitmaps[3]);
            GameSave.layerCanvases[3].drawColor(0, PorterDuff.Mode.CLEAR);
            GameSave.numberSheet = GameSave.loadBitmap(NUMBER_FILE);
            GameSave.emojiSheet = GameSave.loadBitmap(EMOJI_FILE);
            GameSave.readFileInto(EQUIP_TABLE_FILE, toc, 1);

            // 500 records of 24 little-endian ints
            for (k = 0; k < 500; ++k) {
                for (int i = 0; i < 24; ++i) {
                    for (int v = 0; v < 4; ++v) {
                        // The & 255 makes the byte unsigned before shifting, so a byte 0xFF
                        // becomes 255 and not -1.
                        int raw = toc[k * 24 * 4 + i * 4 + v] & 255;
                        record[v] = raw;
                    }
                    // Little-endian assembly: bytes 0x10, 0x27, 0, 0 give 0x2710, which is 10000.
                    // Record k, int i starts at offset k*96 + i*4, so record 2, int 3 starts at
                    // 204.
                    int packed = record[0]
                            | (record[1] << 8)
                            | (record[2] << 16)
                            | (record[3] << 24);
                    ItemTable.equipRows[k][i] = packed;
                }
            }

            GameSave.companionCount = 0;
            // Counts the entries 12 to 399 whose readPairShortRaw value is positive.
            for (k = 12; k < 400; ++k) {
                int raw = GameSave.readPairShortRaw(k, 118);
                if (raw > 0) {
                    ++GameSave.companionCount;
                }
            }

            // The static clearIndex serves as the loop counter here and again in onPause, and all
            // 256 sprites are released straight after they are created.
            for (EffectManager.clearIndex = 0; EffectManager.clearIndex < 256; ++EffectManager.clearIndex) {
                Sprite sprite = new Sprite();
                sprite.params = new int[8];
                sprite.state = 0;
                EffectManager.sprites[EffectManager.clearIndex] = sprite;
                sprite.release();
            }

            EffectManager.paint.setAntiAlias(true);
            EffectManager.paint.setTextSize(21);
            EffectManager.paint.setColor(0xFF000000);
            EffectManager.paint.setTypeface(Typeface.MONOSPACE);
            EffectManager.paint.setAlpha(255);
            // The label bitmap is 512x256 and the spare one 512x128, both cleared to transparent.
            EffectManager.labelBitmap = Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888);
            EffectManager.labelCanvas = new Canvas(EffectManager.labelBitmap);
            EffectManager.labelCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            EffectManager.spareBitmap = Bitmap.createBitmap(512, 128, Bitmap.Config.ARGB_8888);
            Canvas frameCanvas = new Canvas(EffectManager.spareBitmap);
            frameCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            Stats.status = 0;

            renderer = new GameRenderer2();
            // Holds 32 frame times, and lastFrameTime starts at the current clock so the first
            // frame does not measure time since the epoch.
            renderer.frameTimes = new int[32];
            renderer.loadingText = new String();
            GameSave.frameIndex = 0;
            renderer.lastFrameTime = System.currentTimeMillis();
            GameSave.hudVisible = false;
        }

        // Created only after the renderer is ready, since setRenderer receives it.
        GameView view = new GameView(AJ0017Trial.this);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnFocusChangeListener(new FocusListener(view));
        view.setRenderer(renderer);
        setContentView(view);

        // From API 30 the status and navigation bars are hidden through the insets controller; on
        // older versions only the title bar is removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController controller =
                    getWindow().getDecorView().getWindowInsetsController();
            controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            InsetsHelper.applyInsets(controller);
        }

        // Started after the view is in place, then the player is built from a fresh builder.
        gameState.start();
        PlayerBuilder builder = new PlayerBuilder(GameSave.activity);
        // Guards against reusing a builder that has already been built, then marks this one as
        // built.
        Assertions.checkState(!builder.built);
        builder.built = true;
        player = new Player(builder);
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();
        System.gc();
        postToUiThread();
        if (Battle.musicOn) {
            Battle.musicOn = false;
            try {
                Battle.player.release();
                Battle.player = null;
                Battle.source = null;
            } catch (Exception e) {
            }
        }

        InputState st = gameState;
        st.active = false;
        st.running = false;

        for (int i = 0; i < GameRenderer.textureIds.length; ++i) {
            GameRenderer.deleteTexture(i);
        }

        // Cleared after its flags are set; no other lifecycle callback runs after this one.
        gameState = null;

        runOnUiThread(new UiTask(this, 1));

        System.gc();
        System.exit(0);

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        int bits = 0;
        switch (keyCode) {
            case KeyEvent.KEYCODE_X:                GameSave.pendingInput = 99; break;
            case KeyEvent.KEYCODE_Y:                GameSave.pendingInput = 100; break;
            case KeyEvent.KEYCODE_BUTTON_A:                GameSave.pendingInput = 97; bits = 32; break;
            case KeyEvent.KEYCODE_BUTTON_B:                GameSave.pendingInput = 96; bits = 16; break;
            case KeyEvent.KEYCODE_BUTTON_X:                GameSave.pendingInput = 99; break;
            case KeyEvent.KEYCODE_BUTTON_Y:                GameSave.pendingInput = 100; break;
            case KeyEvent.KEYCODE_BUTTON_START:                GameSave.pendingInput = 108; break;
            case KeyEvent.KEYCODE_BUTTON_SELECT:                GameSave.pendingInput = 109; break;
            case KeyEvent.KEYCODE_DPAD_UP:                GameSave.pendingInput = 19; bits = 1; break;
            case KeyEvent.KEYCODE_DPAD_DOWN:                GameSave.pendingInput = 20; bits = 2; break;
            case KeyEvent.KEYCODE_DPAD_LEFT:                GameSave.pendingInput = 21; bits = 4; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:                GameSave.pendingInput = 22; bits = 8; break;
            case KeyEvent.KEYCODE_DPAD_CENTER:                GameSave.pendingInput = 96; break;
            case KeyEvent.KEYCODE_BUTTON_L1:                GameSave.pendingInput = 102; break;
            case KeyEvent.KEYCODE_BUTTON_R1:                GameSave.pendingInput = 103; bits = 64; break;
            case KeyEvent.KEYCODE_BUTTON_L2:                GameSave.pendingInput = 104; break;
            case KeyEvent.KEYCODE_BUTTON_R2:                GameSave.pendingInput = 105; bits = 128; break;
            default:                GameSave.pendingInput = 0; break;
        }
        GameSave.inputBits |= bits;
        // Any mapped key sets the lock, even one with no bit such as START.
        if (GameSave.pendingInput != 0) GameSave.inputLocked = true;
        // Once any mapped key has been held, later unmapped keys are also consumed until inputBits
        // returns to 0 in onKeyUp.
        if (GameSave.inputLocked) return true;
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_X: case KeyEvent.KEYCODE_Y:    break;
            case KeyEvent.KEYCODE_BUTTON_A:                GameSave.inputBits &= ~0x20; break;
            case KeyEvent.KEYCODE_BUTTON_B:                GameSave.inputBits &= ~0x10; break;
            case KeyEvent.KEYCODE_BUTTON_X: case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_START: case KeyEvent.KEYCODE_BUTTON_SELECT:    break;
            case KeyEvent.KEYCODE_DPAD_UP:                GameSave.inputBits &= ~1; break;
            case KeyEvent.KEYCODE_DPAD_DOWN:                GameSave.inputBits &= ~2; break;
            case KeyEvent.KEYCODE_DPAD_LEFT:                GameSave.inputBits &= ~4; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:                GameSave.inputBits &= ~8; break;
            case KeyEvent.KEYCODE_DPAD_CENTER:    break;
            case KeyEvent.KEYCODE_BUTTON_L1: case KeyEvent.KEYCODE_BUTTON_L2:    break;
            case KeyEvent.KEYCODE_BUTTON_R1:                GameSave.inputBits &= ~0x40; break;
            case KeyEvent.KEYCODE_BUTTON_R2:                GameSave.inputBits &= ~0x80; break;
            default:                handled = false; break;
        }
        // Keys without a bit never clear inputLocked on their own, so it clears only when no bit key
        // is down.
        if (GameSave.inputBits == 0) GameSave.inputLocked = false;
        if (handled) return true;
        return super.onKeyUp(keyCode, keyEvent);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Unregister the battery receiver
        unregisterReceiver(batteryReceiver);

        // Only sprites whose state is above 0 are released.
        EffectManager.clearIndex = 0;
        while (true) {
            if (EffectManager.clearIndex >= 256) break;
            if (EffectManager.sprites[EffectManager.clearIndex].state > 0)
                EffectManager.sprites[EffectManager.clearIndex].release();
            ++EffectManager.clearIndex;
        }
        for (int i = 0; i < 320; ++i) {
            GameRenderer.deleteTexture(i);
        }

        GameRenderer.clearLabels();

        int textureId = ImageScene.textureSlot;
        // A slot of 0 or less is skipped as holding no texture.
        if (textureId > 0) {
            GameRenderer.deleteTexture(textureId);
        }

        if (GameSave.scene == 21) {
            GameUtils.freeMapTexture();
        }
        GameRenderer.texturesLost = true;
        gameState.active = false;
        // Code 2 is the pause task; onResume posts code 3.
        runOnUiThread(new UiTask(this, 2));
        if (Battle.musicOn) {
            Battle.musicOn = false;
            try {
                Battle.player.release();
                Battle.player = null;
                Battle.source = null;
            } catch (Exception e) {
            }
        }
        System.gc();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Register the battery receiver
        registerReceiver(batteryReceiver, intentFilter);
        gameState.active = true;
        runOnUiThread(new UiTask(this, 3));
        Battle.resume();
        GameSave.reloadTextures = true;
        GameSave.redrawRequested = true;
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

}
