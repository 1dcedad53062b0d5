/**
 * Loads every animation once at construction, then builds sprites from them. Each created sprite
 * is added to the matching list of the given GameScene before it is returned, so the caller can
 * still position it.
 */
public final class SpriteFactory2 {

    private Animation[] explosionAnims = new Animation[3];

    private Animation bonusAnim;

    private Animation[] enemyAnims;

    private Animation[] shotAnims;

    public SpriteFactory2() {
        this.explosionAnims[0] = new Animation("/explosion1.ani");
        this.explosionAnims[1] = new Animation("/explosion2.ani");
        // Slot 2 loads the same file as slot 0.
        this.explosionAnims[2] = new Animation("/explosion1.ani");
        this.bonusAnim = new Animation("/bonus.ani");
        this.enemyAnims = new Animation[11];
        for (int i = 0; i < this.enemyAnims.length; i++) {
            this.enemyAnims[i] = new Animation(new StringBuffer("/enemy").append(i + 1).append(".ani").toString());
        }
        this.shotAnims = new Animation[7];
        for (int i = 0; i < this.shotAnims.length; i++) {
            this.shotAnims[i] = new Animation(new StringBuffer("/shot").append(i).append(".ani").toString());
        }
    }

    public final Enemy createEnemy(GameScene gs, int id) {
        // id is 1-based here: ids 1 to 11 map to enemy1 to enemy11, and the id also becomes the
        // enemy's kind.
        Enemy enemy = new Enemy(this.enemyAnims[id - 1], id, gs);
        gs.enemies.addElement(enemy);
        return enemy;
    }

    public final Bullet createShot(GameScene gs, int id) {
        Bullet shot = new Bullet(this.shotAnims[id], id);
        // Ids 0 to 5 go to the player's bullet list and 6 upward to the enemy list; only ids 0 to
        // 6 have animations.
        if (id < 6) {
            gs.playerBullets.addElement(shot);
        } else {
            gs.enemyBullets.addElement(shot);
        }
        return shot;
    }

    public final Explosion createExplosion(GameScene gs, int id) {
        Explosion e = new Explosion(this.explosionAnims[id], id);
        gs.particles.addElement(e);
        return e;
    }

    public final Particle createBonus(GameScene gs, int id) {
        // id is not used: every bonus shares one animation and kind 0.
        Particle e = new Particle(this.bonusAnim, 0);
        gs.pickups.addElement(e);
        return e;
    }
}
