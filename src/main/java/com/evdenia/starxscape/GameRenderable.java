/*
 * Implemented by objects that draw themselves onto a Canvas, given an updateContribution value.
 */
package com.evdenia.starxscape;

import android.graphics.Canvas;

public interface GameRenderable
{
    public void renderDisplay(Canvas canvas, float updateContribution);
}
