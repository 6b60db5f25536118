/*
 * Base for minigame screens, holding the shared parts of a round. These are the intro animation
 * and the scrolling instructions, the pause and results sub-screens, the game-over banner, the
 * hint, the HUD, and a ScreenManager for popups. A fixed set of slots holds targets that a
 * position can claim by distance; each hit adds carrots and leaves a short expanding ring. A pool
 * hands out indices at random without repeats. onStart must run before initIntro, which resets the
 * manager, and loadTargetSheet must run before live targets are updated or drawn.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameScreen3 extends Screen {
   /**
    * Shared frame counter: the intro stops after 25 updates, and the game-over banner opens
    * results at 17.
    */
   int stateTimer;
   int hintAge = 0;
   int sequenceIndex;
   ComponentHolder sceneLayer;
   int storyTicks = 0;
   SpriteSheet backdrop;
   SpriteSheet introAnim;
   SpriteSheet introFrames;
   SpriteSheet targetSheet;
   SpriteSheet slotDelaySheet;
   int level;
   int carrots;
   int points;
   int bonus;
   int progressGoal;
   int progress;
   int difficulty;
   Turret avatar;
   ScreenManager sceneManager;
   ButtonBar banner;
   /**
    * Twelve percentages indexed by SaveData.currentScreen; an index outside 0..11 throws.
    */
   int[] pointsPercent = new int[]{100, 20, 40, 80, 50, 100, 5, 100, 300, 30, 6, 50};
   int slotCount;
   int hitRadius;
   /**
    * Parallel slot arrays sized by initSlots. slotMode 0 is a live target and 1 a claimed one that
    * shows its hit ring. A nonzero slotDelay makes the slot draw delay-sheet frame delay-1
    * instead.
    */
   boolean[] slotActive;
   int[] slotDelay;
   int[] slotMode;
   int[] slotX;
   int[] slotY;
   int[] slotAge;
   /**
    * 1 marks an index still available and 0 one already taken; poolSize counts the ones left.
    */
   int[] poolFlags;
   int poolSize;

   /**
    * GameMenuScreen casts GameView.currentScreen to GameScreen3, so this screen must be the
    * current one.
    */
   final void onBack() {
      GameUtil.resetInput();
      this.state = 1;
      super.subScreen = new GameMenuScreen(false);
      GameUtil.setSoftKeys(2, 3);
   }

   final void openResults() {
      this.state = 1;
      super.subScreen = new ExponentScreen(false);
   }

   final void confirmLoaded(int step, int total) {
      // Only a confirm key pressed on the final step releases the background image and the avatar.
      // The key is used up here, so a held one does not also act on the instructions.
      if (step == total && (GameUtil.keyCode == -5 || GameUtil.keyCode == Canvas.KEY_NUM5)) {
         GameUtil.resetInput();
         this.loadStep = 100;
         GameUtil.backgroundImage = null;
         ExponentScreen.avatar = null;
      }
   }

   /**
    * The sheets are loaded only when null, so repeated calls reuse them. resetSceneManager
    * dereferences sceneManager, so onStart must come first. creditScrollY is zeroed so the
    * instructions start scrolling from the bottom.
    */
   final void initIntro() {
      GameUtil.clearCache();
      this.stateTimer = 0;
      if (this.introAnim == null) {
         this.introAnim = new SpriteSheet(GameUtil.loadResource(77, true));
      }

      if (this.introFrames == null) {
         this.introFrames = new SpriteSheet(GameUtil.loadResource(78, true));
      }

      this.introFrames.initAnims(0, 3, false);
      this.sequenceIndex = 0;
      this.introAnim.advanceAnim(this.sequenceIndex);
      this.resetSceneManager();
      MenuScreen2.creditScrollY = 0;
   }

   final void setResults(Turret turret, int points, int carrots) {
      ExponentScreen.avatar = turret;
      ExponentScreen.points = this.scalePoints(points);
      ExponentScreen.carrots = carrots;
   }

   /**
    * Keys act only while the instructions are visible. A confirm key hides them, marks them seen
    * for scoreLevel and saves.
    */
   final void handleIntroKeys() {
      if (GameUtil.storyVisible) {
         switch(GameUtil.keyCode) {
         case -5:
         case Canvas.KEY_NUM5:
            GameUtil.setSoftKeys(1, 4);
            GameUtil.storyVisible = false;
            SaveData.setInstructionsSeen(SaveData.scoreLevel, true);
            SaveData.writeData(false);
         default:
         }
      }
   }

   /**
    * Sound 682 plays on the first update. When the current sequence of introFrames ends, introAnim
    * advances (sequences 0 to 2), sound 691 plays on leaving sequence 2 and 682 otherwise, and the
    * next sequence begins. In sequence 3 each frame sleeps 300 ms on the calling thread. On the
    * 25th update stateTimer reaches 25, the screen moves to state 1001, and both sheets are
    * dropped.
    */
   final void updateIntro() {
      if (!GameUtil.storyVisible) {
         if (this.introAnim == null || this.introFrames == null) {
            return;
         }

         if (this.stateTimer == 0) {
            GameUtil.playSound(682, false);
         }

         ++this.stateTimer;
         if (this.introFrames.isAnimAtEnd(this.sequenceIndex)) {
            if (this.sequenceIndex < 3) {
               this.introAnim.advanceAnim(this.sequenceIndex);
            }

            if (this.sequenceIndex == 2) {
               GameUtil.playSound(691, false);
            } else {
               GameUtil.playSound(682, false);
            }

            ++this.sequenceIndex;
         } else {
            this.introFrames.advanceAnim(this.sequenceIndex);
            if (this.sequenceIndex == 3) {
               try {
                  Thread.sleep(300L);
               } catch (Exception ignored) {
               }
            }
         }

         if (this.stateTimer > 24) {
            this.setState(1001);
            this.introAnim = null;
            this.introFrames = null;
         }

      }
   }

   /**
    * The instructions text (81 + scoreLevel) is clipped to y 83..177 and starts at y 177 when the
    * scroll is 0. It moves up 2 px per frame and restarts once the scroll passes 95 plus the
    * height of Font.lineCount lines. If the intro sheets were dropped, initIntro reloads them and
    * restarts the sequence.
    */
   final void drawIntro() {
      if (GameUtil.storyVisible) {
         ++this.storyTicks;
         GameUtil.setSoftKeys(4, 3);
         GameUtil.drawBox(0, 7, 176, 185, 0);
         GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, 174, GameUtil.centerX, 5, 17);
         GameUtil.textRenderer.setFontStyle(0);
         String scrollText = TextRenderer.getString(81 + SaveData.scoreLevel);
         GameUtil.textRenderer.setFontStyle(0);
         GameUtil.graphics.setClip(0, 83, 176, 95);
         GameUtil.textRenderer.drawWrappedTextDefault(GameUtil.graphics, scrollText, GameUtil.centerX, 82 - MenuScreen2.creditScrollY + 95, GameUtil.screenWidth - 5, 155, 17, false);
         GameUtil.graphics.setClip(0, 0, 176, 205);
         MenuScreen2.creditScrollY += 2;
         if (MenuScreen2.creditScrollY - 95 > Font.lineCount * (GameUtil.textRenderer.measureLineHeight() + GameUtil.textRenderer.font.lineGap)) {
            MenuScreen2.creditScrollY = 0;
         }

         GameUtil.iconSheet.drawFrameModules(GameUtil.graphics, 21 + SaveData.scoreLevel, GameUtil.screenWidth / 2, 34, 0);
         GameUtil.iconSheet.drawFrameModules(GameUtil.graphics, 33, GameUtil.screenWidth / 2, 61, 0);
         GameUtil.drawContinueIcon(GameUtil.centerX, GameUtil.screenHeight * 95 / 100);
      } else {
         if (this.introFrames == null || this.introAnim == null) {
            this.initIntro();
         }

         this.introAnim.drawAnim(GameUtil.graphics, 0, GameUtil.centerX, GameUtil.centerY, 20);
         this.introFrames.drawAnim(GameUtil.graphics, this.sequenceIndex, GameUtil.centerX, GameUtil.centerY, 20);
      }
   }

   /**
    * updateGameOver and drawGameOver both read banner, so this must run before either.
    */
   final void initBanner() {
      this.stateTimer = 0;
      this.banner = new ButtonBar(1);
      this.banner.setButton(0, 0, GameUtil.centerY, 50, 60, 60);
   }

   /**
    * On exactly the 17th tick results open and the counter returns to 0.
    */
   final void updateGameOver() {
      this.banner.tick();
      ++this.stateTimer;
      if (this.stateTimer == 17) {
         this.openResults();
         this.stateTimer = 0;
      }

   }

   final void drawGameOver() {
      if (this.stateTimer > 17) {
         this.initBanner();
      }

      // Text 164 is used at scoreLevel 8 and 165 otherwise; its y follows banner value 0.
      if (SaveData.scoreLevel == 8) {
         GameUtil.textRenderer.drawIndexedTextColored(GameUtil.graphics, 164, GameUtil.centerX, this.banner.getValue(0), 17, 1);
      } else {
         GameUtil.textRenderer.drawIndexedTextColored(GameUtil.graphics, 165, GameUtil.centerX, this.banner.getValue(0), 17, 1);
      }

   }

   /**
    * drawHint advances hintAge each frame and updateHint reads it. If each age sees one update,
    * carrots rise by 5, and the hint ends once the age passes 7.
    */
   final void showHint() {
      SaveData.writeData(false);
      super.hintShowing = true;
      this.hintAge = 0;
   }

   final void updateHint() {
      // The carrots are raised only during the first 5 ages; after age 7 the hint ends.
      if (this.hintAge < 5) {
         ++this.carrots;
      }

      if (this.hintAge > 7) {
         super.hintShowing = false;
      }

   }

   void drawHint() {
      this.drawHintText(40, 22, this.hintAge);
      ++this.hintAge;
   }

   final void onStart() {
      // The manager is created here and released by onLeave, so update calls before or after would
      // meet null.
      this.sceneManager = new ScreenManager(GameUtil.graphics);
   }

   final void resetSceneManager() {
      this.sceneManager.reset();
   }

   final void updateEvents() {
      this.sceneManager.update();
   }

   final void onLeave() {
      this.sceneManager.release();
      this.sceneManager = null;
   }

   /**
    * The screen's own soft keys and key visibility are turned off for the load; afterwards only
    * the GameUtil soft keys are turned back on.
    */
   final void loadTargetSheet() {
      this.setSoftKeysEnabled(false);
      this.setKeysVisible(false);
      GameUtil.setKeysVisible(false);
      this.targetSheet = new SpriteSheet(GameUtil.loadResource(75, false));
      this.targetSheet.setAnimSequence(0, 0, true);
      GameUtil.setSoftKeysEnabled(true);
   }

   /**
    * Integer division truncates: 7 at 30 gives 2.
    */
   final int scalePoints(int value) {
      // pointsPercent holds percentages indexed by the current screen; a value of 50 at entry 80
      // gives 40.
      return value * this.pointsPercent[SaveData.currentScreen] / 100;
   }

   final void drawTarget(int x, int y) {
      this.targetSheet.drawAnim(GameUtil.graphics, 0, x, y);
   }

   final void startTargetAnim() {
      this.targetSheet.advanceAnim(0);
   }

   /**
    * The panel icon sits 2 px below y, and the digits start 21 px to its right.
    */
   static void drawLevelPanel(int value, int x, int y) {
      GameUtil.hudSheet.drawFrameModules(GameUtil.graphics, 0, x, y + 2, 20);
      GameUtil.drawNumber(GameUtil.hudSheet, value, 1, x + 21, y, 20);
   }

   final void drawPoints(int value, int x, int y) {
      GameUtil.drawNumber(GameUtil.hudSheet, this.scalePoints(value), 22, x, y, 24);
   }

   static void drawCarrots(int value, int centerX, int y) {
      // Digits are counted by repeated division, so 0 or a negative value counts none. For 125 the
      // count is 3, halfWidth is 28, the icon goes at centerX-38 and the number at centerX-16.
      int digits = 0;
      int remaining = value;

      while(0 < remaining) {
         remaining /= 10;
         ++digits;
      }

      // half of the label width plus the digit width, used to center the whole number
      int halfWidth = (digits * 12 + 21) / 2;
      GameUtil.hudSheet.drawFrameModules(GameUtil.graphics, 33, centerX - halfWidth - 10, y + 7 - 9, 20);
      GameUtil.drawNumber(GameUtil.hudSheet, value, 22, centerX + 12 - halfWidth, y, 20);
   }

   /**
    * The fill is 24 px at full: 3 of 8 gives 9 px, and a total of 0 throws. The clip limits the
    * fill frame to a 2 px strip starting at (5, 21), then the full 176 by 205 clip is restored.
    */
   static void drawProgressBar(int current, int total) {
      int barWidth = 24 * current / total;
      GameUtil.hudSheet.drawFrameModules(GameUtil.graphics, 34, 4, 20, 20);
      if (0 <= barWidth) {
         GameUtil.graphics.setClip(5, 21, barWidth, 2);
         GameUtil.hudSheet.drawFrameModules(GameUtil.graphics, 35, 4, 21, 20);
         GameUtil.graphics.setClip(0, 0, 176, 205);
      }

   }

   /**
    * Every array is replaced, so earlier slots are dropped and all new slots start inactive.
    */
   final void initSlots(int count, int radius) {
      this.slotCount = count;
      this.hitRadius = radius;
      this.slotActive = new boolean[count];
      this.slotMode = new int[count];
      this.slotX = new int[count];
      this.slotY = new int[count];
      this.slotAge = new int[count];
      this.slotDelay = new int[count];
   }

   /**
    * The first inactive slot is used; if none is free the call adds nothing. A nonzero delay loads
    * the delay sheet on first need and is also stored as the mode.
    */
   final void addSlot(int x, int y, int delay) {
      for(int slot = 0; slot < this.slotCount; ++slot) {
         if (!this.slotActive[slot]) {
            this.slotDelay[slot] = delay;
            this.slotActive[slot] = true;
            if (delay == 0) {
               this.slotMode[slot] = 0;
            } else {
               if (this.slotDelaySheet == null) {
                  this.slotDelaySheet = new SpriteSheet(GameUtil.loadResource(49, true));
                  this.slotDelaySheet.initAnims(0, 4, true);
               }

               this.slotMode[slot] = delay;
            }

            this.slotX[slot] = x;
            this.slotY[slot] = y;
            return;
         }
      }

   }

   final void resetSlot(int slot, int mode) {
      this.slotMode[slot] = mode;
      this.slotAge[slot] = 0;
   }

   /**
    * Ages rise only for slots without a delay. All live targets share one animation, advanced at
    * most once per call, and the delay sheet's five animations likewise advance at most once. A
    * claimed slot (mode 1) is freed once its age reaches 5.
    */
   void updateSlots() {
      boolean meterPending = true;
      boolean targetPending = true;

      for(int slot = 0; slot < this.slotCount; ++slot) {
         if (this.slotActive[slot]) {
            if (this.slotDelay[slot] == 0) {
               ++this.slotAge[slot];
               switch(this.slotMode[slot]) {
               case 0:
                  if (targetPending) {
                     targetPending = false;
                     this.targetSheet.advanceAnim(0);
                  }
                  break;
               case 1:
                  if (this.slotAge[slot] >= 5) {
                     this.slotActive[slot] = false;
                  }
               }
            } else if (meterPending) {
               meterPending = false;
               this.slotDelaySheet.advanceAnim(0);
               this.slotDelaySheet.advanceAnim(1);
               this.slotDelaySheet.advanceAnim(2);
               this.slotDelaySheet.advanceAnim(3);
               this.slotDelaySheet.advanceAnim(4);
            }
         }
      }

   }

   /**
    * Only the first live target within radius + hitRadius is claimed per call. It switches to mode
    * 1 with age 0 and adds carrots.
    */
   final boolean tryClaimSlot(int x, int y, int radius) {
      for(int slot = 0; slot < this.slotCount; ++slot) {
         if (this.slotActive[slot] && this.slotDelay[slot] == 0 && this.slotMode[slot] == 0 && GameUtil.withinDistance(x, y, this.slotX[slot], this.slotY[slot], radius + this.hitRadius)) {
            this.resetSlot(slot, 1);
            int gained = this.carrotsPerHit();
            this.carrots += gained;
            // carrotsPerHit always returns 1, so no event is queued here.
            if (gained > 1) {
               this.sceneManager.enqueue(gained - 2, x, y);
            }

            return true;
         }
      }

      return false;
   }

   /**
    * Offsets turn slot positions into screen positions. Slots without a delay are culled with
    * hitRadius and drawn as a target or hit ring. Delayed slots use a fixed 20 px margin and frame
    * delay-1, so delay 3 draws animation 2.
    */
   final void paintSlots(int offsetX, int offsetY) {
      for(int slot = 0; slot < this.slotCount; ++slot) {
         if (this.slotActive[slot]) {
            if (isOnScreen(this.slotX[slot] + offsetX, this.slotY[slot] + offsetY, this.hitRadius) && this.slotDelay[slot] == 0) {
               if (this.slotMode[slot] == 0) {
                  this.drawTarget(this.slotX[slot] + offsetX, this.slotY[slot] + offsetY);
               } else {
                  this.drawHitEffect(this.slotX[slot] + offsetX, this.slotY[slot] + offsetY, this.slotAge[slot]);
               }
            } else if (this.slotDelay[slot] != 0 && isOnScreen(this.slotX[slot] + offsetX, this.slotY[slot] + offsetY, 20)) {
               this.drawSlotEffect(this.slotX[slot] + offsetX, this.slotY[slot] + offsetY, this.slotDelay[slot] - 1);
            }
         }
      }

   }

   /**
    * The level panel sits at the left, carrots centred at x 80, and points at x 168.
    */
   final void drawHud(int level, int points) {
      drawLevelPanel(level, 3, 4);
      drawCarrots(this.carrots, 80, 4);
      this.drawPoints(points, 168, 4);
   }

   /**
    * Loading screen of state 1007: the game's name (text 67 + id) and a bar filled step/total; on
    * the last step a blinking arrow asks for the confirm key that confirmLoaded waits for. Id -1
    * (StageScene, not a minigame) draws no name.
    */
   static void drawLoading(int step, int total, int id) {
      Graphics g = GameUtil.graphics;
      g.setColor(0);
      g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
      if (id >= 0) {
         GameUtil.textRenderer.drawIndexedText(g, 67 + id, GameUtil.centerX, 70, 17);
      }
      g.setColor(0xFFFFFF);
      g.drawRect(GameUtil.centerX - 50, 120, 100, 6);
      // The fill is capped at 100 px: step 3 of 4 gives 75 px, and a total of 0 throws.
      g.fillRect(GameUtil.centerX - 50, 120, 100 * Math.min(step, total) / total, 6);
      if (step >= total && blinkFrame == 0) {
         g.fillTriangle(GameUtil.centerX - 6, 150, GameUtil.centerX + 6, 150, GameUtil.centerX, 158);
      }
   }

   /**
    * Death/crash overlay, one call per frame: black bars close in from the top and bottom.
    */
   static void drawFade(Graphics g, int frame) {
      // The bars grow 4 px per frame and stop at 40 px from frame 10.
      int h = Math.min(frame * 4, 40);
      g.setColor(0);
      g.fillRect(0, 0, GameUtil.screenWidth, h);
      g.fillRect(0, GameUtil.screenHeight - h, GameUtil.screenWidth, h);
   }

   /**
    * First frame of the death/crash overlay: a white flash over the whole screen.
    */
   static void drawFlash(Graphics g) {
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
   }

   final void drawHintText(int id, int y, int age) {
      GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, id, GameUtil.centerX, y, 17);
   }

   /**
    * Hit effect of a claimed slot: a ring that widens with age.
    */
   final void drawHitEffect(int x, int y, int age) {
      // The radius starts at 4 and grows 3 per age, so age 4 gives a 32 px wide ring.
      int r = 4 + age * 3;
      GameUtil.graphics.setColor(0xFFFFFF);
      GameUtil.graphics.drawArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
   }

   final void drawSlotEffect(int x, int y, int frame) {
      this.slotDelaySheet.drawAnim(GameUtil.graphics, frame, x, y);
   }

   /**
    * True when the point lies inside the screen grown by margin on every side; x -10 with margin
    * 12 passes.
    */
   static boolean isOnScreen(int x, int y, int margin) {
      if (y - margin <= GameUtil.screenHeight && y + margin >= 0) {
         return x - margin <= GameUtil.screenWidth && x + margin >= 0;
      } else {
         return false;
      }
   }

   static int carrotsPerHit() {
      return 1;
   }

   /**
    * A nonzero pendingFlags doubles the step: base 10, step 3 gives 13, or 16.
    */
   static int scaledOffset(int base, int step) {
      int factor = 1;
      if (0 != SaveData.pendingFlags) {
         factor = 2;
      }

      return base + step * factor;
   }

   /**
    * Every index starts available and poolSize equals their count.
    */
   final void initPool(int size) {
      this.poolFlags = null;
      this.poolFlags = new int[size];
      this.poolSize = size;

      for(int index = 0; index < size; ++index) {
         this.poolFlags[index] = 1;
      }

   }

   /**
    * Picks a random remaining index and clears it, so each index comes once; it returns 0 once the
    * pool is empty.
    */
   final int pickFromPool() {
      // skip counts the available entries to pass before taking one: with flags 1,0,1,1 and skip
      // 1, index 2 is taken.
      int skip = GameUtil.random(this.poolSize);
      --this.poolSize;

      for(int index = 0; index < this.poolFlags.length; ++index) {
         if (1 == this.poolFlags[index]) {
            if (0 == skip) {
               this.poolFlags[index] = 0;
               return index;
            }

            --skip;
         }
      }

      return 0;
   }
}
