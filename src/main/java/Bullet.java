/**
 * Moves a projectile along a heading kept as a unit vector scaled by 1000. Each frame it
 * recomputes the position from the launch point and the distance travelled, rather than adding
 * steps. A caller places it with spawnAt, then sets a heading with launchAt (toward a point) or
 * launchInDirection (a fixed compass step), and update advances it. With an Enemy attached, update
 * re-aims at that enemy every frame. Leaving the screen (kinds other than 0) or kill clears the
 * enemy's targeted flag so that a new shot can claim it.
 */
public final class Bullet extends Sprite {

    // Bullet variables //
    public int speed = 4;

    /**
     * Launch point: update derives the position from it, so integer rounding from earlier frames
     * never builds up.
     */
    private int startX, startY;
    /**
     * Heading per 1000 pixels of travel, e.g. (707, -707) for up and to the right.
     */
    private int velX, velY;
    /**
     * Pixels covered along the heading since the last launch.
     */
    private int travelled;

    public int frames = 1;

    /**
     * Enemy this bullet homes on; hasParent stays true after that enemy dies.
     */
    private Enemy parent;
    private boolean hasParent = false;


    public Bullet(Animation sprite, int type) {
        super(sprite, type);
        anim = sprite;
        animNo = 0;
        num = 0;
        if (type == 0) {
            frames = 10;
        }
        // Collision size comes from frame 0 of animation 0; update also uses it as the off-screen
        // margin.
        rw = sprite.getSize(animNo, num)[0];
        rh = sprite.getSize(animNo, num)[1];
    }

    public final void update() {
        if (!alive) {
            return;
        }

        // Move toward parent if it has one and it's active //
        if (hasParent && parent.alive) {
            // Each re-aim makes the current spot the new launch point, so the bullet steps speed
            // pixels straight at the enemy's present position; once the enemy is not alive it
            // flies on along its last heading.
            launchAt(parent.ax, parent.ay, speed);
        }

        // Travel in a straight line, away from the starting point //
        travelled += speed;
        // Example: start (100, 200), heading (600, -800), speed 4; after 10 frames travelled is
        // 40, giving ax 100 + 24 = 124 and ay 200 - 32 = 168.
        ax = startX + travelled * velX / 1000;
        ay = startY + travelled * velY / 1000;

        // Type specific rotation //
        switch (kind) {
            case 2:
                // Cycles the frame 0, 1, 2, 0.
                num = (++num > 2) ? 0 : num;
                break;
            case 3:
                if (hasParent) {
                    // Frame follows the direction toward the enemy, with getDirection's result
                    // shifted down by one.
                    num = GraphicsUtil.getDirection(ax, ay, parent.ax, parent.ay) - 1;
                }
                break;
            case 7:
                // The post-increment tests the old value: 0 becomes 1, 1 becomes 2, 2 becomes 0,
                // so this also cycles three frames.
                num = (num++ > 1) ? 0 : num;
                break;
            case 10:
                // Plays its frames once; the update that reaches 4 ends the bullet.
                num++;
                if (num > 3) {
                    alive = false;
                }
                break;
        }

        // Out of bounds check //
        if (kind == 0) {
            // Kind 0 is removed only past the top edge, never at the sides or bottom, and leaves
            // any enemy's targeted flag untouched.
            if (ay < -rh) {
                alive = false;
            }
        } else if (ax < -rw
                || ax > 240 + rw
                || ay < -rh
                || ay > 320 + rh) {
            // Other kinds end once wholly outside the 240 by 320 area, with the sprite size as
            // margin.
            alive = false;
            if (hasParent) {
                parent.targeted = false;
            }
        }
    }

    public final void spawnAt(int spawnX, int spawnY) {
        // Leaves the launch point alone, so a launch call must follow; otherwise update moves the
        // bullet back to the previous startX and startY.
        ax = spawnX;
        ay = spawnY;
        alive = true;
    }

    public final void kill(boolean rewardPoints) {
        alive = false;

        // Frees the enemy for retargeting, as leaving the screen does for non-zero kinds.
        if (hasParent) {
            parent.targeted = false;
        }
    }

    public final void launchAt(int tX, int tY, int v) {
        // Restarting from the current position lets homing call this every frame without tracing
        // back along an old path.
        startX = ax;
        startY = ay;
        travelled = 0;
        speed = v;
        // A target on the start point gives no heading, so the previous one is kept.
        if (tX == startX && tY == startY) {
            return;
        }
        // Heading is the offset over GraphicsUtil.intSqrt of the squared distance, times 1000: an
        // offset of (30, -40) with a root of 50 gives (600, -800).
        velX = 1000 * (tX - startX) / 
          GraphicsUtil.intSqrt(
              (tX - startX) * (tX - startX) + 
              (startY - tY) * (startY - tY));
        velY = 1000 * (tY - startY) / 
          GraphicsUtil.intSqrt(
              (tX - startX) * (tX - startX) + 
              (startY - tY) * (startY - tY));
    }

    public final void launchInDirection(int dir, int v) {
        startX = ax;
        startY = ay;
        travelled = 0;
        speed = v;
        // Directions 1 to 24 turn in 15-degree steps from left (1) through up (7), right (13) and
        // down (19), with screen y growing downward; each pair is cosine and sine times 1000, such
        // as 966 and 259 at 15 degrees.
        switch (dir) {
            case 1:
                velX = -1000;
                velY = 0;
                break;
            case 2:
                velX = -966;
                velY = -259;
                break;
            case 3:
                velX = -866;
                velY = -500;
                break;
            case 4:
                velX = -707;
                velY = -707;
                break;
            case 5:
                velX = -500;
                velY = -866;
                break;
            case 6:
                velX = -259;
                velY = -966;
                break;
            case 7:
                velX = 0;
                velY = -1000;
                break;
            case 8:
                velX = 259;
                velY = -966;
                break;
            case 9:
                velX = 500;
                velY = -866;
                break;
            case 10:
                velX = 707;
                velY = -707;
                break;
            case 11:
                velX = 866;
                velY = -500;
                break;
            case 12:
                velX = 966;
                velY = -259;
                break;
            case 13:
                velX = 1000;
                velY = 0;
                break;
            case 14:
                velX = 966;
                velY = 259;
                break;
            case 15:
                velX = 866;
                velY = 500;
                break;
            case 16:
                velX = 707;
                velY = 707;
                break;
            case 17:
                velX = 500;
                velY = 866;
                break;
            case 18:
                velX = 259;
                velY = 966;
                break;
            case 19:
                velX = 0;
                velY = 1000;
                break;
            case 20:
                velX = -259;
                velY = 966;
                break;
            case 21:
                velX = -500;
                velY = 866;
                break;
            case 22:
                velX = -707;
                velY = 707;
                break;
            case 23:
                velX = -866;
                velY = 500;
                break;
            case 24:
                velX = -966;
                velY = 259;
                break;
            case 25:
                // Two extra headings slightly left and right of straight up.
                velX = -122;
                velY = -993;
                break;
            case 26:
                velX = 122;
                velY = -993;
                break;
            // Any other number keeps the previous heading.
            default:
                break;
        }
    }

    public final void attachTo(Enemy unit) {
        // Clearing this enemy's targeted flag when the bullet ends is what frees it for another
        // shot.
        parent = unit;
        hasParent = true;
    }

}
