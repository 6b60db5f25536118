/*
 * Runs the game's front end as one state machine keyed by screenId: a staged loading splash,
 * scrolling story text, logo, sound question, title and curtain, main menu, exit confirmation,
 * name entry and a welcome panel, with the other menu states handed to a MenuScreen2. setState
 * enters a state and sets its fields, handleKeys reacts to GameUtil.keyCode, update advances
 * timers and loading steps, and render draws. Render also moves some states on (1 to 2, 22 to 5).
 * The static pendingState picks the entry state when an instance is built, and static fields hold
 * the menu list and the name-entry buffers.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameState extends Screen
{
	SpriteSheet	          splashAnim;
	SpriteSheet	          titleAnim;
	SpriteSheet	          panelAnim;
	SpriteSheet	          headerAnim;
	SpriteSheet	          footerAnim;
	Image				  logoImage			  = null;
	Image				  arrowImage		  = null;
	ButtonBar			  menuLayout;
	/**
	 * Static, so the answer to the sound question survives new instances; setupState(3) resets it
	 * to 1 each time that question opens.
	 */
	static int			  soundChoice;
	int					  menuTopY			  = 0;
	int					  titleSlideY;
	int					  itemAnchorX;
	int					  columnX;
	int					  columnOffset;
	int					  layoutMode;
	int					  layoutTicks;
	/**
	 * Position and size of the two-answer choice in states 3 and 11; setState rewrites them for
	 * each of those states.
	 */
	int					  questionX           = GameUtil.centerX;
	int					  questionY           = 96;
	int					  choiceWidth         = 40;
	int					  choiceOffset        = 25;
	/**
	 * Box top and height for panel states, set in setState and read by render (through drawPanel)
	 * and by the name-entry screen.
	 */
	int					  panelTop            = 0;
	int					  panelHeight         = 0;
	static int[]		  menuItems           = null;          // built on first construction
	/**
	 * Menu entry text ids in display order; index 2 holds the entry that the constructor either
	 * drops or swaps to 10 or 11, depending on AppLoader.
	 */
	static int[]		  defaultMenuItems    = { 4, 12, 9, 5, 6, 7, 8, };
	static int			  moreGamesItemId     = 9;
	/**
	 * Chooses the constructor's entry path (0 boot, 1 menu, 2 and 6 replay select presses, 3 and 4
	 * name entry, 5 welcome panel). It stays set afterwards: name entry reads 4 to pick state 8,
	 * and state 21 reads 5.
	 */
	static int			  pendingState        = 0;
	/**
	 * Action code for AppLoader in state 7; handleKeys sets it and the next update passes it on
	 * and clears it to 0, so each key reaches AppLoader once.
	 */
	int					  pendingAction;

	/**
	 * Frees sheets by release type. -1 drops everything this screen can hold, checking each sheet
	 * for null. 0 releases splash and footer without checks, so it needs both still loaded, which
	 * holds only before loading step 8 frees them. Types 3, 4 and 5 keep everything.
	 */
	final void release(int releaseType)
	{
		switch (releaseType)
		{
			case -1:
				menuLayout = null;
				if (splashAnim != null)
				{
					splashAnim.releaseData();
					splashAnim = null;
				}
				if (footerAnim != null)
				{
					footerAnim.releaseData();
					footerAnim = null;
				}
				if (panelAnim != null)
				{
					panelAnim.releaseData();
					panelAnim = null;
				}
				subMenu = null;
				break;

			case 0:
				splashAnim.releaseData();
				splashAnim = null;
				footerAnim.releaseData();
				footerAnim = null;
				return;

			case 3:
				return;

			case 4:
				return;

			case 5:
				return;

			default:
				break;
		}
	}

	/**
	 * Counts frames since the last setLayout; update calls it once per frame while the main menu
	 * is shown.
	 */
	private void advanceFrame()
	{
		layoutTicks++;
	}

	/**
	 * Loads resources for a state. Type 0 loads the splash and footer sheets and sounds for the
	 * loading screen. Type 3 starts the sound question on answer 1. Type 5 creates only the menu
	 * sheets that are still null, so repeat calls cost little beyond loadSharedSheets.
	 */
	private void setupState(int resType)
	{
		switch (resType)
		{
			case 0:
				splashAnim = new SpriteSheet(GameUtil.loadResource(79, true));
				splashAnim.setAnimSequence(0, 0, false);
				footerAnim = new SpriteSheet(GameUtil.loadResource(65, true));
				footerAnim.setAnimSequence(8, 8, false); // footer
				SoundManager.load();
				return;

			case 1:
				return;

			case 3:
				soundChoice = 1;
				return;

			case 4:
				return;

			case 5:
				// drawTitle, used by states 4 and 22, needs titleAnim. Once the menu is set
				// up, this drops it.
				titleAnim = null; // free resources
				if (headerAnim == null)
				{
					headerAnim = new SpriteSheet(GameUtil.loadResource(81, true));
				}

				if (panelAnim == null)
				{
					panelAnim = new SpriteSheet(GameUtil.loadResource(67, true));
					panelAnim.setAnimSequence(1, 1, false); // arrows (not highlighted)
					panelAnim.setAnimSequence(2, 2, false);
					panelAnim.setAnimSequence(3, 3, true); // arrows (highlighted)
					panelAnim.setAnimSequence(4, 4, true);
					// Background set-up is tied to creating panelAnim, so it reruns only after
					// panelAnim has been released.
					GameUtil.initBackground();
					GameUtil.initBackgroundTiles(true);
				}

				if (GameUtil.menuSheet == null)
				{
					GameUtil.menuSheet = new SpriteSheet(GameUtil.loadResource(68, true));
					GameUtil.menuSheet.initAnims(0, 0, true);
				}

				if (GameUtil.labelSheet == null)
				{
					GameUtil.labelSheet = new SpriteSheet(GameUtil.loadResource(70, true));
				}

				GameUtil.loadSharedSheets();
				break;

			default:
				break;
		}
	}
	/**
	 * One handler shared by menu sub-states 8, 9, 12, 13 and 16 to 19; it is created on first need
	 * and kept until release(-1).
	 */
	MenuScreen2			  subMenu;
	/**
	 * When true, the next entry to state 5 skips the menu sound and clears it. Sub-states set it,
	 * so returning from them is silent.
	 */
	boolean				  transitioning	      = false;

	public GameState(boolean keyRepeat)
	{
		this.keyRepeat = keyRepeat;

		// Each new instance puts the menu cursor back on the first entry.
		SaveData.menuCursor = 0;
		GameUtil.resetInput();
		// menuItems and moreGamesItemId are static, so only the first GameState builds the menu and
		// later instances reuse it.
		if (menuItems == null)
		{
			// The filtered array is one shorter than defaultMenuItems, so moreGamesItemId must
			// occur there exactly once. With the defaults and id 9, the menu becomes {4, 12, 5, 6,
			// 7, 8}.
			if (!AppLoader.isEnabled())
			{
				// leave the selected item out of the menu
				menuItems = new int[defaultMenuItems.length - 1];
				int filterIdx = 0;
				for (int menuIdx = 0; menuIdx < defaultMenuItems.length; menuIdx++)
				{
					if (defaultMenuItems[menuIdx] != moreGamesItemId)
					{
						menuItems[filterIdx] = defaultMenuItems[menuIdx];
						filterIdx++;
					}
				}
			}
			else
			{
				// With AppLoader enabled, the 9 at index 2 becomes 10 or 11 by variant, and
				// moreGamesItemId follows so the menu still recognises that entry. menuItems then
				// is the defaultMenuItems array itself.
				if (AppLoader.getVariant() == 2)
				{
					moreGamesItemId = 10;
					defaultMenuItems[2] = 10;
				}
				else if (AppLoader.getVariant() == 1)
				{
					moreGamesItemId = 11;
					defaultMenuItems[2] = 11;
				}
				else
				{
					moreGamesItemId = 9;
				}
				menuItems = defaultMenuItems;
			}
		}
		switch (pendingState)
		{
			case 0:
				setState(0);
				return;

			case 1:
				// The menu sets returningFromScreen before it opens screen 17. Here it makes
				// setState(5) skip the menu sound once.
				if (GameUtil.returningFromScreen)
				{
					GameUtil.returningFromScreen = false;
					transitioning = true;
				}
				else
				{
					transitioning = false;
				}
				setState(5);
				return;

			// Replays a select press on the first menu entry: menuCursor is 0, and menuItems[0] is 4 in
			// every build. setState(5) has just set layout 2, so the press is not ignored.
			case 2:
				setState(5);
				SaveData.menuCursor = 0;
				GameUtil.keyCode = -5;
				handleKeys();
				SaveData.rowCursor = 0;
				return;

			case 3:
			case 4:
				setState(20);
				return;

			case 5:
				setState(21);
				break;

			case 6:
				// Like case 2, but a second select press follows, handled by whichever state the
				// first press entered.
				setState(5);
				SaveData.menuCursor = 0;
				GameUtil.keyCode = -5;
				handleKeys();
				SaveData.rowCursor = 0;
				GameUtil.keyCode = -5;
				handleKeys();
				return;

			default:
				break;
		}
	}

	/**
	 * Enters a state: stores it in screenId, zeroes ticksInState, then runs that state's set-up.
	 * States with no case here, 22 among them, get only those two steps; render drives state 22
	 * from ticksInState alone.
	 */
	final void setState(int nextState)
	{
		screenId = nextState;
		ticksInState = 0;
		switch (screenId)
		{
			case 0:
				setupState(0);
				// Starting at -40 gives 41 updates of splash intro (stateFrame -40 to 0) before
				// the loading steps run at 1 to 8.
				stateFrame = -40;
				return;

			case 1:
				stateFrame = 0;
				return;

			case 2:
				stateFrame = 0;
				try
				{
					logoImage = Image.createImage("/logo.png");
					return;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return;
				}

			case 3:
				logoImage = null;
				choiceWidth = 60;
				choiceOffset = 30;
				questionX = GameUtil.centerX - 40;
				questionY = GameUtil.centerY - 20;
				setupState(3);
				GameUtil.setSoftKeys(4, 3);
				return;

			case 4:
				{
					SaveData.restoreName();
					setupState(4);
					// The screen height cancels out, leaving 35.
					menuTopY = GameUtil.screenHeight + 35 - GameUtil.screenHeight;
					menuLayout = new ButtonBar(1);
					menuLayout.setButton(0, 35, menuTopY, 20, 90, 60);
					GameUtil.playSound(703, false);
					GameUtil.setSoftKeys(4, 4);
					return;
				}

			case 5:
				// initialized is static and set at the end of this case, so the first entry skips
				// setupState(5). On the boot path the loading state has already run it at step 1.
				if (initialized)
				{
					setupState(5);
				}
				menuLayout = new ButtonBar(5);
				// Layout 2 also sets layoutMode, which lets handleMenuInput accept keys again
				// after a sub-state set layout 1.
				setLayout(2);
				if (subMenu == null)
				{
					subMenu = new MenuScreen2(false, 0, this);
				}
				if (!transitioning)
				{
					GameUtil.playSound(703, false);
				}
				else
				{
					transitioning = false;
				}
				GameUtil.setSoftKeys(4, 3);
				// The list restarts from the top; drawMenuList scrolls it again to keep menuCursor
				// visible.
				scrollIndex = 0;
				initialized = true;
				return;

			case 7:
				// Hands the screen to AppLoader: sounds stop, render paints through
				// AppLoader.paint, and update goes back to the menu once AppLoader.handleKey
				// reports completion.
				GameUtil.setSoftKeys(2, 3);
				transitioning = false;
				GameUtil.stopSounds();
				AppLoader.open(TextRenderer.getString(40), 0);
				break;

			case 8:
				// fall through
			case 12:
				// fall through
			case 13:
				// States 8, 12 and 13 share the MenuScreen2, created on demand, which takes over
				// keys, updates and drawing. panelTop and panelHeight size the panel that render
				// draws behind it.
				if (subMenu == null)
				{
					subMenu = new MenuScreen2(false, 0, this);
				}
				transitioning = true;
				panelTop = 45;
				panelHeight = 125;
				subMenu.setState(screenId);
				GameUtil.setSoftKeys(2, 3);
				return;

			case 9:
				// fall through
			case 16:
				// fall through
			case 17:
				// fall through
			case 18:
				// fall through
			case 19:
				// Same as the group above but with a taller panel from y 5, and the soft keys are
				// left as they were.
				if (subMenu == null)
				{
					subMenu = new MenuScreen2(false, 0, this);
				}
				transitioning = true;
				panelTop = 5;
				panelHeight = 187;
				subMenu.setState(screenId);
				return;

			case 11:
				panelTop = 54;
				panelHeight = 70;
				choiceWidth = 50;
				choiceOffset = 40;
				questionX = GameUtil.centerX;
				questionY = GameUtil.centerY - 40;
				// rowCursor 1 preselects the answer that returns to the menu; 0 exits the game.
				SaveData.rowCursor = 1;
				GameUtil.textRenderer.clearLayoutCache();
				GameUtil.setSoftKeys(2, 3);
				transitioning = true;
				return;

			case 20:
				panelTop = 40;
				panelHeight = 125;
				// The field starts from the saved name, trimmed, or empty. resetTextInput then
				// copies it to committedText so the display matches.
				if (SaveData.playerName != null)
					enteredText = SaveData.playerName.trim();
				else
					enteredText = "";
				resetTextInput();
				SaveData.rowCursor = 0;
				GameUtil.setSoftKeys(2, 3);
				transitioning = true;
				return;

			case 21:
				// The game's opening cut-scene plays first, then returns to this state through
				// pendingState 5.
				if (pendingState != 5)
				{
					SaveData.scoreLevel = 12;
					GameView.changeScreen(15, false);
					return;
				}
				GameUtil.setSoftKeys(4, 3);
				GameUtil.textRenderer.clearLayoutCache();
				return;

			default:
				break;
		}
	}

	/**
	 * Reacts to the key in GameUtil.keyCode for the current state. Several states first rewrite
	 * soft-key presses as ordinary codes: soft key 2 becomes select (53 or -5), and soft key 1
	 * becomes 126, which this code treats as back.
	 */
	final void handleKeys()
	{
		switch (screenId)
		{
			case 0:
				return;

			case 3:
				if (GameUtil.getSoftKey() == 2)
				{
					GameUtil.keyCode = 53;
				}
				switch (GameUtil.keyCode)
				{
					case -5:
					case Canvas.KEY_NUM5: // forward/select
						// soundChoice 1 disables sound and 0 enables it. setupState(3) starts on
						// 1.
						if (soundChoice == 1)
						{
							GameUtil.setSoundEnabled(false);
						}
						else
						{
							GameUtil.setSoundEnabled(true);
						}
						// the options kept in save slots 4 and 5 (MenuScreen2.keepOption) apply over the answer
						GameUtil.setSfxOn(GameUtil.isSfxOn() && (SaveData.getSlot(4) & 1) == 0);
						GameUtil.setMusicOn(GameUtil.isMusicOn() && (SaveData.getSlot(4) & 2) == 0);
						SoundManager.vibrateEnabled = SaveData.getSlot(5) == 1;
						setState(4);
						break;

					case -4:
					case Canvas.KEY_NUM6: // right
						soundChoice = GameUtil.wrapNext(soundChoice, 2);
						break;

					case -3:
					case Canvas.KEY_NUM4: // left
						soundChoice = GameUtil.wrapPrev(soundChoice, 2);
						break;

					default:
						break;
				}
				return;

			case 4:
				switch (GameUtil.keyCode)
				{
					case -5:
					case Canvas.KEY_NUM5:
						setState(22);
						break;

					default:
						break;
				}
				return;

			case 5:
				handleMenuInput();
				return;

			case 7:
				// Arrow, select and soft-key presses become AppLoader action codes in
				// pendingAction; update delivers them on the next tick.
				if (GameUtil.getSoftKey() == 2)
				{
					GameUtil.keyCode = -5;
				}
				else if (GameUtil.getSoftKey() == 1)
				{
					GameUtil.keyCode = 126;
				}
				switch (GameUtil.keyCode)
				{
					case -5:
					case Canvas.KEY_NUM5:
						pendingAction = 25;
						break;

					case -4:
					case Canvas.KEY_NUM6:
						pendingAction = 24;
						break;

					case -3:
					case Canvas.KEY_NUM4:
						pendingAction = 23;
						break;

					case -2:
					case Canvas.KEY_NUM8:
						pendingAction = 32;
						break;

					case -1:
					case Canvas.KEY_NUM2:
						pendingAction = 21;
						break;

					case 126:
						pendingAction = 26;
						break;

					default:
						break;
				}
				return;

			case 8:
				// fall through
			case 12:
				// fall through
			case 13:
				subMenu.handleKeys();
				return;

			case 9:
				// fall through
			case 16:
				// fall through
			case 17:
				// fall through
			case 18:
				// fall through
			case 19:
				subMenu.handleKeys();
				break;

			case 11:
				if (GameUtil.getSoftKey() == 2)
				{
					GameUtil.keyCode = 53;
				}
				else if (GameUtil.getSoftKey() == 1)
				{
					GameUtil.keyCode = 126;
				}
				switch (GameUtil.keyCode)
				{
					case -5:
					case Canvas.KEY_NUM5:
						if (screenId == 11)
						{
							if (SaveData.rowCursor == 0)
								GameView.exitGame();
							else
								setState(5);
						}
						break;

					case -4:
					case Canvas.KEY_NUM6:
						GameUtil.playSound(690, false);
						SaveData.rowCursor = GameUtil.wrapNext(SaveData.rowCursor, 2);
						break;

					case -3:
					case Canvas.KEY_NUM4:
						GameUtil.playSound(690, false);
						SaveData.rowCursor = GameUtil.wrapPrev(SaveData.rowCursor, 2);
						break;

					case 126:
						GameUtil.playSound(688, false);
						if (screenId == 11)
							setState(5);
						break;

					default:
						break;
				}
				return;
			case 20:
				{
					// In this state rowCursor selects the focus. 0 is the text field with multi-tap
					// entry; 1 is the confirm choice, where 2, 5 and 8 act as up, select and down.
					if (GameUtil.getSoftKey() == 2)
					{
						GameUtil.keyCode = -5;
					}
					else if (GameUtil.getSoftKey() == 1)
					{
						GameUtil.keyCode = 126;
					}

					// In the confirm row, 5 acts as select before the digit checks below, so it
					// never becomes the J/K/L group.
					if (GameUtil.keyCode == Canvas.KEY_NUM5)
					{
						if (SaveData.rowCursor == 1)
							GameUtil.keyCode = -5;
					}

					int letterGroup = -1;

					if (SaveData.rowCursor == 0)
					{
						// Multi-tap letter entry

						switch (GameUtil.keyCode)
						{
							// Delete works only when no multi-tap letter is pending. With
							// enteredText "AB" and a pending "C" (committedText "ABC"), a press
							// just drops the "C" through resetTextInput, and the next press
							// removes the "B".
							case -3:
							case Canvas.KEY_STAR:
								if (enteredText.length() > 0 && commitCooldown == 0)
									enteredText = enteredText.substring(0, enteredText.length() - 1);
								resetTextInput();
								break;
							case Canvas.KEY_NUM1:
								letterGroup = 1;
								break;
							case Canvas.KEY_NUM2:
								letterGroup = 2;
								break;
							case Canvas.KEY_NUM3:
								letterGroup = 3;
								break;
							case Canvas.KEY_NUM4:
								letterGroup = 4;
								break;
							case Canvas.KEY_NUM5:
								letterGroup = 5;
								break;
							case Canvas.KEY_NUM6:
								letterGroup = 6;
								break;
							case Canvas.KEY_NUM7:
								letterGroup = 7;
								break;
							case Canvas.KEY_NUM8:
								letterGroup = 8;
								break;
							case Canvas.KEY_NUM9:
								letterGroup = 9;
								break;
							default:
								break;
						}
					}
					else
					{
						switch (GameUtil.keyCode)
						{
							case Canvas.KEY_NUM2:
								GameUtil.keyCode = -1;
								break;
							case Canvas.KEY_NUM5:
								GameUtil.keyCode = -5;
								break;
							case Canvas.KEY_NUM8:
								GameUtil.keyCode = -2;
								break;
							default:
								break;
						}
					}

					switch (GameUtil.keyCode)
					{
						case -5: // select
							// The saved name is committedText, so a letter still pending is kept.
							// Slot 2 set to 1 marks that a name exists, which the menu's first
							// entry checks.
							if (committedText.trim().length() > 0)
							{
								GameUtil.playSound(689, false);
								SaveData.setSlot(2, 1);
								SaveData.saveName(committedText);
								if (pendingState == 4)
									setState(8);
								else
									setState(21);
							}
							break;
						case -2:
						// Up and down move focus between the field and the confirm row, but only
						// once there is text; commitTextInput then accepts any pending letter.
						case -1:
							GameUtil.playSound(690, false);
							if (committedText.trim().length() > 0)
							{
								SaveData.rowCursor = GameUtil.wrapNext(SaveData.rowCursor, 2);
								commitTextInput();
							}
							break;
						case 126: // clear
							GameUtil.playSound(688, false);
							enteredText = "";
							resetTextInput();
							// Back empties the text and leaves: to state 8 when entry came from
							// pendingState 4, otherwise to the menu.
							if (pendingState == 4)
								setState(8);
							else
								setState(5);
							break;
						default:
							break;
					}

					if (letterGroup >= 0)
					// A valid key was entered
					{
						// Example: three presses of 7 give P, then Q, then R in the same position,
						// because appendLetter builds on enteredText each time. A press of 8 then
						// commits R and starts T.
						if (letterGroup == lastLetterGroup)
						// Same group pressed as last press
						{
							// Wraps by the group's own length, so 7 and 9 cycle through four
							// letters and the others through three.
							letterIndex = (letterIndex + 1) % letterGroups[lastLetterGroup].length;
						}
						else
						// Different group pressed -> start fresh
						{
							commitTextInput();
							letterIndex = 0;
						}

						lastLetterGroup = letterGroup;
						char currentChar = letterGroups[lastLetterGroup][letterIndex];

						appendLetter(currentChar);
						return;
					}
					break;
				}

			case 21:
				if (GameUtil.getSoftKey() == 2)
				{
					GameUtil.keyCode = -5;
				}
				switch (GameUtil.keyCode)
				{
					// Accepting the welcome panel records slot 1, adds 150 carrots (the same
					// number the panel text is formatted with) and moves to screen 14.
					case -5:
					case Canvas.KEY_NUM5:
						GameUtil.playSound(689, false);
						SaveData.setSlot(1, 1);
						SaveData.addCarrots(150);
						GameView.changeScreen(14, true);
						break;

					default:
						break;
				}
				return;

			default:
				break;
		}
	}

	/**
	 * Main-menu keys. While layoutMode is 1, which is set just before leaving for a sub-state,
	 * presses are ignored. Select acts on menuItems[menuCursor]. Up and down wrap the cursor over
	 * menuItems.length and restart the arrow animations.
	 */
	private void handleMenuInput()
	{
		if (GameUtil.getSoftKey() == 2)
		{
			GameUtil.keyCode = 53;
		}
		else if (GameUtil.getSoftKey() == 1)
		{
			GameUtil.keyCode = 126;
		}

		if (layoutMode == 1)
		{
			return;
		}
		switch (GameUtil.keyCode)
		{
			case -5:
			case Canvas.KEY_NUM5: // forward/select
				GameUtil.playSound(689, false);
				// SaveData.menuCursor is used as the cursor index into menuItems.
				switch (menuItems[SaveData.menuCursor])
				{
					case 4:
						// With no name yet (slot 2 is 0) it goes to name entry with pendingState
						// 3. With a name but no welcome yet (slot 1 is 0) it goes to state 21,
						// which plays the cut-scene first. Otherwise it opens screen 14.
						if (SaveData.getSlot(2) == 0)
						{
							pendingState = 3;
							setState(20);
						}
						else if (SaveData.getSlot(1) == 0)
						{
							setState(21);
						}
						else
							GameView.changeScreen(14, false);
						break;
					case 5:
						setLayout(1);
						setState(8);
						break;

					case 6:
						setLayout(1);
						SaveData.rowCursor = 0;
						setState(16);
						break;

					case 7:
						setLayout(1);
						SaveData.rowCursor = 0;
						setState(18);
						break;

					case 8:
						setLayout(1);
						setState(11);
						break;

					case 12:
						GameUtil.returningFromScreen = true;
						GameView.changeScreen(17, false);
						break;
					default:
						break;
				}
				// Checked after the switch because moreGamesItemId (9, 10 or 11) has no case above;
				// its only action is state 7.
				if (menuItems[SaveData.menuCursor] == moreGamesItemId)
				{
					setState(7);
				}
				return;

			case -1:
			case Canvas.KEY_NUM2:
				SaveData.menuCursor = GameUtil.wrapPrev(SaveData.menuCursor, menuItems.length);
				// Restarting sequences 1 to 4 shows the plain arrows again until sequence 1 ends;
				// after that, drawMenuList switches to the highlighted pair.
				panelAnim.setAnimSequence(1, 1, false); // arrows (not highlighted)
				panelAnim.setAnimSequence(2, 2, false);
				panelAnim.setAnimSequence(3, 3, true); // arrows (highlighted)
				panelAnim.setAnimSequence(4, 4, true);
				GameUtil.playSound(690, false);
				return;

			case -2:
			case Canvas.KEY_NUM8:
				SaveData.menuCursor = GameUtil.wrapNext(SaveData.menuCursor, menuItems.length);
				panelAnim.setAnimSequence(1, 1, false); // arrows (not highlighted)
				panelAnim.setAnimSequence(2, 2, false);
				panelAnim.setAnimSequence(3, 3, true); // arrows (highlighted)
				panelAnim.setAnimSequence(4, 4, true);
				GameUtil.playSound(690, false);
				return;

			default:
				return;
		}
	}

	/**
	 * Per-frame logic: counts ticksInState, runs one loading step per frame in state 0, times the
	 * logo, polls AppLoader, forwards sub-menu states to the MenuScreen2, and runs the name-entry
	 * commit timer.
	 */
	final void update()
	{
		ticksInState++;
		switch (screenId)
		{
			case 0:          // loading screen
				{
					splashAnim.advanceAnim(0);
					footerAnim.advanceAnim(8);
					switch (stateFrame) // one loading step per frame
					{
						case 1:

							setupState(5);
							break;
						case 2:

							GameUtil.initBackground();
							break;
						case 3:

							GameUtil.initBackgroundTiles(true);
							break;
						case 4:

							GameUtil.loadSharedSheets();
							break;
						case 5:

							if (GameUtil.menuSheet == null)
							{
								GameUtil.menuSheet = new SpriteSheet(GameUtil.loadResource(68, true));
								GameUtil.menuSheet.initAnims(0, 0, true);
							}
							break;
						case 6:

							// Step 6 falls into step 7, so the item and label sheets are also
							// requested in that frame; step 7 then finds them loaded and only
							// calls loadSharedSheets.
							if (titleAnim == null)
							{
								titleAnim = new SpriteSheet(GameUtil.loadResource(80, true));
							}
							if (headerAnim == null)
							{
								headerAnim = new SpriteSheet(GameUtil.loadResource(81, true));
							}
							// fall through
						case 7:

							if (GameUtil.itemSheet == null)
							{
								GameUtil.itemSheet = new SpriteSheet(GameUtil.loadResource(66, true));
							}
							if (GameUtil.labelSheet == null)
							{
								GameUtil.labelSheet = new SpriteSheet(GameUtil.loadResource(70, true));
							}
							GameUtil.loadSharedSheets();
							break;

						case 8:

							splashAnim.releaseData();
							splashAnim = null;
							footerAnim.releaseData();
							footerAnim = null;
							System.gc();
							break;

						default:
							break;
					}
					stateFrame++;
					// Counting from -40, this fires on the 49th update, the same one in which step
					// 8 freed the splash, so the next render is already state 1.
					if (stateFrame > 8) // last loading step is 8
					{
						setState(1);
						// storyScrollY is the story's starting offset; render scrolls it from
						// there.
						storyScrollY = GameUtil.centerY / 2;
						return;
					}
					break;
				}
			case 1:
				return;

			case 2:
				// Post-increment: the first check sees 0, so the logo holds for 32 updates before
				// the sound question.
				if (stateFrame++ > 30)
				{
					setState(3);
					return;
				}
				break;

			case 4:
				return;

			case 5:
				advanceFrame();
				return;

			case 7:
				{
					boolean completed = AppLoader.handleKey(pendingAction);
					pendingAction = 0;

					if (completed)
					{
						setState(5);
						return;
					}
					break;
				}

			case 8:
				// fall through
			case 12:
				// fall through
			case 13:
				subMenu.update();
				return;

			case 9:
				// fall through
			case 16:
				// fall through
			case 17:
				// fall through
			case 18:
				// fall through
			case 19:
				subMenu.update();
				return;

			case 20:
				// A pending letter is accepted once commitCooldown runs down from 15 to 0 with the
				// field focused. commitTextInput also resets lastLetterGroup, so pressing the same
				// key after that starts a new letter.
				if (SaveData.rowCursor == 0 && commitCooldown > 0)
				{
					commitCooldown--;
					if (commitCooldown == 0)
						commitTextInput();
				}
				// The soft-key labels depend on whether there is any text to confirm.
				if (committedText.trim().length() > 0)
				{
					GameUtil.setSoftKeys(2, 3);
					return;
				}
				GameUtil.setSoftKeys(2, 4);
				break;

			default:
				break;
		}
	}
	static int		nameScrollX		= 0;
	static int		itemScrollX		= 0;
	static boolean	initialized     = false;
	int				stateFrame;
	int				storyScrollY	= 0;
	int				splashStartY	= 0;

	/**
	 * Draws the current state. Panel states get their background first. Some states also advance
	 * here: state 1 scrolls its text and moves to 2, state 22 moves to 5, and drawNameScroll and
	 * drawMenuList step their scroll offsets once per drawn frame.
	 */
	final void render()
	{
		// Every branch draws the same panel, so states 6 to 18 other than 7 and 17 get a box sized
		// by panelTop and panelHeight from setState. The clip is then reset to the full screen.
		if (screenId > 5 && screenId < 19 && screenId != 17 && screenId != 7)
		{
			if (screenId != 9 && screenId != 16 && screenId != 17)
			{
				if (screenId != 8 && screenId != 12 && screenId != 13)
				{
					drawPanel(panelTop, panelHeight);
				}
				else
				{
					drawPanel(panelTop, panelHeight);
				}
			}
			else
			{
				drawPanel(panelTop, panelHeight);
			}

			GameUtil.graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
		}

		switch (screenId)
		{
			case 0:          // Loading
				// Negative stateFrame is the splash intro. Once splash sequence 0 ends, a white
				// box grows from the centre, with the splash drawn again on top.
				if (stateFrame < 0)
				{
					GameUtil.graphics.setColor(0x000000);
					GameUtil.graphics.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
					if (splashAnim.isAnimAtEnd(0))
					{
						splashAnim.drawAnim(GameUtil.graphics, 0, GameUtil.centerX, GameUtil.centerY, Graphics.TOP | Graphics.LEFT);
						// Records the first frame of the growing box; 0 can mean "unset" because
						// stateFrame is negative in this branch.
						if (splashStartY == 0)
						{
							splashStartY = stateFrame;
						}
						// white box growing from the centre
						int wide = (stateFrame - splashStartY) * GameUtil.screenWidth * 4 / 10;
						// Example on a 176-wide screen: 5 frames in, wide = 5 * 176 * 4 / 10 =
						// 352, already past full width, while high reaches full height only after
						// 10 frames.
						int high = (stateFrame - splashStartY) * GameUtil.screenHeight / 10;
						GameUtil.graphics.setColor(0xffffff);
						GameUtil.graphics.fillRect(GameUtil.centerX - (wide >> 1), GameUtil.centerY - (high >> 1), wide, high);
						splashAnim.drawAnim(GameUtil.graphics, 0, GameUtil.centerX, GameUtil.centerY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					footerAnim.drawAnim(GameUtil.graphics, 8, GameUtil.centerX, GameUtil.centerY, Graphics.TOP | Graphics.LEFT);
					splashAnim.drawAnim(GameUtil.graphics, 0, GameUtil.centerX, GameUtil.centerY, Graphics.TOP | Graphics.LEFT);
					break;
				}
				GameUtil.graphics.setColor(0xFFFFFF);
				GameUtil.graphics.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
				splashAnim.drawAnim(GameUtil.graphics, 0, GameUtil.centerX, GameUtil.centerY, Graphics.TOP | Graphics.LEFT);
				// progress bar
				GameUtil.graphics.setColor(0x666666);
				GameUtil.graphics.fillRect(GameUtil.centerX - 24, GameUtil.screenHeight - 40, 48, 5);
				GameUtil.graphics.setColor(0xff4444);
				// 6 px per loading step, so the bar fills its 48-px track at stateFrame 8.
				GameUtil.graphics.fillRect(GameUtil.centerX - 24, GameUtil.screenHeight - 40, 6 * stateFrame, 5);
				break;

			case 1:          // story scrolling text
				{
					GameUtil.graphics.setColor(0x000000);
					GameUtil.graphics.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
					GameUtil.textRenderer.clearLayoutCache();
					GameUtil.textRenderer.setFontStyle(0);
					GameUtil.textRenderer.drawWrappedTextDefault(GameUtil.graphics, TextRenderer.getString(49), GameUtil.centerX, GameUtil.centerY - storyScrollY, GameUtil.screenWidth - 8, GameUtil.screenHeight, Graphics.TOP | Graphics.HCENTER, false);
					// The text moves up 2 px per frame. Once it is past the measured block height,
					// stateFrame counts up, and on the 22nd frame past the end the logo state
					// begins.
					storyScrollY += 2;

					if (storyScrollY + GameUtil.centerY / 2 > (Font.lineCount * (GameUtil.textRenderer.measureLineHeight() + GameUtil.textRenderer.font.lineGap)))
					{
						if (stateFrame++ > 20)
						{
							storyScrollY = 0;
							setState(2);
						}
					}
					break;
				}
			case 2:          // logo
				{
					GameUtil.graphics.setColor(0x000000);
					GameUtil.graphics.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
					// x 88 is half of the 176-px width used throughout, which centres the logo
					// horizontally.
					GameUtil.graphics.drawImage(logoImage, 88 - (logoImage.getWidth() / 2), 0, Graphics.TOP | Graphics.LEFT);

					GameUtil.textRenderer.clearLayoutCache();
					GameUtil.textRenderer.setFontStyle(0);
					GameUtil.textRenderer.drawWrappedTextDefault(GameUtil.graphics, TextRenderer.getString(50), GameUtil.centerX, logoImage.getHeight() + 10, GameUtil.screenWidth - 5, GameUtil.screenHeight, Graphics.VCENTER | Graphics.HCENTER, false);
					break;
				}
			case 3:
				fillBackground(0, 0, GameUtil.screenWidth, GameUtil.screenHeight, false, true);
				GameUtil.drawBox(20, 50, GameUtil.screenWidth - 40, GameUtil.screenHeight - 100, 2);
				GameUtil.textRenderer.setFontStyle(2);
				GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, 43, GameUtil.centerX, questionY, Graphics.HCENTER | Graphics.TOP);
				GameUtil.drawChoice(GameUtil.centerX - (choiceWidth >> 1), questionY + 50, choiceWidth, soundChoice);
				drawTextAt(42, GameUtil.centerX, 45);
				break;

			case 4:
				{
					// menuLayout advances one tick per drawn frame. titleSlideY keeps its last
					// value, and state 22 passes that on.
					menuLayout.tick();
					titleSlideY = menuLayout.getValue(0);
					drawTitle(titleSlideY, true);
					// "press any key" flash
					if ((ticksInState % 6) < 3)
						GameUtil.textRenderer.drawIndexedTextColored(GameUtil.graphics, 1, GameUtil.centerX, GameUtil.screenHeight - 30, Graphics.VCENTER | Graphics.HCENTER, 0);
					break;
				}
			case 5:          // main menu
				drawMenuScreen();
				break;
			case 7:
				AppLoader.paint(GameUtil.graphics);
				break;

			case 8:
				// fall through
			case 12:
				// fall through
			case 13:
				drawNameScroll(5);

				subMenu.render();

				break;

			case 9:
				subMenu.render();
				drawNameScroll(6);
				break;

			case 11:          // sound toggle
				{
					String exitQuestion = TextRenderer.getString(39);
					GameUtil.textRenderer.setFontStyle(2);
					GameUtil.textRenderer.drawWrappedTextDefault(GameUtil.graphics, exitQuestion, questionX, questionY, GameUtil.centerX + 10, 40, Graphics.HCENTER | Graphics.TOP, false);
					GameUtil.drawChoice(questionX - (choiceWidth >> 1), questionY + choiceOffset, choiceWidth, SaveData.rowCursor);

					if (screenId == 11)
						drawNameScroll(8);
					else
						drawNameScroll(13);

					break;
				}

			case 16:
				// fall through
			case 17:
				// fall through
			case 19:
				subMenu.render();
				drawNameScroll(6);
				break;

			case 18:
				subMenu.render();
				drawNameScroll(7);
				break;

			case 20:
				{
					fillBackground(0, 0, GameUtil.screenWidth, GameUtil.screenHeight, false, true);

					GameUtil.drawBox(20, panelTop, 136, panelHeight, 2);
					GameUtil.textRenderer.clearLayoutCache();

					GameUtil.textRenderer.setFontStyle(0);
					GameUtil.textRenderer.drawWrappedTextDefault(GameUtil.graphics, TextRenderer.getString(167), GameUtil.centerX, panelTop + 20, 126, 60, Graphics.TOP | Graphics.HCENTER, false);
					GameUtil.textRenderer.drawWrappedTextDefault(GameUtil.graphics, TextRenderer.getString(168), GameUtil.centerX, panelTop + panelHeight - 30, 126, 60, Graphics.TOP | Graphics.HCENTER, false);

					int fieldY = GameUtil.centerY;

					// The field box is ten underscore widths wide and centred, with 3 px of
					// padding above and below the line height.
					int w = GameUtil.textRenderer.measureText("_") * 10;
					int x = GameUtil.centerX - (w >> 1);
					int h = GameUtil.textRenderer.measureLineHeight() + 2 * 3;
					if (SaveData.rowCursor == 0)
					{
						// Multi-tap mode
						GameUtil.fillAlphaRect(GameUtil.graphics, 0x60FFFFFF, x, fieldY - 3, w, h);

						String showString = committedText;
						GameUtil.textRenderer.drawTextColored(GameUtil.graphics, showString, GameUtil.centerX, fieldY, Graphics.TOP | Graphics.HCENTER, 1);

						// blinking cursor
						if (committedText.length() < 8 && commitCooldown == 0 && ticksInState % 10 > 2)
						{
							// The cursor sits just right of the centred text: centerX plus half
							// the text width.
							GameUtil.textRenderer.drawTextColored(GameUtil.graphics, "_", GameUtil.centerX + (GameUtil.textRenderer.measureText(showString) >> 1), fieldY, Graphics.TOP | Graphics.LEFT, 1);
						}
						GameUtil.drawUnderline(x, fieldY + 2, w, GameUtil.textRenderer, false); // below
						if (committedText.length() > 0)
							GameUtil.textRenderer.drawTextColored(GameUtil.graphics, TextRenderer.getString(48), GameUtil.centerX, 120, Graphics.HCENTER | Graphics.TOP, 1);
						break;
					}
					// With focus on the confirm row, the name is drawn plain and the confirm label
					// (string 48) is highlighted.
					GameUtil.textRenderer.drawText(GameUtil.graphics, committedText, GameUtil.centerX, fieldY, Graphics.HCENTER | Graphics.TOP);
					GameUtil.drawHighlight(GameUtil.centerX, 120, TextRenderer.getString(48), GameUtil.textRenderer, true);
					GameUtil.textRenderer.drawTextColored(GameUtil.graphics, TextRenderer.getString(48), GameUtil.centerX, 120, Graphics.HCENTER | Graphics.TOP, 2);
					break;
				}
			case 21:          // full panel of text
				{
					int panelW = GameUtil.screenWidth - 30;
					int panelH = GameUtil.screenHeight - 100;
					fillBackground(0, 0, GameUtil.screenWidth, GameUtil.screenHeight, false, true);
					GameUtil.drawBox(15, 50, panelW, panelH, 2);
					String welcomeText = TextRenderer.formatInt(TextRenderer.getString(33), 150);
					GameUtil.textRenderer.setFontStyle(2);
					GameUtil.textRenderer.drawWrappedTextDefault(GameUtil.graphics, welcomeText, GameUtil.centerX, 60, panelW - 10, panelH - 10, Graphics.TOP | Graphics.HCENTER, false);
					GameUtil.drawContinueIcon(15 + panelW - 15, 50 + panelH - 15);
					break;
				}
			case 22:
				{
					drawTitle(titleSlideY, true);

					int curtainY = GameUtil.interpolate(ticksInState, 15, GameUtil.screenHeight / 15, GameUtil.screenHeight);
					fillBackground(0, 0, GameUtil.screenWidth, curtainY, false, true);

					// fading band above the curtain edge
					int fadeRows = ((GameUtil.screenHeight - curtainY) * 15 / 100);
					// Example: 100 px left below the curtain gives fadeRows = 15 and alphaStep = 11.
					// Sixteen two-pixel rows then fade upward from curtainY, with alpha going from 176
					// down to 11.
					if (fadeRows > 0)
					{
						short alphaStep = (short) (176 / fadeRows);
						for (int i = 0; i <= fadeRows; i++)
						{
							short alpha = (short) (176 - (alphaStep * i));

							int col = (alpha << 24) | (0x2B << 16) | (0xDC << 8) | (0xF0);

							GameUtil.fillAlphaRect(GameUtil.graphics, col, 0, curtainY - (i * 2), GameUtil.screenWidth, 2);
						}
					}

					GameUtil.graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);

					int headerY = GameUtil.interpolate(ticksInState, 15, -75, 41);
					headerAnim.drawFrameModules(GameUtil.graphics, 0, GameUtil.centerX, headerY);

					// ticksInState counts from 0 after setState(22), so the menu starts once the
					// 15-frame curtain and header slide are done.
					if (ticksInState > 15)
						setState(5);

					break;
				}
			default:
				break;
		}

		// Soft keys are drawn in state 3 and in states above 4 except 7, where AppLoader paints
		// the screen, and not while LoadingScreen.loading is set.
		if ((screenId > 4 || screenId == 3) && screenId != 7 && !LoadingScreen.loading)
		{
			GameUtil.drawSoftKeys();
		}
	}

	/**
	 * Stacks frames 0 to 4 of titleAnim from the top, each one below the last by its frame height,
	 * then draws the header at y 41. It needs titleAnim, which loading step 6 creates.
	 */
	private void drawTitle(int titleSlideY, boolean b)
	{
		int yOff = 0;

		for (int i = 0; i < 5; i++)
		{
			titleAnim.drawFrameModules(GameUtil.graphics, 0 + i, 0, yOff, 0, 0, 0);
			yOff += titleAnim.getFrameHeight(0 + i);
		}

		headerAnim.drawFrameModules(GameUtil.graphics, 0, GameUtil.centerX, 41);
	}

	/**
	 * Draws a text line at the top and scrolls it left 2 px per call when Font.textWidth exceeds
	 * 176. Example: a 200-px text advances until it passes 288 (200 + 88) and resets to 0 on the
	 * 145th call. The offset is static, so every state shares it.
	 */
	private static void drawNameScroll(int textId)
	{
		GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, textId, GameUtil.centerX - nameScrollX, 4, Graphics.TOP | Graphics.HCENTER);
		// scroll only when the text is wider than the screen
		if (176 < Font.textWidth)
		{
			nameScrollX = nameScrollX + 2;
			if (nameScrollX <= (Font.textWidth + 88))
				return;
		}
		nameScrollX = 0;
	}

	/**
	 * Drops any pending letter: committedText goes back to enteredText, the cooldown stops, and
	 * lastLetterGroup -1 makes the next key start a new letter.
	 */
	private static void resetTextInput()
	{
		commitCooldown = 0;
		lastLetterGroup = -1;
		letterIndex = 0;
		committedText = enteredText;
	}

	/**
	 * Accepts the shown text, including any pending letter, then clears the multi-tap state.
	 */
	private static void commitTextInput()
	{
		enteredText = committedText;
		resetTextInput();
	}

	/**
	 * Shows c after the accepted text and restarts the 15-frame timer. The preview is rebuilt from
	 * enteredText each time, so cycling one key replaces the last letter rather than adding one.
	 * Letters beyond 8 accepted characters are ignored.
	 */
	private static void appendLetter(char c)
	{
		if (enteredText.length() < 8)
		{
			commitCooldown = 15; // frames until the letter is committed
			committedText = enteredText + c; // show preview
		}
	}

	private static void drawTextAt(int index, int x, int y)
	{
		GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, index, x, y, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Main menu frame: background, header at y 41, then the list centred at x 88, with the first
	 * row at y 102 and 23-px rows.
	 */
	private void drawMenuScreen()
	{
		fillBackground(0, 0, GameUtil.screenWidth, GameUtil.screenHeight, false, true);
		// main menu header
		headerAnim.drawFrameModules(GameUtil.graphics, 0, GameUtil.centerX, 41);
		drawMenuList(88, 102, 23);

		GameUtil.endPaint();
	}

	/**
	 * Index in menuItems of the entry shown in the top visible row.
	 */
	int				scrollIndex		= 0;

	/**
	 * Fills the 176x205 area with background, then draws a full-width box from top down for
	 * height.
	 */
	private void drawPanel(int top, int height)
	{
		fillBackground(0, 0, 176, 205, false, true);
		GameUtil.drawBox(0, top, 176, height, 0);
	}
	/**
	 * Accepted name letters. committedText below is what is shown and saved: these letters plus
	 * any pending multi-tap letter.
	 */
	static String	enteredText		= "";
	static String	committedText	= "";
	/**
	 * Keypad group of the last letter press, or -1 after a commit or reset, so a repeated key
	 * cycles letters only while a letter is pending.
	 */
	static int		lastLetterGroup	= 0;
	static int		letterIndex		= 0;
	/**
	 * Frames left before a pending letter is accepted; 0 means no letter is pending.
	 */
	static int		commitCooldown	= 0;

	// multi-tap letters, indexed by keypad digit
	static char[][]	letterGroups	=
									{
											{ ' ' },
											{ '.', ',', '-' },
											{ 'A', 'B', 'C' },
											{ 'D', 'E', 'F' },
											{ 'G', 'H', 'I' },
											{ 'J', 'K', 'L' },
											{ 'M', 'N', 'O' },
											{ 'P', 'Q', 'R', 'S' },
											{ 'T', 'U', 'V' },
											{ 'W', 'X', 'Y', 'Z' }
									};

	/**
	 * Draws four rows of menuItems from scrollIndex, highlighting the selected row and flanking it
	 * with arrows. The entry equal to moreGamesItemId scrolls inside a 110-px clip and gets an
	 * extra image. At least four items are needed, since indexing reaches scrollIndex + 3.
	 */
	private void drawMenuList(int x, int y, int rowHeight)
	{
		int selectedIndex = SaveData.menuCursor;
		// keep the selection inside the four visible rows
		while ((SaveData.menuCursor <= scrollIndex) && (scrollIndex > 0))
		{
			scrollIndex--;
		}
		// Example with six items and menuCursor 4: scrollIndex goes 0, 1, 2 and stops because 4 -
		// 2 is below 3, showing items 2 to 5. Moving up to 2 then drops it to 1, since the first
		// loop keeps the cursor off the top row unless scrollIndex is 0.
		while ((SaveData.menuCursor - scrollIndex) >= 3 && (scrollIndex < (menuItems.length - 4)))
		{
			scrollIndex++;
		}
		GameUtil.textRenderer.setFontStyle(0);

		for (int row = 0; row < 4; row++)
		{

			if ((row + scrollIndex) == selectedIndex)
			{
				int highlightWidth = GameUtil.textRenderer.getIndexedWidth(menuItems[(row + scrollIndex)]) - 20;
				if (menuItems[(row + scrollIndex)] == moreGamesItemId)
				{
					highlightWidth = 110;
				}
				// Shift binds looser than minus, so this is (screenWidth - highlightWidth) >> 1,
				// which centres the highlight. For the 110-px scrolling item on a 176-px screen it
				// is 33, matching the clip below.
				GameUtil.graphics.setClip(GameUtil.screenWidth - highlightWidth >> 1, 0, highlightWidth, 205);
				// Three copies 60 px apart cover the width; the clip keeps only the centred band.
				for (int left = 0; left <= 2; left++)
				{
					panelAnim.drawFrameModules(GameUtil.graphics, 6, (left * 60), y + (row * rowHeight));
				}
				GameUtil.graphics.setClip(0, 0, 176, 205);

				// The plain arrows show until sequence 1 ends; after that the highlighted pair is
				// drawn.
				if (panelAnim.isAnimAtEnd(1))
				{
					panelAnim.drawAnim(GameUtil.graphics, 3, (x - (highlightWidth >> 1)), y + (row * rowHeight));
					panelAnim.drawAnim(GameUtil.graphics, 4, (x + (highlightWidth >> 1)), y + (row * rowHeight));
				}
				else
				{
					panelAnim.drawAnim(GameUtil.graphics, 1, (x - (highlightWidth >> 1)), y + (row * rowHeight));
					panelAnim.drawAnim(GameUtil.graphics, 2, (x + (highlightWidth >> 1)), y + (row * rowHeight));
				}

				if (menuItems[(row + scrollIndex)] == moreGamesItemId)
				{
					GameUtil.graphics.setClip(33, (y + (row * rowHeight) - 8), 110, rowHeight + 16);
					GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, menuItems[(row + scrollIndex)], GameUtil.centerX - itemScrollX, (y + (row * rowHeight) - 4), Graphics.TOP | Graphics.LEFT);

					GameUtil.graphics.setClip(0, 0, 176, 205);

					// The selected scrolling entry resets after passing Font.textWidth + 55. The
					// unselected branch below uses the entry's measured width instead.
					itemScrollX = itemScrollX + 2;
					if (itemScrollX > Font.textWidth + 55)
					{
						itemScrollX = 0;
					}
				}
				else
				{
					GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, menuItems[(row + scrollIndex)], x, (y + (row * rowHeight)) - 4, Graphics.TOP | Graphics.HCENTER);
				}

			}
			else
			{
				if (menuItems[(row + scrollIndex)] == moreGamesItemId)
				{
					GameUtil.graphics.setClip(33, (y + (row * rowHeight) - 8), 110, rowHeight + 16);
					GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, menuItems[(row + scrollIndex)], GameUtil.centerX - itemScrollX, (y + (row * rowHeight) - 4), Graphics.TOP | Graphics.LEFT);
					GameUtil.graphics.setClip(0, 0, 176, 205);
					itemScrollX = itemScrollX + 2;
					if (itemScrollX > GameUtil.textRenderer.getIndexedWidth(moreGamesItemId) + 55)
					{
						itemScrollX = 0;
					}
				}
				else
				{
					GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, menuItems[(row + scrollIndex)], x, (y + (row * rowHeight)) - 4, Graphics.TOP | Graphics.HCENTER);
				}
			}

			if (menuItems[(row + scrollIndex)] == moreGamesItemId)
			{
				try
				{
					// The image is loaded once and cached. If loading throws, the error is printed
					// and the next frame tries again, since arrowImage stays null.
					if (arrowImage == null)
					{
						arrowImage = Image.createImage("/new_med_right.png");
					}
					AppLoader.drawImage(GameUtil.graphics, arrowImage, 174, ((y + (row * rowHeight)) - 1), Graphics.TOP | Graphics.RIGHT);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}

		// Frames 2 and 3 of menuSheet mark the top and bottom of the list: with y 102 and 23-px
		// rows they land at y 90 and 188.
		GameUtil.menuSheet.drawFrameModules(GameUtil.graphics, 2, x, y - (rowHeight >> 1) - 1);
		GameUtil.menuSheet.drawFrameModules(GameUtil.graphics, 3, x, (y + (rowHeight * 4)) - (rowHeight >> 1) + 5);

		// The arrow sequences advance once per drawn menu frame, which drives the
		// plain-to-highlighted switch above.
		panelAnim.advanceAnim(1);
		panelAnim.advanceAnim(2);
		panelAnim.advanceAnim(3);
		panelAnim.advanceAnim(4);
	}

	/**
	 * Sets layoutMode, restarts layoutTicks and places three menuLayout buttons. Layout 1 is used
	 * when leaving the menu and makes handleMenuInput ignore keys; layout 2 is the menu's own.
	 * menuLayout must already exist, and setState(5) creates it first.
	 */
	private void setLayout(int layoutType)
	{
		layoutMode = layoutType;
		layoutTicks = 0;
		switch (layoutType)
		{
			case 1:
				menuLayout.setButton(0, columnX, 11, 80, 80, 30);
				menuLayout.setButton(1, columnX + columnOffset, 228, 80, 80, 34);
				menuLayout.setButton(2, itemAnchorX, 5, 80, 80, 35);
				return;

			case 2:
				menuLayout.setButton(0, columnX, 34, 80, 80, 35);
				menuLayout.setButton(1, columnX + columnOffset, 90, 80, 80, 35);
				menuLayout.setButton(2, itemAnchorX, 61, 80, 80, 35);
				break;

			default:
				break;
		}
	}
}
