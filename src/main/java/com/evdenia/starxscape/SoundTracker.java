/*
 * Collects per-tick sound requests as counters that game code increments (SkyArea bumps the two
 * electricity counters). playSounds then turns each nonzero counter into one playback, with a
 * repeat count derived from the counter. reset zeroes every counter, while playSounds reads them
 * without clearing any.
 */
package com.evdenia.starxscape;

class SoundTracker {
	int block_pushed;
	int block_collapsed;
	int evil_releasing;
	int electricity1;
	int electricity2;
	int power_row_drop;
	int power_stone_drop;
	int power_color_touch;
	int power_blue_bomb;
	int power_flame;
	int power_raise_bar;
	int evil_stone_touch;
	int evil_row_grow;
	int evil_stone_rain;
	int evil_blue_fizzle;
	int evil_flame_fizzle;
	int evil_lower_bar;
	int level_end_bell;
	int game_over;

	void reset() {
		block_pushed = 0;
		block_collapsed = 0;
		evil_releasing = 0;
		electricity1 = 0;
		electricity2 = 0;
		power_row_drop = 0;
		power_stone_drop = 0;
		power_color_touch = 0;
		power_blue_bomb = 0;
		power_flame = 0;
		power_raise_bar = 0;
		evil_stone_touch = 0;
		evil_row_grow = 0;
		evil_stone_rain = 0;
		evil_blue_fizzle = 0;
		evil_flame_fizzle = 0;
		evil_lower_bar = 0;
		level_end_bell = 0;	
		game_over = 0;
	}

	/**
	 * Each sound plays at most once per call whatever its count; the count only chooses how many
	 * times it repeats, capped per sound. The priority 0, 1 or 2 is passed to the audio manager
	 * unchanged.
	 */
	void playSounds() {
		if (block_pushed > 0) 
			{ playSound(R.raw.block_pushed, 0, 1); }
		if (block_collapsed > 0) 
			{ playSound(R.raw.block_collapsed, 0, max((block_collapsed + 2) / 3, 4)); }
		if (evil_releasing > 0) 
			{ playSound(R.raw.evil_releasing, 0, 4); }
		if (electricity1 > 0) 
			{ playSound(R.raw.electricity1, 0, max(electricity1 * 2, 4)); }
		if (electricity2 > 0) 
			{ playSound(R.raw.electricity2, 0, max(electricity2 * 2, 5)); }
		if (power_row_drop > 0) 
			{ playSound(R.raw.power_row_drop, 1, max(power_row_drop, 3)); }
		if (power_stone_drop > 0) 
			{ playSound(R.raw.power_stone_drop, 1, max(power_stone_drop, 3)); }
		if (power_color_touch > 0) 
			{ playSound(R.raw.power_color_touch, 1, max(power_color_touch, 3)); }
		if (power_blue_bomb > 0) 
			{ playSound(R.raw.power_blue_bomb, 1, max(power_blue_bomb, 3)); }
		if (power_flame > 0) 
			{ playSound(R.raw.power_flame, 1, 2); }
		if (power_raise_bar > 0) 
			{ playSound(R.raw.power_raise_bar, 1, max(power_raise_bar, 3)); }
		if (evil_stone_touch > 0) 
			{ playSound(R.raw.evil_stone_touch, 1, max(evil_stone_touch, 3)); }
		if (evil_row_grow > 0) 
			{ playSound(R.raw.evil_row_grow, 1, max(evil_row_grow, 3)); }
		if (evil_stone_rain > 0) 
			{ playSound(R.raw.evil_stone_rain, 1, max(evil_stone_rain, 3)); }
		if (evil_blue_fizzle > 0) 
			{ playSound(R.raw.evil_blue_fizzle, 1, max(evil_blue_fizzle, 3)); }
		if (evil_flame_fizzle > 0) 
			{ playSound(R.raw.evil_flame_fizzle, 1, max(evil_flame_fizzle, 3)); }
		if (evil_lower_bar > 0) 
			{ playSound(R.raw.evil_lower_bar, 1, max(evil_lower_bar, 3)); }
		if (level_end_bell > 0) 
			{ playSound(R.raw.level_end_bell, 2, 1); }
		if (game_over > 0) 
			{ playSound(R.raw.game_over, 2, 3); }
	}
	
    /**
     * loop is the total number of plays; the audio manager receives one less, so 1 becomes 0.
     */
    public final void playSound(final int soundResId, final int priority, final int loop) {
    	AudioMgr.getDefaultMgr().playSound(soundResId, priority, loop - 1);
    }
    // caps val at max
    private final int max(final int val, final int max) {
    	return (val > max) ? max : val;
    }
	
}
