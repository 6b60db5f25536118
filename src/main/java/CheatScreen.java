/*
 * A cheat overlay opened over the current screen once a key sequence matches. screenId selects the
 * page: 0 is a menu, and 1, 2 and 3 confirm invincibility, take a level number and add carrots. A
 * page returns to the menu through setState, while setting the inherited state to 2 tells the
 * owning Screen's tick to close the overlay. The static matchCheatKey tracks the key sequence
 * across all screens. cheatLevel and cheatInvincible are static, so they outlive the overlay until
 * resetCheats clears them.
 */
import javax.microedition.lcdui.Canvas;

final class CheatScreen extends Screen {
    public CheatScreen(boolean keyRepeat) {
        this.keyRepeat = keyRepeat;
        resetInput();
        levelInput = "";
        buttons = new ButtonBar(5);
        // render reads slots 0 and 1 as the box's left and right edges and slots 2 and 3 as its
        // top and bottom; update ticks the bar every frame.
        buttons.setButton(0, centerX - 30, 5, 80, 90, 40);
        buttons.setButton(1, centerX + 30, 171, 80, 90, 40);
        buttons.setButton(2, centerY - 40, 10, 80, 90, 40);
        buttons.setButton(3, centerY + 40, 195, 80, 90, 40);
    }

    final void handleKeys() {
        switch (screenId) {
            case 0: {
                switch (keyCode) {
                    case -6:
                    case 126: {
                        // Leaves the cheat view: state 2 makes the owning screen's tick close this
                        // overlay.
                        state = 2;
                        break;
                    }
                    case Canvas.KEY_NUM1: {
                        // Pages 1 and 2 open only while SaveData.currentScreen is below 12, which
                        // is also the only case where render lists those entries.
                        if (SaveData.currentScreen < 12) {
                            setState(1);
                        }
                        return;
                    }
                    case Canvas.KEY_NUM2: {
                        if (SaveData.currentScreen < 12) {
                            levelInput = "";
                            setState(2);
                        }
                        return;
                    }
                    case Canvas.KEY_NUM3: {
                        setState(3);
                        return;
                    }
                    default: {
                        return;
                    }
                }
                return;
            }
            case 1: {
                switch (keyCode) {
                    case -6:
                    case 126: {
                        setState(0);
                        break;
                    }
                    case -5:
                    case Canvas.KEY_NUM5: {
                        // This is a toggle, so confirming again on a later visit turns
                        // invincibility off.
                        cheatInvincible = !cheatInvincible;
                        state = 2;
                        return;
                    }
                }
                return;
            }
            case 2: {
                switch (keyCode) {
                    case -6: {
                        setState(0);
                        break;
                    }
                    case -5: {
                        // With an empty field, confirm is ignored and the page stays open.
                        if (levelInput.length() < 1) {
                            break;
                        }
                        cheatLevel = Integer.parseInt(levelInput);
                        // Input of 0 or 00 parses to 0 and is raised to level 1.
                        if (cheatLevel < 1) {
                            cheatLevel = 1;
                        }
                        GameView.currentScreen.setLevel(cheatLevel);
                        state = 2;
                        break;
                    }
                    // On this page key 126 deletes a digit instead of going back; only -6 returns
                    // to the menu.
                    case 126:
                    case Canvas.KEY_STAR: {
                        if (levelInput.length() != 0) {
                            levelInput = levelInput.substring(0, levelInput.length() - 1);
                        }
                        return;
                    }
                    default: {
                        // At most two digits are kept: after 1 and 2, further digits are ignored
                        // until one is deleted, and keys that are not digits add nothing.
                        if (levelInput.length() > 1) {
                            break;
                        }
                        final String digit = digitFromKey(keyCode);
                        if (digit != null) {
                            levelInput = levelInput + digit;
                        }
                    }
                }
                break;
            }
            case 3: {
                switch (keyCode) {
                    case -6:
                    case 126: {
                        setState(0);
                        break;
                    }
                    case -5:
                    case Canvas.KEY_NUM5: {
                        // Each confirm adds another 1000 and closes the view.
                        SaveData.setCarrots(SaveData.getCarrots() + 1000);
                        state = 2;
                        return;
                    }
                }
                break;
            }
        }
    }

    /**
     * Switches the page only; the inherited state, which closes the overlay, is left alone.
     */
    final void setState(int s) {
        screenId = s;
    }

    final void release(int mode) {
    }

    final void update() {
        buttons.tick();
    }

    private static String digitFromKey(int key) {
        // The numeric key codes are consecutive, so KEY_NUM7 minus KEY_NUM0 gives "7".
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            return Integer.toString(key - Canvas.KEY_NUM0);
        }
        return null;
    }

    // Records a key and reports whether the whole cheat sequence has just been entered.
    static boolean matchCheatKey(int key) {
        // A full match and a mismatch both reset cheatPos, so this wrap only catches a position
        // left at the end of the buffer.
        if (cheatPos >= cheatLength) {
            cheatPos = 0;
        }
        cheatBuffer[cheatPos] = key;
        ++cheatPos;
        boolean matched = true;
        // Every key stored so far must equal the code entry at the same position. One wrong key
        // drops the whole attempt, and that key is not counted as a new start even if it equals
        // the code's first entry.
        for (int i = 0; i < cheatPos; ++i) {
            if (cheatBuffer[i] != cheatCode[i]) {
                cheatPos = 0;
                return false;
            }
        }
        if (cheatPos == cheatLength) {
            // On a full match the buffer is filled with -1 so that the next attempt starts from
            // nothing.
            for (int i = 0; i < cheatCode.length; ++i) {
                cheatBuffer[i] = -1;
            }
            cheatPos = 0;
        } else {
            matched = false;
        }
        return matched;
    }

    /**
     * LoadingScreen calls this when a screen with id below 12 starts.
     */
    static void resetCheats() {
        cheatLevel = 0;
        cheatInvincible = false;
    }

    final void render() {
        drawBox(buttons.getValue(0), buttons.getValue(2), buttons.getValue(1) - buttons.getValue(0), buttons.getValue(3) - buttons.getValue(2), 2);
        textRenderer.drawText(graphics, "CHEAT VIEW", centerX, 13, 17);
        textRenderer.setFontStyle(0);
        switch (screenId) {
            case 0: {
                // For screen ids of 12 or above the first two entries are skipped, but each entry
                // keeps its own y, so entry 3 stays at y 150.
                int j = 0;
                if (SaveData.currentScreen >= 12) {
                    j = 2;
                }
                for (int i = j; i < menuItems.length; ++i) {
                    textRenderer.clearLayoutCache();
                    textRenderer.drawWrappedTextDefault(graphics, menuItems[i], centerX, 50 + i * 50, 200, 200, 17, false);
                }
                textRenderer.drawTextColored(graphics, "LeftSoft: Continue", 24, 255, 20, 2);
            }
            break;
            case 1: {
                textRenderer.clearLayoutCache();
                textRenderer.drawWrappedTextDefault(graphics, "1. Invincibility It is working now. Press OK key to continue game play.", centerX, 100, 200, 200, 17, false);
                textRenderer.drawTextColored(graphics, "LeftSoft: Back", 24, 255, 20, 2);
            }
            break;
            case 2: {
                textRenderer.clearLayoutCache();
                textRenderer.drawWrappedTextDefault(graphics, "2. Choosing Level Insert level number what you want. 20 Level Max", centerX, 50, 200, 200, 17, false);
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(100, 100, 50, 20);
                graphics.setColor(0);
                graphics.drawRect(100, 100, 50, 20);
                // The typed digits are placed at x 148, near the right edge (x 150) of the white
                // 50 by 20 box at (100, 100), and Level is placed at x 153, just past that edge.
                textRenderer.drawTextColored(graphics, levelInput, 100 + 48, 100 + 4, 24, 2);
                textRenderer.drawTextColored(graphics, "Level", 100 + 53, 100 + 4, 20, 2);
                textRenderer.setFontStyle(0);
                textRenderer.clearLayoutCache();
                textRenderer.drawWrappedTextDefault(graphics, "It is working now.Press Ok key to continue game play", centerX, 50 + 100, 200, 200, 17, false);
                textRenderer.drawTextColored(graphics, "LeftSoft: Back", 24, 255, 20, 2);
            }
            break;
            case 3: {
                textRenderer.clearLayoutCache();
                textRenderer.drawWrappedTextDefault(graphics, "3. Increasing Carrots You've got 1000 more carrots now. Press OK key to continue game play.", centerX, 50, 200, 200, 17, false);
                textRenderer.drawTextColored(graphics, "LeftSoft: Back", 24, 255, 20, 2);
            }
            break;
        }
    }

    /**
     * Key codes that must be entered in this order; its length sets the buffer size.
     */
    static int cheatCode[] = { 42, 49, 57, 55, 51 };
    static int cheatLength = cheatCode.length;
    /**
     * Keys of the current attempt; cheatPos counts how many have matched so far.
     */
    static int cheatBuffer[] = new int[cheatLength];
    static int cheatPos = 0;
    static int cheatLevel;
    /**
     * Static, so the value survives the overlay being discarded.
     */
    static boolean cheatInvincible;
    ButtonBar buttons;
    /**
     * Digits typed on the level page, at most two.
     */
    String levelInput;
    String menuItems[] = { "1. Invincibility (Press 1 key)You will not have game over.", "2. Choosing Level (Press 2 key)You can start directly to the level.", "3. Inceasing Carrots (Press 3 key)You can get 1000 carrots." };
}
