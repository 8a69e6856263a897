/*
 * Draws an on-screen game pad with OpenGL ES 2.0 and turns touches, analog stick readings and
 * direct button calls into pad state for a PadListener. It keeps two bitmasks. buttonState, with
 * bit i for control index i, drives the pressed images and the dpad image. padState carries the
 * bits reported through onPadStateChanged, together with padTouch, a point in a 256×192 space.
 * createLayout computes default rects; init, run with the GL context current, copies them into a
 * portrait and a landscape set, uploads both sets of quads into the bound array buffer, builds the
 * hit zones and resets. setLandscape picks the set that handleTouchEvent tests and draw renders,
 * and touches the buttons do not claim are forwarded as screen touches inside the area given to
 * setBounds.
 */
package com.aldetro.drasticcn.ui.pad;

import android.content.Context;
import android.opengl.GLES20;

import com.aldetro.drasticcn.DraSticJNI;
import com.aldetro.drasticcn.config.CtrlLayoutSet;
import com.aldetro.drasticcn.config.DrasticSettings;
import com.aldetro.drasticcn.config.LayoutRect;
import com.aldetro.drasticcn.ui.TextureLoader;
import com.aldetro.drasticcnqv.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Control index i means the same control in every array: 0-3 are the face buttons, 4 and 5 the R
 * and L shoulders, 6 Start, 7 Select, 8-11 overlay buttons with no pad bit, and 12-15 the Up,
 * Right, Down and Left zones. Rect 12 is the whole dpad, and all four direction zones derive from
 * it.
 */
public class VirtualPad {
    /**
     * Names for the indices setButtonPressed accepts: 0-15 are pad controls, and 16-24 are actions
     * and diagonals with no button of their own. getButtonName returns null for 8-11, as it does
     * for out-of-range indices.
     */
    private static final String[] BUTTON_NAMES = new String[]{"X", "Y", "B", "A", "R", "L", "Start", "Select", null, null, null, null, "Up", "Right", "Down", "Left", "Screen-swap", "Fast forward", "Quick-Save", "Quick-Load", "Open Menu", "Up-Left", "Up-Right", "Down-Left", "Down-Right"};
    /**
     * padState bits for each button index, copied into each button's value field. Entries 8-11 are
     * 0, so the overlay buttons change only buttonState and never reach the listener's pad bits.
     * The bit order differs from the index order: index 12 (Up) maps to bit 0 and index 13 (Right)
     * to bit 3.
     */
    private static final int[] BUTTON_MASKS = new int[]{1 << 6, 1 << 7, 1 << 5, 1 << 4, 1 << 9, 1 << 8, 1 << 10, 1 << 11, 0, 0, 0, 0, 1 << 0, 1 << 3, 1 << 1, 1 << 2};
    /**
     * Nine dpad images, indexed by dpadIndex as updateDpadIndex assigns it: 0 for no or
     * conflicting directions, 1-8 for the single and diagonal directions.
     */
    private static final int[] DPAD_RES = new int[]{R.raw.dpad_0, R.raw.dpad_1, R.raw.dpad_2, R.raw.dpad_3, R.raw.dpad_4, R.raw.dpad_5, R.raw.dpad_6, R.raw.dpad_7, R.raw.dpad_8};
    /**
     * Two atlases for buttons 0-11: draw binds entry 1 while the button's buttonState bit is set
     * and entry 0 otherwise.
     */
    private static final int[] BUTTON_RES = new int[]{R.raw.padbuttons_0, R.raw.padbuttons_1};
    /**
     * Atlas cell {u1, v1, u2, v2} for each button quad 0-11. uploadVertices expands each row into
     * six vertices, and updateMenuTexCoords shifts row 9 down by layout mode.
     */
    private static final float[][] TEX_COORDS = new float[][]{{0.0f, 0.15625f, 0.15625f, 0.3125f}, {0.15625f, 0.15625f, 0.3125f, 0.3125f}, {0.15625f, 0.0f, 0.3125f, 0.15625f}, {0.0f, 0.0f, 0.15625f, 0.15625f}, {0.234375f, 0.3125f, 0.46875f, 0.390625f}, {0.0f, 0.3125f, 0.234375f, 0.390625f}, {0.0f, 0.40625f, 0.15625f, 0.46875f}, {0.15625f, 0.40625f, 0.3125f, 0.46875f}, {0.3125f, 0.40625f, 0.46875f, 0.46875f}, {0.3125f, 0.0f, 0.5f, 0.078125f}, {0.3125f, 0.234375f, 0.5f, 0.3125f}, {0.0f, 0.46875f, 0.1875f, 0.546875f}};
    /**
     * For face buttons 0-3, the fraction of half the button width by which setupDirectionButton
     * moves the hit circle's centre. Each row pushes the circle outward from the cluster; for
     * example, X, the top button, moves up by a quarter of its width.
     */
    private static final float[][] DPAD_OFFSETS = new float[][]{{0.0f, -0.5f}, {-0.5f, 0.0f}, {0.0f, 0.5f}, {0.5f, 0.0f}, {0.0f, 0.0f}, {0.0f, 0.0f}};
    /**
     * The same shifts for the landscape set, turned to match its rotated cluster, where X sits on
     * the left and A on top.
     */
    private static final float[][] ALT_DPAD_OFFSETS = new float[][]{{-0.5f, 0.0f}, {0.0f, 0.5f}, {0.5f, 0.0f}, {0.0f, -0.5f}, {0.0f, 0.0f}, {0.0f, 0.0f}};
    boolean touchActive = false;
    // Bit 31 marks an active touch-screen press; padTouch packs x << 16 | y
    int padState;
    int padTouch;
    /**
     * Bit i is set while control index i is held. Unlike padState, it also carries the overlay
     * bits 8-11 (masks 256-2048) and drives the pressed texture and dpadIndex.
     */
    int buttonState;
    /**
     * Reset to 3000 when the menu opens, when the layout cycles, and when a Start, Select or
     * overlay bit changes while the menu is open; no method here counts it down.
     */
    int holdTimer;
    PadListener listener;

    /**
     * Portrait controls and their rects. altButtons and altButtonRects hold the same controls for
     * landscape, with zones and images turned a quarter turn.
     */
    private PadButton[] buttons;
    private LayoutRect[] buttonRects;
    private PadButton[] altButtons;
    private LayoutRect[] altButtonRects;
    /**
     * Points at buttons or altButtons, as chosen by setLandscape; every touch test and every draw
     * goes through it.
     */
    private PadButton[] activeButtons;
    /**
     * Set by setBounds; when true, handleTouchEvent maps screen touches through
     * handleMotionRotated, which exchanges the axes.
     */
    private boolean swapAxes;
    /**
     * First vertex of the active set in the array buffer: 0 for portrait, or 78 (13 quads of 6
     * vertices) for landscape.
     */
    private int firstVertex;
    /**
     * Byte offset of the texture coordinates, kept so that updateMenuTexCoords can rewrite quad 9
     * after init.
     */
    private int texCoordOffset;

    /**
     * Bottom edge of the touch-screen area, the reference for the flipped axis in the rotated
     * mapping.
     */
    private int bottomY;
    /**
     * Factors from screen pixels to the 256×192 touch space, set by setBounds; in rotated mode
     * each one scales the other screen axis.
     */
    private float scaleX;
    private float scaleY;
    private int originX;
    private int originY;
    private int[] buttonTextures;
    private int[] dpadTextures;
    /**
     * Button whose area is the forwarded touch-screen rect. Its pointerId records which pointer
     * owns the screen touch, or -1 when no pointer does.
     */
    private PadButton touchArea;
    /**
     * Circle of radius 64 around (128, 96) that bounds the analog cursor; it is created in init.
     */
    private HitCircle analogBounds;
    private boolean dpadVisible;
    private boolean menuOpen;
    private int dpadIndex;
    /**
     * Both count updateAnalog calls: releaseTimer delays lifting the cursor touch after the stick
     * is released, and repeatDelay pauses movement after the cursor leaves analogBounds.
     */
    private int releaseTimer;
    private int repeatDelay;
    /**
     * Analog cursor position in touch space, with (128, 96) as the centre. analogX and analogY
     * hold the step added on each updateAnalog call.
     */
    private float cursorX;
    private float cursorY;
    private float analogX;
    private float analogY;
    private boolean analogActive;
    /**
     * Value returned by DrasticSettings.setLayoutMode. Mode 1 hides the face, shoulder and
     * direction controls and the dpad image; mode 2 stops forwarding screen touches.
     */
    private int layoutMode;
    /**
     * Set by applyLayoutMode so that the next draw rewrites the layout button's texture
     * coordinates.
     */
    private boolean dirty;
    private Context context = null;

    /**
     * Allocates 16 buttons and 13 rects for each orientation. Rects start visible and texture
     * names start at -1 until init fills in real rects and textures.
     */
    public VirtualPad(PadListener listener) {
        this.listener = listener;
        touchArea = new PadButton(this);
        buttons = new PadButton[16];
        buttonRects = new LayoutRect[13];
        altButtons = new PadButton[16];
        altButtonRects = new LayoutRect[13];

        for (int i = 0; i < 16; i++) {
            buttons[i] = new PadButton(this);
            altButtons[i] = new PadButton(this);
        }
        for (int i = 0; i < 13; i++) {
            buttonRects[i] = new LayoutRect();
            altButtonRects[i] = new LayoutRect();
            buttonRects[i].visible = true;
            altButtonRects[i].visible = true;
        }

        buttonTextures = new int[BUTTON_RES.length];
        dpadTextures = new int[DPAD_RES.length];

        for (int i = 0; i < buttonTextures.length; i++) {
            buttonTextures[i] = -1;
        }

        for (int i = 0; i < dpadTextures.length; i++) {
            dpadTextures[i] = -1;
        }

        this.layoutMode = 0;
        // Makes the portrait set active, so activeButtons exists before init calls setupDpad,
        // which reads its length.
        setLandscape(false);
    }

    /**
     * Builds default rects for a width×height surface. Sizes come mostly from the height, scaled
     * by 0.6 on large screens, while positions use the unscaled surface so controls keep to its
     * edges. faceButtons holds the cluster centre in x and y and three button widths in width and
     * height; init divides this back by 3.
     */
    public static CtrlLayoutSet createLayout(Context context, int width, int height, boolean landscape) {
        CtrlLayoutSet layout = new CtrlLayoutSet();

        float scaledWidth = width;
        float scaledHeight = height;
        if (TextureLoader.isLargeScreen(context)) {
            scaledWidth *= 0.6F;
            scaledHeight *= 0.6F;
        }

        layout.faceButtons.visible = true;
        layout.dpad.visible = true;
        layout.leftShoulder.visible = true;
        layout.rightShoulder.visible = true;
        layout.select.visible = true;
        layout.start.visible = true;
        if (landscape) {
            // Example with 1920×1080, not large: margin 54, button 129, cluster centre (1705,
            // 215), faceButtons width (int)(129.6 / 80 × 240) = 388, and a 356-pixel square dpad
            // at (1510, 670).
            int margin = (int) (0.05F * height);
            int btnFaceUnscaled = (int) (0.12F * scaledHeight);
            int btnFaceX = width - (margin + btnFaceUnscaled + btnFaceUnscaled / 4);
            int btnFaceY = margin + btnFaceUnscaled + btnFaceUnscaled / 4;
            int startSize = (int) (0.15F * scaledHeight);
            float btnFaceScaled = scaledHeight * 0.12F;
            layout.faceButtons.width = layout.faceButtons.height = (int) (btnFaceScaled / 80.0F * 240.0F);
            layout.dpad.width = layout.dpad.height = (int) (0.33F * scaledHeight);
            layout.leftShoulder.height = layout.rightShoulder.height = (int) (0.25F * scaledHeight);
            layout.leftShoulder.width = layout.rightShoulder.width = (int) (scaledHeight * 0.25F * 0.33F);
            layout.faceButtons.x = btnFaceX;
            layout.faceButtons.y = btnFaceY;
            layout.dpad.x = width - (layout.dpad.width + margin);
            layout.dpad.y = height - (margin + layout.dpad.height);
            // Both shoulders share one x just left of the centre line. L ends 2.5% of the height
            // above the bottom edge, and R starts 2.5% below the top edge.
            layout.leftShoulder.x = width / 2 - layout.leftShoulder.width;
            layout.leftShoulder.y = height - ((int) (0.025F * height) + layout.leftShoulder.height);
            layout.rightShoulder.x = layout.leftShoulder.x;
            layout.rightShoulder.y = (int) (0.025F * height);
            layout.start.width = layout.select.width = (int) (startSize * 0.52);
            layout.start.height = layout.select.height = startSize;
            // Start sits just above and Select just below the horizontal centre line, each 10% of
            // its height away from it, and both are one and a half widths left of the vertical
            // centre line.
            layout.select.y = height / 2 + (int) (layout.select.height * 0.1F);
            layout.select.x = width / 2 - layout.select.width * 3 / 2;
            layout.start.y = (height / 2) - (int) (layout.start.height * 1.1F);
            layout.start.x = width / 2 - layout.start.width * 3 / 2;
        } else {
            // Example with 1080×1920, not large: margin 134, button 288, cluster centre (1080 -
            // 494, 1920 - 494) = (586, 1426), faceButtons width 864, and a 768-pixel square dpad
            // at (134, 1018).
            int margin = (int) (0.07F * scaledHeight);
            int btnFaceUnscaled = (int) (0.15F * scaledHeight);
            int btnFaceX = width - (margin + btnFaceUnscaled + btnFaceUnscaled / 4);
            int btnFaceY = height - (btnFaceUnscaled / 4 + (margin + btnFaceUnscaled));
            int startWidth = (int) (0.1F * scaledWidth);
            float btnFaceScaled = 0.15F * scaledHeight;
            layout.faceButtons.width = layout.faceButtons.height = (int) (btnFaceScaled / 80.0F * 240.0F);
            layout.dpad.width = layout.dpad.height = (int) (0.4F * scaledHeight);
            layout.leftShoulder.width = layout.rightShoulder.width = (int) (0.15F * scaledWidth);
            layout.leftShoulder.height = layout.rightShoulder.height = (int) (0.15F * scaledWidth * 0.33F);
            layout.faceButtons.x = btnFaceX;
            layout.faceButtons.y = btnFaceY;
            layout.dpad.x = margin;
            layout.dpad.y = height - (layout.dpad.height + margin);
            layout.leftShoulder.x = (int) (0.05F * height);
            layout.leftShoulder.y = (int) (0.05F * height);
            layout.rightShoulder.x = width - ((int) (0.05F * height) + layout.rightShoulder.width);
            layout.rightShoulder.y = layout.leftShoulder.y;
            layout.start.width = layout.select.width = startWidth;
            layout.start.height = layout.select.height = (int) (0.52 * startWidth);
            // Start and Select sit either side of the centre slot (width - startWidth) / 2, one
            // button width plus 8 px away from it; init puts rect 8 in that slot at the same
            // width. For width 1080, startWidth 108 gives x values of 370 and 602.
            layout.start.y = layout.select.y = height - startWidth / 2;
            layout.start.x = (width - startWidth) / 2 - (startWidth + 8);
            layout.select.x = (width - startWidth) / 2 + (startWidth + 8);
        }
        return layout;
    }

    public static String getButtonName(int index) {
        if (index < 0 || index >= BUTTON_NAMES.length) {
            return null;
        }
        return BUTTON_NAMES[index];
    }

    private void setupButtonAt(int index, int mask) {
        setupButton(index, mask, 1.0F);
    }

    /**
     * Builds the hit rect for one index in both sets from its layout rect, extended by awayMod
     * times the button's size on both sides: vertically in portrait and horizontally in landscape.
     * Example: a 100×40 rect at (10, 200) with awayMod 0.1 gives y from 196 to 244 in portrait.
     * mask is the buttonState bit and value the padState bits.
     */
    private void setupButton(int index, int mask, float awayMod) {
        LayoutRect rect = buttonRects[index];
        int x1 = rect.x;
        int x2 = rect.x + rect.width;
        int y1 = rect.y - (int) (rect.height * awayMod);
        int y2 = rect.y + rect.height + (int) (rect.height * awayMod);
        buttons[index].area = new HitRect(x1, y1, x2, y2);
        buttons[index].mask = 1 << index;
        buttons[index].value = mask;

        LayoutRect rect2 = altButtonRects[index];
        int altX1 = rect2.x - (int) (rect2.width * awayMod);
        int altX2 = rect2.x + rect2.width + (int) (rect2.width * awayMod);
        int altY1 = rect2.y;
        int altY2 = rect2.y + rect2.height;
        altButtons[index].area = new HitRect(altX1, altY1, altX2, altY2);
        altButtons[index].mask = 1 << index;
        altButtons[index].value = mask;
    }

    /**
     * Writes both sets of 13 quads, portrait first and then landscape. Each buffer therefore holds
     * 2 × 13 × 6 vertices of two floats, 1248 bytes, and the landscape set starts at vertex 78,
     * matching firstVertex. The bound array buffer needs room for 1248 bytes at each offset.
     */
    private void uploadVertices(int vertexOffset, int texCoordOffset, int width, int height) {
        ByteBuffer bb = ByteBuffer.allocateDirect(1248);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        ByteBuffer bb2 = ByteBuffer.allocateDirect(1248);
        bb2.order(ByteOrder.nativeOrder());
        FloatBuffer texBuffer = bb2.asFloatBuffer();

        for (int i = 0; i < 12; i++) {
            float coords[] = new float[]{
                    TEX_COORDS[i][0], TEX_COORDS[i][1],
                    TEX_COORDS[i][0], TEX_COORDS[i][3],
                    TEX_COORDS[i][2], TEX_COORDS[i][3],

                    TEX_COORDS[i][0], TEX_COORDS[i][1],
                    TEX_COORDS[i][2], TEX_COORDS[i][3],
                    TEX_COORDS[i][2], TEX_COORDS[i][1],
            };

            // Portrait quads use toGlCoords, so v1 of the atlas cell lands on the top edge. The
            // landscape quads below reuse the same texture order with toGlCoordsFlipped, which
            // turns each image.
            vertexBuffer.put(toGlCoords(buttonRects[i], width, height));
            texBuffer.put(coords);
        }

        // Quad 12 is the dpad. Its texture coordinates cover the whole image, because draw binds a
        // separate dpad texture rather than an atlas cell.
        vertexBuffer.put(toGlCoords(buttonRects[12], width, height));

        float coords[] = new float[]{
                0.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f,

                0.0f, 0.0f,
                1.0f, 1.0f,
                1.0f, 0.0f,
        };
        texBuffer.put(coords);

        for (int i = 0; i < 12; i++) {
            float texCoords[] = new float[]{
                    TEX_COORDS[i][0], TEX_COORDS[i][1],
                    TEX_COORDS[i][0], TEX_COORDS[i][3],
                    TEX_COORDS[i][2], TEX_COORDS[i][3],

                    TEX_COORDS[i][0], TEX_COORDS[i][1],
                    TEX_COORDS[i][2], TEX_COORDS[i][3],
                    TEX_COORDS[i][2], TEX_COORDS[i][1],
            };

            vertexBuffer.put(toGlCoordsFlipped(altButtonRects[i], width, height));
            texBuffer.put(texCoords);
        }

        vertexBuffer.put(toGlCoordsFlipped(altButtonRects[12], width, height));

        float texCoords[] = new float[]{
                0.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f,

                0.0f, 0.0f,
                1.0f, 1.0f,
                1.0f, 0.0f,
        };
        texBuffer.put(texCoords);

        ((Buffer) vertexBuffer).flip();
        ((Buffer) texBuffer).flip();
        // Offsets are in bytes, and both writes go to whichever buffer is bound to
        // GL_ARRAY_BUFFER.
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, vertexOffset, 1248, vertexBuffer);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, texCoordOffset, 1248, texBuffer);
    }

    /**
     * Builds every hit zone from the rects, then sets the enabled and hidden flags. The dpad rect
     * is split into thirds; each direction zone starts half a segment from the centre and reaches
     * fAwaySize outward. Example: width 300 and dpadZoneScale 1 give segment 100, fLightSize 300,
     * fAwaySize 100 and dist 150, so the square Up zone spans cX±55 and cY-150 to cY-50.
     */
    private void setupDpad(CtrlLayoutSet ctrlLayout) {
        buttons[12].mask = 1 << 12;
        buttons[13].mask = 1 << 13;
        buttons[14].mask = 1 << 14;
        buttons[15].mask = 1 << 15;
        altButtons[12].mask = 1 << 12;
        altButtons[13].mask = 1 << 13;
        altButtons[14].mask = 1 << 14;
        altButtons[15].mask = 1 << 15;
        buttons[12].value = 1 << 0;
        buttons[13].value = 1 << 3;
        buttons[14].value = 1 << 1;
        buttons[15].value = 1 << 2;
        altButtons[12].value = 1 << 0;
        altButtons[13].value = 1 << 3;
        altButtons[14].value = 1 << 1;
        altButtons[15].value = 1 << 2;

        LayoutRect rect = buttonRects[12];
        int cX = rect.x + rect.width / 2;
        int cY = rect.y + rect.height / 2;
        float fSegmentSize = rect.width / 3.0F;
        // fLightSize is (2 + dpadZoneScale) segments. In arc mode, the Up and Down bounding rects
        // span this width across, wide enough to overlap the Left and Right rects at the corners.
        float fLightSize = 3.0F * fSegmentSize + (DrasticSettings.dpadZoneScale - 1.0F) * fSegmentSize;
        float fAwaySize = fSegmentSize * DrasticSettings.dpadZoneScale;
        int dist = (int) (0.5F * fLightSize);
        if (DrasticSettings.squareDpadZones) {
            // In square mode the centre segment falls in no zone, so touching the middle of the
            // dpad presses nothing.
            buttons[12].area = new HitRect(cX - (int) (0.55F * fSegmentSize), cY - (int) (0.5F * fSegmentSize + fAwaySize), cX + (int) (0.55F * fSegmentSize), cY - (int) (0.5F * fSegmentSize));
            buttons[13].area = new HitRect(cX + (int) (0.5F * fSegmentSize), cY - (int) (0.55F * fSegmentSize), cX + (int) (0.5F * fSegmentSize + fAwaySize), cY + (int) (0.55F * fSegmentSize));
            buttons[14].area = new HitRect(cX - (int) (0.55F * fSegmentSize), cY + (int) (0.5F * fSegmentSize), cX + (int) (0.55F * fSegmentSize), cY + (int) (0.5F * fSegmentSize + fAwaySize));
            buttons[15].area = new HitRect(cX - (int) (0.5F * fSegmentSize + fAwaySize), cY - (int) (0.55F * fSegmentSize), cX - (int) (0.5F * fSegmentSize), cY + (int) (0.55F * fSegmentSize));
        } else {
            buttons[12].area = new HitArc(cX - (int) (0.5F * fLightSize), cY - (int) (0.5F * fSegmentSize + fAwaySize), cX + (int) (0.5F * fLightSize), cY - (int) (0.5F * fSegmentSize), cX, cY, dist);
            buttons[13].area = new HitArc(cX + (int) (0.5F * fSegmentSize), cY - (int) (0.5F * fLightSize), cX + (int) (0.5F * fSegmentSize + fAwaySize), cY + (int) (0.5F * fLightSize), cX, cY, dist);
            buttons[14].area = new HitArc(cX - (int) (0.5F * fLightSize), cY + (int) (0.5F * fSegmentSize), cX + (int) (0.5F * fLightSize), cY + (int) (0.5F * fSegmentSize + fAwaySize), cX, cY, dist);
            buttons[15].area = new HitArc(cX - (int) (0.5F * fSegmentSize + fAwaySize), cY - (int) (0.5F * fLightSize), cX - (int) (0.5F * fSegmentSize), cY + (int) (0.5F * fLightSize), cX, cY, dist);
        }

        rect = altButtonRects[12];
        cX = rect.x + rect.width / 2;
        cY = rect.y + rect.height / 2;
        fSegmentSize = rect.width / 3.0F;
        fLightSize = 3.0F * fSegmentSize + (DrasticSettings.dpadZoneScale - 1.0F) * fSegmentSize;
        fAwaySize = fSegmentSize * DrasticSettings.dpadZoneScale;
        dist = (int) (0.5F * fLightSize);
        if (DrasticSettings.squareDpadZones) {
            // The landscape zones are the portrait ones turned a quarter: Up on the left, Right on
            // top, Down on the right and Left at the bottom.
            altButtons[12].area = new HitRect(cX - (int) (0.5F * fSegmentSize + fAwaySize), cY - (int) (0.55F * fSegmentSize), cX - (int) (0.5F * fSegmentSize), cY + (int) (0.55F * fSegmentSize));
            altButtons[13].area = new HitRect(cX - (int) (0.55F * fSegmentSize), cY - (int) (0.5F * fSegmentSize + fAwaySize), cX + (int) (0.55F * fSegmentSize), cY - (int) (0.5F * fSegmentSize));
            altButtons[14].area = new HitRect(cX + (int) (0.5F * fSegmentSize), cY - (int) (0.55F * fSegmentSize), cX + (int) (0.5F * fSegmentSize + fAwaySize), cY + (int) (0.55F * fSegmentSize));
            altButtons[15].area = new HitRect(cX - (int) (0.55F * fSegmentSize), cY + (int) (0.5F * fSegmentSize), cX + (int) (0.55F * fSegmentSize), cY + (int) (0.5F * fSegmentSize + fAwaySize));
        } else {
            altButtons[12].area = new HitArc(cX - (int) (0.5F * fSegmentSize + fAwaySize), cY - (int) (0.5F * fLightSize), cX - (int) (0.5F * fSegmentSize), cY + (int) (0.5F * fLightSize), cX, cY, dist);
            altButtons[13].area = new HitArc(cX - (int) (0.5F * fLightSize), cY - (int) (0.5F * fSegmentSize + fAwaySize), cX + (int) (0.5F * fLightSize), cY - (int) (0.5F * fSegmentSize), cX, cY, dist);
            altButtons[14].area = new HitArc(cX + (int) (0.5F * fSegmentSize), cY - (int) (0.5F * fLightSize), cX + (int) (0.5F * fSegmentSize + fAwaySize), cY + (int) (0.5F * fLightSize), cX, cY, dist);
            altButtons[15].area = new HitArc(cX - (int) (0.5F * fLightSize), cY + (int) (0.5F * fSegmentSize), cX + (int) (0.5F * fLightSize), cY + (int) (0.5F * fSegmentSize + fAwaySize), cX, cY, dist);
        }

        // The face buttons get circles. Shoulders, Start and Select get rects extended by a full
        // height (portrait) or width (landscape), as does overlay button 8, while overlay buttons
        // 9-11 are extended by only a tenth.
        setupDirectionButton(0, BUTTON_MASKS[0]);
        setupDirectionButton(1, BUTTON_MASKS[1]);
        setupDirectionButton(2, BUTTON_MASKS[2]);
        setupDirectionButton(3, BUTTON_MASKS[3]);

        setupButtonAt(4, BUTTON_MASKS[4]);
        setupButtonAt(5, BUTTON_MASKS[5]);
        setupButtonAt(6, BUTTON_MASKS[6]);
        setupButtonAt(7, BUTTON_MASKS[7]);

        setupButtonAt(8, BUTTON_MASKS[8]);
        setupButton(9, BUTTON_MASKS[9], 0.1F);
        setupButton(11, BUTTON_MASKS[11], 0.1F);
        setupButton(10, BUTTON_MASKS[10], 0.1F);
        // Each button is first enabled unless hideMappedButtons is on and buttonMappings assigns
        // it, and every hidden flag is cleared. reset, which init calls next, then sets hidden
        // again through applyLayoutMode and setMenuOpen.
        for (int i = 0; i < activeButtons.length; i++) {
            boolean enabled;

            if (DrasticSettings.hideMappedButtons && DrasticSettings.buttonMappings[i] != -1) {
                enabled = false;
            } else {
                enabled = true;
            }

            altButtons[i].enabled = enabled;
            buttons[i].enabled = enabled;
            buttons[i].hidden = false;
            altButtons[i].hidden = false;
        }
        // The overlay buttons stay usable even when they are mapped.
        buttons[8].enabled = true;
        altButtons[8].enabled = true;
        buttons[9].enabled = true;
        altButtons[9].enabled = true;
        buttons[10].enabled = true;
        altButtons[10].enabled = true;
        buttons[11].enabled = true;
        altButtons[11].enabled = true;
        // The four direction zones and the dpad image go together. They are dropped only when
        // hideMappedButtons is on and all four directions are mapped, or when the layout hides the
        // dpad; otherwise all four are enabled, overriding the per-button result above.
        if (DrasticSettings.hideMappedButtons && DrasticSettings.buttonMappings[12] != -1 && DrasticSettings.buttonMappings[14] != -1 && DrasticSettings.buttonMappings[15] != -1 && DrasticSettings.buttonMappings[13] != -1 || !ctrlLayout.dpad.visible) {
            this.dpadVisible = false;
            buttons[12].enabled = false;
            buttons[14].enabled = false;
            buttons[15].enabled = false;
            buttons[13].enabled = false;
            altButtons[12].enabled = false;
            altButtons[14].enabled = false;
            altButtons[15].enabled = false;
            altButtons[13].enabled = false;
        } else {
            this.dpadVisible = true;
            buttons[12].enabled = true;
            buttons[14].enabled = true;
            buttons[15].enabled = true;
            buttons[13].enabled = true;
            altButtons[12].enabled = true;
            altButtons[14].enabled = true;
            altButtons[15].enabled = true;
            altButtons[13].enabled = true;
        }
        // Layout visibility only disables here, so a control the layout hides stays disabled
        // whatever its mapping.
        if (!ctrlLayout.faceButtons.visible) {
            buttons[0].enabled = false;
            buttons[1].enabled = false;
            buttons[2].enabled = false;
            buttons[3].enabled = false;
            altButtons[0].enabled = false;
            altButtons[1].enabled = false;
            altButtons[2].enabled = false;
            altButtons[3].enabled = false;
        }
        if (!ctrlLayout.leftShoulder.visible) {
            buttons[5].enabled = false;
            altButtons[5].enabled = false;
        }
        if (!ctrlLayout.rightShoulder.visible) {
            buttons[4].enabled = false;
            altButtons[4].enabled = false;
        }
        if (!ctrlLayout.select.visible) {
            buttons[7].enabled = false;
            altButtons[7].enabled = false;
        }
        if (!ctrlLayout.start.visible) {
            buttons[6].enabled = false;
            altButtons[6].enabled = false;
        }
    }

    /**
     * Maps a pixel rect, with y pointing down, into clip space, with y pointing up. Example: on
     * 1000×800, a 100×100 rect at (250, 200) gives x from -0.5 to -0.3, with y2 = 0.5 at the top
     * edge and y1 = 0.25 at the bottom. The vertex order pairs with uploadVertices' texture order
     * so that v1 of the atlas cell is at the top.
     */
    private float[] toGlCoords(LayoutRect rect, int width, int height) {
        float x1 = 2.0F * rect.x / width - 1.0F;
        float x2 = 2.0F * (rect.x + rect.width) / width - 1.0F;
        float y1 = 2.0F * (rect.y + rect.height) / height - 1.0F;
        float y2 = 2.0F * rect.y / height - 1.0F;

        y1 *= -1.0F;
        y2 *= -1.0F;

        return new float[]{
                x1, y2,
                x1, y1,
                x2, y1,

                x1, y2,
                x2, y1,
                x2, y2,
        };
    }

    /**
     * Used for indices 0-3, the face buttons, which get a HitCircle instead of their rect.
     * Example: index 0 with a rect at (100, 100), width 80, gives centre (140, 120) and radius 40
     * × buttonZoneScale, so at scale 1 the circle reaches a quarter width above the rect.
     */
    private void setupDirectionButton(int index, int mask) {
        LayoutRect rect = buttonRects[index];
        float[] offsets = DPAD_OFFSETS[index];

        // The half width is used for both axes
        int halfSize = rect.width / 2;
        int radius = (int) (rect.width * 0.5F * DrasticSettings.buttonZoneScale);
        int cX = rect.x + halfSize + (int) (halfSize * offsets[0]);
        int cY = rect.y + halfSize + (int) (offsets[1] * halfSize);
        buttons[index].mask = 1 << index;
        buttons[index].value = mask;
        buttons[index].area = new HitCircle(cX, cY, radius);

        rect = altButtonRects[index];
        offsets = ALT_DPAD_OFFSETS[index];
        halfSize = rect.width / 2;
        radius = (int) (rect.width * 0.5F * DrasticSettings.buttonZoneScale);
        cX = rect.x + halfSize + (int) (halfSize * offsets[0]);
        cY = rect.y + halfSize + (int) (halfSize * offsets[1]);
        altButtons[index].mask = 1 << index;
        altButtons[index].value = mask;
        altButtons[index].area = new HitCircle(cX, cY, radius);
    }

    /**
     * Forwards one pointer as a screen touch while it is inside touchArea. Action 0 claims the
     * area. Action 1 lets any pointer moving inside take it over, and releases the owner when it
     * slides out while keeping the last padTouch. Action 2 releases only the owner and zeroes
     * padTouch, and action 3 drops any owner. Returns whether padState or padTouch changed.
     */
    private boolean handleMotion(TouchEvent touch) {
        int state = padState;
        int padTouchPrev = padTouch;
        switch (touch.action) {
            case 0:
                if (touchArea.area.contains(touch.x, touch.y)) {
                    touchArea.pointerId = touch.pointerId;
                    padState |= 1 << 31;
                    // Example: setBounds(0, 400, 512, 384, false) gives both scales 0.5, so a
                    // touch at (100, 500) becomes (50, 50) and padTouch becomes 50 << 16 | 50 =
                    // 3276850.
                    int touchX = (int) ((touch.x - originX) * scaleX);
                    int touchY = (int) ((touch.y - originY) * scaleY);
                    padTouch = (touchX << 16) | touchY;
                }
                break;
            case 1:
                if (touchArea.area.contains(touch.x, touch.y)) {
                    if (touchArea.pointerId != touch.pointerId) {
                        touchArea.pointerId = touch.pointerId;
                        padState |= 1 << 31;
                    }

                    int touchX2 = (int) ((touch.x - originX) * scaleX);
                    int touchY2 = (int) ((touch.y - originY) * scaleY);
                    padTouch = (touchX2 << 16) | touchY2;
                } else if (touchArea.pointerId == touch.pointerId) {
                    touchArea.pointerId = -1;
                    padState &= ~(1 << 31);
                }
                break;
            case 2:
                if (touchArea.pointerId == touch.pointerId) {
                    touchArea.pointerId = -1;
                    padState &= ~(1 << 31);
                    padTouch = 0;
                }
                break;
            case 3:
                if (touchArea.pointerId != -1) {
                    touchArea.pointerId = -1;
                    padState &= ~(1 << 31);
                    padTouch = 0;
                }
                break;
            default:
                break;
        }

        return state != padState || padTouchPrev != padTouch;
    }

    /**
     * Same corners as toGlCoords, but each vertex starts one corner further round, so the first is
     * bottom-left. With the same texture order, each image is drawn turned a quarter turn
     * counter-clockwise, matching the landscape layout.
     */
    private float[] toGlCoordsFlipped(LayoutRect rect, int width, int height) {
        float x1 = 2.0F * rect.x / width - 1.0F;
        float x2 = 2.0F * (rect.x + rect.width) / width - 1.0F;
        float y1 = 2.0F * (rect.y + rect.height) / height - 1.0F;
        float y2 = 2.0F * rect.y / height - 1.0F;

        y1 *= -1.0F;
        y2 *= -1.0F;

        return new float[]{
                x1, y1,
                x2, y1,
                x2, y2,

                x1, y1,
                x2, y2,
                x1, y2,
        };
    }

    /**
     * Moves to the mode DrasticSettings.nextLayoutMode picks after the current one; releasing or
     * cancelling button 9 (mask 512) triggers it.
     */
    private synchronized void reloadLayout() {
        int mode = DrasticSettings.nextLayoutMode(this.layoutMode);
        this.holdTimer = 3000;
        applyLayoutMode(mode);
    }

    /**
     * Variant of handleMotion for rotated bounds: the distance from originX fills the low 16 bits
     * and the distance up from bottomY fills the high bits. Example: setBounds(0, 0, 384, 512,
     * true) gives both scales 0.5, so a touch at (100, 312) yields 100 << 16 | 50.
     */
    private boolean handleMotionRotated(TouchEvent touch) {
        int state = padState;
        int padTouchPrev = padTouch;
        switch (touch.action) {
            case 0:
                if (touchArea.area.contains(touch.x, touch.y)) {
                    touchArea.pointerId = touch.pointerId;
                    padState |= 1 << 31;
                    int touchX = (int) ((touch.x - originX) * scaleY);
                    int touchY = (int) ((bottomY - touch.y) * scaleX);
                    padTouch = touchX | (touchY << 16);
                }
                break;
            case 1:
                if (touchArea.area.contains(touch.x, touch.y)) {
                    if (touchArea.pointerId != touch.pointerId) {
                        touchArea.pointerId = touch.pointerId;
                        padState |= 1 << 31;
                    }

                    int touchX2 = (int) ((touch.x - originX) * scaleY);
                    int touchY2 = (int) ((bottomY - touch.y) * scaleX);
                    padTouch = touchX2 | (touchY2 << 16);
                } else if (touchArea.pointerId == touch.pointerId) {
                    touchArea.pointerId = -1;
                    padState &= ~(1 << 31);
                }
                break;
            case 2:
                if (touchArea.pointerId == touch.pointerId) {
                    touchArea.pointerId = -1;
                    padState &= ~(1 << 31);
                    padTouch = 0;
                }
                break;
            case 3:
                if (touchArea.pointerId != -1) {
                    touchArea.pointerId = -1;
                    padState &= ~(1 << 31);
                    padTouch = 0;
                }
                break;
            default:
                break;
        }

        return state != padState || padTouchPrev != padTouch;
    }

    /**
     * Rewrites the texture coordinates of quad 9, the layout button, in both sets. 432 bytes is 9
     * quads of 48 bytes into the portrait set, and 624 more bytes reaches the same quad in the
     * landscape set. Each mode moves the cell down by its own height: mode 0 uses v 0 to 0.078125,
     * and mode 1 uses 0.078125 to 0.15625.
     */
    private void updateMenuTexCoords() {
        int menuTexCoordOffset = texCoordOffset + 432;
        ByteBuffer bb = ByteBuffer.allocateDirect(48);
        bb.order(ByteOrder.nativeOrder());

        FloatBuffer texBuffer = bb.asFloatBuffer();
        float ty1 = TEX_COORDS[9][1] + layoutMode * 40.0F / 512.0F;
        float ty2 = 0.078125F + ty1;
        float coords[] = new float[]{
                TEX_COORDS[9][0], ty1,
                TEX_COORDS[9][0], ty2,
                TEX_COORDS[9][2], ty2,

                TEX_COORDS[9][0], ty1,
                TEX_COORDS[9][2], ty2,
                TEX_COORDS[9][2], ty1
        };
        texBuffer.put(coords);

        ((Buffer) texBuffer).flip();
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, menuTexCoordOffset, 48, texBuffer);
        ((Buffer) texBuffer).rewind();
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, menuTexCoordOffset + 624, 48, texBuffer);
    }

    /**
     * Picks the dpad image from bits 12-15 of buttonState (Up 0x1000, Right 0x2000, Down 0x4000,
     * Left 0x8000). Going clockwise, Up is 1, Up+Right 2, Right 3, and so on to Up+Left at 8. Any
     * other combination, such as no bit or Up+Down, falls back to 0.
     */
    private void updateDpadIndex() {
        dpadIndex = 0;
        switch (buttonState & 0xF000) {
            case 0x1000:
                dpadIndex = 1;
                break;
            case 0x2000:
                dpadIndex = 3;
                break;
            case 0x3000:
                dpadIndex = 2;
                break;
            case 0x4000:
                dpadIndex = 5;
                break;
            case 0x6000:
                dpadIndex = 4;
                break;
            case 0x8000:
                dpadIndex = 7;
                break;
            case 0x9000:
                dpadIndex = 8;
                break;
            case 0xC000:
                dpadIndex = 6;
                break;
            default:
                break;
        }
    }

    /**
     * Restores the stored layout mode, closes the menu, moves the cursor back to the centre
     * (128, 96) and tells the listener the cleared state.
     */
    public void reset() {
        // With every bit and pointerId cleared, no stale hold survives; a finger still down must
        // move onto a button again to press it.
        this.buttonState = 0;
        this.padState = 0;
        this.padTouch = 0;
        this.dpadIndex = 0;
        this.menuOpen = false;

        for (int i = 0; i < 16; i++) {
            buttons[i].pointerId = -1;
            altButtons[i].pointerId = -1;
        }

        touchArea.pointerId = -1;
        // Reads the stored mode through context, so context must already be set; init sets it
        // first.
        applyLayoutMode(DrasticSettings.getLayoutMode(context));
        setMenuOpen(false);
        analogActive = false;
        analogX = 0.0F;
        analogY = 0.0F;
        releaseTimer = 0;
        repeatDelay = 0;
        cursorX = 128.0F;
        cursorY = 96.0F;
        // Notifies even when nothing was held, so the listener always sees the cleared pad.
        listener.onPadStateChanged(padState, padTouch);
    }

    /**
     * Maps analog trigger values onto the L and R pad bits with a 0.5 threshold: a bit is set
     * above 0.5 and cleared at or below it. Only padState changes, so the on-screen shoulders are
     * not drawn pressed, and the listener hears only of real changes.
     */
    public void updateShoulderButtons(float btnL, float btnR) {
        int prev = padState;

        if ((padState & BUTTON_MASKS[5]) != 0) {
            if (btnL <= 0.5F) {
                padState &= ~BUTTON_MASKS[5];
            }
        } else if (btnL > 0.5F) {
            padState |= BUTTON_MASKS[5];
        }

        if ((padState & BUTTON_MASKS[4]) != 0) {
            if (btnR <= 0.5F) {
                padState &= ~BUTTON_MASKS[4];
            }
        } else if (btnR > 0.5F) {
            padState |= BUTTON_MASKS[4];
        }

        if (prev != padState) {
            listener.onPadStateChanged(padState, padTouch);
        }
    }

    /**
     * Values within ±0.01 count as zero. With analogMode 0, the stick steers a cursor that
     * updateAnalog moves; otherwise the stick position is sent directly as a touch. dpadX and
     * dpadY then set and clear the four direction bits in padState only, and the listener is
     * notified on every call.
     */
    public void onAnalogMove(float dpadX, float dpadY, float analogX, float analogY) {
        if (analogX >= -0.01F && analogX <= 0.01F) {
            analogX = 0.0F;
        }

        if (analogY >= -0.01F && analogY <= 0.01F) {
            analogY = 0.0F;
        }

        if (DrasticSettings.analogMode == 0) {
            if (analogX == 0.0F && analogY == 0.0F) {
                // On release, the cursor is recentred and stops, but the touch stays down for 10
                // updateAnalog calls before it lifts. The releaseTimer == 0 check stops repeated
                // zero readings from restarting the count.
                if (analogActive && releaseTimer == 0) {
                    releaseTimer = 10;
                    this.analogX = 0.0F;
                    this.analogY = 0.0F;
                    this.cursorX = 128.0F;
                    this.cursorY = 96.0F;
                }
            } else {
                // The first movement starts a touch at the centre (128, 96) before any step is
                // applied.
                if (!analogActive) {
                    cursorX = 128.0F;
                    cursorY = 96.0F;
                    analogActive = true;
                    padState |= 1 << 31;
                    padTouch = (128 << 16) | 96;
                }

                this.analogX = 1.0666667F * analogX;
                this.analogY = 1.0666667F * analogY;
            }
        } else {
            touchActive = false;
            if (analogX == 0.0F && analogY == 0.0F) {
                if (padTouch != 0) {
                    new Thread(new StickReset(this)).start();
                }
            } else {
                // Direct mode maps ±1 to ±64 around (128, 96); for example, x 0.5 and y -1 give
                // the point (160, 32).
                int touchX = (int) (64.0F * analogX + 128.0F);
                int touchY = (int) (64.0F * analogY + 96.0F);
                padState |= 1 << 31;
                padTouch = (touchX << 16) | touchY;
            }
        }
        // Left is set below -0.5 and cleared at or above it. The other three directions follow the
        // same pattern: Right above 0.5 on dpadX, and Up below -0.5 and Down above 0.5 on dpadY.
        if ((padState & BUTTON_MASKS[15]) != 0) {
            if (dpadX >= -0.5F) {
                padState &= ~BUTTON_MASKS[15];
            }
        } else if (dpadX < -0.5F) {
            padState |= BUTTON_MASKS[15];
        }

        if ((padState & BUTTON_MASKS[13]) != 0) {
            if (dpadX <= 0.5F) {
                padState &= ~BUTTON_MASKS[13];
            }
        } else if (dpadX > 0.5F) {
            padState |= BUTTON_MASKS[13];
        }

        if ((padState & BUTTON_MASKS[12]) != 0) {
            if (dpadY >= -0.5F) {
                padState &= ~BUTTON_MASKS[12];
            }
        } else if (dpadY < -0.5F) {
            padState |= BUTTON_MASKS[12];
        }

        if ((padState & BUTTON_MASKS[14]) != 0) {
            if (dpadY <= 0.5F) {
                padState &= ~BUTTON_MASKS[14];
            }
        } else if (dpadY > 0.5F) {
            padState |= BUTTON_MASKS[14];
        }

        listener.onPadStateChanged(padState, padTouch);
    }

    /**
     * Sets the screen area whose touches are forwarded, and the scale into 256×192. When rotated,
     * the screen height spans the 256 axis and the width the 192 axis, matching
     * handleMotionRotated. It also forgets any owning pointer.
     */
    public void setBounds(int x, int y, int width, int height, boolean rotated) {
        originX = x;
        originY = y;
        bottomY = y + height;
        swapAxes = rotated;
        touchArea.pointerId = -1;
        touchArea.mask = 0;
        touchArea.value = 1 << 31;
        touchArea.area = new HitRect(x, y, x + width, y + height);

        if (rotated) {
            scaleX = 256.0F / height;
            scaleY = 192.0F / width;
        } else {
            scaleX = 256.0F / width;
            scaleY = 192.0F / height;
        }
    }

    /**
     * Presses or releases a control directly, outside touch handling. Indices 0-15 set both
     * bitmasks and notify; for 8-11 BUTTON_MASKS is 0, so only buttonState changes. Indices 16-20
     * fire listener actions on press only, except 17, which holds fast forward while pressed.
     * Indices 21-24 press two directions at once. Other indices are ignored, and dpadIndex is
     * recomputed only by handleTouchEvent.
     */
    public void setButtonPressed(int index, boolean pressed) {
        if (index >= 0) {
            if (index < 16) {
                if (pressed) {
                    buttonState |= 1 << index;
                    padState |= BUTTON_MASKS[index];
                } else {
                    buttonState &= ~(1 << index);
                    padState &= ~BUTTON_MASKS[index];
                }
                listener.onPadStateChanged(padState, padTouch);
            } else if (index < 25) {
                if (pressed) {
                    switch (index) {
                        case 16:
                            listener.onScreenSwap();
                            return;
                        case 17:
                            listener.setFastForward(true);
                            return;
                        case 18:
                            listener.onQuickSave();
                            return;
                        case 19:
                            listener.onQuickLoad();
                            return;
                        case 20:
                            listener.onOpenMenu();
                            return;
                        case 21:
                            // Up plus Left: bits 12 and 15 in buttonState, and the matching pair
                            // in padState.
                            buttonState |= 0x9000;
                            padState |= BUTTON_MASKS[12] | BUTTON_MASKS[15];
                            listener.onPadStateChanged(padState, padTouch);
                            return;
                        case 22:
                            buttonState |= 0x3000;
                            padState |= BUTTON_MASKS[12] | BUTTON_MASKS[13];
                            listener.onPadStateChanged(padState, padTouch);
                            return;
                        case 23:
                            buttonState |= 0xC000;
                            padState |= BUTTON_MASKS[14] | BUTTON_MASKS[15];
                            listener.onPadStateChanged(padState, padTouch);
                            return;
                        case 24:
                            buttonState |= 0x6000;
                            padState |= BUTTON_MASKS[14] | BUTTON_MASKS[13];
                            listener.onPadStateChanged(padState, padTouch);
                            return;
                        default:
                            return;
                    }
                } else {
                    switch (index) {
                        case 17:
                            listener.setFastForward(false);
                            return;
                        case 21:
                            buttonState &= ~0x9000;
                            padState &= ~(BUTTON_MASKS[12] | BUTTON_MASKS[15]);
                            listener.onPadStateChanged(padState, padTouch);
                            return;
                        case 22:
                            buttonState &= ~0x3000;
                            padState &= ~(BUTTON_MASKS[12] | BUTTON_MASKS[13]);
                            listener.onPadStateChanged(padState, padTouch);
                            return;
                        case 23:
                            buttonState &= ~0xC000;
                            padState &= ~(BUTTON_MASKS[14] | BUTTON_MASKS[15]);
                            listener.onPadStateChanged(padState, padTouch);
                            return;
                        case 24:
                            buttonState &= ~0x6000;
                            padState &= ~(BUTTON_MASKS[14] | BUTTON_MASKS[13]);
                            listener.onPadStateChanged(padState, padTouch);
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    /**
     * glBufferSubData writes to the buffer bound to GL_ARRAY_BUFFER, so that buffer must be bound
     * and the GL context current. vertexOffset and texCoordOffset are byte offsets, unlike
     * firstVertex, which counts vertices. All rects must be filled before uploadVertices and
     * setupDpad read them. context is set first because reset reads the layout mode through it.
     */
    public void init(Context context, int vertexOffset, int texCoordOffset, int width, int height, CtrlLayoutSet ctrlLayout) {
        this.context = context;
        this.texCoordOffset = texCoordOffset;
        float scaledWidth = width;
        float scaledHeight = height;

        // On large screens only the sizes derived here, selectWidth and startWidth, shrink by 0.6.
        if (TextureLoader.isLargeScreen(context)) {
            scaledWidth *= 0.6F;
            scaledHeight *= 0.6F;
        }

        // faceButtons.width holds three button widths, so dividing by 3 recovers one button. A gap
        // of half a button lays the four buttons out as a diamond centred on faceButtons.x and y,
        // with X on top, Y on the left, A on the right and B at the bottom. Example: width 864 and
        // centre (586, 1426) put X at (442, 994).
        int btnUnscaled = ctrlLayout.faceButtons.width / 3;
        int btnGap = (int) (0.5F * btnUnscaled);
        int selectWidth = (int) (scaledWidth * 0.1F);

        int centerX = ctrlLayout.faceButtons.x;
        int centerY = ctrlLayout.faceButtons.y;

        buttonRects[12].height = ctrlLayout.dpad.height;
        buttonRects[12].width = ctrlLayout.dpad.width;
        buttonRects[12].x = ctrlLayout.dpad.x;
        buttonRects[12].y = ctrlLayout.dpad.y;

        buttonRects[3].width = buttonRects[2].width = buttonRects[0].width = buttonRects[1].width = btnUnscaled;
        buttonRects[3].height = buttonRects[2].height = buttonRects[0].height = buttonRects[1].height = btnUnscaled;
        buttonRects[3].x = centerX + btnGap;
        buttonRects[3].y = centerY - btnGap;
        buttonRects[2].x = centerX - btnGap;
        buttonRects[2].y = centerY + btnGap;
        buttonRects[0].x = centerX - btnGap;
        buttonRects[0].y = centerY - (btnGap + btnUnscaled);
        buttonRects[1].x = centerX - (btnUnscaled + btnGap);
        buttonRects[1].y = centerY - btnGap;

        buttonRects[5].width = ctrlLayout.leftShoulder.width;
        buttonRects[5].height = ctrlLayout.leftShoulder.height;
        buttonRects[4].width = ctrlLayout.rightShoulder.width;
        buttonRects[4].height = ctrlLayout.rightShoulder.height;
        buttonRects[5].x = ctrlLayout.leftShoulder.x;
        buttonRects[5].y = ctrlLayout.leftShoulder.y;
        buttonRects[4].x = ctrlLayout.rightShoulder.x;
        buttonRects[4].y = ctrlLayout.rightShoulder.y;

        buttonRects[6].width = ctrlLayout.start.width;
        buttonRects[6].height = ctrlLayout.start.height;
        buttonRects[6].x = ctrlLayout.start.x;
        buttonRects[6].y = ctrlLayout.start.y;

        buttonRects[7].width = ctrlLayout.select.width;
        buttonRects[7].height = ctrlLayout.select.height;
        buttonRects[7].x = ctrlLayout.select.x;
        buttonRects[7].y = ctrlLayout.select.y;

        // Rects 8-11 are overlay buttons at the bottom centre. Rect 8 takes the slot between Start
        // and Select, and rect 10, shown while the menu is closed, is a strip on the bottom edge.
        // 9 and 11 stack above it: with selectWidth 108 on a 1920-high surface, both are 124×55,
        // at y 1783 and 1700.
        buttonRects[8].width = selectWidth;
        buttonRects[8].height = (int) (0.52 * selectWidth);

        buttonRects[8].y = height - selectWidth / 2;
        buttonRects[8].x = (width - selectWidth) / 2;

        buttonRects[10].width = selectWidth;
        buttonRects[10].height = (int) (0.42 * selectWidth);
        buttonRects[10].y = height - buttonRects[10].height + 1;
        buttonRects[10].x = (width - selectWidth) / 2;
        buttonRects[9].width = (int) (selectWidth * 1.15);
        buttonRects[9].height = (int) (buttonRects[9].width * 0.45);
        buttonRects[9].x = (width - buttonRects[9].width) / 2;
        buttonRects[9].y = height - (int) (buttonRects[9].height * 2.5);

        buttonRects[11].width = (int) (selectWidth * 1.15);
        buttonRects[11].height = (int) (buttonRects[11].width * 0.45);
        buttonRects[11].x = (width - buttonRects[11].width) / 2;
        buttonRects[11].y = height - buttonRects[11].height * 4;

        // The landscape set repeats the calculation; startWidth is 15% of the scaled height, the
        // same as startSize in createLayout's landscape branch.
        btnUnscaled = ctrlLayout.faceButtons.width / 3;
        btnGap = (int) (0.5F * btnUnscaled);
        int startWidth = (int) (scaledHeight * 0.15F);

        centerX = ctrlLayout.faceButtons.x;
        centerY = ctrlLayout.faceButtons.y;

        altButtonRects[12].height = ctrlLayout.dpad.height;
        altButtonRects[12].width = ctrlLayout.dpad.width;
        altButtonRects[12].x = ctrlLayout.dpad.x;
        altButtonRects[12].y = ctrlLayout.dpad.y;

        // The diamond is turned a quarter: A on top, B on the right, Y at the bottom and X on the
        // left.
        altButtonRects[3].width = altButtonRects[2].width = altButtonRects[0].width = altButtonRects[1].width = btnUnscaled;
        altButtonRects[3].height = altButtonRects[2].height = altButtonRects[0].height = altButtonRects[1].height = btnUnscaled;
        altButtonRects[3].x = centerX - btnGap;
        altButtonRects[3].y = centerY - (btnGap + btnUnscaled);
        altButtonRects[2].x = centerX + btnGap;
        altButtonRects[2].y = centerY - btnGap;
        altButtonRects[0].x = centerX - (btnUnscaled + btnGap);
        altButtonRects[0].y = centerY - btnGap;
        altButtonRects[1].x = centerX - btnGap;
        altButtonRects[1].y = centerY + btnGap;

        altButtonRects[5].height = ctrlLayout.leftShoulder.height;
        altButtonRects[5].width = ctrlLayout.leftShoulder.width;
        altButtonRects[4].height = ctrlLayout.rightShoulder.height;
        altButtonRects[4].width = ctrlLayout.rightShoulder.width;
        altButtonRects[5].x = ctrlLayout.leftShoulder.x;
        altButtonRects[5].y = ctrlLayout.leftShoulder.y;
        altButtonRects[4].x = ctrlLayout.rightShoulder.x;
        altButtonRects[4].y = ctrlLayout.rightShoulder.y;

        altButtonRects[6].width = ctrlLayout.start.width;
        altButtonRects[6].height = ctrlLayout.start.height;
        altButtonRects[6].x = ctrlLayout.start.x;
        altButtonRects[6].y = ctrlLayout.start.y;

        altButtonRects[7].width = ctrlLayout.select.width;
        altButtonRects[7].height = ctrlLayout.select.height;
        altButtonRects[7].x = ctrlLayout.select.x;
        altButtonRects[7].y = ctrlLayout.select.y;

        // In landscape the overlay buttons line up near the right edge, centred vertically: 8 and
        // 10 sit at the edge, and 9 and 11 sit 2.75 and 4.2 of their own widths in from it.
        altButtonRects[8].width = (int) (0.52 * startWidth);
        altButtonRects[8].height = startWidth;
        altButtonRects[8].y = (height - startWidth) / 2;
        altButtonRects[8].x = width - altButtonRects[8].width;
        altButtonRects[10].height = startWidth;
        altButtonRects[10].width = (int) (0.42 * startWidth);
        altButtonRects[10].y = (height - startWidth) / 2;
        altButtonRects[10].x = width - altButtonRects[10].width + 1;
        altButtonRects[9].width = startWidth / 2;
        altButtonRects[9].height = startWidth;
        altButtonRects[9].x = width - (int) (altButtonRects[9].width * 2.75);
        altButtonRects[9].y = (height - startWidth) / 2;
        altButtonRects[11].width = startWidth / 2;
        altButtonRects[11].height = startWidth;
        altButtonRects[11].x = width - (int) (altButtonRects[11].width * 4.2);
        altButtonRects[11].y = (height - startWidth) / 2;

        // Texture names are generated here, so the GL context must be current; loadTexture then
        // fills each name from its raw resource.
        GLES20.glGenTextures(BUTTON_RES.length, buttonTextures, 0);
        GLES20.glGenTextures(DPAD_RES.length, dpadTextures, 0);

        for (int i = 0; i < DPAD_RES.length; i++) {
            TextureLoader.loadTexture(context, DPAD_RES[i], dpadTextures[i]);
        }

        for (int i = 0; i < BUTTON_RES.length; i++) {
            TextureLoader.loadTexture(context, BUTTON_RES[i], buttonTextures[i]);
        }

        // The order matters. The vertices and hit zones need the rects above, and reset comes last
        // so that its layout mode and menu visibility land on top of setupDpad's flags before it
        // notifies the listener.
        uploadVertices(vertexOffset, texCoordOffset, width, height);
        setupDpad(ctrlLayout);
        analogBounds = new HitCircle(128, 96, 64);
        reset();
    }

    /**
     * Changes only which set is tested and drawn; pointerIds and bits taken through the other set
     * are left as they are.
     */
    public synchronized void setLandscape(boolean landscape) {
        if (landscape) {
            firstVertex = 78;
            activeButtons = altButtons;
        } else {
            firstVertex = 0;
            activeButtons = buttons;
        }
    }

    /**
     * Handles one pointer event against the active buttons and returns true when action 0 or 1
     * pressed at least one button. The loops do not stop at the first hit, so a point inside two
     * zones holds both. The listener hears of the event only when a pad bit in 0xF0FF changed,
     * when the event was a cancel, or when the forwarded screen touch changed.
     */
    public boolean handleTouchEvent(TouchEvent touch) {
        boolean changed = true;
        boolean cancelled = false;
        int prevButtonState = buttonState;
        boolean pressed;

        switch (touch.action) {
            case 0: {
                pressed = false;
                for (PadButton b : activeButtons) {
                    if (b.enabled && !b.hidden && b.area.contains(touch.x, touch.y)) {
                        b.pointerId = touch.pointerId;

                        // The layout button (mask 512) records its pointer but sets no bit; it
                        // acts only on release.
                        if (b.mask != 512) {
                            buttonState |= b.mask;
                            padState |= b.value;

                            if (b.mask == 2048) {
                                // Button 11 (mask 2048) turns setWhitenoiseFeed on while held and
                                // off on release or cancel.
                                DraSticJNI.setWhitenoiseFeed(true);
                            }
                        }
                        pressed = true;
                    }
                }
                break;
            }
            case 1: {
                pressed = false;
                for (PadButton b : activeButtons) {
                    if (b.enabled && !b.hidden) {
                        if (b.area.contains(touch.x, touch.y)) {
                            // Sliding onto a button presses it, unless this pointer already holds
                            // it or owns the forwarded screen touch, so a screen drag that passes
                            // over buttons presses none.
                            if (b.pointerId != touch.pointerId && touchArea.pointerId != touch.pointerId) {
                                b.pointerId = touch.pointerId;

                                if (b.mask != 512) {
                                    buttonState |= b.mask;
                                    padState |= b.value;

                                    if (b.mask == 2048) {
                                        DraSticJNI.setWhitenoiseFeed(true);
                                    }
                                }
                                pressed = true;
                            }
                        } else if (b.pointerId == touch.pointerId) {
                            b.pointerId = -1;
                            buttonState &= ~b.mask;
                            padState &= ~b.value;
                        }
                    }
                }
                break;
            }
            case 2:
                for (PadButton b : this.activeButtons) {
                    // Overlay buttons act on release and return at once, before the notification
                    // below. The button a pointer holds is released even when it was hidden meanwhile.
                    if (b.enabled && (b.pointerId == touch.pointerId || (!b.hidden && b.area.contains(touch.x, touch.y)))) {
                        b.pointerId = -1;

                        if (b.mask == 512) {
                            reloadLayout();
                            return false;
                        }
                        buttonState &= ~b.mask;
                        padState &= ~b.value;

                        if (b.mask == 256) {
                            // reset clears all state and notifies the listener itself.
                            listener.onOpenMenu();
                            reset();
                            return false;
                        }
                        if (b.mask == 1024) {
                            holdTimer = 3000;
                            setMenuOpen(true);
                            return false;
                        }
                        if (b.mask == 2048) {
                            DraSticJNI.setWhitenoiseFeed(false);
                            return false;
                        }
                    }
                }
                pressed = false;
                break;
            case 3:
                // A cancel runs the same overlay actions as a release for any button still held,
                // whichever pointer holds it.
                for (PadButton b : this.activeButtons) {
                    if (b.enabled && b.pointerId != -1) {
                        b.pointerId = -1;
                        if (b.mask == 512) {
                            reloadLayout();
                            return false;
                        }
                        if (b.mask == 256) {
                            listener.onOpenMenu();
                            reset();
                            return false;
                        }
                        if (b.mask == 1024) {
                            holdTimer = 3000;
                            setMenuOpen(true);
                            return false;
                        }
                        if (b.mask == 2048) {
                            DraSticJNI.setWhitenoiseFeed(false);
                            // A cancel skips the general bit clearing a release does, so button
                            // 11's bit is cleared here before returning.
                            buttonState &= ~0x800;
                            return false;
                        }
                    }
                }
                // Keeps only bit 0x200, the layout button, and drops every other held bit along
                // with the screen touch. Setting cancelled forces the notification even if no pad
                // bit was set.
                buttonState &= 0x200;
                padState = 0;
                padTouch = 0;
                pressed = false;
                cancelled = true;
                break;
            default:
                pressed = false;
                break;
        }

        // 0xF0FF covers the face, shoulder, Start, Select and direction bits but not the overlay
        // bits 8-11; only a change in the direction bits 12-15 needs a new dpad image.
        if ((0xF0FF & prevButtonState) != (buttonState & 0xF0FF)) {
            if ((0xF000 & prevButtonState) != (buttonState & 0xF000)) {
                updateDpadIndex();
            }
        } else {
            changed = cancelled;
        }

        // 0x9C0 is Start, Select and overlay buttons 8 and 11, all shown while the menu is open.
        if (menuOpen && (prevButtonState & 0x9C0) != (buttonState & 0x9C0)) {
            holdTimer = 3000;
        }

        // Layout mode 2 never feeds the touch screen. In other modes, a touch that changed a game
        // button, or whose pointer holds one, is not also passed on as a screen touch unless
        // touchThroughButtons is set; a pointer holding an overlay button (bits 8-11) never is.
        boolean holdsButton = false;
        boolean holdsOverlay = false;
        for (PadButton b : this.activeButtons) {
            // This runs after the switch, so a pointer whose button was just released no longer
            // counts as holding it, and the release can pass through.
            holdsButton |= b.pointerId == touch.pointerId;
            holdsOverlay |= b.pointerId == touch.pointerId && (b.mask & 0xF00) != 0;
        }
        if (layoutMode != 2 && !holdsOverlay && ((!changed && !holdsButton) || DrasticSettings.touchThroughButtons)) {
            if (swapAxes) {
                // The result is OR-ed in, so a change to the screen touch alone still triggers the
                // notification.
                changed |= handleMotionRotated(touch);
            } else {
                changed |= handleMotion(touch);
            }
        }

        if (changed) {
            listener.onPadStateChanged(padState, padTouch);
        }

        // pressed stays false for actions 2 and 3; the early overlay returns give false directly.
        return pressed;
    }

    /**
     * Advances the analog cursor by one step, with both countdowns counting calls of this method.
     * It acts only when analogCursor is on, analogMode is 0 and the stick is in use. While moving,
     * each call adds analogX and analogY and sends the cursor as a touch; leaving the circle lifts
     * the touch, recentres the cursor and waits 6 calls.
     */
    public void updateAnalog() {
        if (DrasticSettings.analogCursor && DrasticSettings.analogMode == 0) {
            if (analogActive) {
                if (releaseTimer > 0) {
                    releaseTimer--;
                    // Once the 10-call delay set by onAnalogMove runs out, the touch lifts, and
                    // the stick must move again to restart from the centre.
                    if (releaseTimer <= 0) {
                        padState &= ~(1 << 31);
                        padTouch = 0;
                        analogActive = false;
                        listener.onPadStateChanged(padState, padTouch);
                    }
                } else if (repeatDelay > 0) {
                    repeatDelay--;
                } else {
                    cursorX += analogX;
                    cursorY += analogY;

                    int touchX = (int) cursorX;
                    int touchY = (int) cursorY;

                    if (analogBounds.contains(touchX, touchY)) {
                        padTouch = (touchX << 16) | touchY;
                        padState |= 1 << 31;
                    } else {
                        repeatDelay = 6;
                        cursorX = 128.0F;
                        cursorY = 96.0F;
                        // padTouch keeps the last point inside the circle; only the touch bit is
                        // cleared.
                        padState &= ~(1 << 31);
                    }
                    listener.onPadStateChanged(padState, padTouch);
                }
            }
        }
    }

    /**
     * The value DrasticSettings.setLayoutMode returns, not mode itself, becomes layoutMode. Mode 1
     * hides controls 0-5 and 12-15, any other mode shows them, and Start, Select and overlay
     * buttons 6-11 are left to setMenuOpen.
     */
    public synchronized void applyLayoutMode(int mode) {
        layoutMode = DrasticSettings.setLayoutMode(context, mode);
        boolean isFullscreen = layoutMode == 1;

        for (int index = 0; index < 16; index++) {
            if (index != 8 && index != 9 && index != 10 && index != 6 && index != 7 && index != 11) {
                buttons[index].hidden = isFullscreen;
                altButtons[index].hidden = isFullscreen;
            }
        }

        // Mode 2 drops any forwarded screen touch now, because handleTouchEvent stops forwarding
        // in that mode and could no longer release it.
        if (layoutMode == 2) {
            touchArea.pointerId = -1;
            padState &= ~(1 << 31);
        }

        // The layout button's texture depends on layoutMode; draw applies it through
        // updateMenuTexCoords while the GL calls are being made.
        dirty = true;
    }

    /**
     * Opening shows overlay buttons 8, 9 and 11 and hides 10, whose release opens the menu;
     * closing does the reverse. Start and Select follow the menu unless keepStartSelectVisible is
     * set, in which case their hidden flags are left unchanged.
     */
    public void setMenuOpen(boolean open) {
        menuOpen = open;
        buttons[8].hidden = !open;
        altButtons[8].hidden = !open;
        buttons[9].hidden = !open;
        altButtons[9].hidden = !open;
        buttons[11].hidden = !open;
        altButtons[11].hidden = !open;
        buttons[10].hidden = open;
        altButtons[10].hidden = open;

        if (!DrasticSettings.keepStartSelectVisible) {
            buttons[6].hidden = !open;
            altButtons[6].hidden = !open;
            buttons[7].hidden = !open;
            altButtons[7].hidden = !open;
        }

        if (open) {
            // Button 10 is hidden while the menu is open, so its bit is cleared too.
            buttonState &= ~0x400;
            new Thread(new DelayedReset(this)).start();
        }
    }

    /**
     * Draws the active set from baseVertex + firstVertex, with blending on only for these calls;
     * draw binds only the textures and issues the draw calls. It is synchronized with
     * applyLayoutMode, so dirty and layoutMode are read together. In layout mode 1 the dpad image
     * is skipped as well as its hidden zones.
     */
    public synchronized void draw(int baseVertex) {
        if (dirty) {
            updateMenuTexCoords();
            dirty = false;
        }
        int vOffset = firstVertex + baseVertex;

        GLES20.glEnable(GLES20.GL_BLEND);

        // vOffset advances even for skipped buttons, so quad i always starts at the base plus 6i.
        // A pressed button uses the second button texture.
        for (int i = 0; i < 12; i++) {
            if (activeButtons[i].enabled && !activeButtons[i].hidden) {
                int pressed = (buttonState & (1 << i)) != 0 ? 1 : 0;
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, buttonTextures[pressed]);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, vOffset, 6);
            }
            vOffset += 6;
        }

        if (dpadVisible && layoutMode != 1) {
            // dpadIndex picks one of the nine dpad textures, and the quad's texture coordinates
            // cover the whole image.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dpadTextures[dpadIndex]);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, vOffset, 6);
        }

        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
