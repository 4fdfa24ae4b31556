/*
 * Stand-in for the phone maker's UI API (com.nokia.mid.ui.FullCanvas), which no registry serves:
 * a plain Canvas that the game's BaseCanvas extends. BaseCanvas sets full-screen mode itself.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
}
