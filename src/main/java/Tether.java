/*
 * A sprite hung by a line from an anchor point, carrying a Turret. moveTo sets the anchor, picks
 * one of three sprite frames by distance and drifts the body sideways toward the anchor's x. The
 * body's y stays at length times the 270-degree table entry from the anchor. update copies the
 * position into drawX and drawY, and paint uses those for the line, body, turret and a bobbing
 * overlay. paint reads GameView.currentScreen as a GameScreen.
 */
import javax.microedition.lcdui.Graphics;

public final class Tether extends Sprite {
    public Tether(Graphics g, int x, int y, int len) {
        length = len;
        // setSprites must be called before update or paint, since sprites is not set here.
        posX = x + ((GameUtil.cosTable[270] * length) / 1000);
        posY = y + ((GameUtil.sinTable[270] * length) / 1000);
        moveTo(x, y);
        cannon = new Turret(g, SaveData.selectedCostume);
        cannon.loadSprites();
        initAnimation();
    }

    public void update() {
        sprites.advanceAnim(spriteIndex);
        drawX = posX;
        drawY = posY;
        // frame cycles 0, 1, 2 and moves the overlay in paint from one pixel up to one pixel down.
        ++frame;
        frame %= 3;
    }

    public void paint(Graphics g, int xOff, int yOff) {
        g.setColor(0xFFFF00);
        g.drawLine(toScreen(drawX - xOff, drawY), drawY,
                toScreen(anchorX - xOff + offsetX, anchorY + offsetY), anchorY + offsetY);
        sprites.drawFrameModules(g, spriteIndex, toScreen(drawX - xOff, drawY), drawY, 20);
        // Beyond 270 screen pixels from the anchor the turret switches from mode 16 to mode 1, and
        // back again within that range.
        if (270 < GameUtil.distance(toScreen(anchorX - xOff, anchorY), anchorY,
                toScreen(drawX - xOff, drawY), drawY)) {
            if (16 == cannon.mode) {
                cannon.setMode(1);
            }
        } else {
            if (1 == cannon.mode) {
                cannon.setMode(16);
            }
        }
        // With screenId 1008, or once enterSheet animation 4 has ended, the turret only animates
        // and draws its label; otherwise it is placed on the body 4 pixels lower and drawn.
        if (((GameScreen) GameView.currentScreen).screenId == 1008 || ((GameScreen) GameView.currentScreen).enterSheet.isAnimAtEnd(4)) {
            cannon.animate();
            cannon.paintLabel(g, 0, yOff + 5);
        } else {
            cannon.resetAndUpdate(toScreen(drawX - xOff, drawY + 4), drawY + 4 + yOff);
            cannon.paint(g, 0, yOff + 5);
        }
        switch (spriteIndex) {
            case 9: {
                sprites.drawFrameModules(g, 33, toScreen(drawX - xOff, drawY),
                        drawY - 1 + frame, 20);
                break;
            }
            case 10: {
                sprites.drawFrameModules(g, 32, toScreen(drawX - xOff,
                        drawY), drawY - 1 + frame, 20);
                break;
            }
            case 11: {
                sprites.drawFrameModules(g, 31, toScreen(drawX - xOff,
                        drawY), drawY - 1 + frame, 20);
                break;
            }
        }
    }

    private void initAnimation() {
        cannon.reset();
        cannon.setMode(16);
        cannon.applyState(1);
    }

    public void setSprites(SpriteSheet s) {
        sprites = s;
    }

    public int handleEvent(int event, int x, int y, int arg) {
        // Event 3 moves the body straight to (x, y) without touching the anchor; every event
        // returns 0.
        switch (event) {
            case 3: {
                posX = x;
                drawX = x;
                posY = y;
                drawY = y;
                break;
            }
        }
        return 0;
    }

    public void moveTo(int x, int y) {
        anchorX = x;
        anchorY = y;
        int dist = GameUtil.distance(anchorX, anchorY, posX, posY);
        // Frame by distance: above 290 it is 11, above 250 it is 10, otherwise 9; paint draws
        // overlay 31, 32 or 33 to match.
        if (290 < dist) {
            spriteIndex = 11;
        } else if (250 < dist) {
            spriteIndex = 10;
        } else {
            spriteIndex = 9;
        }

        int distSq = distanceSq(x, y, posX, posY);
        int pull = 0;

        // Thresholds compare squares: 1089 is 33 squared and 784 is 28 squared, so beyond 33
        // pixels the pull is 2 and beyond 28 it is 1.
        if (1089 < distSq) {
            pull = 2;
        } else if (784 < distSq) {
            pull = 1;
        }

        // The pull points toward the anchor's x: with the anchor 40 pixels to the left, the
        // squared distance is at least 1600 and the pull is -2.
        if (x < posX) {
            pull *= -1;
        }
        // Drift builds up across calls and is clamped to the range -5 to 5, so the body speeds up
        // toward the anchor and moves at most 5 pixels per call.
        drift += pull;
        if (5 < drift) {
            drift = 5;
        }
        if (-5 > drift) {
            drift = -5;
        }
        posX += drift;
        posY = anchorY + (GameUtil.sinTable[270] * length) / 1000;
        drawX = posX;
        drawY = posY;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Only x is converted, but GameScreen.toScreenX receives both coordinates.
     */
    private static int toScreen(int x, int y) {
        return GameScreen.toScreenX(x, y);
    }

    public boolean isHit(int x, int y) {
        return false;
    }

    private static int distanceSq(int x1, int y1, int x2, int y2) {
        int result = 0;
        result += (x2 - x1) * (x2 - x1);
        result += (y2 - y1) * (y2 - y1);
        return result;
    }

    public void dispose() {
        cannon = null;
    }

    int anchorX;
    int anchorY;
    int offsetX;
    int offsetY;

    int length;
    int drift = 0;
    SpriteSheet sprites;
    int frame;
    int spriteIndex;
    Turret cannon;
}
