/*
 * Draws the game's screens through fixed-function OpenGL ES and holds the shared render state that
 * all of its static methods read: the GL handle, zoom and viewport offsets, camera position,
 * current color and alpha, the texture slot table and the 128 by 128 tile grids. Two drawing paths
 * coexist. When useEnvCombine is set, sprite, icon and text calls go through drawTexturedQuad or
 * drawTextureRect, which build vertex-array quads from reused scratch arrays and cached direct
 * buffers; otherwise they set a crop rectangle in rectParams and call the draw-texture extension.
 * Text labels are rasterized once onto two canvases, tracked in labelSlots, queued per frame in
 * queuedQuads, and drawn by drawCachedLabels after it re-uploads any changed canvas. A texture
 * slot holding -1 counts as empty, restoreTextures reloads textures after texturesLost is set, and
 * gl and the values from setViewport must be in place before any draw call.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public abstract class GameRenderer {
    /**
     * Multiplier from logical coordinates to vertex positions in the vertex-array path; the
     * draw-texture path does not read it and scales by zoomSize instead.
     */
    public static float scale;
    public static int screenOffsetX;
    /**
     * Added to originX for every vertex-array x coordinate, so changing it shifts all quads drawn
     * that way sideways without touching the draw-texture path.
     */
    public static int translateX;
    /**
     * viewOffsetX is added with screenOffsetX to every draw-texture x. viewOffsetY is the baseline
     * that draw-texture y values are subtracted from, because that call measures y upward from the
     * bottom of the surface while callers pass y downward.
     */
    public static int viewOffsetX;
    public static int viewOffsetY;
    /**
     * Origin of the vertex-array path: each vertex is the logical coordinate times scale plus
     * originX (with translateX) or plus originY.
     */
    public static int originX;
    public static int originY;
    /**
     * Tile the view is centered on. drawShadows and drawSpriteList cull objects by their distance
     * from it in whole tiles, and the tile-map methods start their grid at cameraX - scrollTile.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Fractional camera offset in tiles. Sprite positions subtract it from each object's own
     * offset, and the tile-map methods use it to shift the grid by part of a tile, or to step to
     * the next row or column once it passes 0.5.
     */
    public static float cameraFloatX;
    public static float cameraFloatY;
    /**
     * Radius, in tiles, of the drawn grid around the camera; setTileSize keeps visibleTiles equal
     * to 2 * scrollTile + 1.
     */
    public static int scrollTile;
    public static int visibleTiles;
    public static Paint labelPaint;
    /**
     * Alpha byte copied into each queued label quad. At 0, queueLabelQuad drops labels, and
     * drawCachedLabels turns 255 into 65536, full opacity. The value in force when a label is
     * queued is the one it is drawn with.
     */
    public static int labelAlpha;
    /**
     * drawCharacterPanel shows the stat page for tab 0 and the resistance page for tab 1, and
     * draws the matching arrow in color band 5.
     */
    public static int selectedTab;
    /**
     * Chooses between the two drawing paths. When set, drawSprite, drawSpriteRect, drawIcon,
     * drawStatusIcon and the first branch of drawText use vertex-array quads, and several
     * draw-texture methods switch the texture environment to GL_REPLACE while they draw and back
     * to GL_MODULATE after.
     */
    public static boolean useEnvCombine;
    /**
     * Set only around a single call: drawTexturedQuad and drawTextureRect read it to switch the
     * magnification filter to nearest for that draw and to restore linear afterwards. Callers set
     * it true just before the call and false just after.
     */
    public static boolean nearestFiltering;
    /**
     * The GL context every method draws with. It is cast to GL11 for crop rectangles and to
     * GL11Ext for glDrawTexfOES, so it must support both interfaces.
     */
    public static GL10 gl;
    /**
     * Zoom in thousandths: draw-texture sizes are value * zoomSize / 1000, so 1000 draws at 1:1
     * and 1500 turns a 16-pixel glyph into 24 pixels. Label quads capture the zoom at the moment
     * they are queued.
     */
    public static int zoomSize;
    /**
     * scratchCache, scratchFloatCache and floatCache each hand out one float array per size,
     * reused on every call. A caller must finish with an array before another call asks the same
     * cache for that size. Three caches let the vertices, colors and texture coordinates of one
     * quad live in separate arrays.
     */
    public static final Hashtable scratchCache = new Hashtable();
    public static final Hashtable scratchFloatCache = new Hashtable();
    public static final Hashtable floatCache = new Hashtable();
    /**
     * Direct buffers keyed by the length of the array they were made from. Each lookup refills and
     * rewinds the same buffer, so a pointer set from it is valid only until the next call with
     * that length.
     */
    public static final Hashtable vertexBufferCache = new Hashtable();
    public static final Hashtable colorBufferCache = new Hashtable();
    public static final Hashtable texCoordBufferCache = new Hashtable();
    /**
     * Each row is a vertical gradient for drawPanel: the first three floats are the RGB at the top
     * and bottom edges and the last three the RGB across the middle. drawPanel indexes it with the
     * last two digits of its colorSlot, so values 0-13 are valid.
     */
    public static final float[][] panelGradients = {{0.19F, 0.19F, 0.19F, 0.06F, 0.06F, 0.06F},
            {0.06F, 0.06F, 0.5F, 0.0F, 0.0F, 0.1F}, {0.28F, 0.16F, 0.08F, 0.08F, 0.05F, 0.02F},
            {0.03F, 0.3F, 0.05F, 0.0F, 0.06F, 0.0F}, {0.3F, 0.18F, 0.52F, 0.1F, 0.04F, 0.16F},
            {0.48F, 0.24F, 0.08F, 0.14F, 0.07F, 0.02F}, {0.54F, 0.12F, 0.12F, 0.16F, 0.07F, 0.07F},
            {0.56F, 0.32F, 0.37F, 0.14F, 0.03F, 0.09F}, {0.18F, 0.28F, 0.76F, 0.07F, 0.12F, 0.19F},
            {0.04F, 0.04F, 0.36F, 0.0F, 0.0F, 0.08F}, {0.2F, 0.2F, 0.2F, 0.2F, 0.2F, 0.2F},
            {0.08F, 0.12F, 0.48F, 0.08F, 0.12F, 0.48F}, {0.02F, 0.26F, 0.05F, 0.02F, 0.26F, 0.05F},
            {0.02F, 0.14F, 0.02F, 0.02F, 0.14F, 0.02F}};
    /**
     * Background fill colors for drawTileMap, chosen by bits 8-11 of the map's stage data; indexes
     * above 2 fall back to row 0.
     */
    public static final float[][] colorRamp = {{0.0F, 0.0F, 0.0F}, {0.172F, 0.247F, 0.176F}, {0.369F, 0.6F, 0.635F},
            {0.133F, 0.105F, 0.181F}};
    public static final int[][] spriteRects = {{51, 263, 96, 36, 19, 304, 0}, {51, 371, 96, 36, 20, 304, 37},
            {27, 287, 36, 96, 21, 304, 73}, {135, 287, 36, 96, 22, 340, 73}, {563, 364, 50, 50, 97, 304, 169},
            {646, 304, 50, 50, 96, 354, 169}, {553, 83, 152, 76, 103, 152, 0}, {553, 162, 152, 76, 105, 152, 0},
            {47, 263, 96, 36, 19, 304, 0}, {47, 371, 96, 36, 20, 304, 37}, {23, 287, 36, 96, 21, 304, 73},
            {131, 287, 36, 96, 22, 340, 73}, {643, 365, 50, 50, 97, 304, 169}, {726, 305, 50, 50, 96, 354, 169},
            {632, 84, 152, 76, 103, 152, 0}, {632, 162, 152, 76, 105, 152, 0}, {59, 263, 96, 36, 19, 304, 0},
            {59, 371, 96, 36, 20, 304, 37}, {35, 287, 36, 96, 21, 304, 73}, {143, 287, 36, 96, 22, 340, 73},
            {678, 364, 50, 50, 97, 304, 169}, {773, 304, 50, 50, 96, 354, 169}, {675, 84, 152, 76, 103, 152, 0},
            {675, 162, 152, 76, 105, 152, 0}};
    /**
     * Crop rectangle u, v, width, height shared by every draw-texture call. The height is passed
     * negative with v at the far edge of the source cell, as drawSprite does with v + h and -h, so
     * the crop runs back across the cell. A method must set each field it relies on before use,
     * because any other draw may have changed it.
     */
    public static final int[] rectParams = new int[4];
    /**
     * alphaFixed and alpha hold the same opacity: alphaFixed in 16.16 fixed point for glColor4x,
     * alpha as a float for vertex colors. setAlpha and setAlphaByte update both, while drawPanel
     * changes only the float for its gradient.
     */
    public static int alphaFixed = 65536;
    public static float alpha = 1.0F;
    /**
     * drawTileMap parks alpha here while it fills the background and rebuilds alphaFixed from it
     * afterwards.
     */
    public static float savedAlpha = 1.0F;
    /**
     * Current draw color in 16.16 fixed point, 65536 being full intensity, passed to glColor4x by
     * the draw-texture path. setColorRgb changes it, and drawPanel and drawCharacterPanel reset it
     * to white when done; colorRgbCopy is drawTileMap's save area.
     */
    public static final int[] colorRgb = {65536, 65536, 65536};
    public static final int[] colorRgbCopy = {65536, 65536, 65536};
    /**
     * Per-vertex RGB for the vertex-array path, as 0-1 floats. tintColorCopy is drawTileMap's save
     * area while it fills the background with the ramp color.
     */
    public static final float[] tintColor = {1.0F, 1.0F, 1.0F};
    public static final float[] tintColorCopy = {1.0F, 1.0F, 1.0F};
    /**
     * Center of the quad in screen coordinates, filled before the rotate and scale so the
     * transform pivots on the quad's middle.
     */
    public static final float[] tmpCenter = new float[2];
    /**
     * GL texture names by slot; textureWidths and textureHeights hold each texture's pixel size
     * for normalizing texture coordinates. Slot 2 is the glyph sheet loaded from "number", 6 and 7
     * are the label canvases, and 16 is the icon sheet. Slots 100-319 are handed out by
     * uploadToFreeSlot and loadToFreeSlot.
     */
    public static final int[] textureIds = new int[320];
    public static final float[] textureWidths = new float[320];
    public static final float[] textureHeights = new float[320];
    public static final int[] buttonStates = new int[8];
    public static int batteryBarWidth = 36;
    public static int mode = 0;
    /**
     * Set when GL textures must be rebuilt. restoreTextures does nothing until it is true and
     * clears it before reloading.
     */
    public static boolean texturesLost = false;
    /**
     * Map layers indexed [row][column] over 128 by 128 tiles. The tile-map methods read them for
     * the visible square and skip any index outside 0-127, so map edges cause no bounds error.
     */
    public static final short[][] terrainTiles = new short[128][128];
    public static final short[][] objectTiles = new short[128][128];
    public static final short[][] overlayTiles = new short[128][128];
    public static final byte[][] effectAttributes = new byte[128][128];
    public static final byte[][] shadowTiles = new byte[128][128];
    public static final byte[][] blockedTiles = new byte[128][128];
    public static final byte[][] bgAttributes = new byte[128][128];
    /**
     * Six extra values per tile. drawTileMap reads index 3 for attribute-6 tiles and index 1 for
     * tiles below attribute 12, and drawTileMapOverlay reads index 1.
     */
    public static final short[][][] tileDetails = new short[128][128][6];
    /**
     * tileSizeBase is the unzoomed tile size in logical pixels, used for sprite placement.
     * tileSize is the zoomed size in screen pixels, used by the tile-map loops. setTileSize sets
     * both.
     */
    public static int tileSizeBase = 36;
    public static int tileSize = 36;
    /**
     * One row per cached label: [0] nonzero when the slot is taken, [1] text color, [2] outline
     * color. Indexes 0-39 hold narrow labels on canvas 0 in 128-pixel cells, 40-61 hold medium
     * labels on canvas 0 in 256-pixel cells starting at y 240, and 62 onward hold wide labels on
     * canvas 1, one 24-pixel row each.
     */
    public static final int[][] labelSlots = new int[84][3];
    /**
     * Text of each label slot, compared with equals when looking for a slot to reuse; clearLabels
     * resets entries to the empty string.
     */
    public static final String[] labelTexts = new String[84];
    /**
     * Up to 128 label draws for the next drawCachedLabels: [0] label slot, or -1 when free; [1]
     * and [2] screen x and bottom-up y, already converted; [3] zoomSize at queue time; [4] alpha
     * byte; [5] size percent. Each entry is freed once drawn.
     */
    public static final int[][] queuedQuads = new int[128][6];
    /**
     * Set when a new label is painted onto a canvas. drawCachedLabels then re-uploads both
     * canvases as textures 6 and 7 and clears it.
     */
    public static boolean labelsDirty = false;

    static {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    /**
     * Returns the single 8-float array kept in floatCache. It is separate from scratchFloats(8),
     * so the texture coordinates of a quad do not overwrite its vertex positions.
     */
    public static float[] scratchFloats8() {
        Integer key = 8;
        if (floatCache.containsKey(key)) {
            return (float[]) floatCache.get(key);
        }
        float[] values = new float[8];
        floatCache.put(key, values);
        return values;
    }

    /**
     * Returns the cached array of the given size, creating it on first request. The contents are
     * whatever the last user left, so callers overwrite every element they pass on.
     */
    public static float[] scratchFloats(int size) {
        Integer key = size;
        if (scratchCache.containsKey(key)) {
            return (float[]) scratchCache.get(size);
        }
        float[] values = new float[size];
        scratchCache.put(size, values);
        return values;
    }

    /**
     * Draws value with digit cells from texture slot 2 through crop rectangles. digits packs three
     * settings: its ones digit is the field width, a tens digit of 0 hides leading zeros and 1
     * shows them, and adding 20 asks for a sign cell on positive values. size is a percentage of
     * the 16-pixel cell, and color chooses a 60-pixel band of the glyph sheet. A negative value is
     * drawn as its magnitude plus the sign cell at u 240; a positive value with the request gets
     * the cell at u 320.
     */
    public static final void drawSignedNumber(int x, int y, int value, int color, int digits, int size) {
        // a color of 100 or more draws leading zeros as blanks
        int blankZeros;
        if (color >= 100) {
            color -= 100;
            blankZeros = 1;
        } else {
            blankZeros = 0;
        }
        gl.glPushMatrix();
        gl.glColor4x(colorRgb[0], colorRgb[1], colorRgb[2], alphaFixed);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[2]);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // Cell size scaled from 16 pixels: size 88 gives 16 * 88 / 100 = 14 and size 100 gives 16.
        // Digits are placed one cell apart, so the drawn width is the field width times this
        // value.
        int cellSize = size * 16 / 100;
        rectParams[2] = 16;
        rectParams[3] = -16;
        int signMode;
        // Any digits value above 20 loses the 20, but only a positive value sets the positive-sign
        // mode; a zero value gets no sign.
        if (digits > 20 && value > 0) {
            digits -= 20;
            signMode = 2;
        } else {
            if (digits > 20) {
                digits -= 20;
            }
            signMode = 0;
        }
        // A negative value overrides any positive-sign request, and its magnitude is what the
        // digit loop splits.
        if (value < 0) {
            value *= -1;
            signMode = 1;
        }
        // A tens digit of 0 (after removing any 20) hides leading zeros; e.g. 3 hides them and 13
        // shows them. The last position is always drawn, so a zero value still shows one digit.
        int skipZeros = digits / 10 == 0 ? 1 : 0;
        int index = 0;
        while (true) {
            // count is reread from digits on each pass because the check below decrements it. The
            // loop visits exactly digits % 10 positions, left to right.
            int count = digits % 10;
            if (index >= count) {
                break;
            }
            int divisor = 1;
            // divisor is 10 to the power count - index - 1. With width 3 this is 100, 10 and 1, so
            // value 7 splits into 0, 0, 7 and value 245 into 2, 4, 5.
            for (int n = 0; n < count - index - 1; n++) {
                divisor *= 10;
            }
            int digit = value / divisor;
            value %= divisor;
            // Once a nonzero digit appears, the blank style stops for the rest of the number.
            if (digit != 0 && blankZeros == 1) {
                blankZeros = 0;
            }
            // After the decrement this compares index with count - 1, the last position, which is
            // forced out of the blank style so a zero value shows a real 0.
            if (index == --count && blankZeros == 1) {
                blankZeros = 0;
            }
            // A position is drawn unless zeros are still being hidden and this digit is a leading
            // 0; the last position always passes. After the first drawn digit skipZeros becomes 0,
            // so the inner zero in 205 still appears.
            if (skipZeros != 1 || digit != 0 || index == count) {
                int drawX = index * cellSize + x;
                rectParams[0] = digit * 20;
                // Digits sit 20 pixels apart on the sheet's first row of each band. Row 316 for
                // blank zeros equals color 5's row (5 * 60 + 16), so suppressed zeros take that
                // band instead of the requested one.
                rectParams[1] = blankZeros == 1 ? 316 : color * 60 + 16;
                ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
                // The size is computed in integers before the float conversion: with zoom 1500 and
                // cell 14 each glyph is drawn 21 pixels square. The y passed on is viewOffsetY
                // minus the glyph's scaled bottom edge, because glDrawTexfOES counts y upward.
                float drawSize = zoomSize * cellSize / 1000;
                ((GL11Ext) gl).glDrawTexfOES(MathUtil.scaleAdd(drawX, zoomSize, 1000, screenOffsetX + viewOffsetX),
                        viewOffsetY - (y + cellSize) * zoomSize / 1000, 0.0F, drawSize, drawSize);
                // remember the digit position where the sign goes
                if (signMode == 1) {
                    // Only the first drawn digit records its index, because the mode leaves 1 and
                    // 2 at that point. With width 3 and value -7, the first drawn digit is index
                    // 2, so signMode becomes 12.
                    signMode = index + 10;
                } else if (signMode == 2) {
                    signMode = index + 20;
                }
                skipZeros = 0;
            }
            index++;
        }
        // Modes 20 and up draw the positive-sign cell and 10-19 the negative one, placed through
        // MathUtil.ratioOffset from the stored index and raised one pixel (y - 1). With width 0
        // nothing is drawn and the mode stays below 10, so no sign appears either.
        if (signMode >= 20) {
            rectParams[0] = 320;
            rectParams[1] = color * 60 + 36;
            ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
            int signX = MathUtil.ratioOffset(signMode, 21, cellSize, x);
            float drawSize = cellSize * zoomSize / 1000;
            ((GL11Ext) gl).glDrawTexfOES(MathUtil.scaleAdd(signX, zoomSize, 1000, screenOffsetX + viewOffsetX),
                    viewOffsetY - (y - 1 + cellSize) * zoomSize / 1000, 0.0F, drawSize, drawSize);
        } else if (signMode >= 10) {
            rectParams[0] = 240;
            rectParams[1] = color * 60 + 36;
            ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
            int signX = MathUtil.ratioOffset(signMode, 11, cellSize, x);
            float drawSize = cellSize * zoomSize / 1000;
            ((GL11Ext) gl).glDrawTexfOES(MathUtil.scaleAdd(signX, zoomSize, 1000, screenOffsetX + viewOffsetX),
                    viewOffsetY - (y - 1 + cellSize) * zoomSize / 1000, 0.0F, drawSize, drawSize);
        }
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glPopMatrix();
        // After drawing, the environment is set to GL_MODULATE whenever useEnvCombine is on, the
        // state the other draw-texture methods also return to.
        if (useEnvCombine) {
            gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        }
    }

    /**
     * Draws ASCII text from the glyph sheet in texture slot 2 and returns the distance the pen
     * moved in logical pixels. Each byte maps to a sheet index: digits 0-9, A-Z as 10-35, fixed
     * punctuation as 36-50 and lowercase a, z, u, d as 53-56. Mapped glyphs advance 16 * size /
     * 100, with '.' advancing half that. Any other byte, such as a space, draws nothing and
     * advances by an amount MathUtil.scaleAdd derives from size and spacing, so spacing affects
     * only those bytes.
     */
    public static final int drawText(int x, int y, String text, int color, int size, int spacing) {
        byte[] bytes = text.getBytes();
        // With useEnvCombine, each glyph becomes a vertex-array quad through drawTextureRect, with
        // nearest filtering held on for the whole string; otherwise the crop-rectangle path below
        // draws them.
        if (useEnvCombine) {
            byte[] glyphBytes = text.getBytes();
            int cellSize = size * 16 / 100;
            nearestFiltering = true;
            int penX = x;
            for (int index = 0; index < text.length(); index++) {
                // Bytes from getBytes are signed, so a byte at or above 0x80 is negative and falls
                // to the unmapped branch.
                int glyph = glyphBytes[index];
                int advance;
                // digits 0-9 and letters A-Z come first in the glyph sheet
                if (glyph >= 48 && glyph <= 57) {
                    glyph -= 48;
                    advance = 16;
                } else if (glyph >= 65 && glyph <= 90) {
                    glyph -= 55;
                    advance = 16;
                } else if (glyph == 47) {
                    glyph = 36;
                    advance = 16;
                } else if (glyph == 45) {
                    glyph = 37;
                    advance = 16;
                } else if (glyph == 63) {
                    glyph = 38;
                    advance = 16;
                } else if (glyph == 126) {
                    glyph = 39;
                    advance = 16;
                } else if (glyph == 42) {
                    glyph = 40;
                    advance = 16;
                } else if (glyph == 43) {
                    glyph = 41;
                    advance = 16;
                } else if (glyph == 60) {
                    glyph = 42;
                    advance = 16;
                } else if (glyph == 62) {
                    glyph = 43;
                    advance = 16;
                } else if (glyph == 46) {
                    glyph = 44;
                    advance = 8;
                } else if (glyph == 37) {
                    glyph = 45;
                    advance = 16;
                } else if (glyph == 40) {
                    glyph = 46;
                    advance = 16;
                } else if (glyph == 41) {
                    glyph = 47;
                    advance = 16;
                } else if (glyph == 58) {
                    glyph = 48;
                    advance = 16;
                } else if (glyph == 94) {
                    glyph = 49;
                    advance = 16;
                } else if (glyph == 33) {
                    glyph = 50;
                    advance = 16;
                } else if (glyph == 122) {
                    glyph = 54;
                    advance = 16;
                } else if (glyph == 97) {
                    glyph = 53;
                    advance = 16;
                } else if (glyph == 117) {
                    glyph = 55;
                    advance = 16;
                } else if (glyph == 100) {
                    glyph = 56;
                    advance = 16;
                } else {
                    penX = MathUtil.scaleAdd(size, spacing, 100, penX);
                    continue;
                }
                int drawX = penX;
                // Source cells are 15 pixels square on a 20-pixel pitch, 25 per row. 'K' (75) maps
                // to 20 and reads from u 400 of the first glyph row in the given color band.
                drawTextureRect(2, new Rect2(drawX, y, cellSize, cellSize),
                        new Rect2(glyph % 25 * 20, MathUtil.gridRow(glyph, 25, 20, color * 60), 15, 15));
                // The pen advances from the glyph's left edge: size 100 moves 16 pixels, or 8 for
                // '.'.
                penX = advance * size / 100 + drawX;
            }
            nearestFiltering = false;
            // The returned width covers every glyph and gap; e.g. "AB" at size 100 returns 32.
            return penX - x;
        }
        // Crop-rectangle path: the glyph mapping is the same, but position and size are scaled by
        // zoomSize and the text color comes from colorRgb and alphaFixed.
        gl.glPushMatrix();
        gl.glColor4x(colorRgb[0], colorRgb[1], colorRgb[2], alphaFixed);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[2]);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        int cellSize = size * 16 / 100;
        rectParams[2] = 16;
        rectParams[3] = -16;
        int penX = x;
        for (int index = 0; index < text.length(); index++) {
            byte ch = bytes[index];
            int glyph;
            int advance;
            if (ch >= 48 && ch <= 57) {
                glyph = ch - 48;
                advance = 16;
            } else if (ch >= 65 && ch <= 90) {
                glyph = ch - 55;
                advance = 16;
            } else if (ch == 47) {
                glyph = 36;
                advance = 16;
            } else if (ch == 45) {
                glyph = 37;
                advance = 16;
            } else if (ch == 63) {
                glyph = 38;
                advance = 16;
            } else if (ch == 126) {
                glyph = 39;
                advance = 16;
            } else if (ch == 42) {
                glyph = 40;
                advance = 16;
            } else if (ch == 43) {
                glyph = 41;
                advance = 16;
            } else if (ch == 60) {
                glyph = 42;
                advance = 16;
            } else if (ch == 62) {
                glyph = 43;
                advance = 16;
            } else if (ch == 46) {
                glyph = 44;
                advance = 8;
            } else if (ch == 37) {
                glyph = 45;
                advance = 16;
            } else if (ch == 40) {
                glyph = 46;
                advance = 16;
            } else if (ch == 41) {
                glyph = 47;
                advance = 16;
            } else if (ch == 58) {
                glyph = 48;
                advance = 16;
            } else if (ch == 94) {
                glyph = 49;
                advance = 16;
            } else if (ch == 33) {
                glyph = 50;
                advance = 16;
            } else if (ch == 122) {
                glyph = 54;
                advance = 16;
            } else if (ch == 97) {
                glyph = 53;
                advance = 16;
            } else if (ch == 117) {
                glyph = 55;
                advance = 16;
            } else if (ch == 100) {
                glyph = 56;
                advance = 16;
            } else {
                penX = MathUtil.scaleAdd(size, spacing, 100, penX);
                continue;
            }
            rectParams[0] = glyph % 25 * 20;
            // The row is glyph / 25 * 20 plus the color band. With a negative crop height, this v
            // is the cell's far edge, 16 pixels past the band start. '!' (glyph 50) in color 1
            // uses u 0 and v 40 + 60 + 16 = 116.
            rectParams[1] = glyph / 25 * 20 + color * 60 + 16;
            ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
            // The integer product is taken before the float conversion: cell 16 at zoom 1000 draws
            // 16 pixels.
            float drawSize = zoomSize * cellSize / 1000;
            ((GL11Ext) gl).glDrawTexfOES(MathUtil.scaleAdd(penX, zoomSize, 1000, screenOffsetX + viewOffsetX),
                    viewOffsetY - (y + cellSize) * zoomSize / 1000, 0.0F, drawSize, drawSize);
            penX = MathUtil.scaleAdd(advance, size, 100, penX);
        }
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glPopMatrix();
        // Same width measure as the other path, for callers that center or chain text.
        return penX - x;
    }

    /**
     * Uses the standard spacing of 12 for unmapped bytes.
     */
    public static final void drawTextDefault(int x, int y, String text, int color, int size) {
        GameRenderer.drawText(x, y, text, color, size, 12);
    }

    /**
     * Draws text at a fixed small size, always through the crop-rectangle path even when
     * useEnvCombine is set, which is why it switches the environment to GL_REPLACE first and back
     * to GL_MODULATE at the end. Mapped glyphs advance by their drawText advance scaled with 50
     * through MathUtil.scaleAdd. Other bytes, and 'z', which has no entry here, advance a flat 8
     * pixels.
     */
    public static final void drawTextCompact(int x, int y, int color, String text) {
        byte[] bytes = text.getBytes();
        gl.glPushMatrix();
        if (useEnvCombine) {
            gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
        }
        gl.glColor4x(colorRgb[0], colorRgb[1], colorRgb[2], alphaFixed);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[2]);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        rectParams[2] = 16;
        rectParams[3] = -16;
        for (int index = 0; index < text.length(); index++) {
            byte ch = bytes[index];
            int glyph;
            int advance;
            if (ch >= 48 && ch <= 57) {
                glyph = ch - 48;
                advance = 16;
            } else if (ch >= 65 && ch <= 90) {
                glyph = ch - 55;
                advance = 16;
            } else if (ch == 47) {
                glyph = 36;
                advance = 16;
            } else if (ch == 45) {
                glyph = 37;
                advance = 16;
            } else if (ch == 63) {
                glyph = 38;
                advance = 16;
            } else if (ch == 126) {
                glyph = 39;
                advance = 16;
            } else if (ch == 42) {
                glyph = 40;
                advance = 16;
            } else if (ch == 43) {
                glyph = 41;
                advance = 16;
            } else if (ch == 60) {
                glyph = 42;
                advance = 16;
            } else if (ch == 62) {
                glyph = 43;
                advance = 16;
            } else if (ch == 46) {
                glyph = 44;
                advance = 8;
            } else if (ch == 37) {
                glyph = 45;
                advance = 16;
            } else if (ch == 40) {
                glyph = 46;
                advance = 16;
            } else if (ch == 41) {
                glyph = 47;
                advance = 16;
            } else if (ch == 58) {
                glyph = 48;
                advance = 16;
            } else if (ch == 94) {
                glyph = 49;
                advance = 16;
            } else if (ch == 33) {
                glyph = 50;
                advance = 16;
            } else if (ch == 97) {
                glyph = 53;
                advance = 16;
            } else if (ch == 117) {
                glyph = 55;
                advance = 16;
            } else if (ch == 100) {
                glyph = 56;
                advance = 16;
            } else {
                x += 8;
                continue;
            }
            // Same sheet layout as drawText, but each 16-pixel cell is drawn 8 wide and 16 tall
            // scaled by zoom, halving its width.
            rectParams[0] = glyph % 25 * 20;
            rectParams[1] = glyph / 25 * 20 + color * 60 + 16;
            ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
            ((GL11Ext) gl).glDrawTexfOES(MathUtil.scaleAdd(x, zoomSize, 1000, screenOffsetX + viewOffsetX),
                    viewOffsetY - (y + 16) * zoomSize / 1000, 0.0F, 8 * zoomSize / 1000, zoomSize * 16 / 1000);
            x = MathUtil.scaleAdd(advance, 50, 100, x);
        }
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glPopMatrix();
        if (useEnvCombine) {
            gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        }
    }

    /**
     * Draws a 32-pixel base image from slot 11 centered on (x, y), then a pulse of the same cell
     * that shrinks onto it while fading in, on a 400 ms loop. Blend mode and alpha return to
     * normal (mode 0, alpha 1) afterwards.
     */
    public static final void drawSpinner(int x, int y) {
        int left = x - 16;
        int top = y - 16;
        drawTexturedQuad(11, left, top, 32.0F, 32.0F, 480, 32.0F);
        // Phase runs 0-79, one step per 5 ms. At phase 40 alpha is 0.5, grow is 26 - 13 = 13 and
        // the pulse is 58 pixels square; at 79 grow is 0 and the pulse matches the 32-pixel base.
        int phase = (int) (System.currentTimeMillis() / 5L % 80L);
        setAlpha(phase / 80.0F);
        // Additive blending, so the pulse brightens what is under it rather than covering it.
        setBlendMode(1);
        int grow = 26 - phase / 3;
        int size = grow * 2 + 32;
        drawTextureRect(11, new Rect2(left - grow, top - grow, size, size), new Rect2(480, 32, 32, 32));
        setAlpha(1.0F);
        setBlendMode(0);
    }

    /**
     * Draws one 22-pixel icon from the sheet in slot 16, which holds 20 icons per row on a
     * 24-pixel pitch; index 45 reads from u 5 * 24 = 120 in the third row. The vertex-array path
     * takes v directly as row * 24 with nearest filtering. The crop path gets the far edge from
     * MathUtil.gridRow because its height is negative.
     */
    public static final void drawIcon(int x, int y, int iconIndex) {
        if (GameRenderer.useEnvCombine) {
            GameRenderer.nearestFiltering = true;
            GameRenderer.drawTextureRect(16, new Rect2(x, y, 22, 22), new Rect2(iconIndex % 20 * 24, iconIndex / 20 * 24, 22, 22));
            GameRenderer.nearestFiltering = false;
            return;
        }
        gl.glPushMatrix();
        gl.glColor4x(colorRgb[0], colorRgb[1], colorRgb[2], alphaFixed);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[16]);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        rectParams[0] = iconIndex % 20 * 24;
        rectParams[1] = MathUtil.gridRow(iconIndex, 20, 24, 22);
        rectParams[2] = 22;
        rectParams[3] = -22;
        ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        ((GL11Ext) gl).glDrawTexfOES(MathUtil.scaleAdd(x, zoomSize, 1000, screenOffsetX + viewOffsetX),
                viewOffsetY - (y + 22) * zoomSize / 1000, 0.0F, zoomSize * 22 / 1000, zoomSize * 22 / 1000);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glPopMatrix();
    }

    /**
     * Chooses an icon index and passes it to drawIcon. With no item (index 0 or below), status
     * picks it: -1 gives 20, 0 gives 21 and any other value gives status + 28. With an item,
     * column 1 of its equipRows row packs a category in the low byte and a sub type in the next
     * byte. Category 0 uses subType + 21 and other categories use category + 28, so info 0x0305
     * gives icon 33.
     */
    public static final void drawElementIcon(int x, int y, int itemIndex, int status) {
        if (itemIndex <= 0) {
            if (status == -1) {
                drawIcon(x, y, 20);
                return;
            }
            if (status == 0) {
                drawIcon(x, y, 21);
                return;
            }
            drawIcon(x, y, status + 28);
            return;
        }
        int info = ItemTable.equipRows[itemIndex][1];
        int category = info & 0xff;
        int subType = (info & 0xff00) >> 8;
        if (category == 0) {
            drawIcon(x, y, subType + 21);
            return;
        }
        category += 28;
        drawIcon(x, y, category);
    }

    /**
     * Maps status 0-3 to icons 36-39, 4-5 to 55-56 and any other value to 35, then draws it from
     * slot 16 the way drawIcon does. Both paths compute the same index.
     */
    public static final void drawStatusIcon(int x, int y, int status) {
        if (useEnvCombine) {
            int icon;
            if (status >= 0 && status <= 3) {
                icon = status + 36;
            } else if (status >= 4 && status <= 5) {
                icon = status + 51;
            } else {
                icon = 35;
            }
            nearestFiltering = true;
            drawTextureRect(16, new Rect2(x, y, 22, 22), new Rect2(icon % 20 * 24, icon / 20 * 24, 22, 22));
            nearestFiltering = false;
            return;
        }
        gl.glPushMatrix();
        gl.glColor4x(colorRgb[0], colorRgb[1], colorRgb[2], alphaFixed);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[16]);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        int icon;
        if (status >= 0 && status <= 3) {
            icon = status + 36;
        } else if (status >= 4 && status <= 5) {
            icon = status + 51;
        } else {
            icon = 35;
        }
        rectParams[0] = icon % 20 * 24;
        rectParams[1] = MathUtil.gridRow(icon, 20, 24, 22);
        rectParams[2] = 22;
        rectParams[3] = -22;
        ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        ((GL11Ext) gl).glDrawTexfOES(MathUtil.scaleAdd(x, zoomSize, 1000, screenOffsetX + viewOffsetX),
                viewOffsetY - (y + 22) * zoomSize / 1000, 0.0F, zoomSize * 22 / 1000, zoomSize * 22 / 1000);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glPopMatrix();
    }

    public static final void loadTexture(int slot, String file) {
        if (GameRenderer.textureIds[slot] != -1) {
            GameRenderer.deleteTexture(slot);
        }
        int[] ids = new int[1];
        Bitmap bitmap = GameSave.loadBitmap(file.concat(".png"));
        if (bitmap == null) {
            GameRenderer.textureIds[slot] = -1;
            return;
        }
        GameRenderer.textureWidths[slot] = bitmap.getWidth();
        GameRenderer.textureHeights[slot] = bitmap.getHeight();
        GameRenderer.gl.glGenTextures(1, ids, 0);
        GameRenderer.gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        GameRenderer.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GameRenderer.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GameRenderer.gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        bitmap.recycle();
        GameRenderer.textureIds[slot] = ids[0];
    }

    /**
     * Same upload as loadTexture for a bitmap the caller supplies. The bitmap is not recycled, so
     * the caller keeps it and can upload it again, as drawCachedLabels does with the label
     * canvases.
     */
    public static final void uploadTexture(int slot, Bitmap bitmap) {
        if (textureIds[slot] != -1) {
            deleteTexture(slot);
        }
        int[] ids = new int[1];
        textureWidths[slot] = bitmap.getWidth();
        textureHeights[slot] = bitmap.getHeight();
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        textureIds[slot] = ids[0];
    }

    /**
     * Uploads into the first empty slot from 100 to 319 and returns that slot, or returns -1 with
     * nothing uploaded when all 220 slots are taken. The bitmap is not recycled.
     */
    public static final int uploadToFreeSlot(Bitmap bitmap) {
        // dynamic textures live in slots 100 and above
        int slot = 100;
        while (true) {
            if (slot >= 320) {
                slot = -1;
                break;
            }
            if (textureIds[slot] == -1) {
                break;
            }
            slot++;
        }
        if (slot == -1) {
            return -1;
        }
        int[] ids = new int[1];
        textureWidths[slot] = bitmap.getWidth();
        textureHeights[slot] = bitmap.getHeight();
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        textureIds[slot] = ids[0];
        return slot;
    }

    public static final int loadToFreeSlot(String file) {
        int slot = 100;
        while (true) {
            if (slot >= 320) {
                slot = -1;
                break;
            }
            if (textureIds[slot] == -1) {
                break;
            }
            slot++;
        }
        if (slot != -1) {
            int[] ids = new int[1];
            Bitmap bitmap = GameSave.loadBitmap(file.concat(".png"));
            if (bitmap != null) {
                textureWidths[slot] = bitmap.getWidth();
                textureHeights[slot] = bitmap.getHeight();
                gl.glGenTextures(1, ids, 0);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
                bitmap.recycle();
                textureIds[slot] = ids[0];
                return slot;
            }
        }
        return -1;
    }

    /**
     * Copies colors into the direct buffer kept for that length, creating it on first use. The
     * buffer is rewound to 0 because glColorPointer reads from the current position.
     */
    public static final FloatBuffer cachedColorBuffer(float[] colors) {
        if (colorBufferCache.containsKey(Integer.valueOf(colors.length))) {
            FloatBuffer buffer = (FloatBuffer) colorBufferCache.get(Integer.valueOf(colors.length));
            buffer.clear();
            buffer.put(colors);
            buffer.position(0);
            return buffer;
        }

        FloatBuffer buffer = toFloatBuffer(colors);
        colorBufferCache.put(Integer.valueOf(colors.length), buffer);
        return buffer;
    }

    /**
     * Allocates 4 bytes per float in native byte order, as GL requires for client arrays it reads
     * directly, and rewinds the float view so reads start at element 0.
     */
    public static final FloatBuffer toFloatBuffer(float[] data) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(data.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(data);
        floatBuffer.position(0);
        return floatBuffer;
    }

    /**
     * Same reuse rule as cachedColorBuffer, for texture coordinates: a quad's eight coordinates
     * share one buffer with every other 8-element texture-coordinate array.
     */
    public static final FloatBuffer cachedTexCoordBuffer(float[] texCoords) {
        if (texCoordBufferCache.containsKey(Integer.valueOf(texCoords.length))) {
            FloatBuffer buffer = (FloatBuffer) texCoordBufferCache.get(Integer.valueOf(texCoords.length));
            buffer.clear();
            buffer.put(texCoords);
            buffer.position(0);
            return buffer;
        }

        FloatBuffer buffer = toFloatBuffer(texCoords);
        texCoordBufferCache.put(Integer.valueOf(texCoords.length), buffer);
        return buffer;
    }

    /**
     * Vertex positions follow the same rule; drawFrameQuad's 12-float vertices get their own
     * buffer, separate from the 8-float one that quads use.
     */
    public static final FloatBuffer cachedVertexBuffer(float[] vertices) {
        if (vertexBufferCache.containsKey(Integer.valueOf(vertices.length))) {
            FloatBuffer buffer = (FloatBuffer) vertexBufferCache.get(Integer.valueOf(vertices.length));
            buffer.clear();
            buffer.put(vertices);
            buffer.position(0);
            return buffer;
        }

        FloatBuffer buffer = toFloatBuffer(vertices);
        vertexBufferCache.put(Integer.valueOf(vertices.length), buffer);
        return buffer;
    }

    /**
     * Label with a black drop shadow (outline 0) at 100 percent size.
     */
    public static void drawLabel(int x, int y, int color, String text) {
        renderLabel(x, y, text, color, 0, 100);
    }

    /**
     * Label outlined in outlineColor at 100 percent size; an outline of 0 falls back to the drop
     * shadow.
     */
    public static void drawLabelScaled(int x, int y, String text, int color, int outlineColor) {
        renderLabel(x, y, text, color, outlineColor, 100);
    }

    /**
     * Draws text through the label cache. A slot already holding the same text and colors is
     * queued again without repainting. Otherwise the text is measured with labelPaint, painted
     * into a free slot of a canvas, then queued. The width sets the slot class: under 127 pixels a
     * 128-pixel cell, under 255 a 256-pixel cell, anything wider a full row of canvas 1. When the
     * class has no free slot, the label is dropped for this call and nothing is queued.
     */
    public static void renderLabel(int x, int y, String text, int color, int outlineColor, int sizePercent) {
        // reuse a label that was already rendered with the same colors
        for (int slot = 0; slot < 84; slot++) {
            // The same text with other colors does not match; it gets a separate slot with its own
            // painting.
            if (labelSlots[slot][0] != 0 && text.equals(labelTexts[slot])) {
                int[] entry = labelSlots[slot];
                if (color == entry[1] && outlineColor == entry[2]) {
                    queueLabelQuad(slot, x, y, sizePercent);
                    return;
                }
            }
        }
        int width = (int) labelPaint.measureText(text);
        int widthClass;
        if (width < 127) {
            widthClass = 0;
        } else if (width < 255) {
            widthClass = 1;
        } else {
            widthClass = 2;
        }
        int found = -1;
        int left = 0;
        int top = 0;
        if (widthClass == 0) {
            for (int index = 0; index < 40; index++) {
                if (labelSlots[index][0] == 0) {
                    // Narrow cells run four per row, 128 pixels wide and 24 tall, so slot 13 sits
                    // at (128, 72) and slots 0-39 fill y 0-239.
                    left = index % 4 * 128;
                    top = index / 4 * 24;
                    found = index;
                    break;
                }
            }
        }
        if (widthClass == 1) {
            for (int index = 40; index < 62; index++) {
                if (labelSlots[index][0] == 0) {
                    // Medium cells run two per row below the narrow block; slot 45 sits at (256,
                    // 288). Because the loop starts at 40, which is even, index % 2 gives the
                    // column directly.
                    left = index % 2 * 256;
                    top = (index - 40) / 2 * 24 + 240;
                    found = index;
                    break;
                }
            }
        }
        int page = 0;
        if (widthClass == 2) {
            for (int index = 62; index < 83; index++) {
                if (labelSlots[index][0] == 0) {
                    // Wide labels take one full row each on canvas 1; slot 70 sits at y 192.
                    top = (index - 62) * 24;
                    found = index;
                    left = 0;
                    page = 1;
                    break;
                }
            }
        }
        if (found == -1) {
            return;
        }
        int[] entry = labelSlots[found];
        // The slot is recorded before painting, so a second call with the same text and colors in
        // this frame reuses it.
        entry[0] = 1;
        entry[1] = color;
        entry[2] = outlineColor;
        labelTexts[found] = text;
        labelPaint.setAlpha(255);
        // Painting changes only the canvas; the GL textures are refreshed when drawCachedLabels
        // sees this flag.
        labelsDirty = true;
        if (outlineColor == 0) {
            // black drop shadow
            labelPaint.setColor(-16777216);
            // Three black copies go at (+1, 0), (+1, +1) and (0, +1) from the baseline at top +
            // 20, then the text itself at (0, 0) on top, so the shadow falls down and to the
            // right.
            Canvas[] canvases = GameSave.layerCanvases;
            float shadowX = left + 1;
            float baseY = top + 20;
            canvases[page].drawText(text, shadowX, baseY, labelPaint);
            float lowerY = top + 21;
            canvases[page].drawText(text, shadowX, lowerY, labelPaint);
            float baseX = left;
            canvases[page].drawText(text, baseX, lowerY, labelPaint);
            // Colors are RGB integers such as 13158600 (0xC8C8C8) with no alpha byte; OR-ing
            // 0xff000000 makes them opaque.
            labelPaint.setColor(color | 0xff000000);
            canvases[page].drawText(text, baseX, baseY, labelPaint);
        } else {
            // outline drawn in a 3x3 grid around the text
            labelPaint.setColor(outlineColor | 0xff000000);
            // offset % 3 and offset / 3 walk x and y through 0-2, giving nine outline copies; the
            // text then goes at (+1, +1), the middle of that square.
            for (int offset = 0; offset < 9; offset++) {
                GameSave.layerCanvases[page].drawText(text, offset % 3 + left, offset / 3 + (top + 20), labelPaint);
            }
            labelPaint.setColor(color | 0xff000000);
            left++;
            GameSave.layerCanvases[page].drawText(text, left, top + 21, labelPaint);
        }
        // Reached only for newly painted slots; a reused slot was queued and returned earlier.
        queueLabelQuad(found, x, y, sizePercent);
    }

    /**
     * Draws and empties the label queue. If labels were painted since the last call, both canvases
     * are re-uploaded first. The first pass draws queued slots below 62 from texture 6 and the
     * second pass the wide slots from texture 7, so the binding changes once per pass rather than
     * once per label. Each drawn quad has its entry set back to -1, so a label must be queued
     * again every frame to stay visible.
     */
    public static void drawCachedLabels() {
        if (labelsDirty) {
            labelsDirty = false;
            Bitmap[] textBitmaps = GameSave.layerBitmaps;
            uploadTexture(6, textBitmaps[0]);
            uploadTexture(7, textBitmaps[1]);
        }

        gl.glPushMatrix();
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[6]);

        for (int quadSlot = 0; quadSlot < 128; quadSlot++) {
            int[] quad = queuedQuads[quadSlot];
            int labelIdx = quad[0];
            if (labelIdx != -1 && labelIdx < 62) {
                int fade = quad[4];
                // Converts the alpha byte to 16.16: 255 gives 65536 and 160 gives 41216, while 0
                // stays 0.
                int alphaBits = fade == 0 ? 0 : fade * 256 + 256;
                if (useEnvCombine) {
                    gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
                }
                gl.glColor4x(65536, 65536, 65536, alphaBits);
                // The crop rectangles mirror renderLabel's layout, with v at the bottom edge of
                // the cell because the height is negative. Slot 45, painted at top 288, crops from
                // v (45 - 40) / 2 * 24 + 264 = 312 = 288 + 24.
                if (labelIdx < 40) {
                    rectParams[0] = labelIdx % 4 * 128;
                    rectParams[1] = MathUtil.gridRow(labelIdx, 4, 24, 24);
                    rectParams[2] = 128;
                    rectParams[3] = -24;
                } else {
                    rectParams[0] = labelIdx % 2 * 256;
                    labelIdx -= 40;
                    rectParams[1] = labelIdx / 2 * 24 + 264;
                    rectParams[2] = 256;
                    rectParams[3] = -24;
                }
                ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
                int texWidth = rectParams[2];
                int[] entry = queuedQuads[quadSlot];
                int sizePercent = entry[5];
                // The quad size is the crop width and 24, each times sizePercent, then times the
                // zoom stored at queue time. A 128-pixel cell at 100 percent and zoom 1500 is
                // drawn 192 by 36; the position fields were already converted when queued.
                int scaledW = texWidth * sizePercent / 100;
                int scaledH = sizePercent * 24 / 100;
                int zoom = entry[3];
                ((GL11Ext) gl).glDrawTexfOES(entry[1], entry[2], 0.0F, scaledW * zoom / 1000, scaledH * zoom / 1000);
                // Freed right after drawing, so the entry can take a new label next frame.
                queuedQuads[quadSlot][0] = -1;
                if (useEnvCombine) {
                    gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
                }
            }
        }

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[7]);
        for (int quadSlot = 0; quadSlot < 128; quadSlot++) {
            int[] quad = queuedQuads[quadSlot];
            int labelIdx = quad[0];
            if (labelIdx != -1 && labelIdx >= 62) {
                int fade = quad[4];
                int alphaBits = fade == 0 ? 0 : fade * 256 + 256;
                if (useEnvCombine) {
                    gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
                }
                gl.glColor4x(65536, 65536, 65536, alphaBits);
                rectParams[0] = 0;
                // Wide rows are 420 pixels across, and v comes from the slot's row through
                // MathUtil.ratioOffset with base 62.
                rectParams[1] = MathUtil.ratioOffset(labelIdx, 62, 24, 24);
                rectParams[2] = 420;
                rectParams[3] = -24;
                ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
                int texWidth = rectParams[2];
                int[] entry = queuedQuads[quadSlot];
                int sizePercent = entry[5];
                int scaledW = texWidth * sizePercent / 100;
                int scaledH = sizePercent * 24 / 100;
                int zoom = entry[3];
                ((GL11Ext) gl).glDrawTexfOES(entry[1], entry[2], 0.0F, scaledW * zoom / 1000, scaledH * zoom / 1000);
                queuedQuads[quadSlot][0] = -1;
                if (useEnvCombine) {
                    gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
                }
            }
        }

        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glPopMatrix();
    }

    /**
     * Forgets every cached label: both canvases are erased to transparent, textures 6 and 7 are
     * deleted, all slots are marked free with empty text and the queue is emptied. labelAlpha
     * returns to 255. labelsDirty is cleared, so the two textures stay deleted until the next
     * renderLabel paints something.
     */
    public static void clearLabels() {
        Canvas[] canvases = GameSave.layerCanvases;
        PorterDuff.Mode clearMode = PorterDuff.Mode.CLEAR;
        canvases[0].drawColor(0, clearMode);
        canvases[1].drawColor(0, clearMode);
        deleteTexture(6);
        deleteTexture(7);
        labelsDirty = false;
        labelAlpha = 255;
        for (int index = 0; index < 84; index++) {
            labelSlots[index][0] = 0;
            labelTexts[index] = "";
        }
        for (int index = 0; index < 128; index++) {
            queuedQuads[index][0] = -1;
        }
    }

    /**
     * Puts one draw of a label slot into the first free queue entry, converting the logical
     * position to screen coordinates now so later zoom changes do not move it. For sizePercent
     * 100, y 251 and zoom 1000, the stored y is viewOffsetY - 275, the label's bottom edge counted
     * upward. Nothing is queued when labelAlpha is 0 or all 128 entries are in use.
     */
    public static void queueLabelQuad(int label, int x, int y, int sizePercent) {
        if (labelAlpha != 0) {
            for (int slot = 0; slot < 128; slot++) {
                int[] quad = queuedQuads[slot];
                if (quad[0] == -1) {
                    quad[0] = label;
                    quad[1] = MathUtil.scaleAdd(x, zoomSize, 1000, screenOffsetX + viewOffsetX);
                    quad[2] = viewOffsetY - (sizePercent * 24 / 100 + y) * zoomSize / 1000;
                    quad[3] = zoomSize;
                    quad[4] = labelAlpha;
                    quad[5] = sizePercent;
                    return;
                }
            }
        }
    }

    /**
     * Releases the GL texture in a slot and marks the slot empty with zero size; an empty slot is
     * left as it is.
     */
    public static final void deleteTexture(int slot) {
        int id = textureIds[slot];
        if (id != -1) {
            int[] ids = {id};
            gl.glDeleteTextures(1, ids, 0);
            textureIds[slot] = -1;
            textureHeights[slot] = 0.0F;
            textureWidths[slot] = 0.0F;
        }
    }

    /** Sets the draw alpha in both float and 16.16 fixed form; 0.5 gives 32768. */
    public static final void setAlpha(float value) {
        GameRenderer.alpha = value;
        GameRenderer.alphaFixed = ((int) (value * 65536f));
    }

    /**
     * Mode 1 adds the source weighted by its alpha to what is already drawn. Mode 2 adds it
     * weighted by one minus the destination color. Any other value gives normal alpha blending.
     * Callers such as drawSpinner and drawSpriteList switch back to 0 after their draw.
     */
    public static final void setBlendMode(int mode) {
        switch (mode) {
            case 1: {
                GameRenderer.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                return;
            }
            case 2: {
                GameRenderer.gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE);
                return;
            }
        }

        GameRenderer.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Uses a 0-255 scale. 255 or more maps to exactly 65536 and 1.0; below that the byte is
     * multiplied by 256 and divided by 256, so 128 gives 32768 and 0.5 and 160 gives 40960 and
     * 0.625.
     */
    public static final void setAlphaByte(int byteAlpha) {
        GameRenderer.alphaFixed = byteAlpha >= 255 ? 65536 : byteAlpha * 256;
        GameRenderer.alpha = byteAlpha >= 255 ? 1f : byteAlpha / 256.0F;
    }

    /**
     * iconIndex packs a kind in bits 0-3 and a sheet row in bits 4-7, read from slot 3 at 24
     * pixels per row. Kind 0 cycles seven frames from u 192, one per 50 ms; kind 1 uses u 360 and
     * kind 2 uses u 384; other kinds draw nothing. For 0x31, kind 1 on row 3 reads u 360, v 72.
     * The vertex-array path samples 23 pixels of each 24-pixel cell.
     */
    public static final void drawAnimatedIcon(int x, int y, int iconIndex) {
        if (GameRenderer.useEnvCombine) {
            int kind = iconIndex & 0xf;
            if (kind == 0) {
                GameRenderer.drawSpriteRect(3, new Rect2(x, y, 24, 24),
                        new Rect2((int) (System.currentTimeMillis() / 50L % 7L) * 24 + 192, ((iconIndex & 0xf0) >> 4) * 24, 23, 23));
                return;
            }
            if (kind == 1) {
                GameRenderer.drawSpriteRect(3, new Rect2(x, y, 24, 24), new Rect2(360, ((iconIndex & 0xf0) >> 4) * 24, 23, 23));
                return;
            }
            if (kind == 2) {
                GameRenderer.drawSpriteRect(3, new Rect2(x, y, 24, 24), new Rect2(384, ((iconIndex & 0xf0) >> 4) * 24, 23, 23));
                return;
            }
        } else {
            int kind = iconIndex & 0xf;
            if (kind == 0) {
                GameRenderer.drawSprite(3, x, y, 24, 24, (int) (System.currentTimeMillis() / 50L % 7L) * 24 + 192, ((iconIndex & 0xf0) >> 4) * 24);
                return;
            }
            if (kind == 1) {
                GameRenderer.drawSprite(3, x, y, 24, 24, 360, ((iconIndex & 0xf0) >> 4) * 24);
                return;
            }
            if (kind == 2) {
                GameRenderer.drawSprite(3, x, y, 24, 24, 384, ((iconIndex & 0xf0) >> 4) * 24);
                return;
            }
        }
    }

    /**
     * Sets the per-vertex RGB used by vertex-array quads and fills, as 0-1 floats; colorRgb is
     * left unchanged.
     */
    public static final void setTintColor(float r, float g, float b) {
        GameRenderer.tintColor[0] = r;
        GameRenderer.tintColor[1] = g;
        GameRenderer.tintColor[2] = b;
    }

    /**
     * Draws a flat shadow under each effect and party member in range, using one crop from slot 3
     * for all of them; nothing is drawn when GameSave.settings[6] is 2. Effects must be active
     * (spriteId above 0), on the current map and within 8 tiles of the camera on both axes. Party
     * members are drawn in slotFlags order unless needsRefresh is set. Positions follow the same
     * tile-plus-offset formula as drawSpriteList, with the origin 4 pixels lower and the quad half
     * as tall.
     */
    public static final void drawShadows() {
        if (GameSave.settings[6] != 2) {
            gl.glPushMatrix();
            // The crop is 32 wide and 16 tall, ending at v 80.
            rectParams[0] = 0;
            rectParams[1] = 80;
            rectParams[2] = 32;
            rectParams[3] = -16;
            if (useEnvCombine) {
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
            }
            gl.glColor4x(65536, 65536, 65536, 65536);
            gl.glActiveTexture(GL10.GL_TEXTURE0);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[3]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
            ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
            int baseSize = tileSizeBase;
            int inner = baseSize - 4;
            // Shadow size is the tile size minus 4, half as tall: base 36 at zoom 1000 gives 32 by
            // 16.
            int drawW = inner * zoomSize / 1000;
            int drawH = inner * 16 / 32 * zoomSize / 1000;
            // Larger tiles move the origin so the grid stays centered: base 36 gives margin 0 and
            // origin (194, 230), base 40 gives margin 2 and origin (192, 232).
            int margin = (baseSize - 36) / 2;
            int originLeft = 194 - margin;
            int originTop = margin + 230;
            for (int index = 0; index < 192; index++) {
                Effect effect = GameSave.cells[index];
                if (effect.spriteId > 0 && effect.mapId == GameSave.mapId) {
                    int tileX = effect.tileX;
                    int camX = cameraX;
                    if (tileX >= camX - 8 && tileX <= camX + 8) {
                        int tileY = effect.tileY;
                        int camY = cameraY;
                        if (tileY >= camY - 8 && tileY <= camY + 8) {
                            int cell = tileSizeBase;
                            // x is the tile distance from the camera times the cell, plus the
                            // object's sub-tile offset minus the camera's, both in tile fractions
                            // scaled by the cell.
                            float fracX = effect.offsetX - cameraFloatX;
                            float cellF = cell;
                            int screenY = MathUtil.ratioOffset(tileY, camY, cell, originTop) + (int) ((effect.offsetY - cameraFloatY) * cellF);
                            ((GL11Ext) gl).glDrawTexfOES(
                                    MathUtil.scaleAdd((tileX - camX) * cell + originLeft + (int) (fracX * cellF), zoomSize, 1000, screenOffsetX + viewOffsetX),
                                    MathUtil.subScaled(screenY, zoomSize, 1000, viewOffsetY), 0.0F, drawW, drawH);
                        }
                    }
                }
            }
            for (int order = GameSave.partyCount - 1; order >= 0; order--) {
                byte unitIndex = GameSave.slotFlags[order];
                PlayerCharacter unit = GameSave.slots[unitIndex];
                if (!unit.needsRefresh) {
                    int dx = unit.tileX - cameraX;
                    int cell = tileSizeBase;
                    float fracX = unit.animOffsetX - cameraFloatX;
                    float cellF = cell;
                    int screenY = MathUtil.ratioOffset(unit.tileY, cameraY, cell, originTop) + (int) ((unit.animOffsetY - cameraFloatY) * cellF);
                    ((GL11Ext) gl).glDrawTexfOES(
                            MathUtil.scaleAdd(dx * cell + originLeft + (int) (fracX * cellF), zoomSize, 1000, screenOffsetX + viewOffsetX),
                            MathUtil.subScaled(screenY, zoomSize, 1000, viewOffsetY), 0.0F, drawW, drawH);
                }
            }
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glPopMatrix();
            if (useEnvCombine) {
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            }
        }
    }

    /**
     * Values are 16.16 fixed point: 65536 is full and 32768 half, which is how drawPanel dims
     * frames.
     */
    public static final void setColorRgb(int r, int g, int b) {
        GameRenderer.colorRgb[0] = r;
        GameRenderer.colorRgb[1] = g;
        GameRenderer.colorRgb[2] = b;
    }

    /**
     * Draws effects and party members in row order, so a sprite on a lower row covers one above
     * it. First it collects entries: active effects on the current map within 6 columns and from 6
     * rows above to 7 rows below the camera, stored as index + 1000, then each party member by
     * slot. The entries are sorted by tile row and drawn from 32 by 48 frames, with animFrame
     * selecting the walk column. Texture, color and environment state are set once and restored at
     * the end.
     */
    public static final void drawSpriteList(int animFrame) {
        // entries: id (effects offset by 1000, else unit index) and tile row for depth sorting
        int[][] order = new int[64][2];
        if (useEnvCombine) {
            gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
        }
        gl.glPushMatrix();
        gl.glColor4x(colorRgb[0], colorRgb[1], colorRgb[2], alphaFixed);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // Every frame is 48 pixels tall; the width field is set per entry.
        rectParams[3] = -48;
        for (int n = 0; n < 64; n++) {
            int[] entry = order[n];
            entry[0] = -1;
            entry[1] = 0;
        }
        int baseSize = tileSizeBase;
        int inner = baseSize - 4;
        int drawW = inner * zoomSize / 1000;
        // At base 36 and zoom 1000 the frame is 32 by 48, keeping the source's 2:3 shape.
        int drawH = inner * 48 / 32 * zoomSize / 1000;
        int margin = (baseSize - 36) / 2;
        int originLeft = 194 - margin;
        // The origin is 4 pixels above drawShadows' (226 against 230), so sprites are placed 4
        // pixels higher than their shadows.
        int originTop = margin + 226;
        int count = 0;
        for (int index = 0; index < 192; index++) {
            Effect effect = GameSave.cells[index];
            if (effect.spriteId > 0 && effect.mapId == GameSave.mapId) {
                int tileX = effect.tileX;
                if (tileX >= cameraX - 6 && tileX <= cameraX + 6) {
                    int tileY = effect.tileY;
                    if (tileY >= cameraY - 6 && tileY <= cameraY + 7) {
                        int[] entry = order[count];
                        entry[0] = index + 1000;
                        entry[1] = tileY;
                        count++;
                    }
                }
            }
        }
        // Party members are added without the camera range test; the draw below skips any with
        // needsRefresh set.
        for (int n = GameSave.partyCount - 1; n >= 0; n--) {
            int[] entry = order[count];
            byte unitIndex = GameSave.slotFlags[n];
            entry[0] = unitIndex;
            entry[1] = GameSave.slots[unitIndex].tileY;
            count++;
        }
        // Exchange sort by row: each pair out of order swaps ids and rows, ending in ascending row
        // order. Entries with equal rows keep no guaranteed order.
        for (int first = 0; first < count - 1; first++) {
            for (int second = first + 1; second < count; second++) {
                int[] a = order[first];
                int firstRow = a[1];
                int[] b = order[second];
                int secondRow = b[1];
                if (firstRow > secondRow) {
                    int firstId = a[0];
                    a[0] = b[0];
                    a[1] = secondRow;
                    b[0] = firstId;
                    b[1] = firstRow;
                }
            }
        }
        for (int n = 0; n < count; n++) {
            int id = order[n][0];
            // Ids from 1000 up are effects. Id 100 draws slot 0's character with texture 14, and
            // any other id is a party slot drawn with its own spriteId.
            if (id >= 1000) {
                id -= 1000;
                Effect[] cells = GameSave.cells;
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[cells[id].textureId]);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
                Effect effect = cells[id];
                int cell = tileSizeBase;
                int screenX = (effect.tileX - cameraX) * cell + originLeft + (int) ((effect.offsetX - cameraFloatX) * cell);
                int screenY = MathUtil.ratioOffset(effect.tileY, cameraY, cell, originTop) + (int) ((effect.offsetY - cameraFloatY) * cell);
                // Effects outside x -192 to 500 in logical pixels are skipped.
                if (screenX >= -192 && screenX <= 500) {
                    rectParams[2] = 32;
                    // fadeMode 1 draws the direction's first frame additively with alpha falling
                    // to 0, and the effect is cleared once alpha reaches 0.
                    if (effect.fadeMode == 1) {
                        rectParams[0] = effect.direction * 64;
                        rectParams[1] = 48;
                        ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
                        setBlendMode(1);
                        // fades out over one second from its start time
                        int fade = MathUtil.subScaled((int) (System.currentTimeMillis() - cells[id].startTime), 65536, 1000, 65536);
                        // Clamped at 0 so glColor4x never gets a negative alpha once the time is
                        // past.
                        if (fade < 0) {
                            fade = 0;
                        }
                        if (useEnvCombine) {
                            gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
                        }
                        gl.glColor4x(colorRgb[0], colorRgb[1], colorRgb[2], fade);
                        float drawX = MathUtil.scaleAdd(screenX, zoomSize, 1000, screenOffsetX + viewOffsetX);
                        float drawY = MathUtil.subScaled(screenY, zoomSize, 1000, viewOffsetY);
                        ((GL11Ext) gl).glDrawTexfOES(drawX, drawY, 0.0F, drawW, drawH);
                        // Blend mode and color alpha go back to normal before the next entry.
                        setBlendMode(0);
                        if (useEnvCombine) {
                            gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
                        }
                        gl.glColor4x(colorRgb[0], colorRgb[1], colorRgb[2], alphaFixed);
                        if (fade <= 0) {
                            cells[id].clear();
                        }
                    } else {
                        int type = effect.spriteType;
                        // Sprite types 100-109 take their frame column from the global frame
                        // counter instead of their direction.
                        if (type >= 100 && type <= 109) {
                            rectParams[0] = GameSave.frameCounter;
                        } else {
                            int frameU = effect.direction * 64;
                            // u is direction * 64 + walkFrameColumn * animFrame; direction 2 with
                            // column 32 and frame 1 gives u 160.
                            rectParams[0] = GameSave.walkFrameColumn * animFrame + frameU;
                        }
                        rectParams[1] = 48;
                        ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
                        float drawX = MathUtil.scaleAdd(screenX, zoomSize, 1000, screenOffsetX + viewOffsetX);
                        float drawY = MathUtil.subScaled(screenY, zoomSize, 1000, viewOffsetY);
                        ((GL11Ext) gl).glDrawTexfOES(drawX, drawY, 0.0F, drawW, drawH);
                    }
                }
            } else if (id == 100) {
                rectParams[2] = 32;
                PlayerCharacter[] units = GameSave.slots;
                if (!units[0].needsRefresh) {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[14]);
                    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
                    int frameU = units[0].facing * 64;
                    rectParams[0] = GameSave.walkFrameColumn * animFrame + frameU;
                    rectParams[1] = 48;
                    ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
                    PlayerCharacter unit = units[0];
                    int dx = unit.tileX - cameraX;
                    int cell = tileSizeBase;
                    float fracX = unit.animOffsetX - cameraFloatX;
                    float cellF = cell;
                    int screenY = MathUtil.ratioOffset(unit.tileY, cameraY, cell, originTop) + (int) ((unit.animOffsetY - cameraFloatY) * cellF);
                    ((GL11Ext) gl).glDrawTexfOES(
                            MathUtil.scaleAdd(dx * cell + originLeft + (int) (fracX * cellF), zoomSize, 1000, screenOffsetX + viewOffsetX),
                            MathUtil.subScaled(screenY, zoomSize, 1000, viewOffsetY), 0.0F, drawW, drawH);
                }
            } else {
                rectParams[2] = 32;
                PlayerCharacter[] units = GameSave.slots;
                PlayerCharacter unit = units[id];
                if (!unit.needsRefresh) {
                    // Other party slots use their own sprite texture and facing with the same
                    // frame arithmetic.
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[unit.spriteId]);
                    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
                    int frameU = units[id].facing * 64;
                    rectParams[0] = GameSave.walkFrameColumn * animFrame + frameU;
                    rectParams[1] = 48;
                    ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
                    PlayerCharacter current = units[id];
                    int dx = current.tileX - cameraX;
                    int cell = tileSizeBase;
                    float fracX = current.animOffsetX - cameraFloatX;
                    float cellF = cell;
                    int screenY = MathUtil.ratioOffset(current.tileY, cameraY, cell, originTop) + (int) ((current.animOffsetY - cameraFloatY) * cellF);
                    ((GL11Ext) gl).glDrawTexfOES(
                            MathUtil.scaleAdd(dx * cell + originLeft + (int) (fracX * cellF), zoomSize, 1000, screenOffsetX + viewOffsetX),
                            MathUtil.subScaled(screenY, zoomSize, 1000, viewOffsetY), 0.0F, drawW, drawH);
                }
            }
        }
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glPopMatrix();
        if (useEnvCombine) {
            gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        }
    }

    /**
     * Sets tileSizeBase and the zoomed tileSize, then finds the smallest odd tile count that spans
     * the 420-pixel view plus one tile, so partly visible tiles at both edges are still drawn. At
     * size 36 and zoom 1000, 13 tiles of 36 give 468, which is at least 456, so scrollTile is 6
     * and visibleTiles is 13. tileSize must be at least 1 for the search to end.
     */
    public static final void setTileSize(int size) {
        int zoom = zoomSize;
        int viewWidth = zoom * 420 / 1000;
        tileSizeBase = size;
        tileSize = size * zoom / 1000;
        // grow the visible radius until the tiles cover the view
        int radius = 0;
        while (true) {
            scrollTile = radius;
            int cell = tileSize;
            if ((radius * 2 + 1) * cell >= cell + viewWidth) {
                visibleTiles = radius * 2 + 1;
                return;
            }
            radius++;
        }
    }

    /**
     * Draws the detail panel for one equipRows entry: its name with type icons, three usability
     * icons, a description label, four biased values under icons 16-19, and one of two pages
     * chosen by selectedTab. Each value's glyph color comes from statTier, so positive, zero and
     * negative values read differently.
     */
    public static final void drawCharacterPanel(int selectedIndex) {
        int[] resist = new int[4];
        int[][] rows = ItemTable.equipRows;
        int[] row = rows[selectedIndex];
        int info = row[1];
        int category = info & 0xFF;
        int subType = (info & 0xFF00) >> 8;
        int packed = row[13];
        // Column 13 holds four 4-bit values stored with a bias of 5, so nibble 7 reads +2 and
        // nibble 0 reads -5; 0x5A35 decodes to 0, +5, -2, 0.
        resist[0] = ((packed & 0xf000) >> 12) - 5;
        resist[1] = ((packed & 0xf00) >> 8) - 5;
        resist[2] = ((packed & 0xf0) >> 4) - 5;
        resist[3] = (packed & 0xf) - 5;

        drawPanel(-2f, 244f, 424f, 65f, 308, 0.75f);
        drawPanel(50f, 303f, 83f, 35f, 207, 0.5f);
        drawPanel(130f, 303f, 83f, 35f, 208, 0.5f);
        drawPanel(210f, 303f, 83f, 35f, 205, 0.5f);
        drawPanel(290f, 303f, 83f, 35f, 204, 0.5f);
        drawPanel(-2f, 332f, 424f, 90f, 0, 0.95f);
        // The arrow of the current tab uses color band 5 and the other arrow band 1.
        drawText(20, 316, "<", GameRenderer.selectedTab == 0 ? 5 : 1, 100, 12);
        drawText(388, 316, ">", GameRenderer.selectedTab == 1 ? 5 : 1, 100, 12);
        if (category == 0) {
            // Category 0 rows show an icon from column 21 plus 48 beside the sub-type icon, with a
            // different pair of name colors.
            drawIcon(8, 253, rows[selectedIndex][21] + 48);
            drawIcon(33, 253, subType + 21);
            drawLabelScaled(58, 251, ItemTable.labels[selectedIndex], 4210688, 15261856);
        } else {
            drawIcon(8, 253, category + 28);
            drawLabelScaled(34, 251, ItemTable.labels[selectedIndex], 16448, 10543344);
        }
        for (int bit = 0; bit < 3; bit++) {
            // Bits 0-2 of column 19 draw icons 0-2 in full white when set; a clear bit draws that
            // icon with only a faint blue component.
            if ((ItemTable.equipRows[selectedIndex][19] & 1 << bit) == 0) {
                setColorRgb(0, 0, 20480);
            } else {
                setColorRgb(65536, 65536, 65536);
            }
            drawIcon(bit * 25 + 335, 253, bit);
        }

        setColorRgb(65536, 65536, 65536);
        // The description text is stored 500 entries after the name.
        drawLabel(26, 278, 13158600, ItemTable.labels[selectedIndex + 500]);
        for (int n = 0; n < 4; n++) {
            int offset = n * 80;
            drawIcon(offset + 62, 310, n + 16);
            // drawSignedValue colors each value by its sign and prefixes "+" on positives.
            drawSignedValue(offset + 88, 315, resist[n]);
        }

        switch (GameRenderer.selectedTab) {
            case 0: {
                drawLabel(9, 341, 16777215, "\u653b\u6483:");
                int v4_1 = ItemTable.equipRows[selectedIndex][2];
                // Width 3 with leading zeros hidden and no sign request, at 88 percent size: 7
                // draws as a single 7 in the rightmost cell.
                drawSignedNumber(63, 348, v4_1, statTier(v4_1), 3, 88);
                drawLabel(9, 365, 16777215, "\u9632\u5fa1:");
                v4_1 = ItemTable.equipRows[selectedIndex][3];
                drawSignedNumber(63, 372, v4_1, statTier(v4_1), 3, 88);
                drawLabel(9, 389, 16777215, "\u77e5\u529b:");
                v4_1 = ItemTable.equipRows[selectedIndex][4];
                drawSignedNumber(63, 396, v4_1, statTier(v4_1), 3, 88);
                drawLabel(150, 341, 16777215, "\u9b54\u62b5:");
                v4_1 = ItemTable.equipRows[selectedIndex][5];
                drawSignedNumber(204, 348, v4_1, statTier(v4_1), 3, 88);
                drawLabel(150, 365, 16777215, "\u7d20\u65e9:");
                v4_1 = ItemTable.equipRows[selectedIndex][6];
                drawSignedNumber(204, 372, v4_1, statTier(v4_1), 3, 88);
                drawLabel(150, 389, 16777215, "\u5e78\u904b:");
                v4_1 = ItemTable.equipRows[selectedIndex][7];
                drawSignedNumber(204, 396, v4_1, statTier(v4_1), 3, 88);
                if (category == 0) {
                    drawLabel(285, 341, 16777215, "\u547d\u4e2d:");
                    // Sub type 6 passes 1 instead of 0 to GameUtils.formatPercent and appends a
                    // "P" glyph.
                    if (subType == 6) {
                        drawText(337, 348, GameUtils.formatPercent(ItemTable.equipRows[selectedIndex][9], 1), statTier(ItemTable.equipRows[selectedIndex][9]), 88, 16);
                        drawText(402, 348, "P", 1, 88, 16);
                    } else {
                        drawText(337, 348, GameUtils.formatPercent(ItemTable.equipRows[selectedIndex][9], 0), statTier(ItemTable.equipRows[selectedIndex][9]), 88, 16);
                    }

                    drawLabel(285, 365, 16777215, "\u4f1a\u5fc3:");
                    drawText(337, 372, GameUtils.formatPercent(ItemTable.equipRows[selectedIndex][11], 0), statTier(ItemTable.equipRows[selectedIndex][11]), 88, 16);
                    drawLabel(285, 389, 16777215, "\u5c04\u629c:");
                    drawText(337, 396, GameUtils.formatPercent(ItemTable.equipRows[selectedIndex][12], 0), statTier(ItemTable.equipRows[selectedIndex][12]), 88, 16);
                    return;
                } else {
                    // Other categories show columns 10 and 20 instead of 9, 11 and 12.
                    drawLabel(285, 341, 16777215, "\u7269\u907f:");
                    drawText(337, 348, GameUtils.formatPercent(ItemTable.equipRows[selectedIndex][10], 0), statTier(ItemTable.equipRows[selectedIndex][10]), 88, 16);
                    drawLabel(285, 365, 16777215, "\u9b54\u907f:");
                    drawText(337, 372, GameUtils.formatPercent(ItemTable.equipRows[selectedIndex][20], 0), statTier(ItemTable.equipRows[selectedIndex][20]), 88, 16);
                    return;
                }
            }
            case 1: {
                drawLabel(19, 341, 12124088, "\u731b\u6bd2:");
                // Page 1 unpacks columns 14 and 18 the same way as column 13, each nibble minus 5.
                drawSignedValue(74, 348, ((ItemTable.equipRows[selectedIndex][14] & 61440) >> 12) - 5);
                drawLabel(160, 341, 16777136, "\u96fb\u6483:");
                drawSignedValue(215, 348, ((ItemTable.equipRows[selectedIndex][14] & 3840) >> 8) - 5);
                drawLabel(295, 341, 13684944, "\u5c01\u5370:");
                drawSignedValue(348, 348, ((ItemTable.equipRows[selectedIndex][14] & 240) >> 4) - 5);
                drawLabel(19, 365, 16760976, "\u5730\u9707:");
                drawSignedValue(74, 372, (ItemTable.equipRows[selectedIndex][14] & 15) - 5);
                drawLabel(160, 365, 12620031, "\u5c04\u629c:");
                drawSignedValue(215, 372, ((ItemTable.equipRows[selectedIndex][18] & 61440) >> 12) - 5);
                drawLabel(295, 365, 12640496, "\u7832\u9283:");
                drawSignedValue(348, 372, ((ItemTable.equipRows[selectedIndex][18] & 3840) >> 8) - 5);
                drawLabel(19, 389, 12620031, "\u546a\u6bba:");
                drawSignedValue(74, 396, ((ItemTable.equipRows[selectedIndex][18] & 240) >> 4) - 5);
            }
            default: {
                return;
            }
        }
    }

    /**
     * Stores the values both paths scale by: zoomSize and viewOffsetX/Y for draw-texture calls,
     * scale and originX/Y for vertex-array quads. setTileSize derives tileSize from zoomSize, so
     * tileSize keeps its old value until setTileSize runs again after a zoom change.
     */
    public static final void setViewport(int zoomSize, float scale, int viewOffsetX, int viewOffsetY, int originX, int originY) {
        GameRenderer.zoomSize = zoomSize;
        GameRenderer.scale = scale;
        GameRenderer.viewOffsetX = viewOffsetX;
        GameRenderer.viewOffsetY = viewOffsetY;
        GameRenderer.originX = originX;
        GameRenderer.originY = originY;
    }

    /**
     * Shows each party member's sprite and whether the item can be equipped. For members who can
     * use it, previewEquipment is reset to the current equipment with the item put in. Stats are then
     * recalculated to show a rise (u) or drop (d). Item type 0 compares stat 0, and all other
     * types compare stat 1.
     */
    public static final void drawPartyPanel(int x, int y, int itemIndex) {
        // Style 200 gives frame column 2 (u 96) with gradient 0.
        GameRenderer.drawPanel(((float) (x - 4)), ((float) (y - 4)), 176f, 122f, 200, 0.8f);
        // An item index of 0 or below draws only the background.
        if (itemIndex > 0) {
            // The type in the low byte of column 1 doubles as the equipment slot the item goes
            // into.
            int itemType = ItemTable.equipRows[itemIndex][1] & 255;
            for (int slotIndex = 0; slotIndex < 4; ++slotIndex) {
                PlayerCharacter[] units = GameSave.slots;
                PlayerCharacter member = units[slotIndex];
                // Slots with a negative id are skipped, leaving a gap in their 40-pixel column.
                if (member.id >= 0) {
                    // Bit primaryTrait of column 19 says whether that member may equip the item.
                    if ((ItemTable.equipRows[itemIndex][19] & 1 << member.primaryTrait) == 0) {
                        // this member cannot equip the item
                        GameRenderer.setAlphaByte(128);
                        int texture = units[slotIndex].spriteId;
                        int offset = slotIndex * 40;
                        GameRenderer.drawSprite(texture, x + 8 + offset, y + 38, 32, 48, 0, 0);
                        GameRenderer.setAlphaByte(160);
                        GameRenderer.drawText(x + 16 + offset, y + 54, "*", 2, 100, 12);
                        GameRenderer.setAlphaByte(255);
                    } else {
                        int texture = member.spriteId;
                        int offset = slotIndex * 40;
                        GameRenderer.drawSprite(texture, x + 8 + offset, y + 38, 32, 48, GameSave.walkFrameColumn, 0);
                        // A member already wearing this exact item gets an "E" and no comparison.
                        if (units[slotIndex].equipment[itemType] == itemIndex) {
                            GameRenderer.drawText(x + 16 + offset, y + 14, "E", 3, 100, 12);
                        } else {
                            // preview the stats with the item equipped
                            for (int equipSlot = 0; equipSlot < 6; ++equipSlot) {
                                PlayerCharacter target = GameSave.slots[slotIndex];
                                target.previewEquipment[equipSlot] = target.equipment[equipSlot];
                            }
                            PlayerCharacter[] refreshed = GameSave.slots;
                            PlayerCharacter unit = refreshed[slotIndex];
                            unit.previewEquipment[itemType] = (short) itemIndex;
                            unit.recalcPreviewStats();
                            // Only one of the two tests can pass; equal stats draw no mark.
                            if (itemType == 0) {
                                PlayerCharacter check = refreshed[slotIndex];
                                if (check.previewStats[0] > check.stats[0]) {
                                    GameRenderer.drawText(x + 16 + offset, y + 9, "u", 4, 100, 12);
                                    GameRenderer.drawText(x + 12 + offset, y + 25, "STR", 4, 50, 12);
                                }
                                PlayerCharacter compare = refreshed[slotIndex];
                                if (compare.previewStats[0] < compare.stats[0]) {
                                    GameRenderer.drawText(x + 16 + offset, y + 9, "d", 2, 100, 12);
                                    GameRenderer.drawText(x + 12 + offset, y + 25, "STR", 2, 50, 12);
                                }
                            } else {
                                PlayerCharacter check = refreshed[slotIndex];
                                if (check.previewStats[1] > check.stats[1]) {
                                    GameRenderer.drawText(x + 16 + offset, y + 9, "u", 4, 100, 12);
                                    GameRenderer.drawText(x + 12 + offset, y + 25, "DEF", 4, 50, 12);
                                }
                                PlayerCharacter compare = refreshed[slotIndex];
                                if (compare.previewStats[1] < compare.stats[1]) {
                                    GameRenderer.drawText(x + 16 + offset, y + 9, "d", 2, 100, 12);
                                    GameRenderer.drawText(x + 12 + offset, y + 25, "DEF", 2, 50, 12);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every GL texture when texturesLost is set. Fixed slots are loaded by name. Dynamic
     * textures of 100 and above held by actors, effects and enemies are reset to 0 and reloaded,
     * so they get new slots.
     */
    public static void restoreTextures() {
        if (texturesLost) {
            // Cleared before any reload, so the rebuild runs once per loss even if a later step
            // throws.
            texturesLost = false;
            GameSave.texturesReloaded = true;
            loadTexture(2, "number");
            GameData.reloadGraphics();
            // Cached labels and their textures are dropped here; they are repainted as renderLabel
            // is called again.
            clearLabels();
            if (GameSave.bridge.textReady) {
                // Slot 8, which drawPortrait reads, is rebuilt from the third layer bitmap only
                // when GameSave.bridge.textReady is set.
                uploadTexture(8, GameSave.layerBitmaps[2]);
            }
            // Scenes 10 and 11 re-upload ImageScene's bitmap to a free slot and store the slot it
            // got.
            if (GameSave.scene == 1) {
                loadTexture(9, "title");
            }
            if (GameSave.scene == 10) {
                Bitmap bitmap = ImageScene.bitmap;
                if (bitmap != null) {
                    ImageScene.textureSlot = uploadToFreeSlot(bitmap);
                }
            }
            if (GameSave.scene == 11) {
                Bitmap bitmap = ImageScene.bitmap;
                if (bitmap != null) {
                    ImageScene.textureSlot = uploadToFreeSlot(bitmap);
                }
            }
            if (GameSave.endingLoaded) {
                loadTexture(18, "end1");
                loadTexture(19, "end2");
            }
            // Scene 21 reloads slot 11 from "eff2"; any other scene reloads the tile sheets
            // through GameUtils.
            if (GameSave.scene == 21) {
                loadTexture(11, "eff2");
            } else {
                GameUtils.loadTileSheets();
            }
            // An actor whose texture came from the dynamic range has its texture fields zeroed
            // before updateDisplay, so it loads into a fresh slot. The first exception stops the
            // loop and leaves later actors as they are.
            for (int index = 0; index < 12; index++) {
                try {
                    PlayerCharacter actor = GameSave.slots[index];
                    if (actor.id >= 0 && actor.midTexture >= 100) {
                        actor.lowTexture = 0;
                        actor.midTexture = 0;
                        actor.spriteId = 0;
                        actor.updateDisplay(1);
                    }
                } catch (Exception e) {
                    break;
                }
            }
            // Effects follow the same pattern on textureId across the 192 cells, stopping at the
            // first exception.
            for (int index = 0; index < 192; index++) {
                try {
                    Effect effect = GameSave.cells[index];
                    if (effect.spriteId > 0 && effect.textureId >= 100) {
                        effect.textureId = 0;
                        effect.reloadTexture();
                    }
                } catch (Exception e) {
                    break;
                }
            }
            // Scene 21 also restores the 16 enemies the same way and rebuilds the background map
            // texture from Game.backgroundParams.
            if (GameSave.scene == 21) {
                for (int index = 0; index < 16; index++) {
                    Monster enemy = Game.monsters[index];
                    if (enemy.id >= 0 && enemy.midTexture >= 100) {
                        enemy.lowTexture = 0;
                        enemy.midTexture = 0;
                        enemy.spriteId = 0;
                        enemy.updateDisplay(0);
                    }
                }
                int[] params = Game.backgroundParams;
                GameUtils.buildMapTexture(params[0], params[1], params[2]);
            }
            if (ExtraTextures.count > 0) {
                ExtraTextures.restore();
            }
            // Scene 6 with shopId 7 at step 20 or later also reloads slot 9 from a named image.
            if (GameSave.scene == 6 && StoryState.shopId == 7 && StoryState.step >= 20) {
                loadTexture(9, "ipod");
            }
        }
    }

    /**
     * Draws a w by h region of a slot's texture, starting at (srcX, srcY), as a quad of the same
     * size in logical pixels, using vertex arrays. Positions are x * scale + translateX + originX
     * and y * scale + originY. Texture coordinates are the source divided by the slot's recorded
     * size, so the slot must be loaded. Each vertex gets tintColor and alpha, and the client
     * arrays are enabled for this draw only.
     */
    public static final void drawTexturedQuad(int slot, float x, float y, float w, float h, float srcX, float srcY) {
        float[] vertices = scratchFloats(8);
        float[] colors = scratchFloatsAlt(16);
        float[] uvs = scratchFloats8();
        float originXAdjusted = ((float) (translateX + originX));
        float left = x * scale + originXAdjusted;
        float top = y * scale + ((float) originY);
        float right = (x + w) * scale + originXAdjusted;
        float bottom = (y + h) * scale + ((float) originY);
        // Strip order is bottom-left, bottom-right, top-left, top-right, which makes two triangles
        // covering the rectangle; the texture coordinates below follow the same order.
        vertices[0] = left;
        vertices[1] = bottom;
        vertices[2] = right;
        vertices[3] = bottom;
        vertices[4] = left;
        vertices[5] = top;
        vertices[6] = right;
        vertices[7] = top;

        for (int colorIndex = 0; colorIndex < colors.length; colorIndex += 4) {
            colors[colorIndex] = tintColor[0];
            colors[colorIndex + 1] = tintColor[1];
            colors[colorIndex + 2] = tintColor[2];
            colors[colorIndex + 3] = alpha;
        }

        float texWidth = textureWidths[slot];
        float texHeight = textureHeights[slot];
        // A 512-pixel-wide texture with srcX 480 and w 32 spans u 0.9375 to 1.0.
        float u0 = srcX / texWidth;
        float v0 = srcY / texHeight;
        float u1 = w / texWidth;
        float v1 = h / texHeight;
        uvs[0] = u0;
        uvs[1] = v1 + v0;
        uvs[2] = u1 + u0;
        uvs[3] = v1 + v0;
        uvs[4] = u0;
        uvs[5] = v0;
        uvs[6] = u1 + u0;
        uvs[7] = v0;

        FloatBuffer vertexBuffer = cachedVertexBuffer(vertices);
        FloatBuffer colorBuffer = cachedColorBuffer(colors);
        FloatBuffer uvBuffer = cachedTexCoordBuffer(uvs);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[slot]);
        // The filter changes only while nearestFiltering is set and goes back to linear after the
        // draw.
        if (nearestFiltering) {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        }

        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        if (nearestFiltering) {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        }

        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    /**
     * colorSlot packs three fields. The thousands digit 1 dims the frame to half brightness. The
     * hundreds digit picks a 48-px frame style. The last two digits index panelGradients for the
     * background gradient. For example, 1308 gives a dimmed frame at u 144 with gradient 8.
     */
    public static final void drawPanel(float x, float y, float w, float h, int colorSlot, float mainAlpha) {
        // colorSlot: thousands = dimmed frame, hundreds = frame style, rest = gradient index
        float previousAlpha = GameRenderer.alpha;
        int dimmed = colorSlot / 1000;
        int style = colorSlot % 1000;
        int frameU = style / 100 * 48;
        // The gradient gets mainAlpha through the float alpha only. The previous value is put back
        // so the frame draws at the caller's opacity.
        GameRenderer.alpha = mainAlpha;
        float[] gradient = GameRenderer.panelGradients[style % 100];
        // The gradient is inset 5 pixels on each side, under the frame's corners and edges.
        GameRenderer.drawFrameQuad(x + 5f, y + 5f, w - 10f, h - 10f, gradient[0], gradient[1], gradient[2], gradient[3], gradient[4], gradient[5]);
        GameRenderer.alpha = previousAlpha;
        if (dimmed == 1) {
            setColorRgb(32768, 32768, 32768);
        } else {
            setColorRgb(65536, 65536, 65536);
        }

        int left = (int) x;
        int top = (int) y;
        // The 16-pixel corners come from a 48-pixel block on slot 3: left column at frameU, right
        // column at frameU + 32, top row at v 0, bottom row at v 32. For w 83 the right corners
        // start at x + 67.
        GameRenderer.drawSprite(3, left, top, 16, 16, frameU, 0);
        float rightEdge = w - 16f + x;
        int right = (int) rightEdge;
        int frameRight = frameU + 32;
        GameRenderer.drawSprite(3, right, top, 16, 16, frameRight, 0);
        float bottomEdge = h - 16f + y;
        int bottom = (int) bottomEdge;
        GameRenderer.drawSprite(3, left, bottom, 16, 16, frameU, 32);
        GameRenderer.drawSprite(3, right, bottom, 16, 16, frameRight, 32);
        float innerLeft = x + 16f;
        float innerWidth = w - 32f;
        int frameMid = frameU + 16;
        // The edges stretch the block's middle cells: top and bottom from frameU + 16 across w -
        // 32, left and right from v 16 down h - 32.
        GameRenderer.drawSpriteRect(3, new Rect2(innerLeft, y, innerWidth, 16f), new Rect2(frameMid, 0, 16, 16));
        GameRenderer.drawSpriteRect(3, new Rect2(innerLeft, bottomEdge, innerWidth, 16f), new Rect2(frameMid, 32, 16, 16));
        float innerTop = y + 16f;
        float innerHeight = h - 32f;
        GameRenderer.drawSpriteRect(3, new Rect2(x, innerTop, 16f, innerHeight), new Rect2(frameU, 16, 16, 16));
        GameRenderer.drawSpriteRect(3, new Rect2(rightEdge, innerTop, 16f, innerHeight), new Rect2(frameRight, 16, 16, 16));
        // The color always ends white, undoing any dimming for later draws.
        setColorRgb(65536, 65536, 65536);
    }

    /**
     * Works like drawTexturedQuad, but the destination and source rectangles are separate, so the
     * source is stretched to fit; this is how drawPanel's 16-pixel edge cells cover a whole side.
     */
    public static final void drawTextureRect(int textureSlot, Rect2 destRect, Rect2 srcRect) {
        float[] vertices = GameRenderer.scratchFloats(8);
        float[] colors = GameRenderer.scratchFloatsAlt(16);
        float[] uvs = GameRenderer.scratchFloats8();
        float originXAdjusted = (float) (GameRenderer.translateX + GameRenderer.originX);
        float left = ((float) destRect.x) * GameRenderer.scale + originXAdjusted;
        float top = ((float) destRect.y) * GameRenderer.scale + ((float) GameRenderer.originY);
        float right = ((float) (destRect.x + destRect.width)) * GameRenderer.scale + originXAdjusted;
        float bottom = ((float) (destRect.y + destRect.height)) * GameRenderer.scale + ((float) GameRenderer.originY);
        vertices[0] = left;
        vertices[1] = bottom;
        vertices[2] = right;
        vertices[3] = bottom;
        vertices[4] = left;
        vertices[5] = top;
        vertices[6] = right;
        vertices[7] = top;

        int colorIndex = 0;
        while (colorIndex < colors.length) {
            colors[colorIndex] = GameRenderer.tintColor[0];
            colors[colorIndex + 1] = GameRenderer.tintColor[1];
            colors[colorIndex + 2] = GameRenderer.tintColor[2];
            colors[colorIndex + 3] = GameRenderer.alpha;
            colorIndex += 4;
        }

        float texWidth = GameRenderer.textureWidths[textureSlot];
        float texHeight = GameRenderer.textureHeights[textureSlot];
        float u0 = ((float) srcRect.x) / texWidth;
        float v0 = ((float) srcRect.y) / texHeight;
        float u1 = ((float) srcRect.width) / texWidth;
        float v1 = ((float) srcRect.height) / texHeight;
        uvs[0] = u0;
        uvs[1] = v1 + v0;
        uvs[2] = u1 + u0;
        uvs[3] = v1 + v0;
        uvs[4] = u0;
        uvs[5] = v0;
        uvs[6] = u1 + u0;
        uvs[7] = v0;

        FloatBuffer vertexBuffer = GameRenderer.cachedVertexBuffer(vertices);
        FloatBuffer colorBuffer = GameRenderer.cachedColorBuffer(colors);
        FloatBuffer uvBuffer = GameRenderer.cachedTexCoordBuffer(uvs);
        GameRenderer.gl.glEnable(GL10.GL_TEXTURE_2D);
        GameRenderer.gl.glBindTexture(GL10.GL_TEXTURE_2D, GameRenderer.textureIds[textureSlot]);
        if (GameRenderer.nearestFiltering) {
            GameRenderer.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        }

        GameRenderer.gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        GameRenderer.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        GameRenderer.gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        GameRenderer.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        GameRenderer.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
        GameRenderer.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        GameRenderer.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        GameRenderer.gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        GameRenderer.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        GameRenderer.gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        if (GameRenderer.nearestFiltering) {
            GameRenderer.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        }

        GameRenderer.gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    /**
     * Draws the same quad as drawTexturedQuad, turned by angle degrees about the z axis and scaled
     * by zoom around its own center. The matrix is pushed and popped so the transform applies to
     * this draw only, and no filter switch happens here.
     */
    public static final void drawRotatedQuad(int slot, float x, float y, float w, float h, float srcX, float srcY, float angle, float zoom) {
        float[] vertices = scratchFloats(8);
        float[] colors = scratchFloatsAlt(16);
        float[] uvs = scratchFloats8();
        float originXAdjusted = (float) (translateX + originX);
        float left = x *
                scale + originXAdjusted;
        float top = y *
                scale + ((float) originY);
        float right = (x + w) *
                scale + originXAdjusted;
        float bottom = (y + h) *
                scale + ((float) originY);
        vertices[0] = left;
        vertices[1] = bottom;
        vertices[2] = right;
        vertices[3] = bottom;
        vertices[4] = left;
        vertices[5] = top;
        vertices[6] = right;
        vertices[7] = top;

        for (int colorIndex = 0; colorIndex < 16; colorIndex += 4) {
            colors[colorIndex] = tintColor[0];
            colors[colorIndex + 1] = tintColor[1];
            colors[colorIndex + 2] = tintColor[2];
            colors[colorIndex + 3] = alpha;
        }

        float texWidth = textureWidths[slot];
        float texHeight = textureHeights[slot];
        float u0 = srcX / texWidth;
        float v0 = srcY / texHeight;
        float u1 = w / texWidth;
        float v1 = h / texHeight;
        uvs[0] = u0;
        uvs[1] = v1 + v0;
        uvs[2] = u1 + u0;
        uvs[3] = v1 + v0;
        uvs[4] = u0;
        uvs[5] = v0;
        uvs[6] = u1 + u0;
        uvs[7] = v0;

        FloatBuffer vertexBuffer = cachedVertexBuffer(vertices);
        FloatBuffer colorBuffer = cachedColorBuffer(colors);
        FloatBuffer uvBuffer = cachedTexCoordBuffer(uvs);
        // The center is taken from the quad's screen corners: the midpoint of left and right, and
        // of top and bottom.
        tmpCenter[0] = (vertices[0] + ((vertices[2] - vertices[0]) / 2f));
        tmpCenter[1] = (vertices[5] + ((vertices[3] - vertices[5]) / 2f));
        gl.glPushMatrix();
        // Read from last call to first, the quad is moved so its center is at the origin, scaled,
        // rotated, then moved back.
        gl.glTranslatef(tmpCenter[0], tmpCenter[1], 0.0f);
        gl.glRotatef(angle, 0.0f, 0.0f, 1f);
        gl.glScalef(zoom, zoom, 1.0f);
        gl.glTranslatef(-tmpCenter[0], -tmpCenter[1], 0.0f);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[slot]);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glPopMatrix();
    }

    /**
     * Same as drawRotatedQuad with separate x and y scale factors; the source starts at (u, v).
     */
    public static final void drawScaledQuad(int slot, float x, float y, float w, float h, float u, float v, float angle, float scaleX, float scaleY) {
        float[] vertices = scratchFloats(8);
        float[] colors = scratchFloatsAlt(16);
        float[] uvs = scratchFloats8();
        float originXAdjusted = (float) (translateX + originX);
        float left = x *
                scale + originXAdjusted;
        float top = y *
                scale + ((float) originY);
        float right = (x + w) *
                scale + originXAdjusted;
        float bottom = (y + h) *
                scale + ((float) originY);
        vertices[0] = left;
        vertices[1] = bottom;
        vertices[2] = right;
        vertices[3] = bottom;
        vertices[4] = left;
        vertices[5] = top;
        vertices[6] = right;
        vertices[7] = top;

        for (int colorIndex = 0; colorIndex < 16; colorIndex += 4) {
            colors[colorIndex] = tintColor[0];
            colors[colorIndex + 1] = tintColor[1];
            colors[colorIndex + 2] = tintColor[2];
            colors[colorIndex + 3] = alpha;
        }

        float texWidth = textureWidths[slot];
        float texHeight = textureHeights[slot];
        float u0 = u / texWidth;
        float v0 = v / texHeight;
        float u1 = w / texWidth;
        float v1 = h / texHeight;
        uvs[0] = u0;
        uvs[1] = v1 + v0;
        uvs[2] = u1 + u0;
        uvs[3] = v1 + v0;
        uvs[4] = u0;
        uvs[5] = v0;
        uvs[6] = u1 + u0;
        uvs[7] = v0;

        FloatBuffer vertexBuffer = cachedVertexBuffer(vertices);
        FloatBuffer colorBuffer = cachedColorBuffer(colors);
        FloatBuffer uvBuffer = cachedTexCoordBuffer(uvs);
        tmpCenter[0] = (vertices[0] + ((vertices[2] - vertices[0]) / 2f));
        tmpCenter[1] = (vertices[5] + ((vertices[3] - vertices[5]) / 2f));
        gl.glPushMatrix();
        gl.glTranslatef(tmpCenter[0], tmpCenter[1], 0.0f);
        gl.glRotatef(angle, 0.0f, 0.0f, 1f);
        gl.glScalef(scaleX, scaleY, 1.0f);
        gl.glTranslatef(-tmpCenter[0], -tmpCenter[1], 0.0f);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[slot]);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glPopMatrix();
    }

    /**
     * Draws a fixed 21 by 23 cell from slot 8 at (x, y), fading horizontally between leftAlpha and
     * rightAlpha.
     */
    public static void drawPortrait(float x, float y, float srcX, float srcY, float leftAlpha, float rightAlpha) {
        float[] vertices = scratchFloats(8);
        float[] colors = scratchFloatsAlt(16);
        float[] uvs = scratchFloats8();
        float originXAdjusted = (float) (translateX + originX);
        float left = (x *
                scale + originXAdjusted);
        float top = (y *
                scale + ((float) originY));
        float right = ((x + 21f) *
                scale + originXAdjusted);
        float bottom = ((y + 23f) *
                scale + ((float) originY));
        vertices[0] = left;
        vertices[1] = bottom;
        vertices[2] = right;
        vertices[3] = bottom;
        vertices[4] = left;
        vertices[5] = top;
        vertices[6] = right;
        vertices[7] = top;

        for (int colorIndex = 0; colorIndex < 16; colorIndex += 4) {
            colors[colorIndex] = tintColor[0];
            colors[colorIndex + 1] = tintColor[1];
            colors[colorIndex + 2] = tintColor[2];
        }
        // left vertices take the first alpha, right vertices the second
        colors[3] = leftAlpha;
        colors[11] = leftAlpha;
        colors[7] = rightAlpha;
        colors[15] = rightAlpha;

        float texWidth = textureWidths[8];
        float texHeight = textureHeights[8];
        float u0 = srcX / texWidth;
        float v0 = srcY / texHeight;
        // Here u1 and v1 are the far edges themselves, not spans.
        float u1 = 21f / texWidth + u0;
        float v1 = v0 + 23f / texHeight;
        uvs[0] = u0;
        uvs[1] = v1;
        uvs[2] = u1;
        uvs[3] = v1;
        uvs[4] = u0;
        uvs[5] = v0;
        uvs[6] = u1;
        uvs[7] = v0;

        FloatBuffer vertexBuffer = cachedVertexBuffer(vertices);
        FloatBuffer colorBuffer = cachedColorBuffer(colors);
        FloatBuffer uvBuffer = cachedTexCoordBuffer(uvs);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[8]);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    /**
     * Draws a source rectangle of slot 11 on a square whose corners sit at distance radius from
     * (x, y), rotated by rotationDegrees and then stretched by scaleX and scaleY.
     */
    public static final void drawRotatedBox(float x, float y, float radius, float rotationDegrees, float scaleX, float scaleY, Rect2 srcRect) {
        float[] vertices = scratchFloats(8);
        float[] colors = scratchFloatsAlt(16);
        float[] uvs = scratchFloats8();
        // corners lie on a circle at 45 degrees from the rotation
        double normalizedAngle = (rotationDegrees + 135f) / 180f * 3.141592653589793;
        double length = radius;
        // sin gives x and cos gives y. At rotation 0 the corners come out as (0.707r, -0.707r),
        // (-0.707r, -0.707r), (0.707r, 0.707r) and (-0.707r, 0.707r), a valid strip order. Radius
        // 10 gives a square about 14.1 wide before scaling.
        vertices[0] = ((float) (Math.sin(normalizedAngle) * length));
        vertices[1] = ((float) (Math.cos(normalizedAngle) * length));
        normalizedAngle = (rotationDegrees - 135f) / 180f * 3.141592653589793;
        vertices[2] = ((float) (Math.sin(normalizedAngle) * length));
        vertices[3] = ((float) (Math.cos(normalizedAngle) * length));
        normalizedAngle = (rotationDegrees + 45f) / 180f * 3.141592653589793;
        vertices[4] = ((float) (Math.sin(normalizedAngle) * length));
        vertices[5] = ((float) (Math.cos(normalizedAngle) * length));
        normalizedAngle = (rotationDegrees - 45f) / 180f * 3.141592653589793;
        vertices[6] = ((float) (Math.sin(normalizedAngle) * length));
        vertices[7] = ((float) (Math.cos(normalizedAngle) * length));

        // Even indexes are x and take scaleX, odd indexes are y and take scaleY, before the move
        // to (x, y).
        for (int i = 0; i < 8; ++i) {
            if (i % 2 == 0) {
                vertices[i] = ((vertices[i] * scaleX) + x);
            } else {
                vertices[i] = ((vertices[i] * scaleY) + y);
            }
        }

        float originXAdjusted = (float) (translateX + originX);
        float originYAdjusted = originY;
        // Then the same logical-to-screen mapping as the other quads.
        vertices[0] = vertices[0] * scale + originXAdjusted;
        vertices[1] = vertices[1] * scale + originYAdjusted;
        vertices[2] = vertices[2] * scale + originXAdjusted;
        vertices[3] = vertices[3] * scale + originYAdjusted;
        vertices[4] = vertices[4] * scale + originXAdjusted;
        vertices[5] = vertices[5] * scale + originYAdjusted;
        vertices[6] = vertices[6] * scale + originXAdjusted;
        vertices[7] = vertices[7] * scale + originYAdjusted;

        for (int colorIndex = 0; colorIndex < 16; colorIndex += 4) {
            colors[colorIndex] = tintColor[0];
            colors[colorIndex + 1] = tintColor[1];
            colors[colorIndex + 2] = tintColor[2];
            colors[colorIndex + 3] = alpha;
        }

        float texWidth = textureWidths[11];
        float texHeight = textureHeights[11];
        float u0 = srcRect.x / texWidth;
        float v0 = srcRect.y / texHeight;
        float uSpan = srcRect.width / texWidth;
        float vSpan = srcRect.height / texHeight;
        uvs[0] = u0;
        uvs[1] = vSpan + v0;
        uvs[2] = uSpan + u0;
        uvs[3] = vSpan + v0;
        uvs[4] = u0;
        uvs[5] = v0;
        uvs[6] = uSpan + u0;
        uvs[7] = v0;

        FloatBuffer vertexBuffer = cachedVertexBuffer(vertices);
        FloatBuffer colorBuffer = cachedColorBuffer(colors);
        FloatBuffer uvBuffer = cachedTexCoordBuffer(uvs);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[11]);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    /** The icon of an item, as the details, the field menu's item list and the shop show it. */
    public static final int itemIcon(int item) {
        // Items 96-107 map straight to icons 61-72, so item 100 gives 65; other items use column 1
        // of itemRows plus 40.
        return item >= 96 && item <= 107 ? item - 35 : ItemTable.itemRows[item][1] + 40;
    }

    /**
     * Draws an item's detail view: its name with its icon, the description, three usability panels
     * and a consumption note. Column 1 equal to 1 picks one name color pair, and any other value
     * picks another.
     */
    public static final void drawDetailPanel(int itemIndex) {
        int[][] rows = ItemTable.itemRows;
        int[] itemRow = rows[itemIndex];
        int isKeyItem = itemRow[1];
        int usage = itemRow[2];
        GameRenderer.drawPanel(20f, 281f, 380f, 65f, 0, 0.75f);
        GameRenderer.drawPanel(40f, 379f, 340f, 42f, 0, 0.85f);
        GameRenderer.drawIcon(32, 290, itemIcon(itemIndex));
        String[] names = ItemTable.itemNames;
        GameRenderer.drawLabelScaled(58, 288, names[itemIndex], isKeyItem == 1 ? 4210688 : 16448, isKeyItem == 1 ? 15261856 : 10543344);
        GameRenderer.drawLabel(50, 315, 13158600, names[itemIndex + 250]);
        // Bits 0, 1 and 2 of column 2 each light one panel: a set bit uses style 301, 205 or 3,
        // and a clear bit uses style 100 with caption color 4210768.
        int moving = usage & 1;
        GameRenderer.drawPanel(30f, 342f, 120f, 42f, moving != 0 ? 301 : 100, 0.9f);
        GameRenderer.drawLabelScaled(56, 350, "\u79fb\u52d5\u4e2d", moving == 0 ? 4210768 : 96, moving != 0 ? 7389408 : 0);
        int battle = usage & 2;
        GameRenderer.drawPanel(150f, 342f, 120f, 42f, battle != 0 ? 205 : 100, 0.9f);
        GameRenderer.drawLabelScaled(176, 350, "\u6226\u95d8\u4e2d", battle != 0 ? 6291456 : 4210768, battle != 0 ? 15765536 : 0);
        int bait = usage & 4;
        GameRenderer.drawPanel(270f, 342f, 120f, 42f, bait != 0 ? 3 : 100, 0.9f);
        GameRenderer.drawLabelScaled(296, 350, "\u91e3\u308a\u990c", bait != 0 ? 24576 : 4210768, bait != 0 ? 7389296 : 0);
        // The caption is queued at alpha 160. queueLabelQuad stores the alpha when it queues, so
        // restoring 255 afterwards does not brighten it.
        GameRenderer.labelAlpha = 160;
        int consume = rows[itemIndex][2];
        // Bits 4-7 of column 2 pick the note: 0 gives one caption, 2 another, and any other value
        // a third.
        if ((consume & 0xf0) >> 4 == 0) {
            GameRenderer.drawLabel(82, 388, 9474256, "\u4f7f\u7528\u3057\u3066\u3082\u7121\u304f\u306a\u308a\u307e\u305b\u3093");
        } else if ((consume & 0xf0) >> 4 == 2) {
            GameRenderer.drawLabel(82, 388, 14708848, "\u8abf\u5408\u306b\u4f7f\u3046\u969b\u306b\u6d88\u8cbb\u3057\u307e\u3059");
        } else {
            GameRenderer.drawLabel(82, 388, 14708848, "\u4f7f\u7528\u3059\u308b\u3068\uff11\u3064\u6d88\u8cbb\u3057\u307e\u3059");
        }

        GameRenderer.labelAlpha = 255;
    }

    /**
     * Fills the background with the map's ramp color, then draws terrain, shadows (only when layer
     * is 0), overlay tiles and object tiles for the visible square of tiles. Tiles outside 0-127
     * are skipped.
     */
    public static final void drawTileMap(int layer) {
        gl.glPushMatrix();
        // Color, tint and alpha are saved because the background fill below overwrites tint and
        // alpha.
        colorRgbCopy[0] = colorRgb[0];
        colorRgbCopy[1] = colorRgb[1];
        colorRgbCopy[2] = colorRgb[2];
        tintColorCopy[0] = tintColor[0];
        tintColorCopy[1] = tintColor[1];
        tintColorCopy[2] = tintColor[2];
        savedAlpha = alpha;
        // Bits 8-11 of the stage data pick the ramp; values 3-15 use row 0.
        int rampIndex = (GameData.stageData[GameSave.mapId][4] & 0xf00) >> 8;
        if (rampIndex > 2) {
            rampIndex = 0;
        }
        int ramp = rampIndex < 0 ? 0 : rampIndex;
        float[] rampColor = colorRamp[ramp];
        tintColor[0] = rampColor[0];
        tintColor[1] = rampColor[1];
        tintColor[2] = rampColor[2];
        alpha = 1.0F;
        alphaFixed = 255;
        // The fill covers the 420-unit view with 2 units spare on each side.
        drawColorRect(-2.0F, -2.0F, 424.0F, 424.0F);
        colorRgb[0] = colorRgbCopy[0];
        colorRgb[1] = colorRgbCopy[1];
        colorRgb[2] = colorRgbCopy[2];
        tintColor[0] = tintColorCopy[0];
        tintColor[1] = tintColorCopy[1];
        tintColor[2] = tintColorCopy[2];
        // Restores the float alpha and rebuilds its fixed form from it.
        alphaFixed = (int) ((alpha = savedAlpha) * 65536.0F);

        int startCol = cameraX - scrollTile;
        int startRow = cameraY - scrollTile;
        // The grid is laid out so the camera tile's center lands at the middle of the 420-unit
        // view. At zoom 1000, cell 36 and scrollTile 6, the first tile starts at 210 - 18 - 216 =
        // -24 on both axes; startX reuses this value because the view is square.
        int center = zoomSize * 210 / 1000;
        int cell = tileSize;
        int startY = center - cell / 2 - scrollTile * cell;
        float fracX = cameraFloatX;
        int startX;
        // Fractions up to 0.5 shift the grid back by that part of a tile. Beyond 0.5 the grid
        // starts one tile further along and shifts the other way: fracX 0.25 gives startX -24 - 9
        // = -33, and fracX 0.75 gives startCol + 1 with startX -24 + 9 = -15, the same picture as
        // -51 one column earlier.
        if (fracX < -0.5F) {
            startCol--;
            startX = startY - (int) (cell * fracX + cell);
        } else if (fracX < 0.0F) {
            startX = startY - (int) (cell * fracX);
        } else if (fracX > 0.5F) {
            startX = (int) (cell - cell * fracX) + startY;
            startCol++;
        } else if (fracX > 0.0F) {
            startX = startY - (int) (cell * fracX);
        } else {
            startX = startY;
        }
        float fracY = cameraFloatY;
        if (fracY < -0.5F) {
            startRow--;
            startY -= (int) (cell * fracY + cell);
        } else if (fracY < 0.0F) {
            startY -= (int) (cell * fracY);
        } else if (fracY > 0.5F) {
            startY += (int) (cell - cell * fracY);
            startRow++;
        } else if (fracY > 0.0F) {
            startY -= (int) (cell * fracY);
        }

        // GL_REPLACE takes texels as they are, so the current color does not tint the tiles.
        if (useEnvCombine) {
            gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
        }
        gl.glColor4x(colorRgb[0], colorRgb[1], colorRgb[2], alphaFixed);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        rectParams[2] = 32;
        rectParams[3] = -32;
        // Tiles are drawn from 32-pixel source cells at tileSize, and a row's screen y is
        // viewOffsetY minus its bottom edge.
        int drawSize = tileSize;

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[10]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        int rowY = startY;
        int row = startRow;
        for (int r = 0; r < visibleTiles; r++) {
            if (row >= 0 && row <= 127) {
                int col = startCol;
                int colX = startX;
                for (int c = 0; c < visibleTiles; c++) {
                    if (col >= 0 && col <= 127) {
                        // Terrain comes from slot 10 at 32 cells per row, and tile 0 draws
                        // nothing; tile 70 reads u 6 * 32 = 192.
                        short tile = terrainTiles[row][col];
                        if (tile != 0) {
                            rectParams[0] = tile % 32 * 32;
                            rectParams[1] = MathUtil.gridRow(tile, 32, 32, 32);
                            ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
                            ((GL11Ext) gl).glDrawTexfOES(screenOffsetX + viewOffsetX + colX, viewOffsetY - (rowY + tileSize), 0.0F, drawSize, drawSize);
                        }
                    }
                    col++;
                    colX += tileSize;
                }
            }
            row++;
            rowY += tileSize;
        }

        // Shadows are drawn only for layer 0, from slot 4 at 16 cells per row.
        if (layer == 0) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[4]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
            rowY = startY;
            row = startRow;
            for (int r = 0; r < visibleTiles; r++) {
                if (row >= 0 && row <= 127) {
                    int col = startCol;
                    int colX = startX;
                    for (int c = 0; c < visibleTiles; c++) {
                        if (col >= 0 && col <= 127) {
                            byte shadow = shadowTiles[row][col];
                            if (shadow != 0) {
                                rectParams[0] = shadow % 16 * 32;
                                rectParams[1] = MathUtil.gridRow(shadow, 16, 32, 32);
                                ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
                                ((GL11Ext) gl).glDrawTexfOES(screenOffsetX + viewOffsetX + colX, viewOffsetY - (tileSize + rowY), 0.0F, drawSize, drawSize);
                            }
                        }
                        col++;
                        colX += tileSize;
                    }
                }
                row++;
                rowY += tileSize;
            }
        }

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[11]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        rowY = startY;
        row = startRow;
        for (int r = 0; r < visibleTiles; r++) {
            if (row >= 0 && row <= 127) {
                int col = startCol;
                int colX = startX;
                for (int c = 0; c < visibleTiles; c++) {
                    if (col >= 0 && col <= 127) {
                        short tile = overlayTiles[row][col];
                        // Overlay tiles 0 and 1 draw nothing.
                        if (tile > 1) {
                            // tiles from 152 on alternate between two frames
                            int anim = layer == 0 && tile >= 152 ? GameSave.animTick % 40 / 20 * 32 : 0;
                            // Overlay tiles use 16 cells per row; tile 160 reads u 0, plus 32
                            // during ticks 20-39 of each 40-tick cycle when layer is 0.
                            rectParams[0] = tile % 16 * 32 + anim;
                            rectParams[1] = MathUtil.gridRow(tile, 16, 32, 32);
                            ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
                            ((GL11Ext) gl).glDrawTexfOES(screenOffsetX + viewOffsetX + colX, viewOffsetY - (tileSize + rowY), 0.0F, drawSize, drawSize);
                        }
                    }
                    col++;
                    colX += tileSize;
                }
            }
            row++;
            rowY += tileSize;
        }

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[3]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        rowY = startY;
        row = startRow;
        for (int r = 0; r < visibleTiles; r++) {
            if (row >= 0 && row <= 127) {
                int col = startCol;
                int colX = startX;
                for (int c = 0; c < visibleTiles; c++) {
                    if (col >= 0 && col <= 127) {
                        byte[][] attrs = bgAttributes;
                        byte attr = attrs[row][col];
                        // Detail cells come from slot 3. Attribute 6 reads column 3 of
                        // tileDetails, and the test order means attribute 6 wins over the
                        // tile-above check, which in turn wins over attribute 13.
                        if (attr == 6) {
                            short detail = tileDetails[row][col][3];
                            rectParams[0] = MathUtil.gridRow(detail, 10, 32, detail % 10 * 64);
                            rectParams[1] = 480;
                            ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
                            ((GL11Ext) gl).glDrawTexfOES(screenOffsetX + viewOffsetX + colX, viewOffsetY - (tileSize + rowY), 0.0F, drawSize, drawSize);
                        } else if (row > 0 && attrs[row - 1][col] == 12) {
                            // lower half of the object on the tile above
                            short detail = tileDetails[row - 1][col][1];
                            if (detail == 4) {
                                rectParams[0] = 192;
                                rectParams[1] = 448;
                            } else {
                                // Detail 4 uses a separate cell at (192, 448); other values step
                                // 64 pixels along v 512.
                                rectParams[0] = detail * 64;
                                rectParams[1] = 512;
                            }
                            ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
                            ((GL11Ext) gl).glDrawTexfOES(screenOffsetX + viewOffsetX + colX, viewOffsetY - (tileSize + rowY), 0.0F, drawSize, drawSize);
                        } else if (attr == 13) {
                            // Attribute 13 animates by adding GameSave.frameCounter to u 256.
                            rectParams[0] = GameSave.frameCounter + 256;
                            rectParams[1] = 256;
                            ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
                            ((GL11Ext) gl).glDrawTexfOES(screenOffsetX + viewOffsetX + colX, viewOffsetY - (rowY + tileSize), 0.0F, drawSize, drawSize);
                        }
                    }
                    col++;
                    colX += tileSize;
                }
            }
            row++;
            rowY += tileSize;
        }

        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glPopMatrix();
        if (useEnvCombine) {
            gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        }
    }

    /**
     * Draws a second group of tile layers over the same visible square as drawTileMap, with
     * identical grid setup: attribute-12 cells from slot 3, effect tiles from slot 11, then object
     * tiles from slot 10. It changes no color or alpha state and restores GL_MODULATE at the end
     * when useEnvCombine is set.
     */
    public static final void drawTileMapOverlay(int overlayLayer) {
        gl.glPushMatrix();
        int startCol = cameraX - scrollTile;
        int startRow = cameraY - scrollTile;
        int center = zoomSize * 210 / 1000;
        int cell = tileSize;
        int startY = center - cell / 2 - scrollTile * cell;
        float fracX = cameraFloatX;
        int startX;
        if (fracX < -0.5F) {
            startCol--;
            startX = startY - (int) (cell * fracX + cell);
        } else if (fracX < 0.0F) {
            startX = startY - (int) (cell * fracX);
        } else if (fracX > 0.5F) {
            startX = (int) (cell - cell * fracX) + startY;
            startCol++;
        } else if (fracX > 0.0F) {
            startX = startY - (int) (cell * fracX);
        } else {
            startX = startY;
        }
        float fracY = cameraFloatY;
        if (fracY < -0.5F) {
            startRow--;
            startY -= (int) (cell * fracY + cell);
        } else if (fracY < 0.0F) {
            startY -= (int) (cell * fracY);
        } else if (fracY > 0.5F) {
            startY += (int) (cell - cell * fracY);
            startRow++;
        } else if (fracY > 0.0F) {
            startY -= (int) (cell * fracY);
        }

        if (useEnvCombine) {
            gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
        }
        gl.glColor4x(colorRgb[0], colorRgb[1], colorRgb[2], alphaFixed);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        rectParams[2] = 32;
        rectParams[3] = -32;
        int tileDrawSize = tileSize;

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[3]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        int yPos = startY;
        int rowCounter = startRow;
        for (int r = 0; r < visibleTiles; r++) {
            if (rowCounter >= 0 && rowCounter <= 127) {
                int colCounter = startCol;
                int xPos = startX;
                for (int c = 0; c < visibleTiles; c++) {
                    if (colCounter >= 0 && colCounter <= 127) {
                        if (bgAttributes[rowCounter][colCounter] == 12) {
                            short tileCode = tileDetails[rowCounter][colCounter][1];
                            // Detail 4 takes (224, 448), 32 pixels right of drawTileMap's (192,
                            // 448). Other values take detail * 64 + 32, the right half of the
                            // 64-pixel pair whose left half drawTileMap uses.
                            if (tileCode == 4) {
                                rectParams[0] = 224;
                                rectParams[1] = 448;
                            } else {
                                rectParams[0] = tileCode * 64 + 32;
                                rectParams[1] = 512;
                            }
                            ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
                            ((GL11Ext) gl).glDrawTexfOES(screenOffsetX + viewOffsetX + xPos, viewOffsetY - (yPos + tileSize), 0.0F, tileDrawSize, tileDrawSize);
                        }
                    }
                    colCounter++;
                    xPos += tileSize;
                }
            }
            rowCounter++;
            yPos += tileSize;
        }

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[11]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        yPos = startY;
        rowCounter = startRow;
        for (int r = 0; r < visibleTiles; r++) {
            if (rowCounter >= 0 && rowCounter <= 127) {
                int colCounter = startCol;
                int xPos = startX;
                for (int c = 0; c < visibleTiles; c++) {
                    if (colCounter >= 0 && colCounter <= 127) {
                        // Effect tiles are offset by 160 into slot 11's 16-per-row grid: value 5
                        // becomes 165 and reads u 160 with bottom edge v 10 * 32 + 32 = 352.
                        // Values from 88 up alternate frames like overlay tiles, but only when
                        // overlayLayer is 0.
                        int effectTile = effectAttributes[rowCounter][colCounter];
                        if (effectTile != 0) {
                            int anim = overlayLayer == 0 && effectTile >= 88 ? GameSave.animTick % 40 / 20 * 32 : 0;
                            rectParams[0] = (effectTile + 160) % 16 * 32 + anim;
                            effectTile += 160;
                            rectParams[1] = effectTile / 16 * 32 + 32;
                            ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
                            ((GL11Ext) gl).glDrawTexfOES(screenOffsetX + viewOffsetX + xPos, viewOffsetY - (tileSize + yPos), 0.0F, tileDrawSize, tileDrawSize);
                        }
                    }
                    colCounter++;
                    xPos += tileSize;
                }
            }
            rowCounter++;
            yPos += tileSize;
        }

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[10]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        yPos = startY;
        rowCounter = startRow;
        for (int r = 0; r < visibleTiles; r++) {
            if (rowCounter >= 0 && rowCounter <= 127) {
                int xPos = startX;
                int colCounter = startCol;
                for (int c = 0; c < visibleTiles; c++) {
                    if (colCounter >= 0 && colCounter <= 127) {
                        // Object tiles use the terrain sheet's 32-per-row layout, and 0 draws
                        // nothing.
                        short objectTile = objectTiles[rowCounter][colCounter];
                        if (objectTile != 0) {
                            rectParams[0] = objectTile % 32 * 32;
                            rectParams[1] = MathUtil.gridRow(objectTile, 32, 32, 32);
                            ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rectParams, 0);
                            ((GL11Ext) gl).glDrawTexfOES(screenOffsetX + viewOffsetX + xPos, viewOffsetY - (tileSize + yPos), 0.0F, tileDrawSize, tileDrawSize);
                        }
                    }
                    colCounter++;
                    xPos += tileSize;
                }
            }
            rowCounter++;
            yPos += tileSize;
        }

        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glPopMatrix();
        if (useEnvCombine) {
            gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        }
    }

    /**
     * Draws a signed number at 88 percent size: a positive value with a "+" prefix in color 4, a
     * negative value in color 2 as MathUtil.prefixNumber formats it with an empty prefix, and zero
     * as "^0" in color 5, '^' being glyph 49 in drawText's table.
     */
    public static final void drawSignedValue(int x, int y, int value) {
        if (value > 0) {
            drawText(x, y, MathUtil.prefixNumber(value, "+"), 4, 88, 12);
            return;
        }
        if (value < 0) {
            drawText(x, y, MathUtil.prefixNumber(value, ""), 2, 88, 12);
            return;
        }
        drawText(x, y, "^0", 5, 88, 12);
    }

    /**
     * Draws a w by h source region at (u, v) of a slot at (x, y), at the same size scaled by zoom.
     * With useEnvCombine the call goes to drawTexturedQuad with nearest filtering. Otherwise v + h
     * and -h set the crop and the destination y is flipped to GL's bottom-up origin. This path
     * takes its color from colorRgb and alphaFixed, the other from tintColor and alpha.
     */
    public static final void drawSprite(int slot, int x, int y, int w, int h, int u, int v) {
        if (GameRenderer.useEnvCombine) {
            GameRenderer.nearestFiltering = true;
            GameRenderer.drawTexturedQuad(slot, ((float) x), ((float) y), ((float) w), ((float) h), ((float) u), ((float) v));
            GameRenderer.nearestFiltering = false;
            return;
        }

        GameRenderer.gl.glPushMatrix();
        GameRenderer.gl.glActiveTexture(GL10.GL_TEXTURE0);
        GameRenderer.gl.glBindTexture(GL10.GL_TEXTURE_2D, GameRenderer.textureIds[slot]);
        GameRenderer.gl.glEnable(GL10.GL_TEXTURE_2D);
        GameRenderer.gl.glColor4x(GameRenderer.colorRgb[0], GameRenderer.colorRgb[1], GameRenderer.colorRgb[2], GameRenderer.alphaFixed);
        GameRenderer.rectParams[0] = u;
        GameRenderer.rectParams[1] = v + h;
        GameRenderer.rectParams[2] = w;
        GameRenderer.rectParams[3] = -h;
        ((GL11) GameRenderer.gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, GameRenderer.rectParams, 0);
        GameRenderer.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        ((GL11Ext) GameRenderer.gl).glDrawTexfOES(MathUtil.scaleAdd(x, GameRenderer.zoomSize, 1000, GameRenderer.screenOffsetX + GameRenderer.viewOffsetX), ((float) (GameRenderer.viewOffsetY - (y + h) * GameRenderer.zoomSize / 1000)), 0f, ((float) (w * GameRenderer.zoomSize / 1000)), ((float) (h * GameRenderer.zoomSize / 1000)));
        GameRenderer.gl.glDisable(GL10.GL_TEXTURE_2D);
        GameRenderer.gl.glPopMatrix();
    }

    /**
     * Same as drawSprite with separate source and destination rectangles, so the source is
     * stretched.
     */
    public static final void drawSpriteRect(int slot, Rect2 dest, Rect2 src) {
        if (GameRenderer.useEnvCombine) {
            GameRenderer.nearestFiltering = true;
            GameRenderer.drawTextureRect(slot, dest, src);
            GameRenderer.nearestFiltering = false;
            return;
        }

        GameRenderer.gl.glPushMatrix();
        GameRenderer.gl.glActiveTexture(GL10.GL_TEXTURE0);
        GameRenderer.gl.glBindTexture(GL10.GL_TEXTURE_2D, GameRenderer.textureIds[slot]);
        GameRenderer.gl.glEnable(GL10.GL_TEXTURE_2D);
        GameRenderer.gl.glColor4x(GameRenderer.colorRgb[0], GameRenderer.colorRgb[1], GameRenderer.colorRgb[2], GameRenderer.alphaFixed);
        GameRenderer.rectParams[0] = src.x;
        GameRenderer.rectParams[1] = src.y + src.height;
        GameRenderer.rectParams[2] = src.width;
        GameRenderer.rectParams[3] = -src.height;
        ((GL11) GameRenderer.gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, GameRenderer.rectParams, 0);
        GameRenderer.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        ((GL11Ext) GameRenderer.gl).glDrawTexfOES(MathUtil.scaleAdd(dest.x, GameRenderer.zoomSize, 1000, GameRenderer.screenOffsetX + GameRenderer.viewOffsetX), ((float) (GameRenderer.viewOffsetY - (dest.y + dest.height) * GameRenderer.zoomSize / 1000)), 0f, ((float) (dest.width * GameRenderer.zoomSize / 1000)), ((float) (dest.height * GameRenderer.zoomSize / 1000)));
        GameRenderer.gl.glDisable(GL10.GL_TEXTURE_2D);
        GameRenderer.gl.glPopMatrix();
    }

    /**
     * Draws a stretched 128-pixel texture cell from slot 15 over the 422-unit view with a margin
     * around it; the style comes from bits 4-7 of the map's stage data. Style 0 draws nothing, and
     * style 144 draws nothing once event 94 is set. When timer is not 1, GameSave.scaleFactors[2]
     * adds a pulsing offset.
     */
    public static final void drawBackdrop(int timer) {
        int style = GameData.stageData[GameSave.mapId][4] & 0xf0;
        float shake = 0.0F;
        if (style == 144) {
            if (!GameUtils.isEventSet(94)) {
                GameRenderer.setBlendMode(0);
                float offset;
                if (timer == 1) {
                    offset = 0.0F;
                } else {
                    offset = GameSave.scaleFactors[2] * 4.0F;
                }
                // Style 144 draws the cell at (0, 128) twice: an inner square 76 units past each
                // edge that grows with the offset, and an outer square 84 units past with the
                // offset's sign reversed, so the two pulse against each other.
                float pos = -1.0F - offset - 76.0F;
                float size = offset * 2.0F + 422.0F + 152.0F;
                GameRenderer.drawTextureRect(15, new Rect2(pos, pos, size, size), new Rect2(0, 128, 128, 128));
                GameRenderer.setBlendMode(0);
                if (timer != 1) {
                    shake = GameSave.scaleFactors[2] * -4.0F;
                }
                float outerPos = -1.0F - shake - 84.0F;
                float outerSize = shake * 2.0F + 422.0F + 168.0F;
                GameRenderer.drawTextureRect(15, new Rect2(outerPos, outerPos, outerSize, outerSize), new Rect2(0, 128, 128, 128));
                return;
            }
        } else if (style != 0) {
            // For other styles, style >> 4 gives the kind.
            int kind = style >> 4;
            if (timer != 1) {
                shake = GameSave.scaleFactors[2] * 4.0F;
            }
            short level = GameSave.hpLevel;
            PlayerCharacter[] units = GameSave.slots;
            // If any of the first four slots holds item 116, the level is raised to at least 40.
            if ((units[0].findSlotByItem(116) >= 0 || units[1].findSlotByItem(116) >= 0 || units[2].findSlotByItem(116) >= 0 || units[3].findSlotByItem(116) >= 0) && level < 40) {
                level = 40;
            }
            // Map 95 with event 47 set forces kind 3.
            if (GameSave.mapId == 95 && GameUtils.isEventSet(47)) {
                kind = 3;
            }
            float margin = 96.0F;
            float value;
            // The margin depends on the kind, with a cap for each: kind 3 is level * 0.42 + 54 up
            // to 96, kind 2 is level * 0.92 + 4 up to 96, and others are level * 84 / 333.3 + 4 up
            // to 88. Level 40 gives 70.8, 40.8 and about 14.1.
            if (kind == 3) {
                value = level * 42.0F / 100.0F + 54.0F;
                if (!(value > 96.0F)) {
                    margin = value;
                }
            } else if (kind != 2) {
                margin = level * 84.0F / 333.3F + 4.0F;
                if (margin > 88.0F) {
                    margin = 88.0F;
                }
            } else {
                value = level * 92.0F / 100.0F + 4.0F;
                if (!(value > 96.0F)) {
                    margin = value;
                }
            }
            // A level above 0 uses cell (128, 0). At level 0, kind 1 uses (0, 0) and other kinds
            // (128, 0). The square spans from -1 - shake - margin with size 422 + 2 * (shake +
            // margin): margin 14.08 with no shake gives x -15.08 and size 450.16.
            if (level > 0) {
                float pos = -1.0F - shake - margin;
                float size = margin * 2.0F + (shake * 2.0F + 422.0F);
                GameRenderer.drawTextureRect(15, new Rect2(pos, pos, size, size), new Rect2(128, 0, 128, 128));
                return;
            }
            if (kind == 1) {
                float pos = -1.0F - shake - margin;
                float size = margin * 2.0F + (shake * 2.0F + 422.0F);
                GameRenderer.drawTextureRect(15, new Rect2(pos, pos, size, size), new Rect2(0, 0, 128, 128));
                return;
            }
            float pos = -1.0F - shake - margin;
            float size = margin * 2.0F + (shake * 2.0F + 422.0F);
            GameRenderer.drawTextureRect(15, new Rect2(pos, pos, size, size), new Rect2(128, 0, 128, 128));
            return;
        }
    }

    /**
     * Draws a sign cell, then one digit, from slot 2. Negative ratings use the cell at (240, 140)
     * and digit row 2, positive ones (320, 260) and row 4, and zero (480, 320) and row 5. The
     * digit sits at |rating| * 20 across, so -3 reads u 60, v 120.
     */
    public static final void drawRating(int x, int y, int rating) {
        int row;
        if (rating < 0) {
            row = 2;
            GameRenderer.drawSprite(2, x, y, 16, 16, 240, 140);
        } else if (rating > 0) {
            GameRenderer.drawSprite(2, x, y, 16, 16, 320, 260);
            row = 4;
        } else {
            GameRenderer.drawSprite(2, x, y, 16, 16, 480, 320);
            row = 5;
        }
        GameRenderer.drawSprite(2, x + 16, y, 16, 16, Math.abs(rating) * 20, row * 60);
    }

    /**
     * Fills a rectangle in black at the given alpha with vertex arrays and no texture, ignoring
     * tintColor and the global alpha.
     */
    public static final void drawFlatRect(float x, float y, float w, float h, float alpha) {
        float[] vertices = scratchFloats(8);
        float[] colors = scratchFloatsAlt(16);
        gl.glPushMatrix();
        int originXWithTranslate = translateX + originX;
        vertices[0] = ((float) originXWithTranslate) + x * scale;
        vertices[1] = ((float) originY) + (y + h) * scale;
        vertices[2] = ((float) originXWithTranslate) + (x + w) * scale;
        vertices[3] = ((float) originY) + (y + h) * scale;
        vertices[4] = ((float) originXWithTranslate) + x * scale;
        vertices[5] = ((float) originY) + y * scale;
        vertices[6] = ((float) originXWithTranslate) + (x + w) * scale;
        vertices[7] = ((float) originY) + y * scale;

        for (int colorIndex = 0; colorIndex < 16; colorIndex += 4) {
            colors[colorIndex] = 0.0f;
            colors[colorIndex + 1] = 0.0f;
            colors[colorIndex + 2] = 0.0f;
            colors[colorIndex + 3] = alpha;
        }

        FloatBuffer vertexBuffer = cachedVertexBuffer(vertices);
        FloatBuffer colorBuffer = cachedColorBuffer(colors);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glPopMatrix();
    }

    /**
     * The same untextured quad using tintColor and the global alpha, which drawTileMap uses for
     * its background.
     */
    public static final void drawColorRect(float x, float y, float w, float h) {
        float[] vertices = scratchFloats(8);
        float[] colors = scratchFloatsAlt(16);
        gl.glPushMatrix();
        int originXWithTranslate = translateX + originX;
        vertices[0] = ((float) originXWithTranslate) + x * scale;
        vertices[1] = ((float) originY) + (y + h) * scale;
        vertices[2] = ((float) originXWithTranslate) + (x + w) * scale;
        vertices[3] = ((float) originY) + (y + h) * scale;
        vertices[4] = ((float) originXWithTranslate) + x * scale;
        vertices[5] = ((float) originY) + y * scale;
        vertices[6] = ((float) originXWithTranslate) + (x + w) * scale;
        vertices[7] = ((float) originY) + y * scale;

        for (int colorIndex = 0; colorIndex < 16; colorIndex += 4) {
            colors[colorIndex] = tintColor[0];
            colors[colorIndex + 1] = tintColor[1];
            colors[colorIndex + 2] = tintColor[2];
            colors[colorIndex + 3] = alpha;
        }

        FloatBuffer vertexBuffer = cachedVertexBuffer(vertices);
        FloatBuffer colorBuffer = cachedColorBuffer(colors);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glPopMatrix();
    }

    /**
     * Same vertex layout as drawColorRect: indexes 0-3 hold the bottom corners and 4-7 the top
     * corners.
     */
    public static final void drawGradientQuad(float x, float y, float w, float h, float r0, float g0, float b0, float r1, float g1, float b1) {
        float[] vertices = GameRenderer.scratchFloats(8);
        float[] colors = GameRenderer.scratchFloatsAlt(16);
        int originXWithTranslate = translateX + originX;
        vertices[0] = x * scale + originXWithTranslate;
        vertices[1] = (y + h) * scale + originY;
        vertices[2] = (x + w) * scale + originXWithTranslate;
        vertices[3] = (y + h) * scale + originY;
        vertices[4] = x * scale + originXWithTranslate;
        vertices[5] = y * scale + originY;
        vertices[6] = (x + w) * scale + originXWithTranslate;
        vertices[7] = scale * y + originY;
        // bottom edge takes the second color, top edge the first
        colors[4] = r1;
        colors[0] = r1;
        colors[5] = g1;
        colors[1] = g1;
        colors[6] = b1;
        colors[2] = b1;
        colors[7] = GameRenderer.alpha;
        colors[3] = GameRenderer.alpha;
        colors[12] = r0;
        colors[8] = r0;
        colors[13] = g0;
        colors[9] = g0;
        colors[14] = b0;
        colors[10] = b0;
        colors[15] = GameRenderer.alpha;
        colors[11] = GameRenderer.alpha;
        FloatBuffer vertexBuffer = GameRenderer.cachedVertexBuffer(vertices);
        FloatBuffer colorBuffer = GameRenderer.cachedColorBuffer(colors);
        GameRenderer.gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        GameRenderer.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        GameRenderer.gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        GameRenderer.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        GameRenderer.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        GameRenderer.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        GameRenderer.gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    /**
     * Untextured quad split at mid-height into a strip of six vertices, bottom, middle and top
     * pairs, so the color runs from the edges to the middle and back. drawPanel passes it a
     * panelGradients row: row 0 gives 0.19 grey at the edges and 0.06 in the middle.
     */
    public static final void drawFrameQuad(float x, float y, float w, float h, float r0, float g0, float b0, float r1, float g1, float b1) {
        float[] vertices = GameRenderer.scratchFloats(12);
        float[] colors = GameRenderer.scratchFloatsAlt(24);
        int originXWithTranslate = translateX + originX;
        vertices[0] = x * scale + originXWithTranslate;
        vertices[1] = (y + h) * scale + originY;
        vertices[2] = (x + w) * scale + originXWithTranslate;
        vertices[3] = (y + h) * scale + originY;
        vertices[4] = x * scale + originXWithTranslate;
        vertices[5] = (h / 2f + y) * scale + originY;
        vertices[6] = (x + w) * scale + originXWithTranslate;
        vertices[7] = (h / 2f + y) * scale + originY;
        vertices[8] = x * scale + originXWithTranslate;
        vertices[9] = y * scale + originY;
        vertices[10] = (x + w) * scale + originXWithTranslate;
        vertices[11] = scale * y + originY;
        // first color at top and bottom edges, second color across the middle
        colors[4] = r0;
        colors[0] = r0;
        colors[5] = g0;
        colors[1] = g0;
        colors[6] = b0;
        colors[2] = b0;
        colors[7] = GameRenderer.alpha;
        colors[3] = GameRenderer.alpha;
        colors[12] = r1;
        colors[8] = r1;
        colors[13] = g1;
        colors[9] = g1;
        colors[14] = b1;
        colors[10] = b1;
        colors[15] = GameRenderer.alpha;
        colors[11] = GameRenderer.alpha;
        colors[20] = r0;
        colors[16] = r0;
        colors[21] = g0;
        colors[17] = g0;
        colors[22] = b0;
        colors[18] = b0;
        colors[23] = GameRenderer.alpha;
        colors[19] = GameRenderer.alpha;
        FloatBuffer vertexBuffer = GameRenderer.cachedVertexBuffer(vertices);
        FloatBuffer colorBuffer = GameRenderer.cachedColorBuffer(colors);
        GameRenderer.gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        GameRenderer.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        GameRenderer.gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        GameRenderer.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        GameRenderer.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 6);
        GameRenderer.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        GameRenderer.gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    /**
     * Chooses a glyph color band from a value's sign: 0 gives 5, positive gives 4 and negative
     * gives 2, the same colors drawSignedValue uses.
     */
    public static final int statTier(int statValue) {
        if (statValue == 0) {
            return 5;
        }

        if (statValue > 0) {
            return 4;
        }

        return 2;
    }

    /**
     * Third scratch cache, used for color arrays. It is kept apart from scratchFloats so color and
     * vertex arrays never share storage, even when their lengths match.
     */
    public static float[] scratchFloatsAlt(int size) {
        Integer key = size;
        if (scratchFloatCache.containsKey(key)) {
            return (float[]) scratchFloatCache.get(size);
        }
        float[] values = new float[size];
        scratchFloatCache.put(size, values);
        return values;
    }
}
