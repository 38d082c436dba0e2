/*
 * Drives the dog sprite on the platform that launches incoming pieces: an int state picks which of
 * several lazily built animations plays, idle acts hand off to one another through completion
 * callbacks, and a push act launches the incoming piece when the drop piece asks for a new one.
 * initTransientData must run before the first updateWorld, because initAnimation fills the arrays
 * it allocates. Each updateWorld call builds the animations once, ticks the current one, then
 * advances the push states, while drawPlatform renders the current animation clipped to the
 * platform rect. Only mState goes to JSON; animations are transient and rebuilt.
 */
package com.evdenia.starxscape;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

class Platform implements Serializable {

  /**
   * Idle states 0 to 4 are contiguous so state minus STATE_IDLE_BEGIN indexes mIdleAnimation; the
   * dance, tantrum and push states start at 10 to stay outside that range.
   */
  public static final int STATE_DROPDOWN = 0;
  public static final int STATE_SLEEP = 1;
  public static final int STATE_WALK = 2;
  public static final int STATE_SITPLAY = 3;
  public static final int STATE_EAT = 4;
  public static final int STATE_DANCE = 10;
  public static final int STATE_TANTRUM = 11;
  public static final int STATE_PUSHING = 12;
  public static final int STATE_PUSHED = 13;
  public static final int STATE_IDLE_BEGIN = STATE_DROPDOWN;
  public static final int STATE_IDLE_END = STATE_EAT;
  /**
   * 4 - 0 + 1 = 5 idle acts, which is also the size of mIdleAnimation.
   */
  public static final int STATE_IDLE_COUNT = STATE_IDLE_END - STATE_IDLE_BEGIN + 1;

  private GameState mGameState;

  // Instances
  private DropPiece mDropPiece;
  private IncomingPiece mIncomingPiece;

  // Animation
  private transient Animatable mAnimation;
  /**
   * One Runnable per idle state; each swaps mAnimation, restarts its frames and sets mState to
   * match.
   */
  private transient Runnable []mIdleAnimation;
  private transient Animatable []mAnimationSleep, mAnimationDance, mAnimationWalk;
  private transient Animatable mAnimationDropDown, mAnimationPush, mAnimationRunning;
  private transient Animatable mAnimationSitPlay, mAnimationEat, mAnimationTantrum;

  // States
  private int mState = STATE_SLEEP;
  /**
   * Set by startPushing and cleared by the push automaton's callback; updateWorld launches the
   * piece only once it is false again.
   */
  private transient boolean mIsPushingInProgressing = false;

  public Platform(GameState gameState, IncomingPiece incomingPiece, DropPiece dropPiece) {
    mGameState = gameState;
    mDropPiece = dropPiece;
    mIncomingPiece = incomingPiece;
  }

  public JSONObject toJson() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("mState", mState);
    return jsonObject;
  }

  public void fromJson(JSONObject jsonObject) throws JSONException {
    // A missing key falls back to sleeping.
    mState = jsonObject.optInt("mState", STATE_SLEEP);
  }

  /**
   * Must also run after deserialization, since these transient arrays come back null; sizes match
   * the random picks of nextInt(3) for sleep and walk and nextInt(4) for dance.
   */
  public void initTransientData() {
    mAnimationSleep = new Animatable[3];
    mAnimationWalk = new Animatable[3];
    mAnimationDance = new Animatable[4];
    mIdleAnimation = new Runnable[STATE_IDLE_COUNT];
  }

  /**
   * The null check on mAnimation makes this build happen once, because the final step assigns
   * mAnimation.
   */
  private void initAnimation() {
    if (mAnimation == null) {
      // Walking spans minus half a block to one block right; with block width 40 that is -20 to 40
      // (integer division, so 41 also gives -20).
      final int whereWalkToLeft = -mGameState.getBlockWidth() / 2;
      final int whereWalkToRight = mGameState.getBlockWidth();
      final int whereWalkSteps = 4;
      mAnimationRunning = new AnimationLoop(0, null).addAnimatable(new AnimationSequence(SpriteUtil.getSeq("dog-running-seq"), 4));
      // Shared by most loops, so finishing an idle, dance, tantrum or push animation chains
      // straight into the next randomly chosen idle act.
      AnimationDone randomIdleAnimationDone = new AnimationDone() {
        public void animationDone() {
          startRandomIdleAct();
        }
      };

      // Tantrum alternates short and long tantrum sequences with random pauses of 0 to 40 between
      // them, then returns to idle acts through the shared callback.
      mAnimationTantrum =
              new AnimationLoop(3, randomIdleAnimationDone)
                      .addAnimatable(new AnimationLoop(2, null).addAnimatable(new AnimationSequence(SpriteUtil.getSeq("dog-tantrum-seq"), 2)))
                      .addAnimatable(new AnimationRandomDelay(0, 40))
                      .addAnimatable(new AnimationLoop(1, null).addAnimatable(new AnimationSequence(SpriteUtil.getSeq("dog-tantrum-seq"), 5)))
                      .addAnimatable(new AnimationRandomDelay(0, 40))
                      .addAnimatable(new AnimationLoop(1, null).addAnimatable(new AnimationSequence(SpriteUtil.getSeq("dog-tantrum-seq"), 2)))
                      .addAnimatable(new AnimationRandomDelay(0, 40))
                      .addAnimatable(new AnimationLoop(1, null).addAnimatable(new AnimationSequence(SpriteUtil.getSeq("dog-tantrum-seq"), 5)));

      // Three sleep poses, left, right and front; the sleep runnable and startSleeping pick one
      // with nextInt(3).
      mAnimationSleep[0] = new AnimationLoop(-8, randomIdleAnimationDone)
          .addAnimatable(new AnimationSequence(SpriteUtil.getSeq("dog-sleep-left-seq"), 10))
          .addAnimatable(new AnimationRandomDelay(0, 120))
          .addAnimatable(new AnimationRandomDelay(0, 120));
      mAnimationSleep[1] = new AnimationLoop(-8, randomIdleAnimationDone)
          .addAnimatable(new AnimationSequence(SpriteUtil.getSeq("dog-sleep-right-seq"), 10))
          .addAnimatable(new AnimationRandomDelay(0, 120))
          .addAnimatable(new AnimationRandomDelay(0, 120));
      mAnimationSleep[2] = new AnimationLoop(-4, randomIdleAnimationDone)
          .addAnimatable(new AnimationSequence(SpriteUtil.getSeq("dog-sleep-front-seq"), 10))
          .addAnimatable(new AnimationRandomDelay(0, 120))
          .addAnimatable(new AnimationRandomDelay(0, 120));
      mIdleAnimation[STATE_SLEEP - STATE_IDLE_BEGIN] = new Runnable() {
        @Override
        public void run() {
          mAnimation = mAnimationSleep[GameState.sRandom.nextInt(3)];
          mAnimation.startFrames();
          mState = STATE_SLEEP;
        }
      };

      // Dropdown does not chain to a random act; it always settles into the front-facing sleep.
      AnimationDone dropdownAnimationDone = new AnimationDone() {
        public void animationDone() {
          mAnimation = mAnimationSleep[2];
          mAnimation.startFrames();
          mState = STATE_SLEEP;
        }
      };
      mAnimationDropDown = new AnimationLoop(1, dropdownAnimationDone).addAnimatable(new AnimationSequence(SpriteUtil.getSeq("dog-dropdown-seq"), 4));
      // Dropdown sits at idle index 0, so startRandomIdleAct can pick it except when leaving
      // sleep, where the range starts at index 1.
      mIdleAnimation[STATE_DROPDOWN - STATE_IDLE_BEGIN] = new Runnable() {
        @Override
        public void run() {
          mAnimation = mAnimationDropDown;
          mAnimation.startFrames();
          mState = STATE_DROPDOWN;
        }
      };

      // Each walk variant pairs a leftward and a rightward sequence with the walking range
      // computed above.
      mAnimationWalk[0] = new AnimationLoop(-3, randomIdleAnimationDone).addAnimatable(
          new AnimationAutomata(whereWalkSteps, 2, null, new RectF(whereWalkToLeft, 0, whereWalkToRight, 0), whereWalkToLeft, 0, 3, 0,
              new AnimationLoop(new AnimationSequence(SpriteUtil.getSeq("dog-walk-front-left-seq"), whereWalkSteps)),
              new AnimationLoop(new AnimationSequence(SpriteUtil.getSeq("dog-walk-back-right-seq"), whereWalkSteps)),
              false));
      mAnimationWalk[1] = new AnimationLoop(-3, randomIdleAnimationDone).addAnimatable(
          new AnimationAutomata(whereWalkSteps, 2, null, new RectF(whereWalkToLeft, 0, whereWalkToRight, 0), whereWalkToLeft, 0, 3, 0,
              new AnimationLoop(new AnimationSequence(SpriteUtil.getSeq("dog-walk-back-left-seq"), whereWalkSteps)),
              new AnimationLoop(new AnimationSequence(SpriteUtil.getSeq("dog-walk-front-right-seq"), whereWalkSteps)),
              false));
      mAnimationWalk[2] = new AnimationLoop(-3, randomIdleAnimationDone).addAnimatable(
          new AnimationAutomata(whereWalkSteps, 2, randomIdleAnimationDone, new RectF(whereWalkToLeft, 0, whereWalkToRight, 0), whereWalkToLeft, 0, 3, 0,
              new AnimationLoop(new AnimationSequence(SpriteUtil.getSeq("dog-walk-side-left-seq"), whereWalkSteps)),
              new AnimationLoop(new AnimationSequence(SpriteUtil.getSeq("dog-walk-side-right-seq"), whereWalkSteps)),
              false));
      mIdleAnimation[STATE_WALK - STATE_IDLE_BEGIN] = new Runnable() {
        @Override
        public void run() {
          mAnimation = mAnimationWalk[GameState.sRandom.nextInt(3)];
          mAnimation.startFrames();
          mState = STATE_WALK;
        }
      };

      mAnimationSitPlay = new AnimationLoop(-4, randomIdleAnimationDone).addAnimatable(new AnimationSequence(SpriteUtil.getSeq("dog-sit-play-seq"), 4));
      mIdleAnimation[STATE_SITPLAY - STATE_IDLE_BEGIN] = new Runnable() {
        @Override
        public void run() {
          mAnimation = mAnimationSitPlay;
          mAnimation.startFrames();
          mState = STATE_SITPLAY;
        }
      };

      mAnimationEat = new AnimationLoop(-4, randomIdleAnimationDone).addAnimatable(new AnimationSequence(SpriteUtil.getSeq("dog-eat-seq"), 4));
      mIdleAnimation[STATE_EAT - STATE_IDLE_BEGIN] = new Runnable() {
        @Override
        public void run() {
          mAnimation = mAnimationEat;
          mAnimation.startFrames();
          mState = STATE_EAT;
        }
      };

      mAnimationDance[0] = new AnimationLoop(-8, randomIdleAnimationDone).addAnimatable(new AnimationSequence(SpriteUtil.getSeq("dog-dance-left-seq"), 6));
      mAnimationDance[1] = new AnimationLoop(-8, randomIdleAnimationDone).addAnimatable(new AnimationSequence(SpriteUtil.getSeq("dog-dance-right-seq"), 6));
      mAnimationDance[2] = new AnimationLoop(-8, randomIdleAnimationDone).addAnimatable(new AnimationSequence(SpriteUtil.getSeq("dog-dance-front-seq"), 6));
      mAnimationDance[3] = new AnimationLoop(-8, randomIdleAnimationDone).addAnimatable(new AnimationSequence(SpriteUtil.getSeq("dog-dance-back-seq"), 6));

      AnimationDone pushAnimationDone = new AnimationDone() {
        public void animationDone() {
          mIsPushingInProgressing = false;
        }
      };
      // Block width plus four on each side, e.g. block width 40 gives 48.
      final int platformWidth = mGameState.getBlockWidth() + 4 + 4;
      // Ready pose, then a back-away automaton whose callback clears the pushing flag, then two
      // butt-push automata; the last one's callback returns to idle acts, so the piece launches
      // while the dog is still finishing the push.
      mAnimationPush = new AnimationLoop(1, null)
          .addAnimatable(new AnimationSequence(SpriteUtil.getSeq("dog-push-ready-seq"), 4))
          .addAnimatable(new AnimationAutomata(4, 1, pushAnimationDone,
              new RectF(0, -999, platformWidth, 0), 0, 0, (float)platformWidth / 3, -1,
              null,
              new AnimationLoop(new AnimationSequence(SpriteUtil.getSeq("dog-push-back-seq"), 8)),
              false))
          .addAnimatable(new AnimationAutomata(1, 1, null,
              new RectF(0, -999, platformWidth + 3, 0), platformWidth, -3, 0.5f, 0,
              null, new AnimationLoop(new AnimationSequence(SpriteUtil.getSeq("dog-push-butt-seq"), 4)),
              false))
          .addAnimatable(new AnimationAutomata(2, 1, randomIdleAnimationDone,
              new RectF(0, -999, platformWidth + 3, 6),platformWidth, -3, 0, 3,
              null, new AnimationLoop(new AnimationSequence(SpriteUtil.getSeq("dog-push-butt-seq"), 4)),
              false));
      // Starting in left-facing sleep also replaces any state restored by fromJson on this first
      // build.
      mAnimation = mAnimationSleep[0];
      mAnimation.startFrames();
      mState = STATE_SLEEP;
    }
  }

  public void updateWorld(boolean isPlaying) {
    initAnimation();
    if (mAnimation != null) {
      mAnimation.updateTick();
    }

    switch (mState) {
      case Platform.STATE_PUSHING: {
        // Waits for the push animation's callback before starting the piece's flight, then moves
        // to PUSHED so the flight starts once.
        if (!mIsPushingInProgressing) {
          mIncomingPiece.startFlying();
          mState = Platform.STATE_PUSHED;
        }
      }
      break;

      // PUSHED holds until the push animation ends and startRandomIdleAct sets an idle state.
      case Platform.STATE_PUSHED:
        break;

      // Idle states plus DANCE and TANTRUM land here, so a needed push interrupts dancing or a
      // tantrum.
      default:
        if (isPlaying) {
          boolean needDropPiece = mDropPiece.needNewDropPiece();
          // Checking isFlying keeps a second push from starting while a piece is already in the
          // air.
          if (needDropPiece && !mIncomingPiece.isFlying()) {
            startPushing();
          }
        }
    }
  }

  public void drawPlatform(Canvas canvas) {
    RectF rectF = mGameState.getPlatformIncomingRectF();
    canvas.save();
    // Clipping keeps walking or pushing frames from drawing outside the platform area.
    canvas.clipRect(rectF);
    if (mAnimation != null) {
      int x = (int)rectF.left;
      int y = (int)rectF.top;
      drawAnimation(mAnimation, canvas, x, y);
    }
    canvas.restore();
  }

  private void drawAnimation(Animatable animation, Canvas canvas, int x, int y) {
    // The y value puts the sprite's bottom on the rect's bottom edge: top 100, height 60 and dog
    // height 40 give 100 + 60 - 40 = 120.
    animation.draw(canvas, x,
        (int)mGameState.getPlatformIncomingRectF().height() + y - mGameState.getDogHeight(),
        mGameState.getDogWidth(), mGameState.getDogHeight(),
        null);
  }

  /**
   * From SLEEP, three times in four it sleeps again; otherwise it picks from indices 1 to 4,
   * skipping dropdown but still able to choose sleep. From WALK, three in four it walks again,
   * otherwise all five acts. Any other state picks uniformly from all five.
   */
  private void startRandomIdleAct() {
    // Probability favors the current state before switching to the next one.
    int beginIdx = Platform.STATE_IDLE_BEGIN;
    int count = Platform.STATE_IDLE_COUNT;
    switch (mState) {
      case Platform.STATE_SLEEP:
        if (GameState.sRandom.nextInt(4) > 0) {
          mIdleAnimation[Platform.STATE_SLEEP - Platform.STATE_IDLE_BEGIN].run();
          return;
        }
        beginIdx += 1;
        count -= 1;
        break;

      case Platform.STATE_WALK:
        if (GameState.sRandom.nextInt(4) > 0) {
          mIdleAnimation[Platform.STATE_WALK - Platform.STATE_IDLE_BEGIN].run();
          return;
        }
        break;
    }

    // Pick a random act.
    int stateIdx = beginIdx + GameState.sRandom.nextInt(count);
    mIdleAnimation[stateIdx].run();
  }

  public void startPushing() {
    // The flag is set before the animation starts, so updateWorld cannot launch the piece before
    // the push automaton reports back.
    mState = Platform.STATE_PUSHING;
    mIsPushingInProgressing = true;
    mAnimation = mAnimationPush;
    mAnimation.startFrames();
  }

  public void startDancing() {
    // Dance ends through the shared callback; since DANCE is neither SLEEP nor WALK, the next act
    // is uniform over all five idle acts.
    mAnimation = mAnimationDance[GameState.sRandom.nextInt(4)];
    mAnimation.startFrames();
    mState = Platform.STATE_DANCE;
  }

  public void startTantrum() {
    // Like dance, the tantrum's end picks uniformly among all five idle acts.
    mAnimation = mAnimationTantrum;
    mAnimation.startFrames();
    mState = Platform.STATE_TANTRUM;
  }

  private void startSleeping() {
    // Same effect as the sleep idle runnable: a random one of the three sleep poses, restarted.
    mAnimation = mAnimationSleep[GameState.sRandom.nextInt(3)];
    mAnimation.startFrames();
    mState = Platform.STATE_SLEEP;
  }
}
