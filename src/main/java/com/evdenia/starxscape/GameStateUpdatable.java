/*
 * Callbacks a game state uses to end the game or request a save; GameActivity implements them.
 */
package com.evdenia.starxscape;

public interface GameStateUpdatable
{
	public void endGame();
	public void saveGameState();
}
