/*
 * Stand-in for the phone maker's full-screen canvas: its UI API is not served by any registry.
 * It holds only what the game calls: full-screen mode from construction and the soft key codes.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    /** Left soft key. */
    public static final int KEY_SOFTKEY1 = -6;
    /** Right soft key. */
    public static final int KEY_SOFTKEY2 = -7;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
