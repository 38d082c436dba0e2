/*
 * GameThread calls updateModel once for each fixed tick of the model.
 */
package com.evdenia.common;

public interface GameUpdatable
{
	public void updateModel();
}
