/*
 * Plays the real game through GameScene, driving it with key presses and reaching into its fields
 * by reflection. Each test starts from the main menu, and most enter play with Game.play(). Each
 * then checks one feature: the briefing, firing and enemy volleys, stage entries, pickups, bombs,
 * death and respawn, the stage fade, the pause menu and its paid offers, the trial's activation
 * prompt, or leaving with a recorded score. Changes that must not race the game loop run inside
 * Game.paused, so no frame moves objects between setting a value and reading the result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** A game from its start, play, the pause menu, offers, the trial and leaving. */
public class GameTest {
    /**
     * The GameScene under test, set once the scene is current.
     */
    private Object gs;

    @Before
    public void start() throws Exception {
        Game.start();
        Game.toMenu(Game.FIRE);
    }

    private Object player() throws Exception {
        return Game.get(gs, "player");
    }

    /**
     * Returns one of the scene's Vector fields, such as enemies, enemyBullets, playerBullets,
     * pickups or particles.
     */
    private Vector<?> list(String name) throws Exception {
        return (Vector<?>) Game.get(gs, name);
    }

    /**
     * Compares class names, since the game's classes are loaded by the emulator's class loader and
     * not by the test's.
     */
    private boolean holds(String list, String type) throws Exception {
        for (Object o : list(list)) {
            if (o.getClass().getName().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /** An enemy shot launched straight down from the given point. */
    private Object enemyShot(int x, int y) throws Exception {
        // createShot leaves the shot it made in tmpBullet, which is read back at once.
        Game.call(gs, "createShot", 0, 19, 7, x, y);
        return Game.get(gs, "tmpBullet");
    }

    private void pickUp(int type) throws Exception {
        Object[] bonus = new Object[1];
        // Paused so the bonus is placed on the ship and given its type, held in num, before any
        // frame updates or collects it.
        Game.paused(() -> {
            bonus[0] = Game.call(Game.get(gs, "factory"), "createBonus", gs, 0);
            Game.call(bonus[0], "createExplosion", Game.num(player(), "ax"), Game.num(player(), "ay"));
            Game.set(bonus[0], "num", type);
        });
        // A collected bonus is no longer alive, which is the sign this helper waits for.
        Game.waitFor("the pickup", () -> !Game.flag(bonus[0], "alive"));
    }

    private void pauseMenuTo(int item) throws Exception {
        Game.press(Game.LEFT_SOFT);
        assertEquals(8, Game.mode());
        // UP moves the cursor one item, wrapping at the ends, so this loop stops once the wanted
        // item is reached.
        while (Game.num(gs, "menuCursor") != item) {
            Game.press(Game.UP);
        }
    }

    @Test
    public void startGoesThroughInfoLoadingAndBriefing() throws Exception {
        Object menu = Game.scene();
        Game.press(Game.FIRE);
        // Before the first game the menu shows the info page (state 6) and waits for the right
        // soft key, the same case Game.play() handles.
        assertEquals("the info text before the first game", 6, Game.num(menu, "state"));
        int y = Game.num(menu, "textY");
        Game.waitFor("the info text to scroll", () -> Game.num(menu, "textY") < y);
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the game scene", () -> Game.sceneName().equals("GameScene"));
        gs = Game.scene();
        // Mode 5 is the briefing; mode 6, further on, is play.
        Game.waitFor("the briefing", () -> Game.mode() == 5);
        assertEquals("the loading bar is full", 144, Game.num(gs, "progressWidth"));
        String[] lines = (String[]) Game.get(gs, "lines");
        assertEquals("Уровень 1.", lines[0]);
        // Needs more lines than fit, so both DOWN and the sideways scroll have room to act.
        assertTrue("the briefing is longer than the screen", lines.length > Game.num(gs, "visibleLines") + 3);
        Game.press(Game.DOWN);
        assertEquals(1, Game.num(gs, "lineOffset"));
        // Holding RIGHT for ten ticks scrolls the text sideways; four ticks of LEFT bring it
        // partly back.
        Game.hold(Game.RIGHT, 10);
        int x = Game.num(gs, "scrollX");
        assertTrue(x > 0);
        Game.hold(Game.LEFT, 4);
        assertTrue(Game.num(gs, "scrollX") < x);
        // FIRE presses left before play: one for each line still below the window, plus one that
        // starts play; with 20 lines, 10 visible and lineOffset 1, that is 20 - 10 - 1 + 1 = 10.
        int expected = lines.length - Game.num(gs, "visibleLines") - Game.num(gs, "lineOffset") + 1;
        int presses = 0;
        while (Game.mode() == 5) {
            Game.press(Game.FIRE);
            presses++;
        }
        assertEquals("one key a line, then play", expected, presses);
        assertEquals(6, Game.mode());
        assertTrue(Game.flag(player(), "alive"));
    }

    @Test
    public void playMovesFiresAndDestroysEnemies() throws Exception {
        gs = Game.play();
        Object player = player();
        // The raw key calls leave LEFT held until the ship's x reaches 56 or less.
        Game.call(Game.view, "keyPressed", Game.LEFT);
        Game.waitFor("the ship to move left", () -> Game.num(player, "ax") <= 56);
        Game.call(Game.view, "keyReleased", Game.LEFT);
        // The test presses no fire key; the ship's shots appear without one.
        Game.waitFor("the ship to fire", () -> !list("playerBullets").isEmpty());
        // the first enemies come down at x 60 and 180; the one above the ship is shot down
        Game.waitFor("an enemy shot down", () -> Game.num(gs, "score") >= 100);
        assertTrue("it exploded", holds("particles", "Explosion"));
        Game.hold(Game.LEFT, 12);
        // Twelve ticks of LEFT is enough to reach the edge, where x is held at 16.
        assertEquals("the ship stops at the left edge", 16, Game.num(player, "ax"));
        // a pattern 117 enemy at half health fires its aimed volley as two 2x2 grids
        Game.paused(() -> {
            Object e = Game.call(Game.get(gs, "factory"), "createEnemy", gs, 1);
            // Pattern, health and counter are set by hand so that the one update call below fires
            // the volley.
            Game.call(e, "spawnAt", 120, 100);
            Game.set(e, "move", 117);
            Game.set(e, "health", 100);
            Game.set(e, "t", 19);
            // Only the shots added by this update are counted, from the old size to the new end of
            // the list.
            int before = list("enemyBullets").size();
            Game.call(e, "update");
            Set<String> spots = new HashSet<String>();
            for (Object b : list("enemyBullets").subList(before, list("enemyBullets").size())) {
                spots.add(Game.num(b, "ax") + "," + Game.num(b, "ay"));
            }
            // Eight distinct positions means two grids of four with no shot on top of another.
            assertEquals(8, spots.size());
        });
    }

    @Test
    public void stageEntriesSpawnOnTheirTicks() throws Exception {
        gs = Game.play();
        // Waits for tick 50, then pauses so that no later entry spawns and nothing moves before
        // the checks.
        Game.waitFor("tick 50", () -> Game.num(gs, "tick") >= 50);
        Game.paused(() -> {
            Vector<?> enemies = list("enemies");
            assertEquals("two entries share tick 50", 2, enemies.size());
            Object first = enemies.get(0);
            Object second = enemies.get(1);
            // Each field below is checked as the stage's tick-50 entries set it.
            assertEquals(1, Game.num(first, "kind"));
            assertEquals(60, Game.num(first, "ax"));
            assertEquals(19, Game.num(first, "dir"));
            assertEquals(0, Game.num(first, "move"));
            assertEquals(1, Game.num(first, "effect"));
            assertFalse(Game.flag(first, "dropsExtra"));
            assertEquals(180, Game.num(second, "ax"));
            assertEquals(2, Game.num(second, "effect"));
            assertEquals(1, Game.num(second, "effectSprite"));
            assertTrue(Game.flag(second, "dropsExtra"));
        });
        // The stage's next entry after the two at tick 50 is due at tick 150.
        assertEquals(150, Game.num(gs, "nextEventTick"));
    }

    @Test
    public void pickupsRaisePowerSwitchAndUpgradeWeaponsAndRefillHealth() throws Exception {
        gs = Game.play();
        Object player = player();
        // By a timer of 15 the ship is in place, so the bonus placed on it is collected there.
        Game.waitFor("the ship in place", () -> Game.num(player, "timer") >= 15);
        pickUp(0);
        assertEquals(1, Game.num(player, "shotKind"));
        assertEquals(4, Game.num(player, "shotPower"));
        // Pickup 1 at the power cap of 4 fires a kind 5 shot instead, the newest in playerBullets.
        pickUp(1);
        assertEquals("power is capped; the rest rains shots", 4, Game.num(player, "shotPower"));
        assertEquals(5, Game.num(list("playerBullets").lastElement(), "kind"));
        pickUp(2);
        assertEquals("twin guns twice as fast", 4, Game.num(player, "fireDelay"));
        pickUp(3);
        assertEquals("homing shots", 2, Game.num(player, "weaponMode"));
        pickUp(3);
        assertEquals(2, Game.num(player, "burstCount"));
        // Health is lowered to 30 first so that pickup 4's refill to 60 shows.
        Game.set(gs, "barWidth", (byte) 30);
        pickUp(4);
        assertEquals(60, Game.num(gs, "barWidth"));
    }

    @Test
    public void bombFiresTwoLinesClearsShotsAndCostsABomb() throws Exception {
        gs = Game.play();
        Object[] shot = new Object[1];
        // beside the ship, in the path of the bomb's second shot, which starts at y 410
        Game.paused(() -> shot[0] = enemyShot(Game.num(player(), "ax") + 40, 120));
        Game.press(Game.BOMB);
        // The scene's lives field counts bombs, apart from the view's lives used for respawns.
        assertEquals(2, Game.num(gs, "lives"));
        assertTrue(Game.flag(gs, "spawnLocked"));
        assertTrue(holds("particles", "Explosion"));
        Game.waitFor("the bomb to clear the shot", () -> !Game.flag(shot[0], "alive"));
        // The screen is 320 pixels tall, so a y under 320 means the shot was cleared while still
        // on screen.
        assertTrue("cleared on screen", Game.num(shot[0], "ay") < 320);
        Game.press(Game.BOMB);
        assertEquals("locked for 50 ticks", 2, Game.num(gs, "lives"));
        Game.waitFor("the lock to end", () -> !Game.flag(gs, "spawnLocked"));
        // The right soft key throws a bomb too.
        Game.press(Game.RIGHT_SOFT);
        assertEquals(1, Game.num(gs, "lives"));
        // Setting vibrateEnabled on the MIDlet is what makes the next bomb free.
        Game.set(Game.midlet, "vibrateEnabled", true);
        Game.waitFor("the lock to end", () -> !Game.flag(gs, "spawnLocked"));
        Game.press(Game.BOMB);
        assertTrue(Game.flag(gs, "spawnLocked"));
        assertEquals("endless magic costs nothing", 1, Game.num(gs, "lives"));
    }

    private void shootDown() throws Exception {
        Object player = player();
        // The ship cannot be hit while its timer is 80 or less.
        Game.waitFor("the ship to be open to hits", () -> Game.num(player, "timer") > 80);
        Game.paused(() -> {
            // Health at 6 and a shot launched on the ship's own centre, so that the hit kills it.
            Game.set(gs, "barWidth", (byte) 6);
            enemyShot(Game.num(player, "ax"), Game.num(player, "ay"));
        });
    }

    @Test
    public void deathDropsBonusesRespawnsThenOffersToContinue() throws Exception {
        gs = Game.play();
        // Two spare ships on the view; each death with one left respawns the ship, takes one and
        // drops two bonuses into pickups.
        assertEquals(2, Game.num(Game.view, "lives"));
        int pickups = list("pickups").size();
        shootDown();
        Game.waitFor("a respawn", () -> Game.num(Game.view, "lives") == 1);
        assertTrue(Game.flag(player(), "alive"));
        assertEquals(pickups + 2, list("pickups").size());
        assertTrue(holds("particles", "Explosion"));
        // With no spare ships the next death shows the continue offer: mode 1 with message 5.
        Game.set(Game.view, "lives", 0);
        shootDown();
        Game.waitFor("the continue offer", () -> Game.mode() == 1 && Game.num(gs, "messageId") == 5);
    }

    @Test
    public void stageEndFadesToTheNextLevel() throws Exception {
        gs = Game.play();
        // past the trial's first stage the activation is asked for; here the full game is active
        Game.set(Game.midlet, "introSeen", true);
        // Each poll hurries the stage while in play, until the fade (mode 7) starts.
        Game.waitFor("the fade", () -> {
            if (Game.mode() == 6 && (!list("enemies").isEmpty() || !list("enemyBullets").isEmpty()
                    || Game.num(gs, "nextEventTick") > Game.num(gs, "tick") + 1)) {
                // hurry the stage: its next entry now, and every enemy and enemy shot gone
                Game.paused(() -> {
                    if (Game.num(gs, "nextEventTick") > Game.num(gs, "tick") + 1) {
                        // One tick before the entry, so the next frame spawns it.
                        Game.set(gs, "tick", Game.num(gs, "nextEventTick") - 1);
                    }
                    for (Object e : list("enemies")) {
                        // crash(1000) destroys each enemy and kill(false) removes each enemy shot.
                        Game.call(e, "crash", 1000);
                    }
                    for (Object b : list("enemyBullets")) {
                        Game.call(b, "kill", false);
                    }
                });
            }
            return Game.mode() == 7;
        });
        Game.waitFor("the next briefing", () -> Game.mode() == 5);
        assertEquals(2, Game.num(Game.midlet, "level"));
        assertEquals("Уровень 2.", ((String[]) Game.get(gs, "lines"))[0]);
        // The second stage's data is held as text in stageText.
        assertTrue(((String) Game.get(gs, "stageText")).startsWith("count=50;8;60;-20;19;11;"));
    }

    @Test
    public void pauseMenuWrapsAndSkipsBoughtItems() throws Exception {
        gs = Game.play();
        // it opens while the ship is being moved too
        Game.call(Game.view, "keyPressed", Game.LEFT);
        // The pause menu must open even with a direction key already down, so LEFT stays held
        // while LEFT_SOFT is pressed.
        Game.waitFor("the key to be held", () -> Game.num(Game.view, "lastKeys") != 0);
        Game.call(Game.view, "keyPressed", Game.LEFT_SOFT);
        Game.waitFor("the pause menu", () -> Game.mode() == 8);
        Game.call(Game.view, "keyReleased", Game.LEFT_SOFT);
        Game.call(Game.view, "keyReleased", Game.LEFT);
        Game.waitFor("the release to be seen", () -> Game.num(Game.view, "lastKeys") == 0);
        assertEquals("it opens on continue", 5, Game.num(gs, "menuCursor"));
        // Items run 0 to 6: from 5 two DOWN presses wrap past 6 to 0, and UP from 0 wraps back to
        // 6.
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        assertEquals(0, Game.num(gs, "menuCursor"));
        Game.press(Game.UP);
        assertEquals(6, Game.num(gs, "menuCursor"));
        // These three flags mark items 0 to 2 as bought, so the cursor skips them.
        Game.set(Game.midlet, "soundEnabled", true);
        Game.set(Game.midlet, "vibrateEnabled", true);
        Game.set(player(), "hardMode", true);
        Game.press(Game.DOWN);
        assertEquals("endless lives, magic and attack are bought", 3, Game.num(gs, "menuCursor"));
        Game.press(Game.UP);
        assertEquals(6, Game.num(gs, "menuCursor"));
        // Two UP presses from 6 land on item 4, which flips the MIDlet's enabled flag with each
        // FIRE.
        Game.press(Game.UP);
        Game.press(Game.UP);
        boolean music = Game.flag(Game.midlet, "enabled");
        Game.press(Game.FIRE);
        assertEquals(!music, Game.flag(Game.midlet, "enabled"));
        Game.press(Game.FIRE);
        assertEquals(music, Game.flag(Game.midlet, "enabled"));
        Game.press(Game.RIGHT_SOFT);
        assertEquals(6, Game.mode());
    }

    @Test
    public void offerUnpaidFailsAndPaidRewards() throws Exception {
        gs = Game.play();
        // Item 2 is the attack offer; FIRE opens it as message 4 in mode 1.
        pauseMenuTo(2);
        Game.press(Game.FIRE);
        assertEquals(1, Game.mode());
        assertEquals(4, Game.num(gs, "messageId"));
        assertEquals("Режим атаки: полная мощь оружия.", ((String[]) Game.get(gs, "messageLines"))[0]);
        Game.press(Game.RIGHT_SOFT);
        assertEquals("no goes back to the pause menu", 8, Game.mode());
        // The first FIRE opens the offer again and the second accepts; the purchase fails while
        // textC and textS differ.
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("the failure screen", 3, Game.mode());
        assertFalse(Game.flag(player(), "hardMode"));
        Game.press(Game.FIRE);
        assertEquals(8, Game.mode());
        // the test's own call makes the two check strings equal
        Game.set(gs, "textC", Game.get(gs, "textS"));
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // FIRE leaves the success screen for play, with the bought mode in effect.
        assertEquals("the success screen", 2, Game.mode());
        Game.press(Game.FIRE);
        assertEquals(6, Game.mode());
        assertTrue(Game.flag(player(), "hardMode"));
        assertEquals(4, Game.num(player(), "shotPower"));
    }

    private void leave() throws Exception {
        // Item 6 leaves the game: FIRE asks (mode 9) and a second FIRE confirms, back to the main
        // menu.
        pauseMenuTo(6);
        Game.press(Game.FIRE);
        assertEquals("the leave prompt", 9, Game.mode());
        Game.press(Game.FIRE);
        Game.waitFor("the main menu", () -> Game.sceneName().equals("MenuScreen"));
    }

    @Test
    public void trialAsksToActivateTheSecondGame() throws Exception {
        gs = Game.play();
        leave();
        // Item 0 again: in the trial a second game first shows the activation offer, message 1.
        Game.press(Game.FIRE);
        Game.waitFor("the activation offer", () -> Game.sceneName().equals("GameScene") && Game.mode() == 1
                && Game.num(gs, "messageId") == 1);
        Game.press(Game.FIRE);
        assertEquals("unpaid", 3, Game.mode());
        // From the failure screen FIRE goes to the leave prompt, whose right soft key returns to
        // the offer.
        Game.press(Game.FIRE);
        assertEquals("the leave prompt", 9, Game.mode());
        Game.press(Game.RIGHT_SOFT);
        assertEquals("back to the offer", 1, Game.mode());
        // Equal check strings make the purchase succeed; the game then loads and introSeen is set.
        Game.set(gs, "textC", Game.get(gs, "textS"));
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.waitFor("the game to load", () -> Game.mode() == 5);
        assertTrue(Game.flag(Game.midlet, "introSeen"));
    }

    @Test
    public void leavingFromTheContinueOfferThenTheNextGameCancelsBackToThePauseMenu() throws Exception {
        gs = Game.play();
        // the full game, so the next start asks for nothing
        Game.set(Game.midlet, "introSeen", true);
        // No spare ships, so one hit brings the continue offer, whose right soft key goes to the
        // leave prompt.
        Game.set(Game.view, "lives", 0);
        shootDown();
        Game.waitFor("the continue offer", () -> Game.mode() == 1 && Game.num(gs, "messageId") == 5);
        Game.press(Game.RIGHT_SOFT);
        assertEquals("the leave prompt", 9, Game.mode());
        Game.press(Game.FIRE);
        Game.waitFor("the main menu", () -> Game.sceneName().equals("MenuScreen"));
        Game.play();
        pauseMenuTo(6);
        Game.press(Game.FIRE);
        // In the next game the leave prompt's right soft key returns to the pause menu (mode 8),
        // not to the continue offer.
        Game.press(Game.RIGHT_SOFT);
        assertEquals(8, Game.mode());
    }

    @Test
    public void leavingRecordsTheScoreOnTheScoresPage() throws Exception {
        gs = Game.play();
        Game.waitFor("an enemy", () -> !list("enemies").isEmpty());
        // crash(1000) destroys the enemy, worth 100 points.
        Game.paused(() -> Game.call(list("enemies").get(0), "crash", 1000));
        assertEquals(100, Game.num(gs, "score"));
        leave();
        // Leaving resets the score and stores it; DOWN and FIRE in the menu then open the scores
        // page.
        assertEquals(0, Game.num(gs, "score"));
        Object menu = Game.scene();
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals("1.       100", ((String[][]) Game.get(menu, "pages"))[0][0]);
    }
}
