/*
 * Checks the game's rules on GameState, LevelProfile, Board and BoardDlg without a screen. It
 * covers level profiles' block shares, stars and speeds, the app type's demo cap, scoring, the
 * sequence of game states, and the board's collapse and game-over checks. A helper sets up a game
 * as the game screen does and counts the endGame and saveGameState callbacks, which the state-flow
 * test reads. LevelProfile's app type is static, so the tests that depend on it set it themselves.
 */
package com.evdenia.starxscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the game rests on: level profiles, scoring, the state flow, the board, the dialog. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private int mEnded;
    private int mSaved;

    /** A new game, set up as GameActivity and GamePanel set one up. */
    private GameState game() {
        // Builds the sprites, starts a game, turns sound off and hooks counting callbacks, then
        // sizes the game for a 320 by 480 surface and loads its transient data.
        SpriteUtil.buildSprites(mContext);
        GameState game = GameState.createGameState();
        game.startGame();
        GameSetting quiet = new GameSetting();
        quiet.setSoundOn(false);
        game.setGameSetting(quiet);
        game.setGameStateUpdatable(new GameStateUpdatable() {
            public void endGame() {
                mEnded++;
            }

            public void saveGameState() {
                mSaved++;
            }
        });
        game.recomputeDimensions(320, 480);
        game.initTransientData(mContext);
        return game;
    }

    private static void updates(GameState game, int count) {
        for (int i = 0; i < count; i++) {
            game.updateWorld();
        }
    }

    private static int[] counts(LevelProfile profile) {
        // Each of the DISTRIBUTION_RANGE slots gets a block type; the tally has 21 entries, so
        // types 0 to 20 can be counted.
        int[] slots = new int[LevelProfile.DISTRIBUTION_RANGE];
        profile.mapDistribution(slots);
        int[] counts = new int[21];
        for (int type : slots) {
            counts[type]++;
        }
        return counts;
    }

    @Test
    public void levelProfilesMapClaimsAndRejectBadSetups() {
        int[] level1 = counts(LevelProfile.getLevelProfile(1));
        // Of level 1's slots, stone takes 30 and row-drop power takes 16; the rest go to the
        // normal colours, with cyan taking 4 more than purple.
        assertEquals(30, level1[Block.STONE_BLOCK]);
        assertEquals(16, level1[Block.ROW_DROP_POWER]);
        assertEquals(0, level1[Block.ROW_GROW_EVIL]);
        assertEquals(153, level1[Block.PURPLE_BLOCK]);
        assertEquals(153 + 4, level1[Block.CYAN_BLOCK]);

        LevelProfile greedy = new LevelProfile();
        greedy.setupStandardNormalBlocks();
        // Both setups must be rejected: stone at 95 percent alongside the normal colours, and
        // stone at half with nothing to fill the other half.
        greedy.setDistribution(Block.STONE_BLOCK, 0.95f);
        LevelProfile noRemainder = new LevelProfile().setDistribution(Block.STONE_BLOCK, 0.5f);
        for (LevelProfile bad : new LevelProfile[] {greedy, noRemainder}) {
            try {
                bad.validateDistribution();
                fail();
            } catch (RuntimeException expected) {
            }
        }

        // Completion stars rise with the level: 80 for level 7 and 126 for level 8.
        assertEquals(80, LevelProfile.getLevelProfile(7).getCompletionStars());
        LevelProfile level8 = LevelProfile.getLevelProfile(8);
        assertEquals(126, level8.getCompletionStars());
        // Drop speed grows with the natural log of the level: at level 8 it is 1.9 + 2.079 / 10,
        // about 2.108.
        assertEquals(1.9f + (float) Math.log(8) / 10, level8.getLevelDropSpeed(), 1e-5);
        // The stone share at level 8 is 0.1 + 2.079 / 100, about 0.121, and very high levels are
        // held at 0.2.
        assertEquals(0.1f + (float) Math.log(8) / 100, level8.getDistribution(Block.STONE_BLOCK), 1e-5);
        assertEquals(0.2f, LevelProfile.getLevelProfile(30000).getDistribution(Block.STONE_BLOCK), 1e-6);
    }

    @Test
    public void appTypesSetTheDemoCap() {
        // Lite and demo builds both stop at level 6: level 5 has not reached the cap, and level 6
        // has.
        for (int type : new int[] {LevelProfile.APP_TYPE_LITE, LevelProfile.APP_TYPE_DEMO}) {
            LevelProfile.setAppType(type);
            assertTrue(LevelProfile.isDemoGame());
            assertFalse(LevelProfile.maxDemoLevelReached(5));
            assertTrue(LevelProfile.maxDemoLevelReached(6));
        }
        for (int type : new int[] {LevelProfile.APP_TYPE_FULL, LevelProfile.APP_TYPE_ARM}) {
            LevelProfile.setAppType(type);
            assertTrue(LevelProfile.isFullGame());
            assertFalse(LevelProfile.maxDemoLevelReached(100));
        }
    }

    @Test
    public void scoringDoublesPerThreeBlocksAndDisplayCatchesUp() {
        GameState game = game();
        int p = LevelProfile.getLevelProfile(1).getScorePointsPerBlock();
        game.scoring(0);
        assertEquals(0, game.getScore());
        game.scoring(3);
        assertEquals(3 * p, game.getScore());
        game.scoring(4);
        // Four blocks score the first three at p each and the fourth at 2p, added to the earlier
        // 3p.
        assertEquals(3 * p + 3 * p + 2 * p, game.getScore());
        game.scoring(16);
        // For sixteen blocks, five groups of three score p, 2p, 4p, 8p and 16p a block, and the
        // sixteenth scores 32p. That adds 125p to the earlier 8p.
        assertEquals(8 * p + 3 * p * (1 + 2 + 4 + 8 + 16) + 32 * p, game.getScore());

        game.getDropPiece().startDropPiece();
        // An active drop piece and the second game-over state let updates animate the shown score.
        game.setState(GameState.STATE_GAME_OVER2);
        // The shown score climbs by a tenth of the score each update. The eleventh update reaches
        // the exact score, covering the remainder left by the integer division.
        int step = game.getScore() / 10;
        updates(game, 1);
        assertEquals(step, game.getScoreDisplay());
        updates(game, 9);
        assertEquals(10 * step, game.getScoreDisplay());
        updates(game, 1);
        assertEquals(game.getScore(), game.getScoreDisplay());

        CharSetDraw digits = new CharSetDraw(20, Color.WHITE, Color.BLACK);
        digits.addCharSet("012345689", 1);
        // The set lacks '7', so 17 can be neither measured nor drawn.
        assertEquals(-1, digits.measureInt(17, 2));
        assertEquals(-1, digits.drawInt(17, new Canvas(), 0, 0, 2));
    }

    @Test
    public void incomingPieceFliesAllTheWayToTheBoard() throws Exception {
        GameState game = game();
        // Two updates bring the new game into play, as the state-flow test shows.
        updates(game, 2);
        JSONObject incoming = null;
        // Presses the drop key each update until the incoming piece's flying step reaches 10,
        // giving up after 2000 updates.
        for (int i = 0; i < 2000 && (incoming == null || incoming.getInt("mFlyingStep") < 10); i++) {
            game.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, false);
            updates(game, 1);
            incoming = game.toJson().getJSONObject("mIncomingPiece");
        }
        // The flight ends at the left edge of board column 2, measured from the incoming area's
        // inner left.
        assertEquals(game.getBoardRectF().left + game.getBlockWidth() * 2 - game.getIncomingInnerRectF().left,
                incoming.getDouble("mFlyingX"), 0.01);
    }

    @Test
    public void stateFlowsFromLevelEndToNextLevelAndGameOverToEnd() {
        // A full build, so finishing level 1 moves on to level 2 rather than ending the demo.
        LevelProfile.setAppType(LevelProfile.APP_TYPE_FULL);
        GameState game = game();
        // Keys are not handled while the game is still starting.
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, true));
        updates(game, 2);
        assertEquals(GameState.STATE_PLAYING, game.getState());
        assertEquals(1, game.getLevel());
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_A, true));
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_4, false));
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, true));

        // Grants enough stars to finish level 1; within three updates the level ends and the save
        // callback fires once.
        game.incrementStars(LevelProfile.getLevelProfile(1).getCompletionStars());
        updates(game, 3);
        assertEquals(GameState.STATE_LEVEL_END, game.getState());
        assertEquals(1, mSaved);
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_A, true));
        // Of these keys, only up leaves the level-end dialog.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, true));
        assertEquals(GameState.STATE_LEVEL_OUT, game.getState());
        // Each zoom takes its step count plus one update, and the level becomes 2 between them.
        updates(game, GameState.MAX_LEVEL_OUT_STEP + 1);
        assertEquals(GameState.STATE_LEVEL_IN, game.getState());
        assertEquals(2, game.getLevel());
        updates(game, GameState.MAX_LEVEL_IN_STEP + 1);
        assertEquals(GameState.STATE_PLAYING, game.getState());

        game.gameOver1(2, false);
        assertEquals(GameState.STATE_GAME_OVER1, game.getState());
        // Keys are ignored during the first game-over phase, whose animation is given up to 3000
        // updates.
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, true));
        for (int i = 0; i < 3000 && game.getState() == GameState.STATE_GAME_OVER1; i++) {
            updates(game, 1);
        }
        assertEquals(GameState.STATE_GAME_OVER2, game.getState());
        assertTrue(game.isGameOver());
        assertFalse(game.hasExistingGame());
        // A touch on the final game-over screen is handled, and the next update calls endGame.
        assertTrue(game.onTouchEvent(0, 0));
        updates(game, 1);
        assertEquals(1, mEnded);
    }

    @Test
    public void boardCollapsesRunsOfThreeAndDetectsAFullColumn() {
        GameState game = game();
        game.setState(GameState.STATE_PLAYING);
        Board board = new Board(game);
        board.clearBoard();
        board.initTransientData();
        for (int col : new int[] {0, 1, 2, 4, 5}) {
            // Row 13 is the bottom row: three blue blocks in columns 0 to 2 form a run, while the
            // two red blocks in columns 4 and 5 do not.
            board.setBlock(13, col, game.createBlock(col < 3 ? Block.BLUE_BLOCK : Block.RED_BLOCK));
        }
        // Gives the collapse enough updates to finish and its stars to be counted.
        for (int i = 0; i < Block.MAX_COLLAPSE_STEPS + 3; i++) {
            board.updateWorld();
        }
        // Three blocks score at the base rate, and each collapsed block frees one star.
        assertEquals(3 * LevelProfile.SCORE_POINTS_PER_BLOCK, game.getScore());
        assertEquals(3, game.getStars());
        assertFalse(board.getBlock(13, 0).isNormalBlock());
        assertTrue(board.getBlock(13, 4).isNormalBlock());

        // The argument is the row checked. A column 6 filled from row 1 down is reported for row
        // 1, and for row 0 only once row 0 is filled too.
        assertEquals(-1, board.detectGameOver(0));
        for (int row = 1; row < 14; row++) {
            board.setBlock(row, 6, game.createBlock(Block.STONE_BLOCK));
            board.getBlock(row, 6).setStateStationary();
        }
        assertEquals(-1, board.detectGameOver(0));
        assertEquals(6, board.detectGameOver(1));
        board.setBlock(0, 6, game.createBlock(Block.STONE_BLOCK));
        board.getBlock(0, 6).setStateStationary();
        assertEquals(6, board.detectGameOver(0));

        // The stone drop power is expected to power between two and four of the column's stones.
        board.stoneDropPower();
        int powered = 0;
        for (int row = 0; row < 14; row++) {
            powered += board.getBlock(row, 6).isPowered() ? 1 : 0;
        }
        assertTrue(powered >= 2 && powered <= 4);
    }

    @Test
    public void boardDialogTellsLevelEndGameOverAndDemoEnd() throws Exception {
        BoardDlg dlg = new BoardDlg(300, 300);
        dlg.initTransientData(mContext);
        // Setting the final flag to true changes the last line to the end of the demo.
        dlg.setLevelEnd(2, 30, 0, false);
        assertLines(dlg, "", "Galaxy 2 cleared!", "Stars freed: 30", "", "Onto the next galaxy");
        assertTrue(dlg.getVisible());
        dlg.setLevelEnd(6, 80, 0, true);
        assertLines(dlg, "", "Galaxy 6 cleared!", "Stars freed: 80", "", "The demo has ended");

        LevelProfile.setAppType(LevelProfile.APP_TYPE_FULL);
        dlg.setGameOver(4, 1234, 50, true);
        // Galaxies cleared is one less than the level: level 4 reports 3.
        assertLines(dlg, "", "Game over", "", "Stars freed: 50", "Galaxies cleared: 3", "Score: 1234");
        LevelProfile.setAppType(LevelProfile.APP_TYPE_LITE);
        // In a lite build the heading becomes the end of the demo.
        dlg.setGameOver(7, 10, 5, true);
        assertLines(dlg, "", "The demo has ended", "", "Stars freed: 5", "Galaxies cleared: 6", "Score: 10");
    }

    private static void assertLines(BoardDlg dlg, String... lines) throws Exception {
        // Compares the dialog's text lines as serialised into its JSON.
        JSONArray json = dlg.toJson().getJSONArray("mLines");
        assertEquals(lines.length, json.length());
        for (int i = 0; i < lines.length; i++) {
            assertEquals(lines[i], json.getString(i));
        }
    }
}
