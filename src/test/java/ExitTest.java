/*
 * Checks the two ways the main menu leaves the game by handing a URL to the host: the exit page's
 * left soft key and the extra link item. Each test starts a fresh MIDlet and reaches the menu
 * through Game. It then reads the requested URL back from the host messages that Game collects.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The exit page and the extra link item. */
public class ExitTest {
    /**
     * Prefix of the host message for a platform request; request() strips it to leave the URL.
     */
    private static final String REQUEST = "MIDlet requests that the device handle the following URL: ";

    @Before
    public void start() throws Exception {
        Game.start();
        Game.toMenu(Game.FIRE);
    }

    /** The host hands the request on once the MIDlet is gone. */
    private String requested() throws Exception {
        Game.waitFor("the platform request", () -> request() != null);
        return request();
    }

    private String request() {
        // Game's listener adds to this list from the emulator's threads under the same lock.
        synchronized (Game.messages) {
            for (String m : Game.messages) {
                if (m.startsWith(REQUEST)) {
                    return m.substring(REQUEST.length());
                }
            }
        }
        // Null until the host has logged the request, which requested() polls for.
        return null;
    }

    /** The last key: the loop ends with the MIDlet, so its release is never seen. */
    private void pressToExit(int key) throws Exception {
        Game.call(Game.view, "keyPressed", key);
        // Waits on the view's stopped flag, since press() would wait for a release that no frame
        // sees.
        Game.waitFor("the MIDlet to exit", () -> Game.flag(Game.view, "stopped"));
    }

    @Test
    public void exitPageScrollsThenLeftSoftOpensItsLinkAndExits() throws Exception {
        Object menu = Game.scene();
        // From item 0, LEFT wraps to the extra link item 6, so two presses select item 5, the exit
        // page.
        Game.press(Game.LEFT);
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        assertEquals(5, Game.num(menu, "state"));
        int y = Game.num(menu, "textY");
        Game.waitFor("the text to scroll", () -> Game.num(menu, "textY") < y);
        String url = (String) Game.get(menu, "exitUrl");
        assertTrue(url.matches("http://localhost/exit[12]"));
        pressToExit(Game.LEFT_SOFT);
        assertEquals(url, requested());
    }

    @Test
    public void extraItemOpensTheUrlAndExits() throws Exception {
        // One LEFT from item 0 selects the extra link item 6.
        Game.press(Game.LEFT);
        pressToExit(Game.FIRE);
        assertEquals("http://localhost/more", requested());
    }
}
