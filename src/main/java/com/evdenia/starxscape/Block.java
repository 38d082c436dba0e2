/*
 * Models one cell's block on the game board: a type id (empty, six normal colors, stone, six power
 * and six evil types), a per-tick state, and the drawing and saving of that block. Each tick,
 * updateWorld advances the block's animations and its state machine (hanging, stationary, falling,
 * collapsing, powered, free) for a given row and column. It asks the Board whether the cell below
 * accepts the block and calls back into the Board for moves, power effects, stars and sound
 * counters. applyBlockPower and applyEvilPower fire the special effects. Sprites, the color table,
 * the recycling pool and one drawing rectangle are static and shared by all blocks, and
 * setupBitmaps must set the cell size before anything is drawn.
 */
package com.evdenia.starxscape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import java.io.Serializable;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable with every animation field transient, so only game fields are written; updateWorld
 * rebuilds the animations when it finds mAnimation null on a restored object.
 */
class Block implements Serializable {
    /**
     * Type ids index sBitmap and sBlockColor, so every id in use must stay below BLOCK_TYPE_COUNT
     * (21).
     */
    public static final int EMPTY_BLOCK = 0;
    public static final int PURPLE_BLOCK = 1;
    public static final int GREEN_BLOCK = 2;

    public static final int YELLOW_BLOCK = 3;
    public static final int BLUE_BLOCK = 4;
    /**
     * RED is 5 and CYAN is 6, so the six normal colors fill ids 1 through 6 without a gap, which
     * the range test in isNormalBlock relies on.
     */
    public static final int CYAN_BLOCK = 6;
    public static final int RED_BLOCK = 5;
    public static final int STONE_BLOCK = 7;

    /**
     * Derived ranges: normal ids are 1..6, power ids 8..13 (the +2 skips STONE_BLOCK at 7), evil
     * ids 14..19, and MAX_BLOCK_TYPE is 20.
     */
    public static final int NORMAL_BLOCK_BEGIN = PURPLE_BLOCK;
    public static final int NORMAL_BLOCK_COUNT = 6;
    public static final int NORMAL_BLOCK_END = NORMAL_BLOCK_BEGIN + NORMAL_BLOCK_COUNT - 1;
    public static final int POWER_BLOCK_BEGIN = NORMAL_BLOCK_END + 2;
    public static final int POWER_BLOCK_COUNT = 6;
    public static final int POWER_BLOCK_END = POWER_BLOCK_BEGIN + POWER_BLOCK_COUNT - 1;
    public static final int EVIL_BLOCK_BEGIN = POWER_BLOCK_END + 1;
    public static final int EVIL_BLOCK_COUNT = 6;
    public static final int EVIL_BLOCK_END = EVIL_BLOCK_BEGIN + EVIL_BLOCK_COUNT - 1;
    public static final int MAX_BLOCK_TYPE = EVIL_BLOCK_END + 1;

    /**
     * These are 600 and 200 ticks. With setEvilCountDown(600, 200), applyEvilPower starts the fast
     * animation on the 401st stationary tick and releases the effect on the 601st.
     */
    public static final int DEFAULT_EVIL_COUNTDOWN = 2 * 10 * 30;
    public static final int EVIL_COUNTDOWN_IMMINENT = 2 * 100;

    /**
     * Powers sit at fixed offsets from POWER_BLOCK_BEGIN (8): ROW_DROP 8, STONE_DROP 9,
     * COLOR_TOUCH 10, BLUE_BOMB 11, FLAME_BLAST 12, RAISE_BAR 13. The color table uses the same
     * offsets, so BLUE_BOMB_POWER is drawn blue and FLAME_BLAST_POWER red.
     */
    public static final int BLUE_BOMB_POWER = POWER_BLOCK_BEGIN + 3;
    public static final int FLAME_BLAST_POWER = POWER_BLOCK_BEGIN + 4;
    public static final int ROW_DROP_POWER = POWER_BLOCK_BEGIN + 0;
    public static final int STONE_DROP_POWER = POWER_BLOCK_BEGIN + 1;
    public static final int COLOR_TOUCH_POWER = POWER_BLOCK_BEGIN + 2;
    public static final int RAISE_BAR_POWER = POWER_BLOCK_BEGIN + 5;

    /**
     * Evil ids from EVIL_BLOCK_BEGIN (14): ROW_GROW 14, STONE_RAIN 15, STONE_TOUCH 16, BLUE_FIZZLE
     * 17 (blue), FLAME_FIZZLE 18 (red), LOWER_BAR 19 (cyan).
     */
    public static final int STONE_RAIN_EVIL = EVIL_BLOCK_BEGIN + 1;
    public static final int STONE_TOUCH_EVIL = EVIL_BLOCK_BEGIN + 2;
    public static final int BLUE_FIZZLE_EVIL = EVIL_BLOCK_BEGIN + 3;
    public static final int FLAME_FIZZLE_EVIL = EVIL_BLOCK_BEGIN + 4;
    public static final int ROW_GROW_EVIL = EVIL_BLOCK_BEGIN + 0;
    public static final int LOWER_BAR_EVIL = EVIL_BLOCK_BEGIN + 5;

    /**
     * updateBoardBlockByState has no case for STATE_INCOMING or STATE_DROPPIECE, so those states
     * are only drawn here and never advanced. STATE_STATIONARY is private, and other classes reach
     * it through setStateStationary.
     */
    public static final int STATE_INCOMING = 1;
    public static final int STATE_DROPPIECE = 2;
    private static final int STATE_STATIONARY = 3;
    public static final int STATE_HANGING = 4;
    public static final int STATE_FALLING = 5;
    public static final int STATE_COLLAPSING = 6;
    public static final int STATE_POWERED = 7;
    public static final int STATE_FREE = 8;

    private int mBlockType = EMPTY_BLOCK;
    /**
     * New and reset blocks start hanging, so their first update reads the cell below and decides
     * whether they settle, fall or keep hanging.
     */
    private int mState = STATE_HANGING;
    /**
     * mFallingStep counts 0..MAX_FALL_STEPS within one row of falling. mCollapsingStep counts
     * 0..MAX_COLLAPSE_STEPS and also drives the shrink in drawBlock.
     */
    private int mFallingStep = 0;
    private int mCollapsingStep = 0;
    /**
     * A power or evil id, or 0 when never powered. It indexes mAnimationPowered and
     * mAnimationPoweredTarget, whose slot 0 holds the shared no-op.
     */
    private int mPoweredByType = 0;
    private int mPoweredSteps = 0;
    /**
     * 30 for powers and 50 for evil effects, chosen in startPowered.
     */
    private int mMaxPoweredSteps = MAX_POWERED_STEPS;
    private boolean mPoweredTarget = false;
    private boolean mPowerUsed = false;  // a block will consume the power only once per situation

    /**
     * A horizontal pixel offset that drawBlock adds to x; it never moves the block between board
     * cells.
     */
    private float mShakeOffsetX;

    // STATE_FREE specific values that won't be used in other states
    private float mFreeDestX = 0;
    private float mFreeDestY = 0;
    /**
     * mFreeX and mFreeY start at the cell's pixel origin (column times block width, row times
     * block height). Velocity moves them each tick, and acceleration changes the velocity.
     */
    private float mFreeX = 0;
    private float mFreeY = 0;
    private float mFreeVelocityX = 0;
    private float mFreeVelocityY = 0;
    private float mFreeAccelerationX = 0;
    private float mFreeAccelerationY = 0;
    private int mFreeStage = 0;

    /**
     * With these defaults an evil block releases its effect on its first stationary tick, because
     * -1 never equals -99 and drops to -2 on that tick.
     */
    private int mEvilCountDown = -1;
    private int mEvilCountDownImminent = -99;

    /**
     * Offsets to the eight surrounding cells, listed row by row from the row above (dy -1) to the
     * row below (dy +1), with the cell itself left out.
     */
    public static final int[] NEIGHBOR_X = new int[8]; // {-1, 0, 1, -1, 1, -1, 0, 1};
    public static final int[] NEIGHBOR_Y = new int[8]; // {-1, -1, -1, 0, 0, 1, 1, 1};

    static {
        NEIGHBOR_X[0] = -1; NEIGHBOR_Y[0] = -1;
        NEIGHBOR_X[1] = 0; NEIGHBOR_Y[1] = -1;
        NEIGHBOR_X[2] = 1; NEIGHBOR_Y[2] = -1;

        NEIGHBOR_X[3] = -1; NEIGHBOR_Y[3] = 0;
        NEIGHBOR_X[4] = 1; NEIGHBOR_Y[4] = 0;

        NEIGHBOR_X[5] = -1; NEIGHBOR_Y[5] = 1;
        NEIGHBOR_X[6] = 0; NEIGHBOR_Y[6] = 1;
        NEIGHBOR_X[7] = 1; NEIGHBOR_Y[7] = 1;
    }

    /**
     * A counter advances until it equals its limit, and the following tick acts. So a falling
     * block spends 5 ticks per row, a collapse ends on tick 21, and a power ends on tick 31 (or 51
     * for evil).
     */
    public static final int MAX_FALL_STEPS = 4;
    public static final int MAX_FREE_STEPS = 150;
    public static final int MAX_COLLAPSE_STEPS = 20;
    public static final int MAX_POWERED_STEPS = 30;
    public static final int MAX_POWERED_LONG_STEPS = 50;
    // bitmaps will hold a rounded rect sprite in each color: yellow, cyan, red, blue, purple, green.
    public static final int BLOCK_TYPE_COUNT = 21;
    /**
     * One sprite per type id, built by setupBitmaps; it stays null until the first call with a
     * nonzero size.
     */
    private static Bitmap[] sBitmap;
    // adjust indexes by segment below
    private static int[] sBlockColor = new int[BLOCK_TYPE_COUNT];
    /**
     * A stack of up to 98 released blocks; sFreeBlockCount is both the number held and the index
     * of the next free slot.
     */
    private static Block[] sFreeBlocks = new Block[98];
    private static int sFreeBlockCount = 0;
    /**
     * Tallies of reused blocks versus freshly constructed ones, counted by allocateBlock.
     */
    private static int sFreeBlockHit = 0;
    private static int sFreeBlockMiss = 0;

    /**
     * Cell size in pixels from the last setupBitmaps call. Both start at 0, so the first call with
     * a real size always builds the sprites.
     */
    private static int sBlockWidth = 0;
    private static int sBlockHeight = 0;
    /**
     * Shared source of the random drift given to blocks turned into flying stars.
     */
    private static Random sRandom = new Random();
    static {
        // The power and evil entries repeat the six normal colors in id order. This lets sameColor
        // pair a special block with the normal block of its color.
        sBlockColor[EMPTY_BLOCK] = Const.BKGD_COLOR;
        sBlockColor[STONE_BLOCK] = Color.GRAY;

        sBlockColor[PURPLE_BLOCK] = Color.MAGENTA;
        sBlockColor[GREEN_BLOCK] = Color.GREEN;
        sBlockColor[YELLOW_BLOCK] = Color.YELLOW;
        sBlockColor[BLUE_BLOCK] = Color.BLUE;
        sBlockColor[RED_BLOCK] = Color.RED;
        sBlockColor[CYAN_BLOCK] = Color.CYAN;

        sBlockColor[POWER_BLOCK_BEGIN + 0] = Color.MAGENTA;
        sBlockColor[POWER_BLOCK_BEGIN + 1] = Color.GREEN;
        sBlockColor[POWER_BLOCK_BEGIN + 2] = Color.YELLOW;
        sBlockColor[POWER_BLOCK_BEGIN + 3] = Color.BLUE;
        sBlockColor[POWER_BLOCK_BEGIN + 4] = Color.RED;
        sBlockColor[POWER_BLOCK_BEGIN + 5] = Color.CYAN;

        sBlockColor[EVIL_BLOCK_BEGIN + 0] = Color.MAGENTA;
        sBlockColor[EVIL_BLOCK_BEGIN + 1] = Color.GREEN;
        sBlockColor[EVIL_BLOCK_BEGIN + 2] = Color.YELLOW;
        sBlockColor[EVIL_BLOCK_BEGIN + 3] = Color.BLUE;
        sBlockColor[EVIL_BLOCK_BEGIN + 4] = Color.RED;
        sBlockColor[EVIL_BLOCK_BEGIN + 5] = Color.CYAN;
    }

    /**
     * Per-object animations. reset() does not clear them, so a pooled block reuses the loops
     * already built for it.
     */
    private transient Animatable mAnimation;
    private transient Animatable mAnimationPower;
    private transient Animatable mAnimationEvil;
    private transient Animatable[] mAnimationPowered;
    private transient Animatable[] mAnimationPoweredTarget;
    private transient Animatable mAnimationStar;
    /**
     * One stateless no-op shared by every block and every empty table slot.
     */
    private static Animatable sAnimationNoop = new AnimationNoop();

    /**
     * One rectangle shared by every collapsing draw, so drawBlock allocates nothing per frame;
     * each draw overwrites all four edges before using it.
     */
    private static Rect sCollapsingDstRect = new Rect();

    /**
     * Rebuilds every sprite only when the requested size differs from the cached one, so repeated
     * calls with the same size cost nothing.
     */
    static void setupBitmaps(int blockWidth, int blockHeight) {
        if (sBlockWidth != blockWidth || sBlockHeight != blockHeight) {
            sBlockWidth = blockWidth;
            sBlockHeight = blockHeight;
            // A new array per size change; blocks keep no sprite references of their own, so the
            // next draw uses the new sprites.
            sBitmap = new Bitmap[BLOCK_TYPE_COUNT];
            for (int i = 0; i < BLOCK_TYPE_COUNT; i++) {
                createBlockBitmap(i, sBlockColor[i]);
            }
        }
    }

    /**
     * Paints a rounded-rectangle sprite: a gradient fill in the type's color inside a darker
     * 2-pixel rim. radius is a quarter of the width. For a 48x48 block the radius is 12: the top
     * cap fills rows 2 to 13, widening from x 13..35 to x 2..46. The body fills rows 14 to 33 at x
     * 2..46, and the bottom cap fills rows 34 to 45, narrowing back to x 13..35.
     */
    private static void createBlockBitmap(int blockType, int color) {
        Canvas c = new Canvas();
        Paint p = new Paint();
        // darker is two steps darker than color and is used for the rim; darker2 is one step
        // darker and is the gradient's outer color.
        int darker = ColorUtil.getDarkerColor(ColorUtil.getDarkerColor(color));
        int darker2 = ColorUtil.getDarkerColor(color);
        sBitmap[blockType] = Bitmap.createBitmap(sBlockWidth, sBlockHeight, Bitmap.Config.ARGB_8888);
        c.setBitmap(sBitmap[blockType]);
        c.drawColor(Color.TRANSPARENT);
        p.setDither(true);

        Shader shader;
        // The gradient is centered on the sprite's top-left corner and fades from color to darker2
        // over two-thirds of the height, or the full height for stone. CLAMP paints darker2 beyond
        // that radius.
        if (blockType == STONE_BLOCK)
            shader = new RadialGradient(0, 0, sBlockHeight, color, darker2, Shader.TileMode.CLAMP);
        else
            shader = new RadialGradient(0, 0, sBlockHeight*2/3, color, darker2, Shader.TileMode.CLAMP);

        int radius = sBlockWidth/4;
        int drawGap = 2;
        int i;
        // upper rounded part, narrowing towards the top
        p.setColor(color);
        p.setShader(shader);
        for (i = 0; i < radius; i++) {
            c.drawLine(radius-1-i+drawGap, drawGap+i, sBlockWidth-(radius-1-i)-drawGap, drawGap+i, p);
        }
        p.setShader(null);
        // Two-pixel darker strips at both ends of each top-cap row trace the rim of the upper
        // corners.
        p.setColor(darker);
        for (i = 0; i < radius; i++) {
            c.drawLine(radius-1-i, drawGap+i, radius-1-i+drawGap, drawGap+i, p);
            c.drawLine(sBlockWidth-(radius-1-i)-drawGap, drawGap+i, sBlockWidth-(radius-1-i), drawGap+i, p);
        }
        p.setColor(color);
        p.setShader(shader);
        for (i = radius+drawGap; i < sBlockHeight- (radius+drawGap); i++)
            c.drawLine(0+drawGap, i, sBlockWidth-0-drawGap, i, p);
        p.setShader(null);
        p.setColor(color);
        p.setShader(shader);
        for (i = 0; i < radius; i++)
            c.drawLine(0+i+drawGap, sBlockHeight-(radius+drawGap)+i, sBlockWidth-0-i-drawGap, sBlockHeight-(radius+drawGap)+i, p);
        p.setShader(null);
        // The same two-pixel strips trace the rim of the lower corners, left side first and then
        // right.
        p.setColor(darker);
        for (i = 0; i < radius; i++)
            c.drawLine(0+i, sBlockHeight-(radius+drawGap)+i, 0+i+drawGap, sBlockHeight-(radius+drawGap)+i, p);
        for (i = 0; i < radius; i++)
            c.drawLine(sBlockWidth-0-i, sBlockHeight-(radius+drawGap)+i, sBlockWidth-0-i-drawGap, sBlockHeight-(radius+drawGap)+i, p);
        // outline: top, left, bottom, right
        p.setColor(darker);
        // The top rim covers rows 0 and 1, drawn as two segments that meet at x = width - radius -
        // drawGap.
        for (i = 1; i <= drawGap; i++)
            c.drawLine(radius-i+drawGap, 0+i-1, sBlockWidth-radius-drawGap, 0+i-1, p);
        for (i = 1; i <= drawGap; i++)
            c.drawLine(sBlockWidth-radius-drawGap, 0+i-1, sBlockWidth-(radius-i+drawGap), 0+i-1, p);

        p.setColor(darker);
        for (i = 1; i <= drawGap; i++)
            c.drawLine(0+i-1, radius-1+drawGap, 0+i-1, sBlockHeight-(radius-1)-drawGap, p);

        p.setColor(darker);
        for (i = 1; i <= drawGap; i++)
            c.drawLine(radius-i+drawGap, sBlockHeight-i, sBlockWidth-(radius-i+drawGap), sBlockHeight-i, p);

        p.setColor(darker);
        for (i = 1; i <= drawGap; i++)
            c.drawLine(sBlockWidth-i, radius-1+drawGap, sBlockWidth-i, sBlockHeight-(radius-1)-drawGap, p);
    }

    // {{ InstancePool
    public static Block allocateBlock(int blockType) {
        // Pops the most recently released block if the pool has one; otherwise it constructs a new
        // block. Either way the block carries blockType and reset defaults, because releaseBlock
        // reset it before pooling.
        Block block;
        if (sFreeBlockCount == 0) {
            sFreeBlockMiss++;
            block = new Block(blockType);
        } else {
            sFreeBlockCount--;
            block = sFreeBlocks[sFreeBlockCount];
            sFreeBlocks[sFreeBlockCount] = null;
            block.setBlockType(blockType);
            sFreeBlockHit++;
        }
        return block;
    }

    /**
     * Resets the block and pushes it for reuse. A null block or a full pool (98 held) is simply
     * dropped. A caller that keeps using a released block shares it with the next allocateBlock
     * caller.
     */
    public static void releaseBlock(Block block) {
        if (block != null && sFreeBlockCount < sFreeBlocks.length) {
            block.reset();
            sFreeBlocks[sFreeBlockCount++] = block;
        }
    }
    // InstancePool }}

    public Block(int blockType) {
        // reset runs first so setBlockType builds the animations on a fully defaulted block.
        reset();
        setBlockType(blockType);
    }

    /**
     * Restores every saved game field to its default. The type becomes EMPTY_BLOCK without a call
     * to setupAnimation, so the animation objects stay in place until the next setBlockType.
     */
    public void reset() {
        mBlockType = EMPTY_BLOCK;
        mState = STATE_HANGING;
        mFallingStep = 0;
        mCollapsingStep = 0;
        mPoweredByType = 0;
        mPoweredSteps = 0;
        mMaxPoweredSteps = MAX_POWERED_STEPS;
        mPoweredTarget = false;
        mPowerUsed = false;
        mShakeOffsetX = 0;

        mFreeDestX = 0;
        mFreeDestY = 0;
        mFreeX = 0;
        mFreeY = 0;
        mFreeVelocityX = 0;
        mFreeVelocityY = 0;
        mFreeAccelerationX = 0;
        mFreeAccelerationY = 0;

        mEvilCountDown = -1;
        mEvilCountDownImminent = -99;
    }

    public JSONObject toJson() throws JSONException {
        // Saves each game field under its own field name; no animation state is written.
        JSONObject jb = new JSONObject();
        jb.put("mBlockType", mBlockType);
        jb.put("mState", mState);
        jb.put("mFallingStep", mFallingStep);
        jb.put("mCollapsingStep", mCollapsingStep);
        jb.put("mPoweredByType", mPoweredByType);
        jb.put("mPoweredSteps", mPoweredSteps);
        jb.put("mMaxPoweredSteps", mMaxPoweredSteps);
        jb.put("mPoweredTarget", mPoweredTarget);
        jb.put("mPowerUsed", mPowerUsed);

        jb.put("mShakeOffsetX", mShakeOffsetX);

        jb.put("mFreeDestX", mFreeDestX);
        jb.put("mFreeDestY", mFreeDestY);
        jb.put("mFreeX", mFreeX);
        jb.put("mFreeY", mFreeY);
        jb.put("mFreeVelocityX", mFreeVelocityX);
        jb.put("mFreeVelocityY", mFreeVelocityY);
        jb.put("mFreeAccelerationX", mFreeAccelerationX);
        jb.put("mFreeAccelerationY", mFreeAccelerationY);

        jb.put("mEvilCountDown", mEvilCountDown);
        jb.put("mEvilCountDownImminent", mEvilCountDownImminent);
        return jb;
    }

    public void fromJson(JSONObject jb) throws JSONException {
        // Each key falls back to the same default reset() uses, so older or partial saves still
        // load. mBlockType is assigned directly, so the animations are rebuilt only by a later
        // setBlockType, or by updateWorld if mAnimation is null.
        mBlockType = jb.optInt("mBlockType", EMPTY_BLOCK);
        mState = jb.optInt("mState", STATE_HANGING);
        mFallingStep = jb.optInt("mFallingStep", 0);
        mCollapsingStep = jb.optInt("mCollapsingStep", 0);
        mPoweredByType = jb.optInt("mPoweredByType", 0);
        mPoweredSteps = jb.optInt("mPoweredSteps", 0);
        mMaxPoweredSteps = jb.optInt("mMaxPoweredSteps", MAX_POWERED_STEPS);
        mPoweredTarget = jb.optBoolean("mPoweredTarget", false);
        mPowerUsed = jb.optBoolean("mPowerUsed", false);

        mShakeOffsetX = (float) jb.optDouble("mShakeOffsetX", 0);

        mFreeDestX = (float) jb.optDouble("mFreeDestX", 0);
        mFreeDestY = (float) jb.optDouble("mFreeDestY", 0);
        mFreeX = (float) jb.optDouble("mFreeX", 0);
        mFreeY = (float) jb.optDouble("mFreeY", 0);
        mFreeVelocityX = (float) jb.optDouble("mFreeVelocityX", 0);
        mFreeVelocityY = (float) jb.optDouble("mFreeVelocityY", 0);
        mFreeAccelerationX = (float) jb.optDouble("mFreeAccelerationX", 0);
        mFreeAccelerationY = (float) jb.optDouble("mFreeAccelerationY", 0);

        mEvilCountDown = jb.optInt("mEvilCountDown", -1);
        mEvilCountDownImminent = jb.optInt("mEvilCountDownImminent", -99);
    }

    public void setEvilCountDown(int countdown, int countdown_imminent) {
        // Stores the ticks left before release and the count at which the fast animation starts;
        // applyEvilPower compares and decrements them.
        mEvilCountDown = countdown;
        mEvilCountDownImminent = countdown_imminent;
    }

    public void applyBlockPower(Board board, int blockR, int blockC) {
        // Each power fires only in its trigger state: COLOR_TOUCH_POWER while stationary, every
        // other power while collapsing. mPowerUsed then blocks repeats until reset(), and
        // non-power blocks return at once.
        if (isPowerBlock() == false || mPowerUsed)  // already been used on this block while it was in this state
            return;

        switch (mBlockType) {
        case BLUE_BOMB_POWER:
            if (mState == STATE_COLLAPSING) {
                // Neighboring blue bombs are counted before colorTouchPower runs, and the sound
                // counter gets that count plus one for this bomb; two touching bombs add 3, for
                // example.
                int blueBombs = board.colorTouchNeighborsOfBlockType(BLUE_BOMB_POWER);
                board.colorTouchPower(blockR, blockC, BLUE_BOMB_POWER);
                board.getGameState().getSoundTracker().power_blue_bomb += blueBombs + 1;

                mPowerUsed = true;
            }
            break;

        case FLAME_BLAST_POWER:
            if (mState == STATE_COLLAPSING) {
                board.flameBlastPower(blockR, blockC);
                board.getGameState().getSoundTracker().power_flame++;
                mPowerUsed = true;
            }
            break;

        case ROW_DROP_POWER:
            if (mState == STATE_COLLAPSING) {
                board.rowDropPower();
                board.getGameState().getSoundTracker().power_row_drop++;
                mPowerUsed = true;
            }
            break;

        case STONE_DROP_POWER:
            if (mState == STATE_COLLAPSING) {
                board.stoneDropPower();
                board.getGameState().getSoundTracker().power_stone_drop++;
                mPowerUsed = true;
            }
            break;

        case COLOR_TOUCH_POWER:
            if (mState == STATE_STATIONARY) {
                board.colorTouchPower(blockR, blockC, COLOR_TOUCH_POWER);
                board.getGameState().getSoundTracker().power_color_touch++;
                mPowerUsed = true;
            }
            break;

        case RAISE_BAR_POWER:
            if (mState == STATE_COLLAPSING) {
                board.raiseBarPower();
                // The block also enters the powered state itself, so 30 powered ticks later
                // transitionFromPoweredState empties it.
                startPowered(RAISE_BAR_POWER, false);
                board.getGameState().getSoundTracker().power_raise_bar++;
                mPowerUsed = true;
            }
            break;
        }
    }

    // A stationary evil block counts down each tick; at the imminent mark its animation
    // speeds up, and once the countdown has run out its evil effect is released.
    public void applyEvilPower(Board board, int blockR, int blockC) {
        // Only stationary evil blocks count down, so a hanging, falling or powered evil block
        // keeps its remaining count.
        if (isEvilBlock() == false || mState != STATE_STATIONARY)
            return;

        // The comparison runs before the decrement. With a count of 600 and a mark of 200, the
        // fast animation starts on the 401st stationary tick, and the effect fires on the 601st,
        // when the count goes from 0 to -1.
        if (mEvilCountDown == mEvilCountDownImminent) {
            setupEvilAnimationFaster();
            board.getGameState().getSoundTracker().evil_releasing++;
        }
        mEvilCountDown--;
        // The effect runs on every tick that finds the count negative while the block is still a
        // stationary evil block. The ROW_GROW, STONE_RAIN and LOWER_BAR cases leave that state
        // here through startPowered.
        if (mEvilCountDown < 0) {
            switch (mBlockType) {
                case STONE_RAIN_EVIL:
                    board.stoneRainEvil();
                    startPowered(STONE_RAIN_EVIL, false);
                    board.getGameState().getSoundTracker().evil_stone_rain++;
                    break;

                case STONE_TOUCH_EVIL:
                    board.stoneTouchEvil(blockR, blockC);
                    board.getGameState().getSoundTracker().evil_stone_touch++;
                    break;

                case BLUE_FIZZLE_EVIL:
                    board.fizzleEvil(blockR, blockC, BLUE_BOMB_POWER, BLUE_FIZZLE_EVIL);
                    board.getGameState().getSoundTracker().evil_blue_fizzle++;
                    break;

                case FLAME_FIZZLE_EVIL:
                    board.fizzleEvil(blockR, blockC, FLAME_BLAST_POWER, FLAME_FIZZLE_EVIL);
                    board.getGameState().getSoundTracker().evil_flame_fizzle++;
                    break;

                case ROW_GROW_EVIL:
                    board.rowGrowEvil();
                    startPowered(ROW_GROW_EVIL, false);
                    board.getGameState().getSoundTracker().evil_row_grow++;
                    break;

                case LOWER_BAR_EVIL:
                    board.lowerBarEvil();
                    startPowered(LOWER_BAR_EVIL, false);
                    board.getGameState().getSoundTracker().evil_lower_bar++;
                    break;
            }
        }
    }

    /**
     * Different per block type "updateTick" to attempt to do the work that the block needs to do
     * at the current state.
     *
     * @param board board we're a part of; should be used only for dropping behavior; if null will do no-ops
     * @param blockR row index on the board for this block (which moves around cells as the block falls)
     * @param blockC column index on the board for the block
     * @return 1 if this block should consume a tick, otherwise 0
     */
    public int updateWorld(Board board, int blockR, int blockC) {
        if (isEmpty()) {
            // Empty cells do no work and never consume a tick.
            return 0;
        }

        // A null mAnimation means this object has no animations yet, as after Java deserialization
        // leaves the transient fields null.
        if (mAnimation == null)
            setupAnimation();
        mAnimation.updateTick();
        mAnimationStar.updateTick();
        // Only the powered variant that drawBlock would show for the current target flag is
        // ticked; mPoweredByType 0 selects the no-op slot.
        if (mPoweredTarget)
            mAnimationPoweredTarget[mPoweredByType].updateTick();
        else
            mAnimationPowered[mPoweredByType].updateTick();

        // The result is 1 only on the tick a collapse finishes.
        return updateBoardBlockByState(board, blockR, blockC);
    }

    private void setupAnimation() {
        // Picks the main animation by type range: no-op for normal, empty and stone blocks, the
        // globe loop for power blocks and the ring loop for evil ones. The power, evil and star
        // loops are each built once per object and reused after setBlockType or pooling.
        if (isNormalBlock()) {
            mAnimation = sAnimationNoop;
        } else if (isPowerBlock()) {
            setupPowerAnimation();
            mAnimation = mAnimationPower;
        } else if (isEvilBlock()) {
            setupEvilAnimation();
            mAnimation = mAnimationEvil;
        } else {
            mAnimation = sAnimationNoop;
        }
        setupAnimationPowered();

        if (mAnimationStar == null) {
            AnimationLoop al = new AnimationLoop();
            // The star loop is what a normal block shows late in its collapse and during its free
            // flight.
            al.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("rotating-star-seq"), 4), 60));
            mAnimationStar = al;
        }
    }

    private void setupPowerAnimation() {
        if (mAnimationPower == null) {
            AnimationLoop al = new AnimationLoop();
            al.addAnimatable(new AnimationSequence(SpriteUtil.getSeq("globe-seq"), 8));
            al.addAnimatable(new AnimationRandomDelay(0, 20));
            mAnimationPower = al;
        }
    }

    private void setupEvilAnimation() {
        if (mAnimationEvil == null) {
            AnimationLoop al = new AnimationLoop();
            al.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("bluering-seq"), 6), 40));
            al.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("bluering-blink-seq"), 6), 20));
            al.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("bluering-blink-seq"), 8), 30));
            al.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("bluering-blink-seq"), 8), 30));
            al.addAnimatable(new AnimationRandomDelay(0, 20));
            mAnimationEvil = al;
        }
    }

    private void setupEvilAnimationFaster() {
        // Replaces only mAnimation; mAnimationEvil keeps the slower loop, so a later
        // setupAnimation restores it.
        AnimationLoop al = new AnimationLoop();
        al.addAnimatable(new AnimationSequence(SpriteUtil.getSeq("bluering-blink-seq"), 3));
        mAnimation = al;
    }

    private void setupAnimationPowered() {
        // Builds both tables once per object, sized MAX_BLOCK_TYPE (20) so every id from 0 to 19
        // is a valid index; ids without an effect keep the shared no-op. Evil ids show a green
        // sequence on the source block and a gray one on targeted cells.
        if (mAnimationPowered == null) {
            mAnimationPowered = new Animatable[MAX_BLOCK_TYPE];
            mAnimationPoweredTarget = new Animatable[MAX_BLOCK_TYPE];
            for (int i = 0; i < mAnimationPowered.length; i++) {
                mAnimationPowered[i] = mAnimationPoweredTarget[i] = sAnimationNoop;
            }

            mAnimationPowered[ROW_DROP_POWER]  = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("blowball-seq"), 5));
            mAnimationPoweredTarget[ROW_DROP_POWER] = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("blowball-seq"), 5));
            mAnimationPowered[STONE_DROP_POWER]  = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("flare-red-seq"), 5));
            mAnimationPoweredTarget[STONE_DROP_POWER] = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("flare-red-seq"), 5));
            mAnimationPowered[COLOR_TOUCH_POWER] = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("blowball-seq"), 5));
            mAnimationPoweredTarget[COLOR_TOUCH_POWER] = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("blowball-seq"), 5));
            mAnimationPowered[BLUE_BOMB_POWER]   = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("explosion-seq"), 5));
            mAnimationPoweredTarget[BLUE_BOMB_POWER]  = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("explosion-seq"), 5));
            mAnimationPowered[FLAME_BLAST_POWER]   = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("blowball-seq"), 5));
            mAnimationPoweredTarget[FLAME_BLAST_POWER]  = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("blowball-seq"), 5));
            mAnimationPowered[RAISE_BAR_POWER]       = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("lightning-seq"), 3));
            mAnimationPoweredTarget[RAISE_BAR_POWER]       = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("lightning-seq"), 3));

            mAnimationPowered[ROW_GROW_EVIL]     = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("greenblowup-seq"), 5));
            mAnimationPoweredTarget[ROW_GROW_EVIL] = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("grayblowup-seq"), 3));
            mAnimationPowered[STONE_RAIN_EVIL]   = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("greenblowup-seq"), 5));
            mAnimationPoweredTarget[STONE_RAIN_EVIL] = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("grayblowup-seq"), 3));
            mAnimationPowered[STONE_TOUCH_EVIL]  = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("greenblowup-seq"), 5));
            mAnimationPoweredTarget[STONE_TOUCH_EVIL] = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("grayblowup-seq"), 3));
            mAnimationPowered[BLUE_FIZZLE_EVIL]  = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("greenblowup-seq"), 5));
            mAnimationPoweredTarget[BLUE_FIZZLE_EVIL] = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("grayblowup-seq"), 3));
            mAnimationPowered[FLAME_FIZZLE_EVIL] = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("greenblowup-seq"), 5));
            mAnimationPoweredTarget[FLAME_FIZZLE_EVIL] = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("grayblowup-seq"), 3));
            mAnimationPowered[LOWER_BAR_EVIL]    = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("greenblowup-seq"), 5));
            mAnimationPoweredTarget[LOWER_BAR_EVIL] = new AnimationLoop().addAnimatable(new AnimationSequence(SpriteUtil.getSeq("grayblowup-seq"), 3));
        }
    }

    private int updateBoardBlockByState(Board board, int blockR, int blockC) {
        // Advances the state machine one tick using the board's verdict on the cell below, row
        // blockR + 1. A null board makes the whole update a no-op that returns 0.
        if (board == null) {
            return 0;
        }

        switch (mState) {
        case STATE_STATIONARY:
            // A stationary block starts falling or hanging when the cell below opens up;
            // NOT_ALLOWED keeps it settled.
            switch (board.allowFallingInto(blockR + 1, blockC)) {
            case Board.NOT_ALLOWED:
                break;
            case Board.DO_DROP:
                setState(STATE_FALLING);
                mFallingStep = 0;
                break;
            case Board.JUST_HANG:
                setState(STATE_HANGING);
                break;
            }
            break;

        case STATE_HANGING:
            switch (board.allowFallingInto(blockR + 1, blockC)) {
            case Board.NOT_ALLOWED:
                // Hanging ends in a settle once the cell below refuses the block, which raises the
                // board's re-check flag.
                setStateStationary();
                break;
            case Board.DO_DROP:
                setState(STATE_FALLING);
                mFallingStep = 0;
                break;
            case Board.JUST_HANG:
                break;
            }
            break;

        case STATE_FALLING:
            switch (board.allowFallingInto(blockR + 1, blockC)) {
            case Board.NOT_ALLOWED:
                setStateStationary();
                break;
            case Board.DO_DROP:
                // A fall is drawn in sub-row steps. With a height of 40 the block is drawn 0, 10,
                // 20, 30 and 40 pixels low. On the fifth DO_DROP tick it moves one row down at
                // step 0, which is the same screen position as step 4.
                if (mFallingStep < MAX_FALL_STEPS) {
                    mFallingStep++;
                } else {
                    mFallingStep = 0;
                    board.moveBlock(blockR, blockC, 1, 0);
                }
                break;
            case Board.JUST_HANG:
                setState(STATE_HANGING);
                break;
            }
            break;

        case STATE_COLLAPSING:
            if (mCollapsingStep < MAX_COLLAPSE_STEPS) {
                mCollapsingStep++;
            } else {
                // Normal blocks become a flying star and award one star; power, evil and stone
                // blocks simply become empty.
                if (!isNormalBlock()) {
                    becomingStationaryBlock(EMPTY_BLOCK);
                } else {
                    transitionNormalBlockToFree(board, blockR, blockC);
                }
                return 1;  // consume tick
            }
            break;

        case STATE_POWERED:
            // Once mMaxPoweredSteps is reached, the end-of-power action runs. It repeats each tick
            // until it changes the state, which every listed case does.
            if (mPoweredSteps < mMaxPoweredSteps) {
                mPoweredSteps++;
            } else {
                transitionFromPoweredState(board, blockR, blockC);
            }
            break;

        case STATE_FREE:
            updateFreePhysics(board, blockR, blockC);
            break;
        }
        return 0;
    }

    private void transitionNormalBlockToFree(Board board, int blockR, int blockC) {
        // Starts the star flight from the cell's pixel origin with random drift. For board width
        // W, horizontal velocity falls between about -W/1200 and +W/1200; vertical velocity is
        // upward, up to H/150; vertical acceleration is zero or upward. Example: width 480 and
        // nextInt 100 give vx = (240 - 100) / 150 / 4 ≈ 0.23.
        setState(Block.STATE_FREE);
        mFreeX = sBlockWidth * blockC;
        mFreeY = sBlockHeight * blockR;
        mFreeVelocityX = (board.getBoardWidth()/2 - sRandom.nextInt(board.getBoardWidth())) / (float) MAX_FREE_STEPS / 4f;
        mFreeVelocityY = - (sRandom.nextInt(board.getBoardHeight())) / (float) MAX_FREE_STEPS;
        mFreeAccelerationX = (50 - sRandom.nextInt(100)) / (float) MAX_FREE_STEPS / 4f;
        mFreeAccelerationY = - sRandom.nextInt(100) / (float) MAX_FREE_STEPS;
        board.addFreeBlock(blockR, blockC);
        board.getGameState().incrementStars(1);
    }
    private void transitionElectricBlockToFree(Board board, int blockR, int blockC) {
        setState(Block.STATE_FREE);
        mFreeDestX = sBlockWidth * (sRandom.nextInt(2) == 0 ? 0 : GameState.BOARD_COLUMNS - 1);
        mFreeDestY = sBlockHeight * board.getGameState().getElectricBar();
        mFreeX = sBlockWidth * blockC;
        mFreeY = sBlockHeight * blockR;
        mFreeVelocityX = (mFreeDestX - mFreeX) / MAX_FREE_STEPS;
        mFreeVelocityY = (mFreeDestY - mFreeY) / MAX_FREE_STEPS;
        mFreeAccelerationX = 0;
        mFreeAccelerationY = 0;
        board.addFreeBlock(blockR, blockC);
    }

    private void transitionFromPoweredState(Board board, int blockR, int blockC) {
        // powered behavior at the END of the timer
        switch(mPoweredByType) {
        // At the end of the power, blue bomb and color touch leave the touched block plain blue or
        // yellow, and flame blast and row drop make it collapse. The other cases empty it or turn
        // it into stone, blue or red.
        case BLUE_BOMB_POWER:
            becomingStationaryBlock(BLUE_BLOCK);
            break;

        case FLAME_BLAST_POWER:
            startCollapsing(board, true);
            break;

        case ROW_DROP_POWER:
            startCollapsing(board, true);
            break;

        case STONE_DROP_POWER:
            // swap with the lowest non-stone block below, searching up from the bottom row
            for (int r=GameState.BOARD_ROWS-1; r > blockR; r--) {
                // The swap moves this object to row r, so the setStateStationary below applies to
                // it at its new cell. If every cell below is stone, nothing moves.
                Block block = board.getBlock(r, blockC);
                if (block.getBlockType() != STONE_BLOCK) {
                    board.swapBlocks(blockR, blockC, r, blockC);
                    break;
                }
            }
            setStateStationary();
            break;

        case COLOR_TOUCH_POWER:
            becomingStationaryBlock(YELLOW_BLOCK);
            break;

        case RAISE_BAR_POWER:
            becomingStationaryBlock(EMPTY_BLOCK);
            break;

        case ROW_GROW_EVIL:
            becomingStationaryBlock(EMPTY_BLOCK);
            break;

        case STONE_RAIN_EVIL:
            becomingStationaryBlock(EMPTY_BLOCK);
            break;

        case STONE_TOUCH_EVIL:
            becomingStationaryBlock(STONE_BLOCK);
            break;

        case BLUE_FIZZLE_EVIL:
            becomingStationaryBlock(BLUE_BLOCK);
            break;

        case FLAME_FIZZLE_EVIL:
            becomingStationaryBlock(RED_BLOCK);
            break;

        case LOWER_BAR_EVIL:
            becomingStationaryBlock(EMPTY_BLOCK);
            break;
        }
    }

    private void becomingStationaryBlock(int blockType) {
        // The type is set first so the animations match it before the state change raises the
        // board's re-check flag.
        setBlockType(blockType);
        setStateStationary();
    }

    private void drawAnimation(Animatable anim, Canvas c, int x, int y) {
        // Centers the animation in the cell at six-ninths of the block size; for a 45-pixel block
        // that is 30 pixels, inset by 7 on each side.
        drawAnimation(anim, c, x, y, sBlockWidth*6/9, sBlockHeight*6/9);
    }

    private void drawAnimation(Animatable anim, Canvas c, int x, int y, int width, int height) {
        // A null animation draws nothing.
        if (anim != null) {
            int localLeft  = (sBlockWidth  - width) / 2;
            int localTop   = (sBlockHeight - height) / 2;
            anim.draw(c, localLeft + x, localTop + y, width, height, null);
        }
    }

    public void drawBlock(Canvas c, int x, int y) {
        // Draws according to state at (x, y) plus the shake offset; empty blocks draw nothing.
        // Every branch reads sBitmap or the block size, so setupBitmaps must already have run.
        if (isEmpty())
            return;

        x+= (int)mShakeOffsetX;

        switch (mState) {

        case STATE_INCOMING:
        case STATE_DROPPIECE:
        case STATE_STATIONARY:
        case STATE_HANGING:
            c.drawBitmap(sBitmap[mBlockType], x, y, null);
            drawAnimation(mAnimation, c, x, y);
            break;

        case STATE_FALLING:
            // adjY is the sub-row offset of the fall; step 2 of 4 with a height of 40 draws the
            // block 20 pixels lower.
            int adjY = y + (int) (sBlockHeight / (float) MAX_FALL_STEPS * mFallingStep);
            c.drawBitmap(sBitmap[mBlockType], x, adjY, null);
            drawAnimation(mAnimation, c, x, adjY);
            break;

        case STATE_COLLAPSING:
            // shrink towards the center
            float stepX = (sBlockWidth /2f) / MAX_COLLAPSE_STEPS * mCollapsingStep;
            float stepY = (sBlockHeight/2f) / MAX_COLLAPSE_STEPS * mCollapsingStep;
            // With a width of 40, step 10 gives stepX 10 and a rectangle from x+10 to x+30; at
            // step 20 the rectangle shrinks to nothing.
            sCollapsingDstRect.left = x+(int)stepX;
            sCollapsingDstRect.top = y+(int)stepY;
            sCollapsingDstRect.right = x+sBlockWidth-(int)stepX;
            sCollapsingDstRect.bottom = y+sBlockHeight-(int)stepY;
            c.drawBitmap(sBitmap[mBlockType], null, sCollapsingDstRect, null);
            drawAnimation(mAnimation, c, x, y);
            // Normal blocks show the star from step 11 onward, ahead of the free flight that
            // follows.
            if (isNormalBlock() && mCollapsingStep > 10) {
                drawAnimation(mAnimationStar, c, x, y, sBlockWidth*1/2, sBlockHeight*1/2);
            }
            break;

        case STATE_POWERED:
            c.drawBitmap(sBitmap[mBlockType], x, y, null);
            drawAnimation(mAnimation, c, x, y);
            // Targeted cells show the larger 7/9-size variant.
            if (mPoweredTarget)
                drawAnimation(mAnimationPoweredTarget[mPoweredByType], c, x, y, sBlockWidth*7/9, sBlockHeight*7/9);
            else
                drawAnimation(mAnimationPowered[mPoweredByType], c, x, y);
            break;

        case STATE_FREE:
            // A normal block in flight is drawn only as a half-size star, offset by its free
            // position.
            if (isNormalBlock()) {
                drawAnimation(mAnimationStar, c, x+(int)mFreeX, y+(int)mFreeY, sBlockWidth*1/2, sBlockHeight*1/2);
            } else {
                c.drawBitmap(sBitmap[mBlockType], x + (int) mFreeX, y + (int) mFreeY, null);
                drawAnimation(mAnimation, c, x + (int) mFreeX, y + (int) mFreeY);
                drawAnimation(mAnimationPowered[mPoweredByType], c, x + (int) mFreeX, y + (int) mFreeY);
            }
            break;

        }
    }

    public final int getBlockType() {
        return mBlockType;
    }

    public void setBlockType(int blockType) {
        mBlockType = blockType;
        setupAnimation();
     }

    public final boolean isEmpty() {
        return mBlockType == EMPTY_BLOCK;
    }

    public final boolean isEmptyOrFalling() {
        // With MAX_FALL_STEPS at 4, a falling block counts as vacating its cell only at steps 2, 3
        // and 4.
        return isEmpty() ||
               getState() == Block.STATE_FALLING && mFallingStep > 1;  // > 1 because that means the block above this cell is not falling
    }

    public final boolean isStone() {
        return mBlockType == STONE_BLOCK;
    }

    public final boolean isNormalBlock() {
        // True only for ids 1 through 6, so empty, stone, power and evil blocks are all excluded.
        return NORMAL_BLOCK_BEGIN <= mBlockType && mBlockType <= NORMAL_BLOCK_END;
    }

    public final boolean isPowerBlock() {
        return isPowerBlock(mBlockType);
    }
    public final boolean isEvilBlock() {
        return isEvilBlock(mBlockType);
    }

    public static final boolean isPowerBlock(int blockType) {
        // Ids 8 through 13.
        return POWER_BLOCK_BEGIN <= blockType && blockType <= POWER_BLOCK_END;
    }

    public static final boolean isEvilBlock(int blockType) {
        // Ids 14 through 19.
        return EVIL_BLOCK_BEGIN <= blockType && blockType <= EVIL_BLOCK_END;
    }

    public final int getState() {
        return mState;
    }

    public void setState(int state) {
        // Sets any state with no side effects. Because other classes cannot name STATE_STATIONARY,
        // settling goes through setStateStationary instead.
        mState = state;
    }

    public void setStateStationary() {
        // Also raises Board.sRequireCheckingOnStationary, a static flag on the Board, every time a
        // block settles.
        mState = STATE_STATIONARY;
        Board.sRequireCheckingOnStationary = true;
    }

    public final boolean isStationary() {
        return mState == STATE_STATIONARY;
    }

    public final boolean isFalling() {
        return mState == STATE_FALLING;
    }

    public final boolean isCollapsing() {
        return mState == STATE_COLLAPSING;
    }

    public final boolean isPowered() {
        return mState == STATE_POWERED;
    }

    public void startCollapsing(Board board, boolean isFromPower) {
        // Restarts the shrink from step 0 and bumps the collapse sound counter. isFromPower marks
        // this block's own power as used, so a power block collapsed by another effect does not
        // also fire its own.
        mState = STATE_COLLAPSING;
        mCollapsingStep = 0;
        if (isFromPower)
            mPowerUsed = true;

        board.getGameState().getSoundTracker().block_collapsed++;
    }

    public void startPowered(int powerType, boolean targeted) {
        // mPoweredTarget picks which animation table updateWorld and drawBlock use. Evil effects
        // last 50 ticks and every other type 30. setupAnimationPowered makes sure the tables exist
        // before mPoweredByType indexes them.
        mState = STATE_POWERED;
        mPoweredByType = powerType;
        mPoweredSteps = 0;
        mPoweredTarget = targeted;
        switch (mPoweredByType) {
        case ROW_GROW_EVIL:
        case STONE_RAIN_EVIL:
        case STONE_TOUCH_EVIL:
        case BLUE_FIZZLE_EVIL:
        case FLAME_FIZZLE_EVIL:
        case LOWER_BAR_EVIL:
            mMaxPoweredSteps = MAX_POWERED_LONG_STEPS;
            break;

        default:
            mMaxPoweredSteps = MAX_POWERED_STEPS;
            break;
        }
        setupAnimationPowered();
    }

    public final boolean sameColor(int blockType) {
        // Compares display colors, not ids, so BLUE_BOMB_POWER (11) and BLUE_FIZZLE_EVIL (17) both
        // match BLUE_BLOCK (4).
        return sBlockColor[blockType] == sBlockColor[mBlockType];
    }

    public final boolean sameColorForCollapsing(int blockType) {
        // Only a stationary, non-empty, non-stone block whose color matches counts toward a
        // collapse.
        return mBlockType != Block.EMPTY_BLOCK && mBlockType != Block.STONE_BLOCK && sameColor(blockType) && isStationary();
    }

    public final boolean isBeingRowDropped() {
        // True while a row drop's powered timer runs on this block.
        return mState == STATE_POWERED && mPoweredByType == ROW_DROP_POWER;
    }

    private final double distance(float fromX, float fromY, float toX, float toY) {
        return Math.sqrt((toX-fromX)*(toX-fromX) + (toY-fromY)*(toY-fromY));
    }

    private final void updateFreePhysics(Board board, int blockR, int blockC) {
        // Moves a flying block by one tick. Normal blocks fly until they leave the board sideways
        // by more than 20 pixels or rise above the top, then become empty. Other blocks fly toward
        // mFreeDest: within 4 pixels they snap onto it, and the next tick, finding an exact match,
        // empties them.
        if (isNormalBlock()) {
            // off either side or off the top ends the free flight
            if (mFreeX < -20 || mFreeX > board.getBoardWidth() + 20 || mFreeY < 0) {
                becomingStationaryBlock(EMPTY_BLOCK);
                return;
            }
        } else {
            if (mFreeX == mFreeDestX && mFreeY == mFreeDestY) {
                becomingStationaryBlock(EMPTY_BLOCK);
                return;
            } else {
                if (distance(mFreeX, mFreeY, mFreeDestX, mFreeDestY) < 4) {
                    mFreeX = mFreeDestX;
                    mFreeY = mFreeDestY;
                    return;
                }
            }
        }
        // Position moves before velocity changes. For example, y 100 with vy -2 and ay -0.5 moves
        // to 98 and vy becomes -2.5, so the next tick reaches 95.5.
        mFreeX += mFreeVelocityX;
        mFreeY += mFreeVelocityY;
        mFreeVelocityX += mFreeAccelerationX;
        mFreeVelocityY += mFreeAccelerationY;
    }

    public float getShakeOffsetX() {
        return mShakeOffsetX;
    }

    public void setShakeOffsetX(float shakeOffsetX) {
        mShakeOffsetX = shakeOffsetX;
    }
}
