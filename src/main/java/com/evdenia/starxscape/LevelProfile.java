/*
 * Holds per-level game settings: how block types are shared out, completion stars, score per
 * block, starting electric bar and block fill, drop speed, bonus time and evil countdowns.
 * Profiles for fixed levels are built once into sLevels at class load, and any higher level reuses
 * the single sLevel99 instance, retuned on each lookup. A distribution mixes explicit fractions
 * with REMAINING_DISTRIBUTION markers; validateDistribution checks the mix and mapDistribution
 * expands it into a slot table of block types. Static app-type state also limits demo levels and
 * sets the background image count.
 */
package com.evdenia.starxscape;

import com.evdenia.common.Dbg;

public class LevelProfile {
	/**
	 * Marker meaning the type takes an equal share of whatever slots the explicit claims leave. It
	 * is compared by exact float equality, so it must be set as this constant.
	 */
	public static final float REMAINING_DISTRIBUTION = -1;
	public static final int SCORE_POINTS_PER_BLOCK = 5;
	public static final int DISTRIBUTION_RANGE = 1000;
	/**
	 * Upper bound on the sum of explicit claims, so at least a tenth of the slots stay for
	 * REMAINING types.
	 */
	public static final float MAX_DISTRIBUTION_CLAIM = 0.9f;
	private static final boolean RANDOM_BACKGROUND = true;
	/**
	 * Levels up to this number get a fixed background; above it a random one is picked.
	 */
	private static final int FIXED_BACKGROUND_LIMIT = 6;
	private static final float ADVANCE_LEVEL_SPEED_BASE = 1.9f;

	public static final int APP_TYPE_FULL = 0;
	public static final int APP_TYPE_LITE = 1;
	public static final int APP_TYPE_DEMO = 2;
	public static final int APP_TYPE_ARM = 3;
	
	public static int sAppType = APP_TYPE_FULL;
	
	private static int sMaxDemoLevel = 0;
	public static final int MAX_DEMO_MODE_LEVEL = 6;

	/**
	 * Indexed by level number. Index 0 and 1 both hold a level-1 profile, so levels 1 through 7
	 * map directly to createLevel1 through createLevel7.
	 */
	public static LevelProfile[] sLevels = new LevelProfile[] {
		  createLevel1()
		, createLevel1()
		, createLevel2()
		, createLevel3()
		, createLevel4()
		, createLevel5()
		, createLevel6()
		, createLevel7()
	};
	
	/**
	 * Shared profile returned for every level at or past sLevels.length. getAdvanceLevel rewrites
	 * it in place, so a reference kept from one call shows the next call's values.
	 */
	public static LevelProfile sLevel99 = createLevel99();
	
	public static LevelProfile getLevelProfile(int level) {
		// Levels 0 to 7 come from the table and 8 and above are computed; a negative level throws
		// ArrayIndexOutOfBoundsException.
		return level < sLevels.length ? sLevels[level] : getAdvanceLevel(level);
	}

	
	/**
	 * Level 8: ln 8 ≈ 2.079, so drop speed ≈ 2.108, stars = 126, stone = 0.1208. The 0.2 cap on
	 * stone keeps explicit claims at 0.56 or less, under MAX_DISTRIBUTION_CLAIM, though nothing
	 * here revalidates.
	 */
	private static LevelProfile getAdvanceLevel(int level) {
		float logScaleLevel = (float) Math.log(level);
		sLevel99.setLevelDropSpeed(ADVANCE_LEVEL_SPEED_BASE + logScaleLevel / 10.0f);
		Dbg.logD("#### LevelDropSpeed=" + sLevel99.getLevelDropSpeed() + " logScaleLevel=" + logScaleLevel);
		sLevel99.setCompletionStars(level * 2 + 110);
		sLevel99.setDistribution(Block.STONE_BLOCK, Math.min(0.1f + logScaleLevel / 100.0f, 0.2f));
		return sLevel99;
	}
	
	public static void setMaxDemoLevel(int value) {
		sMaxDemoLevel = value;
	}

	public static boolean maxDemoLevelReached(int value) {
		// With the limit 6, value 5 gives false and 6 gives true; a limit of 0 never blocks.
		return sMaxDemoLevel != 0 && value >= sMaxDemoLevel;
	}
	
	/**
	 * Fraction of slots claimed by each block type, indexed by type. A value of 0 gives the type
	 * no slots, and REMAINING_DISTRIBUTION gives it an even share of the rest.
	 */
	private float[] mDistributionPercentage = new float[Block.BLOCK_TYPE_COUNT];
	private int mCompletionStars = 50;
	private int mScorePointsPerBlock = SCORE_POINTS_PER_BLOCK;
	private int mInitialElectricBar = 0;
	private float mInitialBlockPercentage = 0.2f;
	private float mLevelDropSpeed = 0.7f;
	private long mMaxBonusTime = 60 * 1000l;
	private int mEvilCountDown = Block.DEFAULT_EVIL_COUNTDOWN;
	private int mEvilCountDownImminent = Block.EVIL_COUNTDOWN_IMMINENT;


	LevelProfile() {
		for (int i = 0; i < mDistributionPercentage.length; i++) {
			mDistributionPercentage[i] = 0f;
		}
	}
	
	public LevelProfile setDistribution(int blockType, float distribution) {
		// A blockType outside the array throws; the fraction itself is only checked by
		// validateDistribution.
		mDistributionPercentage[blockType] = distribution;
		return this;
	}

	public float getDistribution(int blockType) {
		return mDistributionPercentage[blockType];
	}
	
	/**
	 * Fills typeDistribution with block types: explicit claims first, in type order, each taking
	 * (int)(fraction × length) slots, then REMAINING types in equal runs. With 1000 slots and
	 * level 1 (stone 0.03, three powers at 0.016), the claims take 30 + 3 × 16 = 78 slots, leaving
	 * 922 / 6 = 153 per colour; the 4 slots lost to the division go to the last REMAINING type.
	 * Needs at least one REMAINING type, or the division throws, and claims summing to at most 1,
	 * or the array overruns.
	 */
	public void mapDistribution(int[] typeDistribution) {
		int idx = 0;
		int noSetDistributionCount = 0;
		
		for (int blockType = 0; blockType < mDistributionPercentage.length; blockType++) {
			float dist = mDistributionPercentage[blockType];
			if (dist != REMAINING_DISTRIBUTION) {
				// Truncates toward zero, so a fraction under 1/length claims no slots.
				int distIntervalCount = (int) (dist * typeDistribution.length);
				while (distIntervalCount-- > 0) {
					typeDistribution[idx++] = blockType;
				}
			} else {
				noSetDistributionCount++;
			}
		}
		// Split the unclaimed slots evenly among the block types set to REMAINING_DISTRIBUTION.
		int distIntervalCount = (typeDistribution.length - idx) / noSetDistributionCount;
		int btype = 0;
		for (int blockType = 0; blockType < mDistributionPercentage.length; blockType++) {
			if (mDistributionPercentage[blockType] == REMAINING_DISTRIBUTION) {
				int count = 0;
				while (count++ < distIntervalCount) {
					btype = blockType;
					typeDistribution[idx++] = btype;
				}
			}
		}
		
		// Fills the slots lost to integer division with btype, the last REMAINING type written. If
		// every share came to 0 slots, btype is still 0 and type 0 gets them all.
		while (idx < typeDistribution.length) {
			typeDistribution[idx++] = btype;
		}
	}
	
	/**
	 * Sums the explicit claims and returns the sum, e.g. 0.03 + 3 × 0.016 = 0.078 for level 1. It
	 * logs and throws if the sum exceeds MAX_DISTRIBUTION_CLAIM or if no type is REMAINING, the
	 * two conditions mapDistribution depends on.
	 */
	public float validateDistribution() {
		float dist = 0f;
		int noSetDist = 0;
		for (int blockType = 0; blockType < mDistributionPercentage.length; blockType++) {
			if (mDistributionPercentage[blockType] == REMAINING_DISTRIBUTION) {
				noSetDist++;
			} else {
				dist += mDistributionPercentage[blockType];
			}
		}
		
		if (dist > MAX_DISTRIBUTION_CLAIM) {
			RuntimeException e = new RuntimeException("Too many distribution claims.  Wrong level profile setup.");
			Dbg.logE(this, "Failed validation.", e);
			throw e;
		}
		
		if (noSetDist == 0) {
			RuntimeException e = new RuntimeException("No block type to get the remaining distribution.  Wrong level profile setup.");
			Dbg.logE(this, "Failed validation.", e);
			throw e;
		}

		return dist;
	}
	
	/**
	 * Marks the six colour types as REMAINING so they split whatever the explicit claims leave.
	 * Calling it first lets later setDistribution calls override any of them.
	 */
	public void setupStandardNormalBlocks() {
		setDistribution(Block.PURPLE_BLOCK, LevelProfile.REMAINING_DISTRIBUTION);
		setDistribution(Block.GREEN_BLOCK, LevelProfile.REMAINING_DISTRIBUTION);
		setDistribution(Block.YELLOW_BLOCK, LevelProfile.REMAINING_DISTRIBUTION);
		setDistribution(Block.BLUE_BLOCK, LevelProfile.REMAINING_DISTRIBUTION);
		setDistribution(Block.RED_BLOCK, LevelProfile.REMAINING_DISTRIBUTION);
		setDistribution(Block.CYAN_BLOCK, LevelProfile.REMAINING_DISTRIBUTION);
	}

	/**
	 * @return the completionStars
	 */
	public int getCompletionStars() {
		return mCompletionStars;
	}

	/**
	 * @param completionStars the completionStars to set
	 */
	public void setCompletionStars(int completionStars) {
		this.mCompletionStars = completionStars;
	}

	/**
	 * @return the scorePointsPerBlock
	 */
	public int getScorePointsPerBlock() {
		return mScorePointsPerBlock;
	}

	/**
	 * @param scorePointsPerBlock the scorePointsPerBlock to set
	 */
	public void setScorePointsPerBlock(int scorePointsPerBlock) {
		this.mScorePointsPerBlock = scorePointsPerBlock;
	}

	/**
	 * @return the initialElectricBar
	 */
	public int getInitialElectricBar() {
		return mInitialElectricBar;
	}

	/**
	 * @param initialElectricBar the initialElectricBar to set
	 */
	public void setInitialElectricBar(int initialElectricBar) {
		this.mInitialElectricBar = initialElectricBar;
	}

	/**
	 * @return the initialBlockPercentage
	 */
	public float getInitialBlockPercentage() {
		return mInitialBlockPercentage;
	}

	/**
	 * @param initialBlockPercentage the initialBlockPercentage to set
	 */
	public void setInitialBlockPercentage(float initialBlockPercentage) {
		this.mInitialBlockPercentage = initialBlockPercentage;
	}

	public float getLevelDropSpeed() {
		return mLevelDropSpeed;
	}

	public void setLevelDropSpeed(float value) {
		this.mLevelDropSpeed = value;
	}

	public long getMaxBonusTime() {
		return mMaxBonusTime;
	}

	public void setMaxBonusTime(long value) {
		this.mMaxBonusTime = value;
	}
	

	public int getEvilCountDown() {
		return mEvilCountDown;
	}

	public void setEvilCountDown(int value) {
		this.mEvilCountDown = value;
	}

	public int getEvilCountDownImminent() {
		return mEvilCountDownImminent;
	}

	public void setEvilCountDownImminent(int value) {
		this.mEvilCountDownImminent = value;
	}
	
	/*
	 * level 1.
	 */
	private static LevelProfile createLevel1() {
		// Claims 0.03 + 3 × 0.016 = 0.078, leaving 0.922 to the six colours.
		float powerBlockDistribution = 0.016f;
		
		LevelProfile lp = new LevelProfile();
		lp.setupStandardNormalBlocks();

		lp.setDistribution(Block.STONE_BLOCK, 0.03f);

		lp.setDistribution(Block.COLOR_TOUCH_POWER, powerBlockDistribution);
		lp.setDistribution(Block.FLAME_BLAST_POWER, powerBlockDistribution);
		lp.setDistribution(Block.ROW_DROP_POWER, powerBlockDistribution);
		
		lp.validateDistribution();

		lp.setLevelDropSpeed(1.2f);
		lp.setCompletionStars(30);
		lp.setScorePointsPerBlock(SCORE_POINTS_PER_BLOCK);
		lp.setInitialBlockPercentage(0.3f);
		lp.setInitialElectricBar(0);
		
		return lp;
	}

	/*
	 * level 2.
	 */
	private static LevelProfile createLevel2() {
		// Claims 0.07 + 6 × 0.018 = 0.178.
		float powerBlockDistribution = 0.018f;
		float evilBlockDistribution = 0.018f;
		
		LevelProfile lp = new LevelProfile();
		lp.setupStandardNormalBlocks();

		lp.setDistribution(Block.STONE_BLOCK, 0.07f);

		lp.setDistribution(Block.COLOR_TOUCH_POWER, powerBlockDistribution);
		lp.setDistribution(Block.FLAME_BLAST_POWER, powerBlockDistribution);
		lp.setDistribution(Block.ROW_DROP_POWER, powerBlockDistribution);
		lp.setDistribution(Block.RAISE_BAR_POWER, powerBlockDistribution);
		
		lp.setDistribution(Block.STONE_TOUCH_EVIL, evilBlockDistribution);
		lp.setDistribution(Block.LOWER_BAR_EVIL, evilBlockDistribution);

		lp.validateDistribution();

		lp.setLevelDropSpeed(1.3f);
		lp.setCompletionStars(60);
		lp.setScorePointsPerBlock(SCORE_POINTS_PER_BLOCK);
		lp.setInitialBlockPercentage(0.35f);
		lp.setInitialElectricBar(0);

		return lp;
	}

	/*
	 * level 3.
	 */
	private static LevelProfile createLevel3() {
		// Claims 0.07 + 5 × 0.017 + 3 × 0.02 = 0.215.
		float powerBlockDistribution = 0.017f;
		float evilBlockDistribution = 0.02f;
		
		LevelProfile lp = new LevelProfile();
		lp.setupStandardNormalBlocks();

		lp.setDistribution(Block.STONE_BLOCK, 0.07f);

		lp.setDistribution(Block.COLOR_TOUCH_POWER, powerBlockDistribution);
		lp.setDistribution(Block.FLAME_BLAST_POWER, powerBlockDistribution);
		lp.setDistribution(Block.ROW_DROP_POWER, powerBlockDistribution);
		lp.setDistribution(Block.RAISE_BAR_POWER, powerBlockDistribution);
		lp.setDistribution(Block.STONE_DROP_POWER, powerBlockDistribution);
		
		lp.setDistribution(Block.STONE_TOUCH_EVIL, evilBlockDistribution);
		lp.setDistribution(Block.LOWER_BAR_EVIL, evilBlockDistribution);
		lp.setDistribution(Block.ROW_GROW_EVIL, evilBlockDistribution);

		lp.validateDistribution();

		lp.setLevelDropSpeed(1.4f);
		lp.setCompletionStars(60);
		lp.setScorePointsPerBlock(SCORE_POINTS_PER_BLOCK);
		lp.setInitialBlockPercentage(0.35f);
		lp.setInitialElectricBar(1);

		return lp;
	}

	/*
	 * level 4.
	 */
	private static LevelProfile createLevel4() {
		// Claims 0.07 + 5 × 0.017 + 5 × 0.02 = 0.255.
		float powerBlockDistribution = 0.017f;
		float evilBlockDistribution = 0.02f;
		
		LevelProfile lp = new LevelProfile();
		lp.setupStandardNormalBlocks();

		lp.setDistribution(Block.STONE_BLOCK, 0.07f);

		lp.setDistribution(Block.COLOR_TOUCH_POWER, powerBlockDistribution);
		lp.setDistribution(Block.FLAME_BLAST_POWER, powerBlockDistribution);
		lp.setDistribution(Block.ROW_DROP_POWER, powerBlockDistribution);
		lp.setDistribution(Block.RAISE_BAR_POWER, powerBlockDistribution);
		lp.setDistribution(Block.STONE_DROP_POWER, powerBlockDistribution);
		
		lp.setDistribution(Block.STONE_TOUCH_EVIL, evilBlockDistribution);
		lp.setDistribution(Block.LOWER_BAR_EVIL, evilBlockDistribution);
		lp.setDistribution(Block.ROW_GROW_EVIL, evilBlockDistribution);
		lp.setDistribution(Block.STONE_RAIN_EVIL, evilBlockDistribution);
		lp.setDistribution(Block.FLAME_FIZZLE_EVIL, evilBlockDistribution);

		lp.validateDistribution();

		lp.setLevelDropSpeed(1.5f);
		lp.setCompletionStars(70);
		lp.setScorePointsPerBlock(SCORE_POINTS_PER_BLOCK + 1);
		lp.setInitialBlockPercentage(0.37f);
		lp.setInitialElectricBar(1);

		return lp;
	}

	/**
	 * Claims are stone at 0.09 plus six power and six evil types. Callers override stone and the
	 * other settings after validation, and those overrides are not rechecked. Level 99 comes to
	 * 0.11 + 6 × 0.03 + 6 × 0.03 = 0.47.
	 */
	private static LevelProfile createLevelBasic(float powerBlockDistribution, float evilBlockDistribution) {
		LevelProfile lp = new LevelProfile();
		lp.setupStandardNormalBlocks();

		lp.setDistribution(Block.STONE_BLOCK, 0.09f);

		lp.setDistribution(Block.COLOR_TOUCH_POWER, powerBlockDistribution);
		lp.setDistribution(Block.FLAME_BLAST_POWER, powerBlockDistribution);
		lp.setDistribution(Block.ROW_DROP_POWER, powerBlockDistribution);
		lp.setDistribution(Block.STONE_DROP_POWER, powerBlockDistribution);
		lp.setDistribution(Block.RAISE_BAR_POWER, powerBlockDistribution);
		lp.setDistribution(Block.BLUE_BOMB_POWER, powerBlockDistribution);
		
		lp.setDistribution(Block.STONE_TOUCH_EVIL, evilBlockDistribution);
		lp.setDistribution(Block.LOWER_BAR_EVIL, evilBlockDistribution);
		lp.setDistribution(Block.ROW_GROW_EVIL, evilBlockDistribution);
		lp.setDistribution(Block.STONE_RAIN_EVIL, evilBlockDistribution);
		lp.setDistribution(Block.FLAME_FIZZLE_EVIL, evilBlockDistribution);
		lp.setDistribution(Block.BLUE_FIZZLE_EVIL, evilBlockDistribution);

		lp.validateDistribution();

		lp.setLevelDropSpeed(1.6f);
		lp.setCompletionStars(70);
		lp.setScorePointsPerBlock(SCORE_POINTS_PER_BLOCK + 2);
		lp.setInitialElectricBar(1);
		lp.setInitialBlockPercentage(0.4f);
		
		return lp;
	}
	
	/*
	 * level 5.
	 */
	private static LevelProfile createLevel5() {
		float powerBlockDistribution = 0.017f;
		float evilBlockDistribution = 0.02f;
		
		// Validated with stone at 0.09: 0.09 + 6 × 0.017 + 6 × 0.02 = 0.312, then 0.302 once stone
		// drops to 0.08. Score per block is reset to base + 1, replacing the base + 2 set by
		// createLevelBasic.
		LevelProfile lp = createLevelBasic(powerBlockDistribution, evilBlockDistribution);

		lp.setDistribution(Block.STONE_BLOCK, 0.08f);

		lp.setLevelDropSpeed(1.6f);
		lp.setCompletionStars(70);
		lp.setScorePointsPerBlock(SCORE_POINTS_PER_BLOCK + 1);
		lp.setInitialElectricBar(1);
		lp.setInitialBlockPercentage(0.4f);
		
		return lp;
	}

	/*
	 * level 6.
	 */
	private static LevelProfile createLevel6() {
		float powerBlockDistribution = 0.02f;
		float evilBlockDistribution = 0.02f;
		
		// Claims 0.09 + 12 × 0.02 = 0.33; the stone override keeps the same 0.09.
		LevelProfile lp = createLevelBasic(powerBlockDistribution, evilBlockDistribution);

		lp.setDistribution(Block.STONE_BLOCK, 0.09f);

		lp.setLevelDropSpeed(1.7f);
		lp.setCompletionStars(80);
		lp.setScorePointsPerBlock(SCORE_POINTS_PER_BLOCK + 1);
		lp.setInitialElectricBar(2);
		lp.setInitialBlockPercentage(0.4f);
		
		return lp;
	}

	/*
	 * level 7.
	 */
	private static LevelProfile createLevel7() {
		float powerBlockDistribution = 0.025f;
		float evilBlockDistribution = 0.025f;
		
		// Validated at 0.09 + 12 × 0.025 = 0.39, then 0.40 after stone is raised to 0.1.
		LevelProfile lp = createLevelBasic(powerBlockDistribution, evilBlockDistribution);

		lp.setDistribution(Block.STONE_BLOCK, 0.1f);

		lp.setLevelDropSpeed(1.8f);
		lp.setCompletionStars(80);
		lp.setScorePointsPerBlock(SCORE_POINTS_PER_BLOCK + 2);
		lp.setInitialElectricBar(2);
		lp.setInitialBlockPercentage(0.4f);
		
		return lp;
	}

	/*
	 * level 99.
	 */
	private static LevelProfile createLevel99() {
		float powerBlockDistribution = 0.03f;
		float evilBlockDistribution = 0.03f;
		
		LevelProfile lp = createLevelBasic(powerBlockDistribution, evilBlockDistribution);

		lp.setDistribution(Block.STONE_BLOCK, 0.11f);

		// Matches ADVANCE_LEVEL_SPEED_BASE. getAdvanceLevel overwrites speed, stars and stone on
		// every lookup and keeps the other values set here.
		lp.setLevelDropSpeed(1.9f);
		lp.setCompletionStars(100);
		lp.setScorePointsPerBlock(SCORE_POINTS_PER_BLOCK + 5);
		lp.setInitialElectricBar(2);
		lp.setInitialBlockPercentage(0.4f);
		
		return lp;
	}

	public static int getBackgroundBitmapIndex(int level) {
		// Levels above 6 get a random index. Level 6 and below get level % image count, e.g. level
		// 3 with 15 images gives 3.
		return level > FIXED_BACKGROUND_LIMIT && RANDOM_BACKGROUND ? getRandomBkgdBitmapIndex() : getBkgdBitmapIndex(level);
	}

	private static int getBkgdBitmapIndex(int level) {
		return level % BgImages.getImageCount();
	}

	private static int getRandomBkgdBitmapIndex() {
		// Draws from the game's shared random generator, so picking a background advances its
		// sequence.
		return GameState.sRandom.nextInt(BgImages.getImageCount());
	}

	/**
	 * Lite and demo cap play at level 6 and set the background image count to max(6 + 1, 15) = 15.
	 * Full and ARM clear the cap to 0 and leave the image count unchanged.
	 */
	public static void setAppType(int appType) {
		sAppType = appType;
		switch (sAppType) {
		case APP_TYPE_DEMO:
		case APP_TYPE_LITE:
			sMaxDemoLevel = MAX_DEMO_MODE_LEVEL;
			int imageLimit = sMaxDemoLevel + 1;
			BgImages.setImageCount(imageLimit < 15 ? 15 : imageLimit);
			break;
		default:
			sMaxDemoLevel = 0;
			break;
		}
	}
	
	public static boolean isFullGame() {
		return !isDemoGame();
	}
	
	public static boolean isDemoGame() {
		// Full and ARM app types both count as full games.
		return sAppType == APP_TYPE_LITE || sAppType == APP_TYPE_DEMO;
	}
}
