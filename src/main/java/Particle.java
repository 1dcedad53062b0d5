/**
 * Moves a particle that the factory files as a pickup around the play area in eight direction
 * states until it drops below y 320. createExplosion revives it at a point with a random state and
 * frame. Each update steps it by speed 2 in its state's direction, and the state advances at a
 * wall or every 15 ticks, wrapping 8 to 1. States 1 to 8 run -x, -x-y, -y, +x-y, +x, +x+y, +y,
 * -x+y, so the path keeps turning in a circle.
 */
public final class Particle extends Sprite {
    private int endFrame;
    private byte speed = 2;
    private int state;
    private int t;

    public Particle(Animation anim, int kind) {
        super(anim, kind);
        this.rw = anim.getSize(this.animNo, this.num)[0];
        this.rh = anim.getSize(this.animNo, this.num)[1];
        // Counts the frames of animation 0, not of animNo.
        this.endFrame = anim.frames[0].length;
    }

    public final void update() {
        if (this.alive) {
            this.t++;
            // State 0, its value until createExplosion runs, matches no case, so the particle
            // holds still until the 15-tick timer moves it to state 1.
            switch (this.state) {
                case 1:
                    this.ax -= this.speed;
                    // At the left wall it steps back and goes on to the next state instead of
                    // leaving.
                    if (this.ax < 0) {
                        this.ax += this.speed;
                        this.state++;
                        break;
                    }
                    break;
                case 2:
                    this.ay -= this.speed;
                    this.ax -= this.speed;
                    if (this.ax < 0 || this.ay < 0) {
                        this.state++;
                        break;
                    }
                    break;
                case 3:
                    this.ay -= this.speed;
                    if (this.ay < 0) {
                        this.ay += this.speed;
                        this.state++;
                        break;
                    }
                    break;
                case 4:
                    this.ax += this.speed;
                    this.ay -= this.speed;
                    if (this.ay < 0 || this.ax > 240 - this.rw) {
                        this.state++;
                        break;
                    }
                    break;
                case 5:
                    this.ax += this.speed;
                    if (this.ax > 240 - this.rw) {
                        this.ax -= this.speed;
                        this.state++;
                        break;
                    }
                    break;
                case 6:
                    this.ax += this.speed;
                    this.ay += this.speed;
                    if (this.ax > 240 - this.rw) {
                        this.state++;
                        break;
                    }
                    break;
                case 7:
                    // State 7 falls at speed + 2, 4 per tick, and has no wall exit, so only the
                    // 15-tick timer ends it.
                    this.ay += this.speed + 2;
                    break;
                case 8:
                    this.ax -= this.speed;
                    this.ay += this.speed;
                    if (this.ax < 0) {
                        this.state = 1;
                        break;
                    }
                    break;
            }
            if (this.ay > 320) {
                this.alive = false;
            }
            // The timer advances the state even in the middle of a path, so the particle turns at
            // least once every 15 ticks.
            if (this.t % 15 == 0) {
                this.state++;
                if (this.state > 8) {
                    this.state = 1;
                }
            }
            if (this.t % 100 == 0) {
                this.num++;
                if (this.num > this.endFrame - 1) {
                    this.num = 0;
                }
            }
        }
    }

    /**
     * The argument is not used; this only clears alive.
     */
    public final void kill(boolean rewardPoints) {
        this.alive = false;
    }

    public final void createExplosion(int x, int y) {
        this.alive = true;
        this.state = GraphicsUtil.randomInt(8) + 1;
        this.num = GraphicsUtil.randomInt(5);
        this.ax = x;
        this.ay = y;
    }
}
