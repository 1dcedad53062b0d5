/*
 * Checks the game's core rules through the reflective Game helper, which builds objects by class
 * name, calls their methods and reads or sets their fields. The bullet, homing and enemy tests
 * step movement one update at a time and compare positions. The GraphicsUtil tests cover headings,
 * square roots, region transforms, text wrapping and collisions. The last test checks the score
 * table both in memory and after a reload. Headings run clockwise from 1 at the left, through 7
 * up, 13 right and 19 down.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that play rests on: headings, aimed launches, geometry, text wrapping and the score table. */
public class RulesTest {

    /**
     * Runs once for the class, so every test here shares one started game and its midlet state.
     */
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    /**
     * The kind chooses the animation file, such as /shot3.ani for kind 3, and is also passed to
     * the bullet.
     */
    private static Object bullet(int kind) throws Exception {
        return Game.make("Bullet", Game.make("Animation", "/shot" + kind + ".ani"), kind);
    }

    /**
     * Joining the axes into one string lets a failure show both coordinates at once.
     */
    private static void assertAt(Object sprite, int x, int y) throws Exception {
        assertEquals(x + "," + y, Game.num(sprite, "ax") + "," + Game.num(sprite, "ay"));
    }

    @Test
    public void bulletHeadingsAndAimedLaunches() throws Exception {
        Object b = bullet(1);
        Game.call(b, "spawnAt", 100, 100);
        // Heading 16 is the down-right diagonal, so a step of 10 becomes 7 on each axis, since 10
        // divided by the square root of 2 is about 7.07, truncated.
        Game.call(b, "launchInDirection", 16, 10);
        Game.call(b, "update");
        assertAt(b, 107, 107);
        // Heading 7 is straight up, so the full 10 goes to y.
        Game.call(b, "launchInDirection", 7, 10);
        Game.call(b, "update");
        assertAt(b, 107, 97);
        // an unknown heading keeps the velocity it had
        Game.call(b, "launchInDirection", 99, 10);
        Game.call(b, "update");
        assertAt(b, 107, 87);
        // aimed: 30 across and 40 down is a 3-4-5 triangle, reached in one step of 50
        Game.call(b, "launchAt", 137, 127, 50);
        Game.call(b, "update");
        assertAt(b, 137, 127);
        // aimed at the point it stands on, it keeps its heading
        Game.call(b, "launchAt", 137, 127, 5);
        Game.call(b, "update");
        // The stored 30,40 heading scaled to speed 5 gives a step of 3,4.
        assertAt(b, 140, 131);
        Game.call(b, "spawnAt", 0, 100);
        // Heading 1 moves left, so x becomes -10 and the shot is off screen.
        Game.call(b, "launchInDirection", 1, 10);
        Game.call(b, "update");
        assertFalse("left the screen", Game.flag(b, "alive"));
        // a bomb shot is only tested against the top edge
        Object bomb = bullet(0);
        // Far left of the screen, yet it stays alive because only the top edge counts for a bomb.
        Game.call(bomb, "spawnAt", -100, 100);
        Game.call(bomb, "launchInDirection", 7, 10);
        Game.call(bomb, "update");
        assertTrue(Game.flag(bomb, "alive"));
        Game.call(bomb, "spawnAt", 100, -10);
        Game.call(bomb, "launchInDirection", 7, 10);
        Game.call(bomb, "update");
        assertFalse(Game.flag(bomb, "alive"));
    }

    @Test
    public void homingShotSteersAtItsTargetAndReleasesIt() throws Exception {
        Object enemy = Game.make("Enemy", Game.make("Animation", "/enemy1.ani"), 1, null);
        Game.call(enemy, "spawnAt", 100, 0);
        Game.set(enemy, "targeted", true);
        Object b = bullet(3);
        Game.call(b, "spawnAt", 100, 100);
        Game.set(b, "speed", 8);
        // The enemy is straight above the shot, so the first update steers the shot 8 pixels
        // upward.
        Game.call(b, "attachTo", enemy);
        Game.call(b, "update");
        assertAt(b, 100, 92);
        assertEquals("frame 6 is heading 7, straight up", 6, Game.num(b, "num"));
        // With the target moved level with the shot, the next step turns fully right.
        Game.call(enemy, "spawnAt", 400, 92);
        Game.call(b, "update");
        assertAt(b, 108, 92);
        Game.call(b, "spawnAt", 100, 330);
        Game.call(b, "launchInDirection", 19, 8);
        // The shot is placed below the screen while its target is gone.
        Game.set(enemy, "alive", false);
        Game.call(b, "update");
        assertFalse(Game.flag(b, "alive"));
        assertFalse("the target can be chosen again", Game.flag(enemy, "targeted"));
    }

    @Test
    public void enemyHeadingsAndPatterns() throws Exception {
        Object e = Game.make("Enemy", Game.make("Animation", "/enemy1.ani"), 1, null);
        Game.call(e, "spawnAt", 100, 100);
        Game.set(e, "speed", 5);
        Game.set(e, "dir", 13);
        Game.call(e, "setDeltaPosition");
        Game.call(e, "update");
        // Heading 13 moves the enemy right by its whole speed of 5.
        assertAt(e, 105, 100);
        Game.set(e, "dir", 22);
        Game.call(e, "setDeltaPosition");
        Game.call(e, "update");
        // Heading 22 is down-left, so speed 5 gives -3,+3.
        assertAt(e, 102, 103);
        // Aimed at the point it already stands on, the enemy keeps its last -3,+3 step.
        Game.call(e, "setAutoDeltaPosition", 102, 103);
        Game.call(e, "update");
        assertAt(e, 99, 106);
        // pattern 7 turns one heading every 15 ticks and wraps 24 to 1
        Game.call(e, "spawnAt", 120, 160);
        Game.set(e, "move", 7);
        Game.set(e, "dir", 24);
        Game.call(e, "setDeltaPosition");
        for (int i = 0; i < 15; i++) {
            Game.call(e, "update");
        }
        assertEquals(1, Game.num(e, "dir"));
        // pattern 0 leaves play only once wholly below the screen
        Game.call(e, "spawnAt", 120, 320 + Game.num(e, "rh"));
        Game.set(e, "move", 0);
        Game.set(e, "dir", 19);
        Game.set(e, "speed", 0);
        Game.call(e, "setDeltaPosition");
        Game.call(e, "update");
        assertTrue(Game.flag(e, "alive"));
        Game.set(e, "speed", 1);
        Game.call(e, "update");
        assertFalse(Game.flag(e, "alive"));
    }

    @Test
    public void directionSplitsEachQuadrantIntoSectors() throws Exception {
        Class<?> u = Game.type("GraphicsUtil");
        // Each triple is dx, dy and the expected heading, with y growing downward. For example,
        // 100,30 (about 17 degrees below the right) falls in 14, and 100,40 (about 22 degrees)
        // falls in 15. A zero vector gives 6.
        int[][] cases = {{10, 0, 13}, {0, 10, 19}, {-10, 0, 1}, {0, -10, 7}, {10, 10, 16}, {-10, -10, 4},
            {10, -10, 10}, {-10, 10, 22}, {100, 30, 14}, {100, 40, 15}, {30, 100, 18}, {-100, -30, 2},
            {0, 0, 6}};
        for (int[] c : cases) {
            assertEquals(c[0] + "," + c[1], c[2], Game.call(u, "getDirection", 0, 0, c[0], c[1]));
        }
    }

    @Test
    public void integerSquareRoot() throws Exception {
        Class<?> u = Game.type("GraphicsUtil");
        // The root is the floor: 44721 squared is 1999967841 and 44722 squared is past 2000000000.
        int[][] cases = {{0, 0}, {1, 1}, {99, 9}, {100, 10}, {2000000000, 44721}};
        for (int[] c : cases) {
            assertEquals(c[1], Game.call(u, "intSqrt", c[0]));
        }
    }

    @Test
    public void drawTransformedPlacesTurnedRegionsAtTheirPoint() throws Exception {
        Class<?> u = Game.type("GraphicsUtil");
        int[] rgb = new int[4 * 3];
        for (int i = 0; i < rgb.length; i++) {
            // Each pixel gets a distinct grey from its index, with full alpha, so a misplaced
            // pixel fails the match.
            rgb[i] = 0xFF000000 | (i + 1) * 0x101010;
        }
        Image source = Image.createRGBImage(rgb, 4, 3, false);
        // the region x 1..3, y 1..2, turned into a column 2 wide and 3 high at 5,1
        for (int orient : new int[] {4, 7}) {
            Image target = Image.createImage(10, 10);
            // The four numbers after the source are the region's x, y, width and height. Next come
            // the orientation and the target point 5,1.
            Game.call(u, "drawTransformed", target.getGraphics(), source, 1, 1, 3, 2, orient, 5, 1, 0);
            for (int y = 1; y < 3; y++) {
                for (int x = 1; x < 4; x++) {
                    int[] pixel = new int[1];
                    // 4 swaps the axes; 7 also turns the column half way round
                    int column = orient == 4 ? y - 1 : 2 - y;
                    int row = orient == 4 ? x - 1 : 3 - x;
                    target.getRGB(pixel, 0, 1, 5 + column, 1 + row, 1, 1);
                    // Only the colour bits are compared, so alpha differences in the mutable
                    // target are ignored.
                    assertEquals("orient " + orient + " " + x + "," + y, rgb[y * 4 + x] & 0xFFFFFF, pixel[0] & 0xFFFFFF);
                }
            }
        }
    }

    @Test
    public void wrapTextBreaksOnAmpersandTabAndWidth() throws Exception {
        Class<?> u = Game.type("GraphicsUtil");
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // An ampersand forces a line break and is dropped from the output.
        assertArrayEquals(new String[] {"ab", "cd"}, (String[]) Game.call(u, "wrapText", "ab&cd", font, 200));
        // A tab expands to seven spaces.
        assertArrayEquals(new String[] {"       x"}, (String[]) Game.call(u, "wrapText", "\tx", font, 200));
        String text = "the quick brown fox jumps over the lazy dog";
        String[] lines = (String[]) Game.call(u, "wrapText", text, font, 60);
        assertTrue(lines.length > 1);
        // Joining the lines rebuilds the text, so wrapping keeps every character, spaces included.
        assertEquals(text, String.join("", lines));
        for (String line : lines) {
            assertTrue(line, font.stringWidth(line) <= 60);
        }
        // a width below one glyph still puts a character on every line
        assertEquals(3, ((String[]) Game.call(u, "wrapText", "abc", font, 1)).length);
        // A null text gives back null rather than an empty array.
        assertNull(Game.call(u, "wrapText", null, font, 60));
    }

    @Test
    public void collidesTestsTheFirstAttackBoxAgainstTheSecondBody() throws Exception {
        Class<?> u = Game.type("GraphicsUtil");
        Object shot = bullet(6);
        Object bomb = bullet(0);
        // shot6: body -3..3, attack -4..4; shot0: body and attack -8..8
        Game.call(shot, "spawnAt", 0, 0);
        Game.call(bomb, "spawnAt", 11, 0);
        // The shot's attack box reaches x=4 and the bomb's body starts at x=3, so they overlap.
        assertTrue((Boolean) Game.call(u, "collides", shot, bomb));
        // The bomb's attack box starts at 3 and the shot's body ends at 3: they touch but do not
        // overlap.
        assertFalse("boxes that only touch do not collide", (Boolean) Game.call(u, "collides", bomb, shot));
        Game.call(bomb, "spawnAt", 10, 0);
        assertTrue((Boolean) Game.call(u, "collides", bomb, shot));
        Game.set(shot, "animNo", 20);
        // Row 20 has no boxes, yet the hit still registers through row 0.
        assertTrue("an unknown row falls back to row 0", (Boolean) Game.call(u, "collides", bomb, shot));
        Game.set(shot, "alive", false);
        // A dead second sprite never collides.
        assertFalse((Boolean) Game.call(u, "collides", bomb, shot));
    }

    @Test
    public void scoreTableInsertsRanksTiesBelowAndSurvivesTheRecordStore() throws Exception {
        Object m = Game.midlet;
        Game.call(m, "addScore", 300);
        Game.call(m, "addScore", 500);
        long[] times = (long[]) Game.get(m, "entryTimes");
        // Index 1 holds the first 300; marking its time shows whether a later tie is inserted
        // above or below it.
        times[1] = 1234;
        Game.call(m, "addScore", 300);
        // A zero ties with the empty slots and goes below them, off the full table.
        Game.call(m, "addScore", 0);
        assertArrayEquals(new int[] {500, 300, 300, 0, 0}, (int[]) Game.get(m, "scores"));
        assertEquals("the older of two equal scores ranks first", 1234, times[1]);
        Game.call(m, "addScore", 200);
        Game.call(m, "addScore", 100);
        Game.call(m, "addScore", 50);
        // the table is full, so a score below all five changes nothing
        Game.set(m, "scores", new int[] {1, 1, 1, 1, 1});
        Game.call(m, "loadScores");
        assertArrayEquals(new int[] {500, 300, 300, 200, 100}, (int[]) Game.get(m, "scores"));
        assertEquals(1234, ((long[]) Game.get(m, "entryTimes"))[1]);
        // Summary rows use the tab and ampersand that wrapText expands and breaks on.
        assertTrue(((String) Game.get(m, "summaryText")).startsWith("1.\t500&\t--"));
    }
}
