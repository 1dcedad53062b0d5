import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The logos that @logo asks for, then the sound prompt that opens the main menu. */
public class StartTest {

    /**
     * Restarted before each test, so each begins at the logos with a fresh midlet.
     */
    @Before
    public void start() throws Exception {
        Game.start();
    }

    @Test
    public void bothLogosThenLeftSoftTurnsMusicOn() throws Exception {
        Object splash = Game.scene();
        // @logo=0: the second logo, then the main logo, then the prompt
        Game.waitFor("the second logo", () -> Game.num(splash, "state") == 1);
        assertTrue(Game.get(splash, "imgLogo2") != null && Game.get(splash, "imgLogo") != null);
        Game.waitFor("the main logo", () -> Game.num(splash, "state") == 2);
        Game.waitFor("the sound prompt", () -> Game.num(splash, "state") == 3);
        // Music is switched off first so that the assertion shows the left soft key turned it on.
        Game.set(Game.midlet, "enabled", false);
        Game.toMenu(Game.LEFT_SOFT);
        assertTrue(Game.flag(Game.midlet, "enabled"));
        assertEquals(0, Game.num(Game.scene(), "state"));
    }

    @Test
    public void rightSoftTurnsMusicOff() throws Exception {
        Game.toMenu(Game.RIGHT_SOFT);
        assertFalse(Game.flag(Game.midlet, "enabled"));
    }
}
