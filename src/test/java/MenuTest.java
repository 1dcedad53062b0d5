/*
 * Tests the main menu's selection, which wraps at both ends, and the pages its items open: scores,
 * music, help and about. Each test starts a fresh MIDlet, reaches the menu through Game and keeps
 * the MenuScreen in menu. State 0 is the item list and each page has its own state number.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;

/** The main menu and the pages it opens. */
public class MenuTest {
    private Object menu;

    @Before
    public void start() throws Exception {
        Game.start();
        Game.toMenu(Game.FIRE);
        menu = Game.scene();
    }

    /**
     * Index of the highlighted item.
     */
    private int selected() throws Exception {
        return Game.num(menu, "selected");
    }

    @Test
    public void itemsWrapAtBothEnds() throws Exception {
        // @needmore is not 0, so the extra link item 6 is the last
        Game.press(Game.LEFT);
        // LEFT and UP step back, RIGHT and DOWN forward; from 0 a step back wraps to the last
        // item.
        assertEquals(6, selected());
        Game.press(Game.RIGHT);
        assertEquals(0, selected());
        Game.press(Game.DOWN);
        assertEquals(1, selected());
        Game.press(Game.UP);
        assertEquals(0, selected());
    }

    @Test
    public void withoutNeedMoreTheExitItemIsLast() throws Exception {
        // With needMore 0 the last item is 5, so UP from 0 wraps there.
        Game.set(menu, "needMore", 0);
        Game.press(Game.UP);
        assertEquals(5, selected());
        Game.press(Game.DOWN);
        assertEquals(0, selected());
    }

    @Test
    public void scoresPageReadsTheRecordStore() throws Exception {
        Game.call(Game.midlet, "addScore", 700);
        // the page is rebuilt from the store, not from the scores held in memory
        Game.set(Game.midlet, "scores", new int[5]);
        // DOWN selects item 1 and FIRE opens the scores page as state 1.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(1, Game.num(menu, "state"));
        String[] page = ((String[][]) Game.get(menu, "pages"))[0];
        assertEquals("1.       700", page[0]);
        // The line after each score holds its date, whose text includes the current year.
        assertTrue(page[1].contains("--" + Calendar.getInstance().get(Calendar.YEAR) + "."));
        // Slots with no score show 0.
        assertEquals("2.       0", page[2]);
        Game.press(Game.DOWN);
        assertEquals("five entries fit on the page, so it does not scroll", 0, Game.num(menu, "scroll"));
        Game.press(Game.RIGHT_SOFT);
        assertEquals(0, Game.num(menu, "state"));
    }

    @Test
    public void musicPageTurnsMenuMusicOnAndOff() throws Exception {
        // Item 2 is the music page; its right soft key turns music off and its left soft key on,
        // each closing the page.
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        assertEquals(2, Game.num(menu, "state"));
        Game.press(Game.RIGHT_SOFT);
        assertFalse(Game.flag(Game.midlet, "enabled"));
        assertEquals(0, Game.num(menu, "state"));
        Game.press(Game.FIRE);
        Game.press(Game.LEFT_SOFT);
        assertTrue(Game.flag(Game.midlet, "enabled"));
        assertEquals(0, Game.num(menu, "state"));
    }

    @Test
    public void helpAndAboutShowTheirTextsAndScroll() throws Exception {
        String[][] pages = (String[][]) Game.get(menu, "pages");
        // Three lines a page makes the help text long enough to scroll.
        Game.set(menu, "linesPerPage", 3);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(3, Game.num(menu, "state"));
        assertEquals("Стрелки - полёт.", pages[2][0]);
        // The largest scroll leaves the last three lines on the page; two extra DOWN presses check
        // that it stops there.
        int last = pages[2].length - 3;
        for (int i = 0; i < last + 2; i++) {
            Game.press(Game.DOWN);
        }
        assertEquals("scrolling stops at the last line", last, Game.num(menu, "scroll"));
        Game.press(Game.UP);
        assertEquals(last - 1, Game.num(menu, "scroll"));
        Game.press(Game.RIGHT_SOFT);
        // RIGHT from the help item selects about, whose page opens at scroll 0.
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        assertEquals(4, Game.num(menu, "state"));
        assertEquals(0, Game.num(menu, "scroll"));
        assertEquals("Вертикальный шутер.", pages[3][0]);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(0, Game.num(menu, "state"));
    }
}
