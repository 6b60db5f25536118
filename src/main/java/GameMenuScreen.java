/*
 * Pause menu shown over a running GameScreen3. The constructor clears input, builds a six-value
 * ButtonBar that animates the menu box and the selection, and starts on the main list. handleKeys
 * sends keys to the list or the dialog handler by screenId, and update animates only the list.
 * Options and help are handed to a MenuScreen2 sub-screen. Soft keys are turned into key codes
 * before each key switch.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Menu overlay: screenId 0 is the main list, 1 and 2 open panels, and 3 to 5 are yes/no dialogs
 * whose choice is held in dialogChoice.
 */
final class GameMenuScreen extends Screen {
   /**
    * Each setState call resets this to 1, so every dialog opens on choice 1, which leads back to
    * the list. The left and right keys toggle it between 0 and 1 with a count of 2.
    */
   static int dialogChoice;
   /**
    * Index 0..5 of the highlighted entry; its text id is 14 + selected.
    */
   int selected;
   /**
    * Values 0 to 3 are the left, right, top and bottom edges of the menu box, as drawMenu reads
    * them. Value 4 is the selected entry's x shift and value 5 is the highlight's y shift.
    */
   ButtonBar menu;
   GameScreen3 owner;

   public GameMenuScreen(boolean keyRepeat) {
      this.keyRepeat = keyRepeat;
      prepare();
      this.selected = 0;
      GameUtil.transitionLock = false;
      GameUtil.menuReady = true;
      this.menu = new ButtonBar(6);
      this.menu.setButton(0, GameUtil.centerX, 25, 80, 90, 30);
      this.menu.setButton(1, GameUtil.centerX, 151, 80, 90, 30);
      this.menu.setButton(2, GameUtil.centerY, 54, 80, 90, 30);
      this.menu.setButton(3, GameUtil.centerY, 166, 80, 90, 30);
      // The cast requires the current screen to be a GameScreen3; any other screen type throws
      // ClassCastException here.
      this.owner = (GameScreen3)GameView.currentScreen;
      GameUtil.setSoftKeys(2, 3);
      this.setState(0);
   }

   private static void prepare() {
      GameUtil.resetInput();
   }

   final void release(int value) {
   }

   /**
    * Ids 1 and 2 also open a MenuScreen2 sub-screen, with state 8 or 16. Ids 0, 3, 4 and 5 only
    * store the id and reset the dialog choice.
    */
   final void setState(int screenId) {
      this.screenId = screenId;
      dialogChoice = 1;
      switch(screenId) {
      case 1:
         this.openOptions();
         return;
      case 2:
         this.openHelp();
      default:
      }
   }

   /**
    * Resuming sets state 2 and restores the soft keys 1 and 4. Outside screen 1000, when effects
    * are on and music is paused, stopMenuSounds is called again with scoreLevel and the pause flag
    * is cleared.
    */
   private void resumeGame() {
      GameUtil.stopMenuSounds(SaveData.currentScreen);
      this.state = 2;
      GameUtil.setSoftKeys(1, 4);
      if (GameView.currentScreen.screenId != 1000 && SoundManager.sfxEnabled && SoundManager.musicPaused) {
         GameUtil.stopMenuSounds(SaveData.scoreLevel);
         SoundManager.musicPaused = false;
      }

   }

   private void openHelp() {
      this.state = 1;
      super.subScreen = new MenuScreen2(false, 1, this);
      super.subScreen.setState(16);
   }

   private void openOptions() {
      this.state = 1;
      super.subScreen = new MenuScreen2(false, 1, this);
      super.subScreen.setState(8);
   }

   final void handleKeys() {
      switch(this.screenId) {
      case 0:
         this.processMenuKeys();
         return;
      case 3:
      case 4:
      case 5:
         this.processDialogKeys();
      default:
      }
   }

   /**
    * Soft key 2 acts as select (-5) and soft key 1 as back (126). Entry 0 resumes, 1 opens options
    * and 2 opens help. Entry 3 opens dialog 4 and entry 4 opens dialog 3, while entry 5 opens
    * dialog 5.
    */
   private void processMenuKeys() {
      if (GameUtil.getSoftKey() == 2) {
         GameUtil.keyCode = -5;
      } else if (GameUtil.getSoftKey() == 1) {
         GameUtil.keyCode = 126;
      }

      switch(GameUtil.keyCode) {
      case -7:
      case 126:
         GameUtil.playSound(688, false);
         this.resumeGame();
         return;
      case -6:
      case -5:
      case Canvas.KEY_NUM5:
         GameUtil.playSound(689, false);
         switch(this.selected) {
         case 0:
            this.resumeGame();
            return;
         case 1:
            this.setState(1);
            return;
         case 2:
            this.setState(2);
            return;
         case 3:
            this.setState(4);
            return;
         case 4:
            this.setState(3);
            return;
         case 5:
            this.setState(5);
         default:
            return;
         }
      case -2:
      case Canvas.KEY_NUM8:
         // Buttons 4 and 5 are restarted with a start argument of -10 (10 when moving up), so the
         // new selection and its highlight animate from that shift.
         this.selected = GameUtil.wrapNext(this.selected, 6);
         this.menu.setButton(4, -10, 0, 60, 60, 70);
         this.menu.setButton(5, -10, 0, 60, 60, 70);
         GameUtil.playSound(690, false);
         return;
      case -1:
      case Canvas.KEY_NUM2:
         this.selected = GameUtil.wrapPrev(this.selected, 6);
         this.menu.setButton(4, 10, 0, 60, 60, 70);
         this.menu.setButton(5, 10, 0, 60, 60, 70);
         GameUtil.playSound(690, false);
      default:
      }
   }

   /**
    * Only the main list ticks the ButtonBar, so under a dialog the menu stays still.
    */
   final void update() {
      switch(this.screenId) {
      case 0:
         this.menu.tick();
      default:
      }
   }

   /**
    * Confirm keys act on the dialog, left and right toggle the choice, and back (126) returns to
    * the list. On choice 0, dialog 3 sets pendingState 1 and changes to screen 12, dialog 4
    * changes to screen 14, and dialog 5 exits the game.
    */
   private void processDialogKeys() {
      if (GameUtil.getSoftKey() == 2) {
         GameUtil.keyCode = -5;
      } else if (GameUtil.getSoftKey() == 1) {
         GameUtil.keyCode = 126;
      }

      switch(GameUtil.keyCode) {
      case -6:
      case -5:
      case Canvas.KEY_NUM5:
         switch(this.screenId) {
         case 3:
            // dialogChoice 0 confirms, and any other value goes back to the main menu.
            if (dialogChoice == 0) {
               GameState.pendingState = 1;
               GameView.changeScreen(12, true);
               return;
            }

            this.setState(0);
            return;
         case 4:
            if (dialogChoice == 0) {
               GameView.changeScreen(14, true);
               return;
            }

            this.setState(0);
            return;
         case 5:
            if (dialogChoice == 0) {
               GameView.exitGame();
               return;
            } else {
               this.setState(0);
            }
         default:
            return;
         }
      case -4:
      case Canvas.KEY_NUM6:
         GameUtil.playSound(690, false);
         dialogChoice = GameUtil.wrapNext(dialogChoice, 2);
         return;
      case -3:
      case Canvas.KEY_NUM4:
         GameUtil.playSound(690, false);
         dialogChoice = GameUtil.wrapPrev(dialogChoice, 2);
         return;
      case 126:
         GameUtil.playSound(688, false);
         this.setState(0);
      default:
      }
   }

   /**
    * Panels 1 and 2 draw only a box and a title. Dialogs draw the menu beneath them first.
    */
   final void render() {
      switch(this.screenId) {
      case 0:
         this.drawMenu();
         return;
      case 1:
         GameUtil.drawBox(0, 62, 176, 80, 2);
         GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, 173, GameUtil.centerX, 53, 17);
         return;
      case 2:
         GameUtil.drawBox(0, 7, 176, 185, 0);
         GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, 174, GameUtil.centerX, 5, 17);
         return;
      case 3:
         this.drawMenu();
         this.drawDialog(3);
         return;
      case 4:
         this.drawMenu();
         this.drawDialog(4);
         return;
      case 5:
         this.drawMenu();
         this.drawDialog(5);
      default:
      }
   }

   /**
    * The box comes from button values 0 to 3, and title text 20 sits 7 px above its top. Entries
    * lie at y = 70 + 15 × index, so index 3 is at 115. The selected entry uses colour 2 and the x
    * shift of value 4, and the highlight is drawn only on the main list.
    */
   private void drawMenu() {
      GameUtil.drawBox(this.menu.getValue(0), this.menu.getValue(2), this.menu.getValue(1) - this.menu.getValue(0), this.menu.getValue(3) - this.menu.getValue(2), 2);
      GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, 20, GameUtil.centerX, this.menu.getValue(2) - 7, 17);

      for(int index = 0; index < 6; ++index) {
         if (index == this.selected) {
            GameUtil.textRenderer.drawIndexedTextColored(GameUtil.graphics, 14 + index, GameUtil.centerX + this.menu.getValue(4), 70 + index * 15, 17, 2);
         } else {
            GameUtil.textRenderer.drawIndexedTextColored(GameUtil.graphics, 14 + index, GameUtil.centerX, 70 + index * 15, 17, 1);
         }
      }

      if (this.screenId == 0) {
         GameUtil.drawHighlight(GameUtil.centerX, 70 + this.selected * 15 + this.menu.getValue(5), TextRenderer.getString(14 + this.selected), GameUtil.textRenderer, true);
      }

   }

   /**
    * Message 171 is shown for dialog 3, 170 for dialog 4, and 172 for any other id. On a 205 px
    * high screen the box runs from y 49 to 156 (height 107), 12 px in from each side. The choices
    * sit at y 141, 15 px above the box's bottom edge. The text is wrapped 5 px narrower and 10 px
    * shorter than the box.
    */
   private void drawDialog(int dialogId) {
      int choiceX = 0;
      int boxWidth = 0;
      int boxHeight = 0;
      int choiceY = 0;
      String message;
      if (dialogId == 3) {
         message = TextRenderer.getString(171);
      } else if (dialogId == 4) {
         message = TextRenderer.getString(170);
      } else {
         message = TextRenderer.getString(172);
      }

      boxWidth = GameUtil.screenWidth - 24;
      boxHeight = GameUtil.screenHeight - 98;
      choiceX = GameUtil.centerX - 25;
      choiceY = GameUtil.screenHeight - 49 - 15;
      GameUtil.drawBox(12, 49, boxWidth, boxHeight, 2);
      GameUtil.textRenderer.setFontStyle(2);
      GameUtil.textRenderer.drawWrappedTextDefault(GameUtil.graphics, message, GameUtil.centerX, 64, boxWidth - 5, boxHeight - 10, 17, false);
      GameUtil.drawChoice(choiceX, choiceY, 50, dialogChoice);
   }
}
