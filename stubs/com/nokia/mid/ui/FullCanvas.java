// Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: a Canvas that
// covers the whole screen. Only what the game calls is here; the game actions, getWidth and
// getHeight come from Canvas.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
