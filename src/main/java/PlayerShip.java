/*
 * Controls the player's ship through a fly-in from below the screen, movement with held or
 * just-pressed direction keys, and automatic fire chosen by weaponMode. Mode 0 fires nothing and
 * mode 1 fires twin straight shots every fireDelay frames. Any other mode sends up to burstCount
 * homing shots every 16 frames, each at an enemy not yet targeted. onEvent applies pickups, onHit
 * takes health from the scene's bar, and reset revives the ship with starting weapons. The scene,
 * its factory and its enemy list are shared through the GameScene reference.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayerShip extends Sprite {

    // Reference to the host scene //
    private GameScene scene;

    // Game mechanics //
    private int speed;

    // Shot pattern and animation //
    public int shotPower = 1;
    /**
     * Set to 1 or 2 by the last shot pickup.
     */
    public int shotKind = 2;
    private Animation sheet;
    public int timer;

    // Other values //
    private byte blink = 0;
    private byte weaponMode;
    private Enemy target;
    private Bullet shot;
    /**
     * Homing shots per volley, 1 to 3.
     */
    private int burstCount;
    /**
     * Frames between twin volleys in mode 1: 16, 8 or 4 as set here.
     */
    private int fireDelay;

    // Special mode flags //
    public boolean hardMode;
    /**
     * Copied from the midlet's soundEnabled at construction; when set, reset takes no life from
     * the view.
     */
    public boolean fast;
    private boolean firstTime = true;

    public PlayerShip(Animation playerAnim, Animation weaponAnim, GameScene host) {
        super(playerAnim, 0);

        // Set animation object references
        sheet = weaponAnim;
        scene = host;

        // Set flags
        fast = host.host.midlet.soundEnabled;

        // Set gameplay parameters
        speed = 8;
        
        // Get frame size
        rw = playerAnim.getSize(0, 0)[0];
        rh = playerAnim.getSize(0, 0)[1];
    }

    /**
     * Pickup handler. Types 0 and 1 raise shotPower up to 4. Types 2 and 3 either switch weapon
     * mode or upgrade the current one. Type 4 restores health to 60. When an upgrade is already at
     * its limit, it spawns rain instead.
     */
    public final void onEvent(int eventType) {
        switch (eventType) {
            case 0:
            case 1:
                // Pickups 0 and 1 give shotKind 1 and 2; once power is 4, a further pickup spawns
                // rain instead.
                shotKind = eventType + 1;
                shotPower++;
                if (shotPower > 4) {
                    scene.spawnRain();
                    shotPower = 4;
                }
                break;
            case 2:
                // In mode 1 this halves fireDelay, 16 to 8 to 4, and at 4 spawns rain; in another
                // mode it only switches to mode 1 and leaves the delay as it was.
                if (weaponMode == eventType - 1) {
                    if (fireDelay != 4) {
                        fireDelay >>= 1;
                    } else {
                        scene.spawnRain();
                    }
                } else {
                    weaponMode = (byte) (eventType - 1);
                }
                break;
            case 3:
                // In mode 2 this adds a homing shot up to 3; in another mode it only switches to
                // mode 2.
                if (weaponMode == eventType - 1) {
                    if (burstCount < 3) {
                        burstCount++;
                    } else {
                        scene.spawnRain();
                    }
                } else {
                    weaponMode = (byte) (eventType - 1);
                }
                break;
            case 4:
                scene.barWidth = 60;
                break;
        }
    }

    public final void onHit() {
        scene.barWidth -= 6;
        // From the full 60, the tenth hit reaches 0.
        if (scene.barWidth == 0) {
            alive = false;
            // Three factory objects are placed: one from createExplosion 15 pixels above the ship,
            // and two from createBonus 15 above and 15 below.
            scene.factory.createExplosion(scene, 2).createExplosion(ax, ay - 15);
            scene.factory.createBonus(scene, 0).createExplosion(ax, ay - 15);
            scene.factory.createBonus(scene, 0).createExplosion(ax, ay + 15);
        }
    }

    public final void reset() {
        ax = 120;
        // Starts just below the screen with timer 0, so the fly-in and blinking repeat.
        ay = 320 + rh;
        timer = 0;
        scene.lives = 3;
        scene.barWidth = 60;

        // Lives and health are restored even while the ship is alive, but weapons are reset only
        // on revival.
        if (alive) {
            return;
        }

        alive = true;

        // The first revival starts with twin fire every 8 frames and power 3; later ones depend on
        // hardMode.
        if (firstTime) {
            firstTime = false;
            shotPower = 3;
            weaponMode = 1;
            fireDelay = 8;
            burstCount = 1;
        } else {
            shotPower = hardMode ? 4 : 1;
            weaponMode = (byte) (hardMode ? 1 : 0);
            fireDelay = hardMode ? 4 : 16;
            burstCount = hardMode ? 3 : 1;
        }

        if (!fast) {
            scene.host.lives--;
        }
    }

    public final void update() {
        if (!alive) {
            return;
        }

        timer++;
        blink++;

        if (blink > 1) {
            blink = 0;
        }

        // Continue to move up into the "starting" position for the level
        if (timer < 15) {
            ay -= speed;
            return;
        }

        // Player movement keys
        if (scene.host.isHeld(4) || scene.host.isJustPressed(4)) {
            animNo = 0;
            ax -= speed;
            if (ax < rw / 2) {
                ax += speed;
            }
        }
        if (scene.host.isHeld(8) || scene.host.isJustPressed(8)) {
            animNo = 2;
            ax += speed;
            if (ax > 240 - rw / 2) {
                ax -= speed;
            }
        }
        // Vertical limits are rh/4 at the top and 320 at the bottom; vertical keys set animNo
        // after horizontal ones, so they win when combined.
        if (scene.host.isHeld(1) || scene.host.isJustPressed(1)) {
            animNo = 1;
            ay -= speed;
            if (ay < rh >> 2) {
                ay += speed;
            }
        }
        if (scene.host.isHeld(2) || scene.host.isJustPressed(2)) {
            animNo = 1;
            ay += speed;
            if (ay > 320) {
                ay -= speed;
            }
        }

        // Animation frame alternates 0 and 1 each update.
        num++;
        if (num > 1) {
            num = 0;
        }

        // Fire weapons based on weaponMode value
        switch (weaponMode) {
            case 0:
                // No weapons
                break;
            case 1:
                if (timer % fireDelay == 0) {
                    shot = scene.factory.createShot(scene, 4);
                    // Shots leave from the same offsets, -20 and +25, where draw shows the side
                    // weapons.
                    shot.spawnAt(ax - 20, ay);
                    shot.launchInDirection(7, 10);
                    shot = scene.factory.createShot(scene, 4);
                    shot.spawnAt(ax + 25, ay);
                    shot.launchInDirection(7, 10);
                }
                break;
            default:
                if (timer % 16 == 0) {
                    for (int i = 0; i < burstCount; i++) {
                        // Each volley entry scans enemies from last to first and claims the first
                        // one not targeted; a claimed enemy is skipped until its shot ends and
                        // clears the flag, and with none free no shot is made.
                        for (int j = scene.enemies.size() - 1; j >= 0; j--) {
                            target = (Enemy) scene.enemies.elementAt(j);
                            if (!target.targeted) {
                                target.targeted = true;
                                shot = scene.factory.createShot(scene, 3);
                                shot.spawnAt(ax, ay);
                                shot.speed = 8;
                                shot.attachTo(target);
                                break;
                            }
                        }
                    }
                }
        }
    }

    public final void draw(Graphics g) {
        // The ship appears blinking as it moves onto the level during the starting
        // phase, so only draw it every other few frames to make it appear so
        if (alive) {
            // Skipping every sixth frame during the first 80 makes the ship flicker while it
            // arrives.
            if (timer < 80 && timer % 6 == 0) {
                return;
            }
            anim.draw(g, ax, ay, animNo, num);

            // Draw the side weapons if the weaponMode indicates that
            switch (weaponMode) {
                case 0:
                    break;
                default:
                    // blink alternates 0 and 1 each update, animating the side weapons.
                    sheet.draw(g, ax - 20, ay, 0, blink);
                    sheet.draw(g, ax + 25, ay, 0, blink);
            }
        }
    }
}
