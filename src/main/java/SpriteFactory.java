/**
 * A box relative to a sprite's position, as GraphicsUtil.collides builds it from an animation's
 * box table.
 */
public final class SpriteFactory {

    public int x;
    public int y;
    public int w;
    public int h;

    /**
     * Values are stored as given, with no check on zero or negative sizes.
     */
    public SpriteFactory(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }
}
