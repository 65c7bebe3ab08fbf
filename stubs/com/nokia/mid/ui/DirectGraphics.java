// Stand-in for the phone maker's DirectGraphics UI extension, which no package registry serves:
// only the member that the game calls. Built by DirectUtils.getDirectGraphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
	/** Draws the whole image at x, y; manipulation 8192 mirrors it horizontally, 0 draws it as it is. */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
