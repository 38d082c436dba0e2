/*
 * Callback that GameThread calls once per fixed 40 ms game tick.
 */
package com.evdenia.starxscape;

public interface GameUpdatable {

	public void updateModel();
}
