/**
 * A one-shot animation: it plays its row once from where it was placed, optionally climbing a
 * fixed number of pixels each tick, then dies.
 */
public final class Explosion extends Sprite {

    private int climb;

    public Explosion(Animation anim, int id) {
        super(anim, id);
        // The size always comes from row 0, frame 0, whatever animNo is later set to.
        this.rw = anim.getSize(0, 0)[0];
        this.rh = anim.getSize(0, 0)[1];
    }

    public final void createExplosion(int x, int y) {
        launchAt(x, y, 0);
    }

    public final void launchAt(int x, int y, int v) {
        this.ax = x;
        this.ay = y;
        this.climb = v;
        this.num = 0;
        this.alive = true;
    }

    public final void update() {
        if (!this.alive) {
            return;
        }
        // y grows downward, so a positive climb moves the explosion up the screen.
        this.ay -= this.climb;
        this.num++;
        // Dies once num reaches the row's frame count. Draw skips dead sprites, so it never reads
        // past the row.
        if (this.num >= this.anim.frames[this.animNo].length) {
            this.alive = false;
        }
    }
}
