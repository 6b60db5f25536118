/*
 * A timed ring target, drawn as a filled disc with a yellow ring that shrinks toward its centre.
 * Each update lowers the ring radius fuse by shrinkStep. When it reaches zero, the bomb enters
 * phase 1, takes level damage from the current GameScreen2's health and may start a player hit
 * animation. Phase 1 then floats a text label upward for eight updates. Phase 2 plays a sprite
 * animation, after which state becomes -1 and update does nothing more. The bomb reads and writes
 * fields of GameView.currentScreen directly, so it works only while that screen is a GameScreen2.
 */
import javax.microedition.lcdui.Graphics;

public final class Bomb extends Sprite {
    public Bomb(int x, int y, int step, int startFuse, int discRadius, int recycle, boolean isGem, int animIndex) {
        special = isGem;
        spriteIndex = animIndex;
        // A gem sets up slot 0 of the screen's enemySprite, which paint advances and draws for a
        // gem in phase 2.
        if (special) {
            ((GameScreen2) GameView.currentScreen).enemySprite.initAnims(0, 1, false);
        }
        centerX = x;
        centerY = y;
        // The ring starts with radius startFuse, so its bounding box begins startFuse pixels up and
        // left of the centre.
        posX = centerX - startFuse;
        posY = centerY - startFuse;
        fuse = startFuse;
        radius = discRadius;
        // The ring shrinks by step each frame; with startFuse 30 and step 3 it reaches zero on the
        // tenth update.
        shrinkStep = step;
        // State 0 lasts one update and paint draws nothing in it, so a new bomb first appears one
        // frame after it is made.
        state = 0;
        phase = 0;
    }

    public void reset() {
    }

    public void update() {
        switch (state) {
            case 0: {
                state = 1;
                break;
            }
            case 1: {
                switch (phase) {
                    case 0: {
                        fuse -= shrinkStep;
                        // The ring's box follows the shrink: with centre (100, 80) and fuse 12,
                        // the box starts at (88, 68) and the ring is 24 pixels wide.
                        posX = centerX - fuse;
                        posY = centerY - fuse;
                        // fuse can drop below zero when startFuse is not a multiple of shrinkStep,
                        // so the test is <= rather than ==.
                        if (fuse <= 0) {
                            // On expiry, prevHealth keeps the health from before the hit, and then
                            // one level's damage is taken: column 0 of LEVEL_TABLE for levelIndex.
                            phase = 1;
                            exploded = true;
                            ((GameScreen2) GameView.currentScreen).prevHealth = ((GameScreen2) GameView.currentScreen).health;
                            ((GameScreen2) GameView.currentScreen).health -= ((GameScreen2) GameView.currentScreen).LEVEL_TABLE[((GameScreen2) GameView.currentScreen).levelIndex][0];
                            ((GameScreen2) GameView.currentScreen).missStreak++;
                            // Every third expiry in a row takes twice the damage again, three
                            // times in all: with a table damage of 5, misses one and two cost 5
                            // each, the third costs 15, and then the streak restarts.
                            if (((GameScreen2) GameView.currentScreen).missStreak >= 3) {
                                ((GameScreen2) GameView.currentScreen).health -= ((GameScreen2) GameView.currentScreen).LEVEL_TABLE[((GameScreen2) GameView.currentScreen).levelIndex][0] * 2;
                                ((GameScreen2) GameView.currentScreen).missStreak = 0;
                                // The hit animation plays only if hurtStep is at least 8, which
                                // also restarts the timer; this break leaves the phase switch
                                // early.
                                if (((GameScreen2) GameView.currentScreen).hurtStep >= 8) {
                                    ((GameScreen2) GameView.currentScreen).hurtStep = 0;
                                    if (GameUtil.random(2) == 0) {
                                        ((GameScreen2) GameView.currentScreen).playerState = 4;
                                        ((GameScreen2) GameView.currentScreen).playerSprite.initAnims(4, 28, false);
                                    } else {
                                        ((GameScreen2) GameView.currentScreen).playerState = 3;
                                        ((GameScreen2) GameView.currentScreen).playerSprite.initAnims(3, 27, false);
                                    }
                                    break;
                                }
                            } else {
                                // Below three misses the player always gets initAnims(5, 29); only
                                // playerState is chosen at random between 5 and 6.
                                if (GameUtil.random(2) == 0) {
                                    ((GameScreen2) GameView.currentScreen).playerState = 5;
                                } else {
                                    ((GameScreen2) GameView.currentScreen).playerState = 6;
                                }
                                ((GameScreen2) GameView.currentScreen).playerSprite.initAnims(5, 29, false);
                            }
                        }
                        break;
                    }
                    case 1: {
                        // stateTimer starts at 0, so the label shows for stateTimer 1 to 7, and on
                        // the eighth update state becomes -1.
                        ++stateTimer;
                        if (stateTimer > 7) {
                            state = -1;
                        }
                        return;
                    }
                    case 2: {
                        ++stateTimer;
                        if (special) {
                            // A gem ends after six updates in phase 2; any other bomb waits for
                            // player animation spriteIndex to reach its end.
                            if (stateTimer > 5) {
                                state = -1;
                            }
                            return;
                        }
                        if (((GameScreen2) GameView.currentScreen).playerSprite.isAnimAtEnd(spriteIndex)) {
                            state = -1;
                            return;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    public void paint(Graphics g, int xOff, int yOff) {
        if (0 == state) {
            return;
        }
        if (phase == 2) {
            if (special) {
                ((GameScreen2) GameView.currentScreen).enemySprite.advanceAnim(0);
                ((GameScreen2) GameView.currentScreen).enemySprite.drawAnim(g, 0, centerX, centerY);
            } else {
                ((GameScreen2) GameView.currentScreen).playerSprite.advanceAnim(spriteIndex);
                ((GameScreen2) GameView.currentScreen).playerSprite.drawAnim(g, spriteIndex, centerX, centerY);
                GameUtil.textRenderer.setFontStyle(1);
                GameUtil.textRenderer.drawIndexedText(g, 200, centerX, centerY, 3);
                GameUtil.textRenderer.setFontStyle(0);
            }
            return;
        }
        if (phase == 1) {
            if (exploded) {
                GameUtil.textRenderer.setFontStyle(1);
                // The label rises 3 pixels per update: at stateTimer 7 it is 21 pixels above the
                // centre. Text 209 follows an expiry, and 97 is used when exploded is false.
                GameUtil.textRenderer.drawIndexedText(g, 209, centerX, centerY - stateTimer * 3, 3);
            } else {
                GameUtil.textRenderer.setFontStyle(1);
                GameUtil.textRenderer.drawIndexedText(g, 97, centerX, centerY - stateTimer * 3, 3);
            }
            GameUtil.textRenderer.setFontStyle(0);
            return;
        }
        // In phase 0 the disc keeps size radius while the fuse ring closes in on it.
        final int x = centerX - radius;
        final int y = centerY - radius;
        if (special) {
            g.setColor(0xF1A829);
            g.fillArc(x, y, radius * 2, radius * 2, 0, 360);
            g.setColor(0xA46902);
            // drawArc covers width plus one pixels, so the outline uses 2*radius-1 to line up with
            // the filled disc of 2*radius.
            g.drawArc(x, y, radius * 2 - 1, radius * 2 - 1, 0, 360);
            GameUtil.iconSheet.drawFrameModules(g, 33, centerX - 7, centerY - 9);
        } else {
            g.setColor(0xFF0000);
            g.fillArc(x, y, radius * 2, radius * 2, 0, 360);
            g.setColor(0xAA0000);
            g.drawArc(x, y, radius * 2 - 1, radius * 2 - 1, 0, 360);
        }
        g.setColor(0xFFFF00);
        g.drawArc(posX, posY, fuse * 2, fuse * 2, 0, 360);
        // Grey rings one pixel inside and outside thicken the yellow ring; at fuse 12 they are 22
        // and 26 pixels wide.
        g.setColor(0x888888);
        g.drawArc(posX + 1, posY + 1, (fuse - 1) * 2, (fuse - 1) * 2, 0, 360);
        g.setColor(0x888888);
        g.drawArc(posX - 1, posY - 1, (fuse + 1) * 2, (fuse + 1) * 2, 0, 360);
    }

    int centerX;
    int centerY;
    int shrinkStep;
    int radius;
    /**
     * Current ring radius in pixels; posX and posY hold the top-left of its box.
     */
    int fuse;
    int stateTimer;
    boolean special;
    int phase;
    /**
     * Player animation slot that phase 2 draws for a non-gem bomb; the end of that animation
     * finishes the bomb.
     */
    int spriteIndex;
    /**
     * Set once the fuse ring has run out; it picks the phase 1 label.
     */
    boolean exploded;
}
