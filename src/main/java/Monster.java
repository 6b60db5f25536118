import javax.microedition.lcdui.Graphics;

/**
 * A decorative monster of GameScene2: it stands still and shows animation type (0 to 4) of the
 * shared monster sheet, which GameScene2 advances once per frame for all monsters.
 */
public final class Monster extends Sprite {

    SpriteSheet sprite;

    Monster(int x, int y, int type) {
        posX = x;
        drawX = x;
        posY = y;
        drawY = y;
        kind = type;
        // State 0 keeps it in the list until paint marks it -1.
        state = 0;
    }

    public final void setSprite(SpriteSheet sheet) {
        sprite = sheet;
    }

    public final void paint(Graphics g, int cameraX, int cameraY) {
        // Monsters more than 300 pixels right of the camera are not drawn.
        if (cameraX + 300 < posX) {
            return;
        }
        // Only draws; the shared sheet's animation is advanced by GameScene2, not here.
        sprite.drawAnim(g, kind, drawX - cameraX, drawY - cameraY);
        // Once 100 pixels behind the view the monster is marked -1 so the owning list drops it.
        if (cameraX - 100 > drawX) {
            state = -1;
        }
    }
}
