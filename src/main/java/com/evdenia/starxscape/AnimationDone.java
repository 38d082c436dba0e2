package com.evdenia.starxscape;

// An interface which allows for an animatable to inform a consumer when its frames are finished
//
public interface AnimationDone {
	/**
	 * Invoked from within the producer's updateTick once its loop limit is reached.
	 */
	public void animationDone();
}
