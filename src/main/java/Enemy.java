/**
 * Moves one enemy along straight legs and runs its firing pattern, one tick per call to update.
 * Each tick the position is rebuilt as the leg start plus dist times the 1000-scaled heading, so
 * speed, deltaSpeed and dist drive the motion. setDeltaPosition, setAutoDeltaPosition and rewind
 * start a leg, aim one or step one back. Inside update, the move value picks a script that turns,
 * stops, bounces or kills the enemy against the 240 by 320 bounds, and then the effect value picks
 * a shot pattern sent to the GameScene. spawnAt resets the leg and the tick count, and crash
 * applies damage, creating explosions and an optional bonus through the scene's factory.
 */
public final class Enemy extends Sprite {

    // Spawn point of the current straight-line leg.
    private int startX;
    private int startY;
    /**
     * One-shot trigger for the moves that act once on a threshold (8, 9, 10, 15, 16, 22, 23, 102
     * to 104 and 113 to 117). It is set true only in the constructor and spawnAt leaves it alone,
     * so each such trigger fires once per Enemy object.
     */
    private boolean critDir;
    /**
     * Hit points that crash lowers; moves 116 and 117 also read it to widen their shot patterns.
     */
    public int health;
    /**
     * Added to speed at the very start of each tick, so a value set inside the move switch changes
     * speed only from the next tick on.
     */
    private int deltaSpeed = 0;

    // Heading as a unit vector scaled by 1000.
    private int dx;
    private int dy;
    /**
     * Heading index 1 to 24 read by setDeltaPosition: 1 moves toward smaller x, 7 toward smaller
     * y, 13 toward larger x and 19 toward larger y, each step 15 degrees on from the last.
     * Changing it does nothing until setDeltaPosition runs.
     */
    public int dir;
    /**
     * Selects the shot pattern in the second switch of update; 0, and any value above 11, fires
     * nothing.
     */
    public int effect;
    /**
     * First argument passed to gs.createShot by most effect patterns; effect 3 and moves 115 to
     * 117 use fixed values instead.
     */
    public int effectSprite;
    /**
     * Frame count of this enemy's animation, used to wrap num back to 0 in the looping animations.
     */
    private int endFrame;

    // Distance travelled along the current heading.
    private int dist;
    /**
     * Firing flag read by move 110 and by effects 4 to 8. Moves 5, 103, 104 and 110 clear it
     * themselves, so there it lasts one tick or a set window; moves 13 and 14 only ever set it, so
     * once set it stays on.
     */
    private boolean getAi;
    /**
     * Scene that supplies the shot calls, the player position, the score and the factory.
     */
    private GameScene gs;
    /**
     * Selects the movement script in update. Moves 106, 108, 109 and 112 rewrite it after a fixed
     * number of ticks to hand over to another script.
     */
    public int move;
    /**
     * Scratch value that moves 115 to 117 use to place the current tick inside their repeating
     * firing cycle.
     */
    private int phase;
    /**
     * Amount added to dist each tick; a negative value runs the enemy backwards along its heading.
     */
    public int speed;
    /**
     * Ticks since spawnAt. It is incremented before anything else in update, so the first update
     * sees 1.
     */
    private int t = 0;
    /**
     * Amount that moves 113 and 114 turn dir by on every other tick. They flip its sign at one
     * heading and set it to 0 at heading 19 to stop the turning.
     */
    private int turnStep = 1;
    /**
     * When set, a fatal crash also releases a bonus particle.
     */
    public boolean dropsExtra = false;
    public boolean targeted = false;

    /**
     * Reads the size of the current animation frame into rw and rh, which every edge test in
     * update uses as a margin, and the frame count of animation animNo into endFrame.
     */
    public Enemy(Animation anim, int kind, GameScene gs) {
        super(anim, kind);
        this.gs = gs;
        this.critDir = true;
        this.rw = anim.getSize(this.animNo, this.num)[0];
        this.rh = anim.getSize(this.animNo, this.num)[1];
        this.endFrame = anim.frames[this.animNo].length;
    }

    public final void update() {
        if (this.alive) {
            this.t++;
            // Speed changes before it is added to dist, and ax and ay are rebuilt from the leg
            // start instead of being stepped, so truncation does not build up within one leg. For
            // example, startX 100 with heading 16 (707, 707) and dist 10 gives ax = 100 + 7070 /
            // 1000 = 107.
            this.speed += this.deltaSpeed;
            this.dist += this.speed;
            this.ax = this.startX + ((this.dist * this.dx) / 1000);
            this.ay = this.startY + ((this.dist * this.dy) / 1000);
            // Kind 3 loops its animation every tick whatever its move; a move case below may
            // advance num as well.
            switch (this.kind) {
                case 3:
                    this.num++;
                    if (this.num > this.endFrame - 1) {
                        this.num = 0;
                    }
                    break;
                default:
                    break;
            }
            // Each move case runs after the new position is known, so its edge tests see this
            // tick's position. Setting alive to false does not end the tick: the effect switch
            // below still runs and may fire.
            switch (this.move) {
                case 0:
                    // Straight flight: the heading is never changed here, and the enemy dies once
                    // ay passes 320 + rh.
                    if (this.ay > 320 + this.rh) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 2:
                    // Two-frame flutter: num alternates between 0 and 1 whatever endFrame is.
                    this.num++;
                    if (this.num > 1) {
                        this.num = 0;
                    }
                    // Below y 80, dir drops by one every 15 ticks, and any step that would take it
                    // under 15 is undone. From 19 it goes 18, 17, 16, 15 and then holds.
                    if (this.ay > 80 && this.t % 15 == 0) {
                        this.dir--;
                        if (this.dir < 15) {
                            this.dir++;
                        }
                        setDeltaPosition();
                    }
                    // Leaves by the bottom or the right edge, each with the sprite size as margin.
                    if (this.ay > 320 + this.rh || this.ax > 240 + this.rw) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 3:
                    this.num++;
                    if (this.num > 1) {
                        this.num = 0;
                    }
                    // Same 15-tick turning below y 80 as move 2, but stepping dir upward.
                    if (this.ay > 80 && this.t % 15 == 0) {
                        this.dir++;
                        if (this.dir < 1) {
                            this.dir--;
                        }
                        setDeltaPosition();
                    }
                    if (this.ay > 320 + this.rh || this.ax < (-this.rw)) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 4:
                    // Acceleration pushes dist toward ax 120, +1 left of it and -1 right of it, so
                    // with a heading of positive dx the enemy sways back and forth across x 120.
                    // Raising startY by 2 each tick sinks the whole leg 2 pixels per tick whatever
                    // the heading.
                    this.deltaSpeed = 0;
                    if (this.ax < 120) {
                        this.deltaSpeed = 1;
                    } else {
                        this.deltaSpeed = -1;
                    }
                    this.startY += 2;
                    if (this.ay > 320 + this.rh) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 5:
                    // getAi is cleared every tick and set only on the tick speed reaches 0, so
                    // effects 4 to 8 see a single firing tick. Each deltaSpeed of -1 is set on a
                    // multiple of 4 and applied one tick later: speed 4 becomes 3, 2, 1 and 0 on
                    // ticks 5, 9, 13 and 17. At 0 speed jumps to -3 and keeps falling, so the
                    // enemy reverses and never fires again.
                    this.getAi = false;
                    this.deltaSpeed = 0;
                    if (this.t % 4 == 0) {
                        this.deltaSpeed = -1;
                    }
                    if (this.speed == 0) {
                        this.speed = -3;
                        this.getAi = true;
                    }
                    if (this.ay < (-this.rw)) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 6:
                    // Loops its animation and turns one step toward smaller dir every 15 ticks,
                    // leaving by the top or either side.
                    this.num++;
                    if (this.num > this.endFrame - 1) {
                        this.num = 0;
                    }
                    if (this.t % 15 == 0) {
                        this.dir--;
                        setDeltaPosition();
                    }
                    if (this.ay < (-this.rh) || this.ax > 240 + this.rw || this.ax < (-this.rw)) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 7:
                    // Turns one step toward larger dir every 15 ticks, wrapping 24 to 1, so a full
                    // circle takes 24 × 15 = 360 ticks; it dies off the top or the left.
                    this.num++;
                    if (this.num > this.endFrame - 1) {
                        this.num = 0;
                    }
                    if (this.t % 15 == 0) {
                        this.dir++;
                        if (this.dir > 24) {
                            this.dir = 1;
                        }
                        setDeltaPosition();
                    }
                    if (this.ay < (-this.rh) || this.ax < (-this.rw)) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 8:
                    // On its first update in this move it aims once at the point just past the
                    // bottom-left corner (-rw, 320 + rh), then flies straight.
                    if (this.critDir) {
                        setAutoDeltaPosition(-this.rw, 320 + this.rh);
                        this.critDir = false;
                    }
                    if (this.ay > 320 + this.rh) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 9:
                    if (this.critDir) {
                        // Mirror of move 8, aiming once at the point past the bottom-right corner.
                        setAutoDeltaPosition(240 + this.rw, 320 + this.rh);
                        this.critDir = false;
                    }
                    if (this.ay > 320 + this.rh) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 10:
                    // Turns to dir 13 at tick 60, then alternates every 60 ticks: multiples of 120
                    // give dir 1 and the other multiples of 60 give dir 13, so tick 120 heads
                    // toward smaller x and tick 180 toward larger x. The 120 test must come before
                    // the 60 test because every multiple of 120 is also one of 60. This move has
                    // no exit test, so it never marks the enemy dead itself.
                    if (this.critDir && this.t == 60) {
                        this.critDir = false;
                        this.dir = 13;
                        setDeltaPosition();
                    } else if (this.t % 120 == 0) {
                        this.dir = 1;
                        setDeltaPosition();
                    } else if (this.t % 60 == 0) {
                        this.dir = 13;
                        setDeltaPosition();
                    }
                    break;
                case 11:
                    // Past y 106 the heading is set again on every tick, which restarts the leg
                    // each time, so each tick moves only speed × heading / 1000 truncated. At
                    // speed 2 with dir 11 (866, -500) that is +1 in x and -1 in y per tick, not a
                    // steady 1.73 and -1.
                    if (this.ay > 106) {
                        this.dir = 11;
                        setDeltaPosition();
                    }
                    if (this.ax > 240 + this.rw) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 12:
                    // Same as move 11 with dir 3, the mirror heading toward smaller x, leaving by
                    // the left edge.
                    if (this.ay > 106) {
                        this.dir = 3;
                        setDeltaPosition();
                    }
                    if (this.ax < (-this.rw)) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 13:
                    // Every 5 ticks it advances the frame and turns one step toward larger dir.
                    // Past 19 it jumps back to 7 and sets getAi, which nothing in this move
                    // clears. So it sweeps from 7 through 13 to 19 over and over (13 steps, 65
                    // ticks a sweep), and after the first sweep effects 4 to 6 fire on every tick.
                    if (this.t % 5 == 0) {
                        this.num++;
                        if (this.num > this.endFrame - 1) {
                            this.num = 0;
                        }
                        this.dir++;
                        if (this.dir > 19) {
                            this.dir = 7;
                            this.getAi = true;
                        }
                        setDeltaPosition();
                    }
                    if (this.ax > 240 + this.rw) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 14:
                    // Mirror of move 13, turning toward smaller dir with 0 wrapping to 24. From 7
                    // it goes down through 1 and 24 to 19, and on reaching 18 it snaps back to 7
                    // and sets getAi.
                    if (this.t % 5 == 0) {
                        this.num++;
                        if (this.num > this.endFrame - 1) {
                            this.num = 0;
                        }
                        this.dir--;
                        if (this.dir == 18) {
                            this.getAi = true;
                            this.dir = 7;
                        }
                        if (this.dir == 0) {
                            this.dir = 24;
                        }
                        setDeltaPosition();
                    }
                    if (this.ax < (-this.rw)) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 15:
                    // Holds its heading until ax passes 120, then turns one step toward smaller
                    // dir every third tick, wrapping 0 to 24, until it reaches 16. For example,
                    // from dir 13 it turns 12, 11 … 1, 24 … 16, which is 21 steps over 63 ticks.
                    if (this.critDir && this.ax > 120) {
                        this.critDir = false;
                    }
                    if (!this.critDir && this.dir != 16 && this.t % 3 == 0) {
                        this.dir--;
                        if (this.dir == 0) {
                            this.dir = 24;
                        }
                        setDeltaPosition();
                    }
                    if (this.ax > 240 + this.rw) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 16:
                    // Mirror of move 15: it starts turning once ax drops below 120, steps toward
                    // larger dir with 25 wrapping to 1, and stops at 22.
                    if (this.critDir && this.ax < 120) {
                        this.critDir = false;
                    }
                    if (!this.critDir && this.dir != 22 && this.t % 3 == 0) {
                        this.dir++;
                        if (this.dir == 25) {
                            this.dir = 1;
                        }
                        setDeltaPosition();
                    }
                    if (this.ax < (-this.rw)) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 17:
                    // Bounces between the side walls while drifting toward larger y. Near the left
                    // wall (ax under rw / 2, 15 for rw 30) it steps back and takes dir 16. Near
                    // the right wall (above 225 for rw 30) it takes dir 22 without stepping back.
                    if (this.ax < this.rw / 2) {
                        rewind();
                        this.dir = 16;
                        setDeltaPosition();
                    }
                    if (this.ax > 240 - (this.rw / 2)) {
                        this.dir = 22;
                        setDeltaPosition();
                    }
                    if (this.ay > 320 + this.rh) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 18:
                    // Loops its animation and turns toward larger dir every 6 ticks; a step past
                    // 24 is undone, so it holds at 24. It leaves by the left edge.
                    this.num++;
                    if (this.num > this.endFrame - 1) {
                        this.num = 0;
                    }
                    if (this.t % 6 == 0) {
                        this.dir++;
                        if (this.dir > 24) {
                            this.dir--;
                        }
                        setDeltaPosition();
                    }
                    if (this.ax < (-this.rw)) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 19:
                    // As move 18 but turning toward smaller dir and holding at 14, leaving by the
                    // right edge.
                    this.num++;
                    if (this.num > this.endFrame - 1) {
                        this.num = 0;
                    }
                    if (this.t % 6 == 0) {
                        this.dir--;
                        if (this.dir < 14) {
                            this.dir++;
                        }
                        setDeltaPosition();
                    }
                    if (this.ax > 240 + this.rw) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 20:
                    // Bobs around y 40: while ay is under 40 it accelerates by 1, otherwise it
                    // decelerates by 1. On each tick speed is exactly 0 it takes heading 18 (above
                    // the line) or 20 (below it) and advances one frame. Running backwards along
                    // dir 20 (-259, 966) moves toward larger x and smaller y, so both halves carry
                    // it right until it passes 240 + rw.
                    if (this.ay < 40) {
                        this.deltaSpeed = 1;
                        if (this.speed == 0) {
                            this.dir = 18;
                            setDeltaPosition();
                            this.num++;
                            if (this.num > this.endFrame - 1) {
                                this.num = 0;
                            }
                        }
                    } else {
                        this.deltaSpeed = -1;
                        if (this.speed == 0) {
                            this.dir = 20;
                            setDeltaPosition();
                            this.num++;
                            if (this.num > this.endFrame - 1) {
                                this.num = 0;
                            }
                        }
                    }
                    if (this.ax > 240 + this.rw) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 21:
                    // For the first 200 ticks, any tick at the left wall or below y 40 steps back
                    // and heads toward larger x (dir 13), and reaching the right wall heads toward
                    // smaller x (dir 1). After tick 200 only the right-wall turn remains, so it
                    // eventually leaves by the left edge.
                    if ((this.ax < this.rw / 2 || this.ay > 40) && this.t < 200) {
                        rewind();
                        this.dir = 13;
                        setDeltaPosition();
                    }
                    if (this.ax > 240 - (this.rw / 2)) {
                        this.dir = 1;
                        setDeltaPosition();
                    }
                    if (this.ax < (-this.rw)) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 22:
                    // Marks itself dead past the top or bottom, but the rest of the case still
                    // runs this tick. For the first 300 ticks: once ay exceeds rh it stops once
                    // and aims at (rw, 160), and from then on acceleration points toward y 80 + rh
                    // / 2. After tick 300 it returns at once, keeping its last acceleration and
                    // skipping the effect switch, so it stops firing.
                    if (this.ay < (-this.rh) || this.ay > 320 + this.rh) {
                        this.alive = false;
                    }
                    if (this.t <= 300) {
                        if (this.critDir && this.ay > this.rh) {
                            this.critDir = false;
                            this.speed = 0;
                            setAutoDeltaPosition(this.rw, 160);
                        }
                        if (this.ay < 80 + (this.rh / 2)) {
                            this.deltaSpeed = 1;
                            break;
                        } else {
                            this.deltaSpeed = -1;
                            break;
                        }
                    } else {
                        return;
                    }
                case 23:
                    // Mirror of move 22, aiming at (240 - rw, 160) instead.
                    if (this.ay < (-this.rh) || this.ay > 320 + this.rh) {
                        this.alive = false;
                    }
                    if (this.t <= 300) {
                        if (this.critDir && this.ay > this.rh) {
                            this.critDir = false;
                            this.speed = 0;
                            setAutoDeltaPosition(240 - this.rw, 160);
                        }
                        if (this.ay < 80 + (this.rh / 2)) {
                            this.deltaSpeed = 1;
                            break;
                        } else {
                            this.deltaSpeed = -1;
                            break;
                        }
                    } else {
                        return;
                    }
                case 101:
                    // Above y 80 it returns at once, so it neither bounces nor fires. From y 80 on
                    // it bounces between the side walls, stepping back each time, taking dir 22 at
                    // the right wall and 16 at the left, and it dies off the bottom.
                    if (this.ay >= 80) {
                        if (this.ax > 240 - (this.rw / 2)) {
                            rewind();
                            this.dir = 22;
                            setDeltaPosition();
                        } else if (this.ax < this.rw / 2) {
                            rewind();
                            this.dir = 16;
                            setDeltaPosition();
                        }
                        if (this.ay > 320 + this.rh) {
                            this.alive = false;
                            break;
                        }
                    } else {
                        return;
                    }
                    break;
                case 102:
                    // Once past y 80 it aims one time at where the player is on that tick and
                    // accelerates by 1 per tick from then on; later player movement does not
                    // change its heading.
                    if (this.critDir && this.ay > 80) {
                        this.critDir = false;
                        this.deltaSpeed = 1;
                        setAutoDeltaPosition(this.gs.player.ax, this.gs.player.ay);
                    }
                    if (this.ay > 320 + this.rh) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 103:
                    // getAi is cleared every tick, so the one tick that crosses x 120 is its only
                    // firing tick for effects 4 to 6 (7 and 8 also need t divisible by 10).
                    // Acceleration of 1 applies throughout; the crossing resets speed to 0 and
                    // turns it to dir 10, toward larger x and smaller y.
                    this.getAi = false;
                    this.deltaSpeed = 1;
                    if (this.critDir && this.ax > 120) {
                        this.critDir = false;
                        this.speed = 0;
                        this.dir = 10;
                        setDeltaPosition();
                        this.getAi = true;
                    }
                    if (this.ax > 240 + this.rw) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 104:
                    // Mirror of move 103: the crossing is below x 120, and the new heading is dir
                    // 4, toward smaller x and y.
                    this.getAi = false;
                    this.deltaSpeed = 1;
                    if (this.critDir && this.ax < 120) {
                        this.critDir = false;
                        this.speed = 0;
                        this.dir = 4;
                        setDeltaPosition();
                        this.getAi = true;
                    }
                    if (this.ax < (-this.rw)) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 105:
                    // Bounces between the side walls for 300 ticks, stepping back and reversing
                    // along x at each one. After that it returns early, firing no more and flying
                    // straight until it leaves on either side. The off-screen test runs first, so
                    // an enemy that leaves still finishes this tick.
                    if (this.ax < (-this.rw) || this.ax > 240 + this.rw) {
                        this.alive = false;
                    }
                    if (this.t <= 300) {
                        if (this.ax < this.rw / 2) {
                            rewind();
                            this.dir = 13;
                            setDeltaPosition();
                        }
                        if (this.ax > 240 - (this.rw / 2)) {
                            rewind();
                            this.dir = 1;
                            setDeltaPosition();
                            break;
                        }
                    } else {
                        return;
                    }
                    break;
                case 106:
                    // Waits until tick 5, then hands over to move 107 heading toward larger x; the
                    // new move runs from the next tick.
                    if (this.t == 5) {
                        this.move = 107;
                        this.dir = 13;
                        setDeltaPosition();
                        break;
                    }
                    break;
                case 107:
                    // Turns one step every third tick, wrapping 25 to 1, so it circles once every
                    // 72 ticks. After tick 300 it returns early and flies straight with no more
                    // shots. It dies past any edge.
                    if (this.ax < (-this.rw) || this.ay < (-this.rh) || this.ax > 240 + this.rw || this.ay > 320 + this.rh) {
                        this.alive = false;
                    }
                    if (this.t <= 300) {
                        if (this.t % 3 == 0) {
                            this.dir++;
                            if (this.dir == 25) {
                                this.dir = 1;
                            }
                            setDeltaPosition();
                            break;
                        }
                    } else {
                        return;
                    }
                    break;
                case 108:
                    // At tick 15 it hands over to move 105, heading toward smaller x.
                    if (this.t == 15) {
                        this.move = 105;
                        this.dir = 1;
                        setDeltaPosition();
                        break;
                    }
                    break;
                case 109:
                    // At tick 15 it hands over to move 105, heading toward larger x.
                    if (this.t == 15) {
                        this.move = 105;
                        this.dir = 13;
                        setDeltaPosition();
                        break;
                    }
                    break;
                case 110:
                    // Stops at tick 60 and sets getAi, so effects 4 to 8 fire while it stands
                    // still.
                    if (this.t == 60) {
                        this.speed = 0;
                        this.getAi = true;
                    }
                    // When the time passes (240 - rw) / 4 + 50 while it stands firing, it restarts
                    // once at speed 6 and accelerates away. For example, rw 40 gives tick 100.
                    if (this.getAi && this.t > ((240 - this.rw) / 4) + 50) {
                        this.speed = 6;
                        this.deltaSpeed = 1;
                        this.getAi = false;
                    }
                    // Animate only while firing; otherwise hold the first frame.
                    if (!this.getAi) {
                        this.num = 0;
                    } else {
                        this.num++;
                        if (this.num > this.endFrame - 1) {
                            this.num = 0;
                        }
                    }
                    if (this.ax > 240 + this.rw) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 111:
                    // deltaSpeed is reset before the time test, so after tick 200 the enemy coasts
                    // at its last speed and returns without firing. Until then, on even ticks it
                    // accelerates toward x 120 (+1 left of it, -1 right of it) and on odd ticks it
                    // holds speed, half the sway rate of move 4.
                    if (this.ax < (-this.rw) || this.ax > 240 + this.rw) {
                        this.alive = false;
                    }
                    this.deltaSpeed = 0;
                    if (this.t <= 200) {
                        if (this.t % 2 == 0) {
                            if (this.ax < 120) {
                                this.deltaSpeed = 1;
                                break;
                            } else {
                                this.deltaSpeed = -1;
                                break;
                            }
                        }
                    } else {
                        return;
                    }
                    break;
                case 112:
                    // At tick 15 it stops and hands over to move 111 heading toward larger x, so
                    // the sway starts from rest.
                    if (this.t == 15) {
                        this.move = 111;
                        this.dir = 13;
                        this.speed = 0;
                        setDeltaPosition();
                        break;
                    }
                    break;
                case 113:
                    // Flies straight until ay passes 106, then subtracts turnStep from dir every
                    // other tick. It turns toward smaller dir until 8, where turnStep flips to -1
                    // and it turns back toward larger dir until 19, where turnStep becomes 0 and
                    // it accelerates away. From dir 13 that is 12 down to 8, then 9 up to 19.
                    if (this.critDir && this.ay > 106) {
                        this.critDir = false;
                    }
                    if (!this.critDir && this.t % 2 == 0) {
                        this.dir -= this.turnStep;
                        if (this.dir == 8) {
                            this.turnStep = -this.turnStep;
                        }
                        if (this.dir == 19) {
                            this.turnStep = 0;
                            this.deltaSpeed = 1;
                        }
                        setDeltaPosition();
                    }
                    if (this.ay > 320 + this.rw) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 114:
                    // As move 113 but adding turnStep, wrapping 25 to 1 and 0 to 24, reversing at
                    // 6 and stopping at 19, whichever comes first. From 13 it simply turns up to
                    // 19 and stops. From 20 it turns up through 24 and 1 to 6, then back down
                    // through 1 and 24 to 19.
                    if (this.critDir && this.ay > 106) {
                        this.critDir = false;
                    }
                    if (!this.critDir && this.t % 2 == 0) {
                        this.dir += this.turnStep;
                        if (this.dir == 25) {
                            this.dir = 1;
                        }
                        if (this.dir == 0) {
                            this.dir = 24;
                        }
                        if (this.dir == 6) {
                            this.turnStep = -this.turnStep;
                        }
                        if (this.dir == 19) {
                            this.turnStep = 0;
                            this.deltaSpeed = 1;
                        }
                        setDeltaPosition();
                    }
                    if (this.ay > 320 + this.rw) {
                        this.alive = false;
                        break;
                    }
                    break;
                case 115:
                    // At tick 60 it turns once toward smaller x, then bounces between the side
                    // walls, stepping back at each one.
                    if (this.critDir && this.t == 60) {
                        this.critDir = false;
                        this.dir = 1;
                        setDeltaPosition();
                    }
                    if (this.ax < this.rw / 2) {
                        rewind();
                        this.dir = 13;
                        setDeltaPosition();
                    } else if (this.ax > 240 - (this.rw / 2)) {
                        rewind();
                        this.dir = 1;
                        setDeltaPosition();
                    }
                    // Within each 30-tick cycle speed is 0 on phases 1 to 14 and 2 on the rest, so
                    // it pauses for 14 ticks and moves for 16; deltaSpeed has no lasting effect
                    // here.
                    this.phase = this.t % 30;
                    if ((this.phase > 0 && this.phase < 15) || (this.phase > 20 && this.phase < 5)) {
                        this.speed = 0;
                    } else {
                        this.speed = 2;
                    }
                    // Single shots at phases 2, 5, 8, 11 and 14 fall inside the pause. The two
                    // rings of 12 at phases 22 and 25 use odd, then even, second arguments from 1
                    // to 24, together covering all 24.
                    switch (this.phase) {
                        case 2:
                            this.gs.createShot(0, 0, 7, this.ax, this.ay);
                            break;
                        case 5:
                            this.gs.createShot(1, 0, 7, this.ax, this.ay);
                            break;
                        case 8:
                            this.gs.createShot(6, 0, 7, this.ax, this.ay);
                            break;
                        case 11:
                            this.gs.createShot(7, 0, 7, this.ax, this.ay);
                            break;
                        case 14:
                            this.gs.createShot(0, 0, 7, this.ax, this.ay);
                            break;
                        case 22:
                            for (int i = 1; i < 24; i += 2) {
                                this.gs.createShot(6, i, 7, this.ax, this.ay);
                            }
                            break;
                        case 25:
                            for (int i = 2; i < 25; i += 2) {
                                this.gs.createShot(6, i, 7, this.ax, this.ay);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 116:
                    // Same turn at tick 60 and the same wall bouncing as move 115.
                    if (this.critDir && this.t == 60) {
                        this.critDir = false;
                        this.dir = 1;
                        setDeltaPosition();
                    }
                    if (this.ax < this.rw / 2) {
                        rewind();
                        this.dir = 13;
                        setDeltaPosition();
                    } else if (this.ax > 240 - (this.rw / 2)) {
                        rewind();
                        this.dir = 1;
                        setDeltaPosition();
                    }
                    // Every tick it fires one shot whose second argument cycles 1 to 24 with t.
                    // Below 60 health a second shot takes the value 12 steps on: ((phase + 11) %
                    // 24) + 1 maps 1 to 13, 13 to 1 and 24 to 12.
                    this.phase = (this.t % 24) + 1;
                    this.gs.createShot(7, this.phase, 7, this.ax, this.ay);
                    if (this.health < 60) {
                        this.phase = ((this.phase + 11) % 24) + 1;
                        this.gs.createShot(7, this.phase, 7, this.ax, this.ay);
                        // At phases 10, 12 and 14 of each 30-tick cycle it also fires a pair 10
                        // pixels either side of its centre.
                        this.phase = this.t % 30;
                        if (this.phase == 10 || this.phase == 12 || this.phase == 14) {
                            this.gs.createShot(0, 0, 7, this.ax + 10, this.ay);
                            this.gs.createShot(0, 0, 7, this.ax - 10, this.ay);
                        }
                    }
                    break;
                case 117:
                    // Starts moving toward smaller x at tick 30 instead of 60, then bounces
                    // between the side walls like move 115.
                    if (this.critDir && this.t == 30) {
                        this.critDir = false;
                        this.dir = 1;
                        setDeltaPosition();
                    }
                    if (this.ax < this.rw / 2) {
                        rewind();
                        this.dir = 13;
                        setDeltaPosition();
                    } else if (this.ax > 240 - (this.rw / 2)) {
                        rewind();
                        this.dir = 1;
                        setDeltaPosition();
                    }
                    // In each 50-tick cycle a single shot goes out whenever the phase is a
                    // multiple of 8 (0, 8, 16, 24, 32, 40, 48), and an aimed volley goes out at 0,
                    // 20 and 40, so both fire together at phases 0 and 40.
                    this.phase = this.t % 50;
                    if (this.phase % 8 == 0) {
                        this.gs.createShot(7, 0, 7, this.ax, this.ay);
                    }
                    if (this.phase % 20 == 0) {
                        // The direction toward the player is taken once from the centre, and every
                        // shot in the volley gets that same value.
                        int toPlayer = GraphicsUtil.getDirection(this.ax, this.ay, this.gs.player.ax, this.gs.player.ay);
                        // The aimed volley gets larger as health falls: 2 shots above 160, 8 from
                        // 81 to 160 (two 2x2 grids), and 18 at 80 or less (two 3x3 grids).
                        if (this.health > 160) {
                            this.gs.createShot(6, toPlayer, 7, this.ax - 32, this.ay + 20);
                            this.gs.createShot(6, toPlayer, 7, this.ax + 32, this.ay + 20);
                        } else if (this.health > 80) {
                            // Grids use 17-pixel spacing from fixed corners: the 2x2 pair starts
                            // at ax - 40 and ax + 24, the 3x3 pair at ax - 49 and ax + 16, all
                            // from ay + 20. For i = 3 in the 2x2 loop, i % 2 and i / 2 are both 1,
                            // giving (ax - 23, ay + 37) and (ax + 41, ay + 37).
                            for (int i = 0; i < 4; i++) {
                                this.gs.createShot(6, toPlayer, 7, (this.ax - 40) + ((i % 2) * 17), this.ay + 20 + ((i / 2) * 17));
                                this.gs.createShot(6, toPlayer, 7, this.ax + 24 + ((i % 2) * 17), this.ay + 20 + ((i / 2) * 17));
                            }
                        } else {
                            for (int i = 0; i < 9; i++) {
                                this.gs.createShot(6, toPlayer, 7, (this.ax - 49) + ((i % 3) * 17), this.ay + 20 + ((i / 3) * 17));
                                this.gs.createShot(6, toPlayer, 7, this.ax + 16 + ((i % 3) * 17), this.ay + 20 + ((i / 3) * 17));
                            }
                        }
                    }
                    break;
                default:
                    // Any other move flies straight and dies as soon as its position leaves 0 to
                    // 240 by 0 to 320, with no size margin.
                    if (this.ax < 0 || this.ay < 0 || this.ax > 240 || this.ay > 320) {
                        this.alive = false;
                        break;
                    }
                    break;
            }
            // Every case here ends update by returning, except effects 2 and 11, which break out
            // to the shared single shot at the end. Moves that returned early above never reach
            // this switch.
            switch (this.effect) {
                case 1:
                    // One shot with second argument 19 every 30 ticks.
                    if (this.t % 30 == 0) {
                        this.gs.createShot(this.effectSprite, 19, 7, this.ax, this.ay);
                        return;
                    }
                    return;
                case 2:
                    // Breaks to the shared final shot every 30 ticks.
                    if (this.t % 30 == 0) {
                        break;
                    }
                    return;
                case 3:
                    // Every 40 ticks, four shots with sprites 1 to 4, each started 5 pixels from
                    // centre on the side its second argument names in dir terms: 19 with +y, 1
                    // with -x, 7 with -y, 13 with +x.
                    if (this.t % 40 == 0) {
                        this.gs.createShot(1, 19, 7, this.ax, this.ay + 5);
                        this.gs.createShot(2, 1, 7, this.ax - 5, this.ay);
                        this.gs.createShot(3, 7, 7, this.ax, this.ay - 5);
                        this.gs.createShot(4, 13, 7, this.ax + 5, this.ay);
                        return;
                    }
                    return;
                case 4:
                    // A three-way spread (18, 19, 20) every tick while getAi is on, otherwise
                    // every 20 ticks; the outer shots start 5 pixels to each side.
                    if (this.getAi) {
                        this.gs.createShot(this.effectSprite, 19, 7, this.ax, this.ay);
                        this.gs.createShot(this.effectSprite, 20, 7, this.ax - 5, this.ay);
                        this.gs.createShot(this.effectSprite, 18, 7, this.ax + 5, this.ay);
                        return;
                    } else if (this.t % 20 == 0) {
                        this.gs.createShot(this.effectSprite, 19, 7, this.ax, this.ay);
                        this.gs.createShot(this.effectSprite, 20, 7, this.ax - 5, this.ay);
                        this.gs.createShot(this.effectSprite, 18, 7, this.ax + 5, this.ay);
                        return;
                    } else {
                        return;
                    }
                case 5:
                    // Effects 5 and 6 use the same timing: every tick while getAi is on, otherwise
                    // every 20th tick. Effect 5 fires a pair 15 pixels to each side and effect 6 a
                    // row of three.
                    if (this.getAi || this.t % 20 == 0) {
                        this.gs.createShot(this.effectSprite, 0, 7, this.ax - 15, this.ay);
                        this.gs.createShot(this.effectSprite, 0, 7, this.ax + 15, this.ay);
                        return;
                    }
                    return;
                case 6:
                    if (this.getAi || this.t % 20 == 0) {
                        this.gs.createShot(this.effectSprite, 19, 7, this.ax, this.ay);
                        this.gs.createShot(this.effectSprite, 19, 7, this.ax - 15, this.ay);
                        this.gs.createShot(this.effectSprite, 19, 7, this.ax + 15, this.ay);
                        return;
                    }
                    return;
                case 7:
                    // Effects 7 and 8 fire only while getAi is on, and then only on every tenth
                    // tick. A one-tick getAi from move 5, 103 or 104 therefore fires only if that
                    // tick is a multiple of 10.
                    if (this.getAi && this.t % 10 == 0) {
                        this.gs.createShot(this.effectSprite, 19, 7, this.ax - 15, this.ay);
                        this.gs.createShot(this.effectSprite, 19, 7, this.ax + 15, this.ay);
                        return;
                    }
                    return;
                case 8:
                    if (this.getAi && this.t % 10 == 0) {
                        this.gs.createShot(this.effectSprite, 0, 7, this.ax - 15, this.ay);
                        this.gs.createShot(this.effectSprite, 0, 7, this.ax + 15, this.ay);
                        return;
                    }
                    return;
                case 9:
                    // Alternates sides every 20 ticks: multiples of 40 fire the 18-19-20 spread 18
                    // pixels to the left, and the other multiples of 20 fire it 18 pixels to the
                    // right. The 40 test must come first, since every multiple of 40 is also one
                    // of 20.
                    if (this.t % 40 == 0) {
                        this.gs.createShot(this.effectSprite, 20, 7, this.ax - 18, this.ay);
                        this.gs.createShot(this.effectSprite, 19, 7, this.ax - 18, this.ay);
                        this.gs.createShot(this.effectSprite, 18, 7, this.ax - 18, this.ay);
                        return;
                    } else if (this.t % 20 == 0) {
                        this.gs.createShot(this.effectSprite, 20, 7, this.ax + 18, this.ay);
                        this.gs.createShot(this.effectSprite, 19, 7, this.ax + 18, this.ay);
                        this.gs.createShot(this.effectSprite, 18, 7, this.ax + 18, this.ay);
                        return;
                    } else {
                        return;
                    }
                case 10:
                    // Two 12-shot rings in each 40-tick cycle: odd second arguments at multiples
                    // of 40, and even ones at ticks 10, 50, 90 and so on, together covering all
                    // 24.
                    if (this.t % 40 == 0) {
                        for (int i = 1; i < 24; i += 2) {
                            this.gs.createShot(this.effectSprite, i, 7, this.ax, this.ay);
                        }
                        return;
                    } else if ((this.t - 10) % 40 == 0) {
                        for (int i = 2; i < 25; i += 2) {
                            this.gs.createShot(this.effectSprite, i, 7, this.ax, this.ay);
                        }
                        return;
                    } else {
                        return;
                    }
                case 11:
                    // Sends three shared final shots per 30 ticks, at offsets 0, 5 and 10 within
                    // the cycle.
                    if (!(this.t % 30 == 0 || (this.t - 5) % 30 == 0 || (this.t - 10) % 30 == 0)) {
                        return;
                    }
                    break;
                default:
                    return;
            }
            // Reached only from effects 2 and 11.
            this.gs.createShot(this.effectSprite, 0, 7, this.ax, this.ay);
        }
    }

    // Undoes the last step along the current heading.
    private void rewind() {
        // Subtracting speed reverses this tick's dist += speed. The moves that use this call it
        // before setDeltaPosition, so the new leg starts one step back from the wall.
        this.dist -= this.speed;
        this.ax = this.startX + ((this.dist * this.dx) / 1000);
        this.ay = this.startY + ((this.dist * this.dy) / 1000);
    }

    /**
     * Puts the enemy at (x, y) as the start of a zero-length leg and restarts the tick count and
     * acceleration. Heading, speed, move, effect, critDir and getAi keep their values, and because
     * setDeltaPosition copies ax and ay, a call to it after this starts the first leg at the spawn
     * point.
     */
    public final void spawnAt(int x, int y) {
        this.dist = 0;
        this.startX = x;
        this.startY = y;
        this.ax = x;
        this.ay = y;
        this.t = 0;
        this.deltaSpeed = 0;
        this.alive = true;
    }

    /**
     * The enemy dies only once its health is below zero, so a value of 0 survives one more hit
     * of 0.
     */
    public final void crash(int dam) {
        this.health -= dam;
        // For example, health 10 and dam 12 leave -2, which kills.
        if (this.health < 0) {
            // On death: a type 0 explosion at the enemy, a bonus particle if dropsExtra is set,
            // alive cleared and 100 points added to the scene score. A hit it survives gets a type
            // 1 explosion instead.
            this.gs.factory.createExplosion(this.gs, 0).createExplosion(this.ax, this.ay);
            if (this.dropsExtra) {
                this.gs.factory.createBonus(this.gs, 0).createExplosion(this.ax, this.ay);
            }
            this.alive = false;
            this.gs.score += 100;
            return;
        }
        this.gs.factory.createExplosion(this.gs, 1).createExplosion(this.ax, this.ay);
    }

    // Starts a new leg from the current position; dir selects one of 24 headings, 15 degrees apart.
    public final void setDeltaPosition() {
        // Copying ax and ay into the start point and zeroing dist keeps the position continuous:
        // the next tick moves on from here along the new heading.
        this.startX = this.ax;
        this.startY = this.ay;
        this.dist = 0;
        // Each pair is the cosine and sine of (dir - 1) × 15 degrees, scaled by 1000, negated and
        // rounded. For example, dir 2 gives -966 and -259 from cos 15° ≈ 0.966 and sin 15° ≈
        // 0.259. A dir outside 1 to 24 keeps the old dx and dy but still restarts the leg.
        switch (this.dir) {
            case 1:
                this.dx = -1000;
                this.dy = 0;
                return;
            case 2:
                this.dx = -966;
                this.dy = -259;
                return;
            case 3:
                this.dx = -866;
                this.dy = -500;
                return;
            case 4:
                this.dx = -707;
                this.dy = -707;
                return;
            case 5:
                this.dx = -500;
                this.dy = -866;
                return;
            case 6:
                this.dx = -259;
                this.dy = -966;
                return;
            case 7:
                this.dx = 0;
                this.dy = -1000;
                return;
            case 8:
                this.dx = 259;
                this.dy = -966;
                return;
            case 9:
                this.dx = 500;
                this.dy = -866;
                return;
            case 10:
                this.dx = 707;
                this.dy = -707;
                return;
            case 11:
                this.dx = 866;
                this.dy = -500;
                return;
            case 12:
                this.dx = 966;
                this.dy = -259;
                return;
            case 13:
                this.dx = 1000;
                this.dy = 0;
                return;
            case 14:
                this.dx = 966;
                this.dy = 259;
                return;
            case 15:
                this.dx = 866;
                this.dy = 500;
                return;
            case 16:
                this.dx = 707;
                this.dy = 707;
                return;
            case 17:
                this.dx = 500;
                this.dy = 866;
                return;
            case 18:
                this.dx = 259;
                this.dy = 966;
                return;
            case 19:
                this.dx = 0;
                this.dy = 1000;
                return;
            case 20:
                this.dx = -259;
                this.dy = 966;
                return;
            case 21:
                this.dx = -500;
                this.dy = 866;
                return;
            case 22:
                this.dx = -707;
                this.dy = 707;
                return;
            case 23:
                this.dx = -866;
                this.dy = 500;
                return;
            case 24:
                this.dx = -966;
                this.dy = 259;
                return;
            default:
                return;
        }
    }

    // Starts a new leg heading straight at the target point.
    private void setAutoDeltaPosition(int tx, int ty) {
        this.startX = this.ax;
        this.startY = this.ay;
        this.dist = 0;
        // Normalises to length 1000 by integer square root. A target equal to the current position
        // gives no heading, so the previous one is kept.
        if (tx == this.startX && ty == this.startY) {
            return;
        }
        // The length is the root of the squared x and y distances, with startY - ty squaring to
        // the same value as ty - startY, and it is computed once per component. For example, from
        // (100, 100) to (130, 140) the root is 50, so dx = 30000 / 50 = 600 and dy = 40000 / 50 =
        // 800.
        this.dx = (1000 * (tx - this.startX)) / GraphicsUtil.intSqrt(((tx - this.startX) * (tx - this.startX)) + ((this.startY - ty) * (this.startY - ty)));
        this.dy = (1000 * (ty - this.startY)) / GraphicsUtil.intSqrt(((tx - this.startX) * (tx - this.startX)) + ((this.startY - ty) * (this.startY - ty)));
    }
}
