/*
 * A one-shot splash effect. trigger starts it at a world position unless one is already playing,
 * tick steps frames 0 to 5 and then stops it, and paint draws sheet frame 16 plus frame for kind
 * 1, or 10 plus frame for any other kind, shifted by the view offset.
 */
import javax.microedition.lcdui.Graphics;

final class Splash {
    Splash(SpriteSheet sp) {
        sprites = sp;
    }

    void trigger(int index, int posX, int posY) {
        if (1 == active) {
            return;
        }
        frame = 0;
        x = posX;
        y = posY;
        kind = index;
        active = 1;
    }

    void tick() {
        if (0 == active) {
            return;
        }
        ++frame;
        if (5 < frame) {
            active = 0;
        }
    }

    void paint(Graphics g, int xOff, int yOff) {
        if (0 == active) {
            return;
        }
        if (1 == kind) {
            sprites.drawFrameModules(g, 16 + frame, x - xOff, y - yOff, 20);
        } else {
            sprites.drawFrameModules(g, 10 + frame, x - xOff, y - yOff, 20);
        }
    }

    int active;
    int x;
    int y;
    int frame;
    int kind;
    SpriteSheet sprites;
}
