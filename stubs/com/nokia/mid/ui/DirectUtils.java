/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves: it wraps a MIDP
 * Graphics so that DirectGraphics.drawImage draws through Graphics.drawRegion with the matching
 * Sprite.TRANS_* transform.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {

    /** MIDP transforms by clockwise quarter turns, plain and mirrored. */
    private static final int[] PLAIN = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
    private static final int[] MIRRORED = {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180,
            Sprite.TRANS_MIRROR_ROT270};

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }

    /**
     * The counter-clockwise rotation comes first, then the flips, as the game's drawTransformed
     * places a flipped and turned region. A vertical flip is a mirror turned half way round, so
     * both flips together are a half turn; a mirror after a turn is the mirror before the opposite
     * turn.
     */
    static int transform(int manipulation) {
        boolean flipH = (manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0;
        boolean flipV = (manipulation & DirectGraphics.FLIP_VERTICAL) != 0;
        // An angle that is not a whole quarter turn is rounded down here; the Nokia API throws
        // IllegalArgumentException.
        int counterClockwise = (manipulation & 0x1FF) / 90;
        int clockwise = ((flipV ? 2 : 0) + (flipH != flipV ? counterClockwise : -counterClockwise) + 4) % 4;
        return flipH != flipV ? MIRRORED[clockwise] : PLAIN[clockwise];
    }
}
