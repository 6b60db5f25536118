import javax.microedition.lcdui.Graphics;

public final class Turret extends GameUtil {

  // Sprite Declarations
  SpriteSheet turretSprite;
  SpriteSheet barrelSprite;
  SpriteSheet bulletSprite;
  static SpriteSheet sharedSprite;
  Graphics graphics;

  //*********************************************************************************************************** 
  // Startup Variables	
  int mode;
  int posX;
  int posY;
  int angle;
  int state;
  int frame;
  int aimMode;
  int aimTimer;
  int aimFrame;
  int auxState;
  int auxTimer;
  int auxFrame;
  int effectState;
  int effectTimer;
  int labelTextId;
  int period;
  int type;

  // Marks which animations were already advanced in the current round
  static boolean[] animAdvanced = new boolean[24];
  static boolean[] sharedAnimAdvanced = new boolean[8];

  // Visual effects
  int fxX;
  int fxY;
  int fxState;
  int fxTimer;
  int fxFrame;
  Splash[] particles;

  //*********************************************************************************************************** 
  // Tower Movement
  int tick;
  int trailX[];
  int trailY[];
  int length;
  boolean showTrail;
  boolean showParticles;

  //*********************************************************************************************************** 
  // Startup Code

  public Turret(Graphics graphics, int type, int length) {
    build(graphics, type, length);
  }

  public Turret(Graphics graphics, int type) {
    build(graphics, type, 3);
  }

  private void build(Graphics graphics, int type, int length) {

    this.graphics = graphics;
    this.type = type;
    mode = 16;
    posX = -100;
    posY = -100;
    angle = 270;
    state = 1;
    aimTimer = 0;
    tick = 0;
    showTrail = true;
    showParticles = false;
    this.length = length;
    period = 2;

    // The shared sheet is static, so it is loaded only once for all turrets.
    if (null == sharedSprite) {
      sharedSprite = new SpriteSheet(GameUtil.loadResource(1, true));
      sharedSprite.setCaching(9, true);
    }

    particles = new Splash[4];
    for (int i = 0; i < 4; i++) {
      particles[i] = null;
      particles[i] = new Splash(sharedSprite);
    }

    // The trail arrays are sized to length. reset then fills them with -20, which places them off
    // screen until real positions arrive.
    trailX = new int[this.length];
    trailY = new int[this.length];
    reset();
  }

  public final void release() {
    // Release all arrays
    trailX = null;
    trailY = null;

    if (null != sharedSprite) {
      sharedSprite.releaseData();
      sharedSprite = null;
    }

    if (null != barrelSprite) {
      barrelSprite.releaseData();
      barrelSprite = null;
    }

    if (null != turretSprite) {
      turretSprite.releaseData();
      turretSprite = null;
    }

    // Release bullet sprite
    if (bulletSprite != null) {
      bulletSprite.releaseData();
      bulletSprite = null;
    }

    // Release particle object
    particles = null;

  }

  public final void loadSprites() {

    //------------------------------------------------------		
    // Load Turret Gearing Sprite for animation
    int index;

    // Types 7 to 14 each have their own image sheet. Every other type uses sheet 2 and relies on
    // per-type frame data below.
    switch (type) {
    case 7:
      index = 24;
      break; // Turrets
    case 8:
      index = 30;
      break; // Turrets
    case 9:
      index = 20;
      break; // Turrets
    case 10:
      index = 28;
      break; // Turrets
    case 11:
      index = 22;
      break; // Turrets
    case 12:
      index = 34;
      break; // Turrets
    case 13:
      index = 32;
      break; // Turrets
    case 14:
      index = 26;
      break; // Turrets
    default:
      index = 2;
      break;
    }

    turretSprite = new SpriteSheet(GameUtil.loadResource(index, false));
    turretSprite.setCaching(24, true);

    byte[] remap = null;
    // Types not listed here leave remap null, and the sheet keeps the layout set up above.
    switch (type) {
    case 0:
      remap = GameUtil.loadResource(3, false);
      break;
    case 1:
      remap = GameUtil.loadResource(4, false);
      break;
    case 2:
      remap = GameUtil.loadResource(5, false);
      break;
    case 3:
      remap = GameUtil.loadResource(6, false);
      break;
    case 4:
      remap = GameUtil.loadResource(7, false);
      break;
    case 5:
      remap = GameUtil.loadResource(8, false);
      break;
    case 6:
      remap = GameUtil.loadResource(9, false);
      break;
    case 15:
      remap = GameUtil.loadResource(10, false);
      break;
    }

    if (remap != null) {
      turretSprite.setRemapTable(0, remap);
      turretSprite.setRemapIndex(0);
    }

    //------------------------------------------------------------------------		
    // Load Turret Barrel Sprite for firing animation
    switch (type) {
    case 7:
      index = 25;
      break; // Turrets
    case 8:
      index = 31;
      break; // Turrets
    case 9:
      index = 21;
      break; // Turrets
    case 10:
      index = 29;
      break; // Turrets
    case 11:
      index = 23;
      break; // Turrets
    case 12:
      index = 35;
      break; // Turrets
    case 13:
      index = 33;
      break; // Turrets
    case 14:
      index = 27;
      break; // Turrets
    default:
      index = 11;
      break;
    }

    barrelSprite = new SpriteSheet(GameUtil.loadResource(index, false));

    // A type not listed here leaves remap at the value from the turret switch. For types 7 to 14
    // that value is null.
    switch (type) {
    case 0:
      remap = GameUtil.loadResource(12, false);
      break;
    case 1:
      remap = GameUtil.loadResource(13, false);
      break;
    case 2:
      remap = GameUtil.loadResource(14, false);
      break;
    case 3:
      remap = GameUtil.loadResource(15, false);
      break;
    case 4:
      remap = GameUtil.loadResource(16, false);
      break;
    case 5:
      remap = GameUtil.loadResource(17, false);
      break;
    case 6:
      remap = GameUtil.loadResource(18, false);
      break;
    case 15:
      remap = GameUtil.loadResource(19, false);
      break;
    }

    if (remap != null) {
      barrelSprite.setRemapTable(0, remap);
      barrelSprite.setRemapIndex(0);
    }

    // Create Bullet Sprites 
    bulletSprite = new SpriteSheet(GameUtil.loadResource(36, true));

  }

  //**********************************************************************************************************************************************************						
  // This method returns true if the object is ready to display a new item
  // e.g. a bullet to be fired
  public final boolean isReady() {
    // In projectile state the turret is not ready until the bullet animation has finished. In
    // every other state it is always ready.
    if (state == 256)
      return bulletSprite.isAnimAtEnd(0);
    else
      return true;
  }

  public final void copyFrom(Turret turret) {
    turretSprite = turret.turretSprite;
    barrelSprite = turret.barrelSprite;
    sharedSprite = sharedSprite;
  }

  //**********************************************************************************************************************************************************
  // Turret Runtime Methods - Start

  public static void resetAdvanced() {
    for (int i = 0; i < 24; i++)
      animAdvanced[i] = false;

    // Clears the static flags that limit each shared animation to one advance per round. Call this
    // once at the start of each round.
    for (int i = 0; i < 7; i++)
      sharedAnimAdvanced[i] = false;
  }

  // Advances the tick. Every period ticks a particle is spawned and the previous position is pushed onto the trail.
  // The turret's position is always updated.
  private void pushPosition(int x, int y) {
    // Period must be positive, or this modulo divides by zero. With the default period of 2, every
    // second call shifts the trail and spawns a particle.
    tick = (tick + 1) % period;
    if (0 == tick) {
      spawnParticle();

      // Shift the trail.  Each link takes the position of the one before it.
      for (int a = length - 1; a > 0; a--) {
        trailX[a] = trailX[a - 1];
        trailY[a] = trailY[a - 1];
      }

      //Add the latest coordinate to the list
      trailX[0] = posX;
      trailY[0] = posY;

    }

    posX = x;
    posY = y;
  }

  /**
   * Clears the per-round flags before updating, so this turret's animations advance even if
   * another turret already advanced them this round.
   */
  public final void resetAngleAndUpdate(int newAngle, int x, int y) {
    resetAdvanced();
    angle = newAngle;
    pushPosition(x, y);
    animate();
  }

  public final void resetAndUpdate(int x, int y) {
    resetAdvanced();
    pushPosition(x, y);
    animate();
  }

  public final void update(int x, int y) {
    pushPosition(x, y);
    animate();
  }

  public final void setAngleAndUpdate(int newAngle, int x, int y) {
    angle = newAngle;
    pushPosition(x, y);
    animate();
  }

  public final void applyAngle(int newAngle) {
    angle = newAngle;
    animate();
  }

  //**********************************************************************************************************************************************************
  // Turret animation step for the standard turret states.

  public final void animate() {

    // Advance animations; each shared animation is advanced at most once per round.
    if (32 == state || 128 == state || 4 == state || 64 == state) {
      // Do Nothing.  No lock required.				

    } else if (256 == state) {
      // Barrel first, then the bullet.
      if (false == barrelSprite.isAnimAtEnd(2))
        barrelSprite.advanceAnim(2);
      else if (false == bulletSprite.isAnimAtEnd(frame)) {
        bulletSprite.advanceAnim(frame);
      }

    } else {
      if (0 != aimMode) {
        // The animAdvanced flags are static and shared by all turrets, as the turret sheets may be.
        // The flag limits each frame index to one animate step per round, however many turrets use
        // it. resetAdvanced must run once per round, or these animations stop advancing.
        if (false == animAdvanced[aimFrame]) {
          animAdvanced[aimFrame] = true;
          turretSprite.advanceAnim(aimFrame);
        }
        // The timer counts down past zero, so an effect set with a duration of 5 stays active for
        // 6 calls to animate.
        aimTimer--;
        if (0 > aimTimer)
          aimMode = 0;

      } else if (false == animAdvanced[frame]) {
        animAdvanced[frame] = true;
        turretSprite.advanceAnim(frame);
      }

    }

    if (0 != effectState) {
      effectTimer--;
      if (0 > effectTimer)
        effectState = 0;
    }

    if (0 != auxState) {
      // Same once-per-round rule, applied to the static sharedSprite through sharedAnimAdvanced. The
      // aux and fx paths share these flags, so when auxFrame equals fxFrame only the first one
      // advances the animation.
      if (false == sharedAnimAdvanced[auxFrame]) {
        sharedAnimAdvanced[auxFrame] = true;
        sharedSprite.advanceAnim(auxFrame);
      }

      auxTimer--;
      if (0 > auxTimer)
        auxState = 0;
    }

    if (0 != fxState) {
      if (false == sharedAnimAdvanced[fxFrame]) {
        sharedAnimAdvanced[fxFrame] = true;
        sharedSprite.advanceAnim(fxFrame);
      }

      fxTimer--;
      if (0 > fxTimer)
        fxState = 0;
    }

    // Update Particle Objects
    updateParticles();

  }

  //**********************************************************************************************************************************************************												
  // Turret Paint Command

  // This public method will paint the turret sprite and its particles and a float text message if needed.
  // It calls two subordinate methods so if one doesn't want the combined treatment they don't have to suffer it.
  public final void paint(Graphics graphics, int x, int y) {
    paintSprites(graphics, x, y);
    paintLabel(graphics, x, y);
  }

  // This public method is responsible for painting the turrets sprites and particles.
  public final void paintSprites(Graphics graphics, int x, int y) {

    if (true == showTrail) {
      int count = 0;
      // Trail points use shared frames 3 to 5. The index is capped at 2, so every point from index
      // 2 onward uses frame 5.
      for (int i = length - 1; i >= 0; i--) {
        count = i;
        if (2 < count)
          count = 2;
        sharedSprite.drawFrameModules(graphics, count + 3, trailX[i] - x, trailY[i] - y, 20);
      }
    }

    if (true == showParticles) {
      paintParticles(graphics, x, y);
    }

    // Rotation
    if (4 == state || 64 == state) {
      // Picks one of 20 rotation frames, each covering 18 degrees, offset by 180 and centred by
      // subtracting 9. For example, angle 270 gives (270 + 171) % 360 = 81, and 81 / 18 = 4, so
      // the frame is frame + 4. Angle 0 gives 171 / 18 = 9. The angle must stay at or above -171,
      // or the Java remainder goes negative and the index falls below frame.
      barrelSprite.drawFrameModules(graphics, (frame + ((angle + 180 - 9) % 360) / 18), posX - x, posY - y, 20);

      // None Rotatable Animation
    } else if (32 == state || 128 == state) {
      barrelSprite.drawFrameModules(graphics, frame + angle, posX - x, posY - y, 20);

    } else if (256 == state) {
      barrelSprite.drawAnim(graphics, 2, posX - x, posY - y, 20);

      if (barrelSprite.isAnimAtEnd(2))
        bulletSprite.drawAnim(graphics, frame, posX - x, posY - y, 20);

    } else if (0 != aimMode) {
      turretSprite.drawAnim(graphics, aimFrame, posX - x, posY - y, 20);

      // None Rotatable Animation
    } else {
      turretSprite.drawAnim(graphics, frame, posX - x, posY - y, 20);
    }

    if (0 != auxState)
      sharedSprite.drawAnim(graphics, auxFrame, posX - x, posY - y, 20);

    if (0 != fxState)
      sharedSprite.drawAnim(graphics, fxFrame, fxX - x, fxY - y, 20);

  }

  //This public method draws the turrets in-game float text
  public final void paintLabel(Graphics graphics, int x, int y) {

    if (0 != effectState) {
      String label = TextRenderer.getString(labelTextId);

      // Alternates the label between two heights, 3 pixels apart, on odd and even timer values.
      int bob = effectTimer % 2;
      int halfWidth = GameUtil.textRenderer.measureText(label) >> 1;
      int shift = 0;

      // Shifts the label so it stays inside a 176 pixel wide area. For example, a centre of 10
      // with a half width of 30 starts at -20, so shift = 20 and the label starts at 0.
      if ((posX - x) - halfWidth + 0 < 0)
        shift = ((posX - x) - halfWidth + 0) * -1;
      else if (((posX - x) - halfWidth + 0 + GameUtil.textRenderer.measureText(label)) > 176)
        shift = (((posX - x) - halfWidth + 0 + GameUtil.textRenderer.measureText(label)) - 176) * -1;

      int sy = ((posY - y) - 40 - bob * 3);

      // Moves the label out of the 10 pixel bands above and below hudY. Only positions strictly
      // inside a band are moved: those just below go to hudY + 20, and those just above go to hudY
      // - 20.
      if (sy < GameUtil.hudY + 10 && sy > GameUtil.hudY) {
        sy = GameUtil.hudY + 20;
      } else if (sy > GameUtil.hudY - 10 && sy < GameUtil.hudY) {
        sy = GameUtil.hudY - 20;
      }

      int split;
      // Splits the text at each '^' after the first character and draws the pieces side by side.
      // The search starts at index 1 because each remaining piece begins with the '^' it was split
      // on. Starting at 0 would find that same '^' again and never end.
      while ((split = label.indexOf('^', 1)) > -1) {
        GameUtil.textRenderer.drawText(graphics, label.substring(0, split), (posX - x) - halfWidth + shift, sy, 20);
        shift += GameUtil.textRenderer.measureText(label.substring(0, split));
        label = label.substring(split);
      }

      GameUtil.textRenderer.drawText(graphics, label, (posX - x) - halfWidth + shift, sy, 20);
    }
  }

  //**********************************************************************************************************************************************************
  // Turret Control Accessors

  // This turret will draw a line representing its tracking history.
  public final void setShowTrail(boolean t) {
    showTrail = t;
  }

  // This turret will draw its particles.
  public final void setShowParticles(boolean t) {
    showParticles = t;
  }

  // Sets how many updates pass between trail steps. With a period of 2 the trail moves every 2 updates.
  public final void setPeriod(int p) {
    period = p;
  }

  //**********************************************************************************************************************************************************
  // Turret PARTICLE Commands - Start

  // Particle Accessor     
  private void paintParticles(Graphics graphics, int x, int y) {
    for (int i = 0; i < 4; i++) {
      if (0 != particles[i].active)
        particles[i].paint(graphics, x, y);
    }
  }

  //**********************************************************************************************************************************************************
  // Turret Reset Method
  /**
   * This method sets the turrets state. Only the first matching state flag is
   * applied.
   *
   * @param state State of Turret - Defined in Class
   */
  public final void applyState(int state) {
    // Flags are tested in a fixed priority order, and only the first set bit is applied. When mode
    // is neither 1 nor 16, frame keeps its previous value.
    if (0 != (1 & state))
    {
      this.state = 1;
      if (1 == mode)
        frame = 6;
      if (16 == mode)
        frame = 9;

      // turretSprite NORMAL--------------------------------------
      turretSprite.setAnimSequence(frame, frame, true);
      refreshAll();

    } else if (0 != (2 & state)) {
      this.state = 2;
      if (1 == mode)
        frame = 0;
      if (16 == mode)
        frame = 3;

      // turretSprite NORMAL--------------------------------------
      turretSprite.setAnimSequence(frame, frame, true);
      refreshAll();

    } else if (0 != (0x20 & state)) {
      this.state = 32;
      if (1 == mode)
        frame = 18;
      if (16 == mode)
        frame = 21;

    } else if (0 != (4 & state))
    {
      this.state = 4;
      if (1 == mode)
        frame = 0;
      if (16 == mode)
        frame = 9;

    } else if (0 != (0x40 & state)) {
      this.state = 64;
      if (1 == mode)
        frame = 24;
      if (16 == mode)
        frame = 33;

    } else if (0 != (8 & state))
    {
      this.state = 8;
      if (1 == mode)
        frame = 18;
      if (16 == mode)
        frame = 21;

      // turretSprite NORMAL--------------------------------------
      turretSprite.setAnimSequence(frame, frame, true);
      refreshAll();

    } else if (0 != (0x10 & state))
    {
      this.state = 16;
      if (1 == mode)
        frame = 12;
      if (16 == mode)
        frame = 15;

      // turretSprite NORMAL--------------------------------------
      turretSprite.setAnimSequence(frame, frame, false);
      refreshAll();

    } else if (0 != (0x80 & state))
    {
      this.state = 128;
      if (1 == mode)
        frame = 75;
      if (16 == mode)
        frame = 43;

    } else if (0 != (0x100 & state)) //Projectile launch
    {
      this.state = 256;
      frame = 0;

      // loadSprites may not have created the bullet sprite yet, so it is created here on demand.
      if (bulletSprite == null) {
        // Create Bullet Sprites 
        bulletSprite = new SpriteSheet(GameUtil.loadResource(36, true));
      }

      bulletSprite.setAnimSequence(frame, frame, false);
      barrelSprite.setAnimSequence(2, 2, false);
    }

  }

  public final void reset() {
    aimMode = 0;
    auxState = 0;
    fxState = 0;
    effectState = 0;

    for (int i = 0; i < length; i++) {
      trailX[i] = -20;
      trailY[i] = -20;
    }

    clearParticles();
  }

  public final void setMode(int mode) {
    if (this.mode != mode) {
      this.mode = mode;
      // Reapplies the current state so that frame is recomputed for the new mode. refreshAll then
      // rebuilds the effect frames, which depend on both frame and mode.
      applyState(state);
      refreshAll();
    }
  }

  public final int getMode() {
    return mode;
  }

  private void refreshAll() {
    // Reapplies each active effect with its remaining time so derived values, such as aimFrame and
    // auxFrame, follow the new frame and mode. A state of 0 matches no flag and changes nothing.
    setEffect(aimMode, aimTimer);
    setEffect(auxState, auxTimer);
    setEffect(fxState, fxTimer);
    setEffect(effectState, effectTimer);
  }

  public final void triggerEffect(int effectFlags) {
    setEffect(effectFlags, 5);
  }

  //Forces a visual effect to appear for over duration. Only the first matching flag is applied.
  public final void setEffect(int effectFlags, int duration) {
    // Only the first matching bit, in this order, takes effect. aimFrame is an offset from the
    // current frame, so the state must be applied before this is called.
    if (0 != (0x40 & effectFlags)) {
      aimMode = 64;
      aimTimer = duration;
      aimFrame = frame + 2;
    } else if (0 != (0x100 & effectFlags)) {
      aimMode = 256;
      aimTimer = duration;
      aimFrame = frame + 1;
    } else if (0 != (0x80 & effectFlags)) {
      auxState = 128;
      auxTimer = duration;
      // When mode is neither 1 nor 16, auxFrame keeps its previous value.
      if (1 == mode)
        auxFrame = 1;
      if (16 == mode)
        auxFrame = 2;

    } else if (0 != (0x20 & effectFlags)) {
      auxState = 32;
      auxTimer = duration;
      auxFrame = 0;

    } else if (0 != (0x200 & effectFlags)) {

      // The fx effect stays where it was triggered and does not follow the turret.
      fxX = posX;
      fxY = posY;

      fxState = 512;
      fxTimer = duration;
      fxFrame = 3;

    } else if (0 != (0x02 & effectFlags)) {
      effectState = 0x2;
      effectTimer = duration;
      labelTextId = 200;

    } else if (0 != (0x04 & effectFlags)) {
      effectState = 0x4;
      effectTimer = duration;
      labelTextId = 202;

    } else if (0 != (0x08 & effectFlags)) {
      effectState = 0x8;
      effectTimer = duration;
      labelTextId = 201;

    } else if (0 != (0x10 & effectFlags)) {
      effectState = 0x10;
      effectTimer = duration;
      labelTextId = 199;

    } else if (0 != (0x400 & effectFlags)) {
      effectState = 0x400;
      effectTimer = duration;
      labelTextId = 203;

    } else if (0 != (0x800 & effectFlags)) {
      effectState = 0x800;
      effectTimer = duration;
      labelTextId = 206;

    } else if (0 != (0x2000 & effectFlags)) {
      effectState = 0x2000;
      effectTimer = duration;
      labelTextId = 205;

    } else if (0 != (0x4000 & effectFlags)) {
      effectState = 0x4000;
      effectTimer = duration;
      labelTextId = 207;

    } else if (0 != (0x1000 & effectFlags)) {
      effectState = 0x1000;
      effectTimer = duration;
      labelTextId = 204;

    } else if (0 != (0x8000 & effectFlags)) {
      effectState = 0x8000;
      effectTimer = duration;
      labelTextId = 208;

    }

  }

  //**********************************************************************************************************************************************************
  // Turret PARTICLE Commands - Start

  // Resets the array of particle objects
  private void clearParticles() {
    for (int i = 0; i < 4; i++)
      particles[i].active = 0;
  }

  // Turn the first particle on if it is inactive.
  private void spawnParticle() {
    // Only particle 0 is used. It is triggered only when it is idle, so a running particle is
    // never restarted.
    for (int i = 0; i < 1; i++) {
      if (0 == particles[i].active) {
        particles[i].trigger(mode, posX, posY);
        return;
      }
    }
  }

  // Update particle tickers
  private void updateParticles() {
    for (int i = 0; i < 1; i++) {
      if (0 != particles[i].active) {
        // Keeps the particle 13 pixels to one side of the turret: right in mode 1, left otherwise.
        if (1 == mode) {
          particles[i].x = posX + 13;
          particles[i].y = posY;
        } else {
          particles[i].x = posX - 13;
          particles[i].y = posY;
        }

        particles[i].tick();
      }
    }
  }

}
