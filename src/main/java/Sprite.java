import javax.microedition.lcdui.Graphics;

/**
 * Base of every moving object: its animation, kind, centre position (ax, ay), frame size (rw, rh),
 * current row and frame, and whether it is alive.
 */
public abstract class Sprite {

    public Animation anim;
    public int kind;
    public int ax;
    public int ay;
    public int rw;
    public int rh;
    public int animNo;
    public int num;
    public boolean alive;

    /**
     * Position, size, row, frame and alive keep their zero or false defaults until a subclass sets
     * them.
     */
    public Sprite(Animation anim, int kind) {
        this.anim = anim;
        this.kind = kind;
    }

    public abstract void update();

    public void draw(Graphics g) {
        // While alive, num must stay below the frame count of row animNo, or Animation.draw
        // indexes past the row.
        if (this.alive) {
            this.anim.draw(g, this.ax, this.ay, this.animNo, this.num);
        }
    }
}
