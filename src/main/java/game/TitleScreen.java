/*
 * Title and main menu scene. The constructor loads images and looping music, lays out the sprites
 * and starts a fade from black into STATE_SHOW_TITLE. In that state, keys set a scroll target,
 * update eases scrollOffset toward it, and paint2 draws the moving rows and rotates itemPositions
 * when the scroll lands; the frame at index 1 is the entry activateSelection acts on. Starting,
 * continuing or the online entry set a result code and an exit fade that leads to STATE_DIALOG,
 * where update calls finish. The static exitConfirm and moreGamesShown flags overlay full-screen
 * prompts that take keys before anything else.
 */
package game;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

import unnamed.RandomTable;
import unnamed.StartupFlags;

public final class TitleScreen extends GameScene {

	// 狀態 States
    private static final byte STATE_SHOW_TITLE = 1;
    private static final byte STATE_DIALOG = 5;
    private static final byte STATE_SHOW_SELECT = 7;
    private static final byte STATE_ONLINE_FADE = 8;
    private static final byte STATE_FADE_INIT = 9;
    private static final byte STATE_ENTER_FADE = 10;
    private static final byte STATE_EXIT_FADE = 11;

	// 結果 Result codes
    private static final byte RC_EXIT_GAME = 2;
    private static final byte RC_PLAY_STAGE = 5;
    private static final byte RC_PLAY_LOCKED_STAGE = 6;
    private static final byte RC_PLAY_MORE_GAMES = 50;
	
	// 主要物件 Major object
    private Image bannerImage;
    private Image whiteFadeImage;
    private Image blackFadeImage;
    /**
     * When set, the title state draws the title and any-key prompt directly. The next key with a
     * nonzero game action only clears this flag.
     */
    public static boolean pausePending = false;
    private Graphics graphics = null;
    private GameState canvas;
    /**
     * Static, so the player created by the newest instance is the one reached through this field;
     * finish releases it.
     */
    public static SoundPlayer musicPlayer;
    /**
     * Advances transitionStep for every fade; a fade ends on the paint where nextIndex returns 0.
     */
    private RandomTable animator; 
    /**
     * While it has a clip pending, it receives the keys, is the only thing painted, and freezes
     * update.
     */
    private InjectScreen dialog;
    private GameScene subScene = null;

	// 遊戲元件 Game elements
    private LayerManager layers;
    private Sprite titleSprite;
    private Sprite selectionSprite;
    private Sprite menuSprite;
    private Sprite anyKeySprite;
    private Sprite optionSprite;
    
    /**
     * When true, the menu rows and arrows are painted and keys drive the menu; when false, only
     * the any-key prompt is painted and it blinks.
     */
    private boolean menuVisible = true;
    /**
     * Counts updates while the menu is hidden. The prompt's visibility flips on the 21st update,
     * after which the counter restarts.
     */
    private byte blinkTimer = 0;
   
	// 動畫元件 Animation elements
    private short transitionStep;

	// 控制原件 Control elements
    private short selectedItem = 0;
    /**
     * Working copy of the menu order, holding menu sprite frame numbers; scrolling rotates it in
     * place, and index 1 is the visible, selectable entry.
     */
    private short[] itemPositions;
    /**
     * Pixel gap between menu rows; one row pitch is the menu frame height plus this gap.
     */
    private short spacing = 1;
    /**
     * Static, so an open exit prompt or more-games page carries over to a new TitleScreen
     * instance.
     */
    private static boolean exitConfirm = false;
    private static boolean moreGamesShown = false;
    /**
     * Y of the virtual row 0. Row i is drawn at menuY + i * (frame height + spacing), so the
     * visible row 1 sits one pitch below it.
     */
    private short menuY = 0;
    
    /**
     * scrollTarget is +pitch for an UP key and -pitch for DOWN; scrollOffset eases toward it, and
     * both return to 0 once the rows are rotated.
     */
    private short scrollOffset = 0, scrollTarget = 0;

    private boolean finished = false;
    /**
     * state selects the branch taken in keyPressed, update and paint2; nextState is where a fade
     * lands when its step returns to 0.
     */
    private byte state = 0;
    private byte nextState = 0;
    private byte resultCode;



	/**
	 * Sets up the title screen and starts with a fade in.
	 */
    public TitleScreen(Graphics g, GameState terminal) {
    	// Copies the startup flag into the static that SplashScene and this scene share.
    	SplashScene.showIntro = StartupFlags.showIntro;
        
        this.canvas = terminal;
        graphics = g;

        dialog = new InjectScreen(g, terminal);
                
		animator = new RandomTable();

        layers = new LayerManager();
        layers.setViewWindow(0, 0, 240, 274);
        
        transitionStep = 0;
        // The scene opens with the black fade-in, which then hands over to the title state.
        state = STATE_FADE_INIT;
        nextState = STATE_SHOW_TITLE;
        
        // Clears the 240x274 view area to black before the first frame.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 274);
      
        // Assets must be loaded before enterState, and loadAssets itself needs canvas, which is
        // assigned above.
        loadAssets(); 
        enterState();
    }
   
    /*
     * 載入素材 Load assets
     */
    private void loadAssets() {
        try {
        	// 載入音樂
        	musicPlayer = new SoundPlayer("/sounds/title.mid", "audio/midi");

        	// 載入淡出效果
        	whiteFadeImage = Image.createImage( "/images/alpha_w.png");
        	blackFadeImage = Image.createImage( "/images/alpha_b.png");

        	// 載入標題
            titleSprite = new Sprite(Image.createImage("/images/title.png"));

            selectionSprite = new Sprite(Image.createImage("/images/menu_bes.png"));

            // 載入文字 "按任意鍵繼續"
            anyKeySprite = new Sprite(Image.createImage("/images/p_anykey.png"));
			// 載入選單
        	Image menu = Image.createImage( "/images/menu_w.png");
        	// The menu image is cut into seven stacked rows, each row being one menu entry frame.
        	menuSprite = new Sprite(menu, menu.getWidth(), menu.getHeight() / 7);

    		// 載入選項
    		Image option = Image.createImage( "/images/opt_aw.png");
    		// The arrow image is cut into two side-by-side frames, used for the left and right
    		// arrows.
    		optionSprite = new Sprite(option, option.getWidth() / 2, option.getHeight());

            
            System.gc();
            
		} catch (IOException e) {
			System.err.println("Failed loading images! 1");
		}
		
		// 產生選單順序表
		itemPositions = new short[GameConfig.defaultItemOrder.length];
		// Copied element by element into a new array, so rotating the menu never changes
		// GameConfig.defaultItemOrder.
		for(int i = 0; i < GameConfig.defaultItemOrder.length; i++) {
			itemPositions[i] = GameConfig.defaultItemOrder[i];
		}

		// 定位
        titleSprite.setPosition(canvas.offsetX, canvas.offsetY);

        // menuY is placed one row pitch above titleY + menuOffset[1], so the visible row 1 lands
        // exactly at that offset.
        menuY = (short)(titleSprite.getY() + GameConfig.menuOffset[1] - menuSprite.getHeight()-spacing);
        menuSprite.setPosition(titleSprite.getX() + GameConfig.menuOffset[0], menuY);

        // Centres the prompt horizontally under the title and puts it at the row 1 height.
        anyKeySprite.setPosition(titleSprite.getX() +(titleSprite.getWidth() - anyKeySprite.getWidth()) / 2, menuY + menuSprite.getHeight() + spacing);
 		optionSprite.setPosition(menuSprite.getX() - optionSprite.getWidth(), menuY + menuSprite.getHeight() + spacing+1  );

        layers.append(titleSprite);
        // Inside the layer manager, positions are relative to the view window, so the title goes
        // back to 0,0 after serving as the layout anchor.
        titleSprite.setPosition(0, 0);  
        musicPlayer.setLooping(true);
        
    	// With the intro enabled, the music uses the canvas volume. Otherwise, the first time
    	// through, it mutes the canvas volume and clears musicEnabled; later instances keep
    	// whatever volume the canvas then has.
    	if(SplashScene.showIntro) {
    		musicPlayer.setVolume(canvas.volume);
    	}
    	else {
    		if(SplashScene.musicEnabled) {
    			canvas.volume = 0;
    			musicPlayer.setVolume(canvas.volume);
    			SplashScene.musicEnabled = false;
    		}
    		else {
        		musicPlayer.setVolume(canvas.volume);    		    			
    		}    		
    	}

        musicPlayer.play(1);
    }
    
    private void enterState() {
        // Only STATE_SHOW_SELECT does real setup; every fade state just rewinds transitionStep so
        // its fade starts from its first step.
        switch (state) {
        	
        // 進入選單 
        case STATE_SHOW_SELECT:
            // Swaps the title sprite for the selection sprite at the same spot, moves the menu
            // relative to the canvas offset, and then restarts the fade-in into the title state.
            selectionSprite.setPosition(titleSprite.getX(), titleSprite.getY());
        	layers.remove(titleSprite);

            menuY = (short)((canvas.offsetY + GameConfig.menuOffset[1]));
            menuSprite.setPosition(canvas.offsetX + GameConfig.menuOffset[0], menuY);
            
            layers.append(selectionSprite);
            transitionStep = 0;
            
            state = STATE_FADE_INIT;
            nextState = STATE_SHOW_TITLE;
            break;
            
        case STATE_FADE_INIT:
            transitionStep = 0;
            break;
            
        case STATE_EXIT_FADE:
            transitionStep = 0;
            break;
            
        case STATE_ENTER_FADE:
            transitionStep = 0;
            break;
            
        case STATE_ONLINE_FADE:
            transitionStep = 0;
        	break;
        }
    }

    public final boolean keyPressed(int keyState, int gameAction) {
        
    	// 玩更多 More Games state
        if (moreGamesShown) {
        	// On the more-games page, confirm asks the platform to open the games page. Both
        	// confirm and cancel start the exit fade that ends the scene with RC_PLAY_MORE_GAMES.
        	if (gameAction == GameConfig.confirmKey) {
		        transitionStep = 0;
		        state = STATE_EXIT_FADE;
		        nextState = STATE_DIALOG;
		        resultCode = RC_PLAY_MORE_GAMES;
		        graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
				try {
					GameMIDlet.instance.platformRequest("http://wap.games.example/?from=game");
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
        	}
        	else if (gameAction == GameConfig.cancelKey) {
		        transitionStep = 0;
		        state = STATE_EXIT_FADE;
		        nextState = STATE_DIALOG;
		        resultCode = RC_PLAY_MORE_GAMES;
        		graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        	}

        	return false;
        }

    	// 退出遊戲 Exit game state
        if (exitConfirm && !moreGamesShown) {
        	 // On the exit prompt, confirm moves on to the more-games page. Cancel closes the
        	 // prompt and restarts the music that was stopped when exit was chosen.
        	 if (gameAction == GameConfig.confirmKey) {
        		 exitConfirm = false;       
        		 moreGamesShown = true;
        	 }
        	 else if (gameAction == GameConfig.cancelKey) {
        		 exitConfirm = false;
        		 musicPlayer.setVolume(canvas.volume);
        		 musicPlayer.play(1);
        	 }
        	 
        	 return false;        	
        }

        // These checks run in order (more-games page, exit prompt, dialog), and each one returns,
        // so only the first active layer sees the key.
        if(dialog.isClipPending()) {
        	dialog.handleKey(keyState, gameAction);
        	return false;
        }

        switch (state) {
        
        // A key with a nonzero game action while pausePending is set only ends the pause. If
        // exitRequested was also set, it restores the intro flag and restarts the music.
        case STATE_SHOW_TITLE:

            // 首頁動畫 Title scene
        	// Any key leaves the paused title
        	if ((gameAction != 0) && pausePending) {
        		pausePending = false;
        		if (SplashScene.exitRequested) {
        			SplashScene.showIntro = true;
        			musicPlayer.setVolume(canvas.volume);
        			musicPlayer.play(1);
        			SplashScene.exitRequested = false;
        		}
        		break;
        	}
            // Menu keys are handled when the menu is visible or when no key is reported; otherwise
            // the key only reveals the menu.
            if (((keyState == 0) && (gameAction == 0)) || menuVisible) {
            
                // Scrolling needs both the key-state bit and a matching game action, either the
                // numeric key or the direction code.
                if (((keyState & GameCanvas.UP_PRESSED) != 0) && ((gameAction == GameCanvas.KEY_NUM2) || (gameAction == -1))) {
                	
                	// (Scroll up)
                	scrollTarget = (short)((menuSprite.getHeight() + spacing));
                	// Limits drawing to the single row at menuY + pitch, shifted by the selection
                	// sprite's y, for the duration of the scroll; update widens the clip again
                	// once the scroll lands.
                	graphics.setClip(GameConfig.menuOffset[0],
                			selectionSprite.getY()+menuY + menuSprite.getHeight() + spacing,
                			menuSprite.getX() - GameConfig.menuOffset[0] + menuSprite.getWidth(),
                			1 * (menuSprite.getHeight() + spacing));
                } else if (((keyState & GameCanvas.DOWN_PRESSED) != 0) && ((gameAction == GameCanvas.KEY_NUM8) || (gameAction == -2))) {         
                	// (Scroll down)
                	scrollTarget = (short)(-(menuSprite.getHeight() + spacing));
                	graphics.setClip(GameConfig.menuOffset[0],
                			selectionSprite.getY()+menuY + menuSprite.getHeight() + spacing,
                			menuSprite.getX() - GameConfig.menuOffset[0] + menuSprite.getWidth(),
                			1 * (menuSprite.getHeight() + spacing));
                } else if (((keyState & GameCanvas.LEFT_PRESSED) == 0) && ((keyState & GameCanvas.RIGHT_PRESSED) == 0)) {
                	// Fire activates only when LEFT and RIGHT are not held. cancelKey ends the
                	// scene immediately with RC_EXIT_GAME, with no fade.
                	if (((keyState & GameCanvas.FIRE_PRESSED) != 0) && ((gameAction == GameCanvas.KEY_NUM5) || (gameAction == -5))) {         
                		activateSelection();
                	} else if (gameAction == GameConfig.cancelKey) {
				        resultCode = RC_EXIT_GAME;
				        graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
				        finish();
		            } else if (gameAction == GameConfig.confirmKey) {
			            activateSelection();
		            }
                }
	        } else {
	        	menuVisible = true;
	        }
	        break;
        }
        
        return false;
    }
    
    private void activateSelection() {
        // Outside the title state, activation does nothing.
        if (state == STATE_SHOW_TITLE) {
            // The chosen action is the menu frame number currently shown in the visible row, not a
            // fixed list position.
            selectedItem = itemPositions[1];
        
            // Restart selected
            if (selectedItem == 0) {
            	// A new game resets stage, actor and level on the canvas, then fades out. The
            	// stage's unlocked flag decides between RC_PLAY_STAGE and RC_PLAY_LOCKED_STAGE.
            	transitionStep = 0;
		        state = STATE_EXIT_FADE;
		        nextState = STATE_DIALOG;
		        canvas.stage = 0;
		        canvas.actor = null;
		        canvas.level = 1;
	            
	            if (canvas.stage == 0) {
            		canvas.actor = null;
	            	canvas.level = 1;
	            }
	            
	            if(GameConfig.unlockedFlags[canvas.stage]) {
	            	resultCode = RC_PLAY_STAGE;
	            }
	            else {
	            	resultCode = RC_PLAY_LOCKED_STAGE;
	            }
	            
		        graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);                	                
                
            } else if (selectedItem == 1) {
            	// Continue selected
            	canvas.loadGame();
            	
            	// Continue loads saved data first and leaves only when canvas.hasSave is set;
            	// otherwise the selection has no visible effect.
            	if(canvas.hasSave) {
	            	transitionStep = 0;
			        state = STATE_EXIT_FADE;
			        nextState = STATE_DIALOG;
	            	if(GameConfig.unlockedFlags[canvas.stage]) {
	            		resultCode = RC_PLAY_STAGE;
	            	}
	            	else {
	                	resultCode = RC_PLAY_LOCKED_STAGE;
	                }
	            	graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);                	                
            	}

            // Information dialog selected
            } else if (selectedItem == 5) {
    			// Opens the dialog in the on-screen rectangle of the selection sprite, which is
    			// the canvas offset plus the sprite position.
    			dialog.open((short) 4, (short) 4, -1, -1, canvas.offsetX + selectionSprite.getX(), canvas.offsetY + selectionSprite.getY(), selectionSprite.getWidth(), selectionSprite.getHeight());
    			
            // View about selected
            } else if (selectedItem == 3) {   
    			String[] aboutTemp = new String[GameConfig.aboutText.length];
    			aboutTemp[0] = GameConfig.aboutText[0];
    			aboutTemp[1] = new String(GameConfig.aboutText[1] + GameMIDlet.instance.getAppProperty("MIDlet-Name"));
    			aboutTemp[2] = GameConfig.aboutText[2];
    			aboutTemp[3] = GameConfig.aboutText[3];
    			aboutTemp[4] = GameConfig.aboutText[4];
    			aboutTemp[5] = GameConfig.aboutText[5];
    			aboutTemp[6] = GameConfig.aboutText[6];
    			aboutTemp[7] = GameConfig.aboutText[7];
    			aboutTemp[8] = GameConfig.aboutText[8];
    			aboutTemp[9] = GameConfig.aboutText[9];
    			aboutTemp[10] = GameConfig.aboutText[10];
    			aboutTemp[11] = GameConfig.aboutText[11];
    			dialog.setTextLines(aboutTemp, GameConfig.textPosition[0], GameConfig.textPosition[1]);
    			
    			dialog.open((short) 2, (short) 5, -1, -1, canvas.offsetX + selectionSprite.getX(), canvas.offsetY + selectionSprite.getY(), selectionSprite.getWidth(), selectionSprite.getHeight());

            // View help selected
            } else if (selectedItem == 4) {
    			dialog.setTextLines(GameConfig.helpText, GameConfig.textPosition[0], GameConfig.textPosition[1]);
    			
    			dialog.open((short) 2, (short) 5, -1, -1, canvas.offsetX + selectionSprite.getX(), canvas.offsetY + selectionSprite.getY(), selectionSprite.getWidth(), selectionSprite.getHeight());
            }
            else if(selectedItem == 2)  {
            	// 联网功能
                state = STATE_EXIT_FADE;
                nextState = STATE_DIALOG;
                
                resultCode = RC_PLAY_MORE_GAMES;
            	transitionStep = 0;
                graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
				// The exit fade is already set up before the platform request. If the request
				// throws, the error dialog opens first, and the fade runs after the dialog closes.
				try {
					GameMIDlet.instance.platformRequest("http://wap.games.example/?from=game");
				} catch (Exception e) {
					e.printStackTrace();
					String networkError = "您的手机未开通网路或是无法连线，请检查手机和网路设定是否正确。";
                	dialog.setText(networkError, GameConfig.textPosition[0], GameConfig.textPosition[1]);			
        			dialog.open((short) 2, (short) 5, -1, -1, canvas.offsetX + selectionSprite.getX(), canvas.offsetY + selectionSprite.getY(), selectionSprite.getWidth(), selectionSprite.getHeight());

				}
            }
            else if(selectedItem == 6)  {
    			//退出游戏
            	exitConfirm = true;
        		// Stops the music and raises the exit prompt; cancelling it plays the music again.
        		musicPlayer.stop();
            }
        }	    
    }

    
    public final boolean update() {
    
    	if(dialog.isClipPending()) {
    		return false;
    	}
    	
        switch (state) {
        
        case STATE_SHOW_TITLE:
    		// 首頁動畫 Title scene 
            
            // Draw active item
            if (menuVisible) {
                // Each step halves the gap, and gaps of 2 or less move by 1. For example, a target
                // of 20 from 0 passes through 10, 15, 17, 18, 19 and 20. The ±1 case is needed
                // because integer halving of a gap of 1 gives 0 and would never land.
                if (scrollOffset != scrollTarget) {
                	scrollOffset += (short)(((scrollTarget - scrollOffset) == 0)
                	                			? 0 
                	                			: ((((scrollTarget - scrollOffset) <= 2) && ((scrollTarget - scrollOffset) >= -2))
                	                			        ? (((scrollTarget - scrollOffset) > 0) ? 1 : -1)
                	                			        : (scrollTarget - scrollOffset) / 2));
                } else {
                    // Once the scroll has landed, the clip goes back to the selection sprite's
                    // size at the canvas offset, checked by comparing the clip X against the
                    // sprite X.
                    if (graphics.getClipX() != selectionSprite.getX()) {
                    	graphics.setClip(canvas.offsetX,
                    			canvas.offsetY,
                        		selectionSprite.getWidth(),
                        		selectionSprite.getHeight());
                    }
                }
            } else {
            	
            	// 每20次變動後閃現一次
            	blinkTimer ++;
            	if (blinkTimer > 20) {
            		anyKeySprite.setVisible(!anyKeySprite.isVisible());
            		blinkTimer = 0;
            	}
            }
            
            
        	break;
            
        // Reached after an exit fade; it drops the selection sprite and calls finish, which sets
        // the finished flag and releases the music.
        case STATE_DIALOG:
            layers.remove(selectionSprite);
        	finish();
        	break;
        }
        return false;
    }
    
    public final boolean paint2(Graphics g) {
    	
    	if(dialog.isClipPending()) {
        	dialog.paint(g);
        	return false;
    	}

        // As in SplashScene, the layers are painted only on the first step, with a white overlay
        // on every step. Reaching STATE_SHOW_SELECT here removes the title sprite.
        if (state == STATE_ENTER_FADE) {
        	
            if(transitionStep == 0) {
            	 layers.paint(g, canvas.offsetX, canvas.offsetY);
            }

            g.drawImage(whiteFadeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            GameView.requestRepaint();
            
            transitionStep = animator.nextIndex(transitionStep, 5); 
            if (transitionStep == 0) {
        		state = nextState;
        		if(nextState == STATE_SHOW_SELECT) {
        			layers.remove(titleSprite);
        		}
        	}

        } else if (state == STATE_EXIT_FADE) {
        	
        	if (transitionStep == 0) {
                layers.paint(g, canvas.offsetX, canvas.offsetY);
        	}
            g.drawImage(blackFadeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	        GameView.requestRepaint();
            
            transitionStep = animator.nextIndex(transitionStep, 5);
        	// An exit fade that targets STATE_SHOW_SELECT runs enterState, which turns it straight
        	// into a fade-in back to the title state.
        	if (transitionStep == 0) {
        		state = nextState;
        		if(nextState == STATE_SHOW_SELECT) {
        			enterState();
        		}        		
	        }

        } else if (state == STATE_ONLINE_FADE) {
        	int fadeStart; 

        	g.setColor(0, 0, 0);
        	g.fillRect(0, 0, 240, 274);
        	
            layers.paint(g, canvas.offsetX, canvas.offsetY);

            // With step s, the loop draws 5 - s overlays over freshly painted layers: five at s =
            // 0 and none at s = 5.
            fadeStart = 6 - transitionStep;
            for(int i = fadeStart; i > 1; i--) {
                g.drawImage(whiteFadeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            GameView.requestRepaint();
            transitionStep = animator.nextIndex(transitionStep, 6);
        	if (transitionStep == 0) {
        		state = nextState;
        	}
        	
        } else if (state == STATE_FADE_INIT) {
        	
        	int fadeStart; 

        	g.setColor(0, 0, 0);
        	g.fillRect(0, 0, 240, 274);
        	
            layers.paint(g, canvas.offsetX, canvas.offsetY);

            fadeStart = 6 - transitionStep;
            for(int i = fadeStart; i > 1; i--) {
                g.drawImage(blackFadeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            GameView.requestRepaint();
            transitionStep = animator.nextIndex(transitionStep, 6);
        	if (transitionStep == 0) {
        		state = nextState;
        	}

        } else if (state == STATE_SHOW_SELECT) {
        	// Draws 5 - s black overlays over whatever is already on screen, without clearing it
        	// or painting the layers.
        	int fadeStart = 5 - transitionStep; 

            for(int i = fadeStart; i > 0; i--) {
                g.drawImage(blackFadeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            
        } else {
	    	
	        switch (state) {
		        case STATE_SHOW_TITLE:		        
			        // When paused, the title and prompt are drawn directly at screen coordinates
			        // rather than through the layer manager.
			        if(pausePending) {
		                titleSprite.setPosition(canvas.offsetX, canvas.offsetY);
		                titleSprite.paint(g);
		                anyKeySprite.paint(g);
			        }
			        else {
			        	// The layer manager draws its view window at the canvas offset, so the
			        	// title at 0,0 ends up at the same place as the paused drawing.
			        	titleSprite.setPosition(0, 0);
		                layers.paint(g, canvas.offsetX, canvas.offsetY);
	
		                // Paint menu          
		                if (menuVisible) {
	
		                	// At rest, only row 1 is drawn, showing itemPositions[1].
		                	if(scrollTarget == 0) {
					            for (int i = 1; i < 2; i++) {
				                    menuSprite.setPosition(menuSprite.getX(), menuY + i * (menuSprite.getHeight() + spacing));
				                    // With the seven-row menu image, i is at most 2 and stays
				                    // below the raw frame count, so the direct lookup is the one
				                    // used.
				                    if (i >= menuSprite.getRawFrameCount()) {
				                        menuSprite.setFrame(itemPositions[i - menuSprite.getRawFrameCount() - 1]);
				                    } else {
				                        menuSprite.setFrame(itemPositions[i]);
				                    }
				                    menuSprite.paint(g);
					            }
				            // Scrolling up
		                	} else if (scrollTarget < 0) {
				                // A negative target (DOWN key) draws rows 1 and 2 shifted up by
				                // scrollOffset, bringing the next entry into the visible row.
				                for (int i = 1; i < 3; i++) {
				                    menuSprite.setPosition(menuSprite.getX(), menuY + i * (menuSprite.getHeight() + spacing) + scrollOffset);
				                    if (i >= menuSprite.getRawFrameCount()) {
				                        menuSprite.setFrame(itemPositions[i - menuSprite.getRawFrameCount() - 1]);
				                    } else {
				                        menuSprite.setFrame(itemPositions[i]);
				                    }
				                    menuSprite.paint(g);
				                }
					            // When the scroll lands, the arithmetic swaps rotate the array
					            // left by one without a temporary. For example, [a,b,c,d] becomes
					            // [b,c,d,a], so row 1 now shows the entry that was just scrolled
					            // in.
					            if (scrollOffset == scrollTarget) {
					            	scrollOffset = 0;
					            	scrollTarget = 0;
			
					            	for (int i = itemPositions.length - 1; i > 0; i--) {
					                    itemPositions[0] = (short)(itemPositions[0] + itemPositions[i]);
					                    itemPositions[i] = (short)(itemPositions[0] - itemPositions[i]);
					                    itemPositions[0] = (short)(itemPositions[0] - itemPositions[i]);
					            	}
					            }
		                	} else {
		                		// 向下滾動 Scroll down
		                        for (int i = 1; i >= 0; i--) {
			                    	// A positive target (UP key) draws rows 1 and 0 shifted down,
			                    	// bringing the previous entry into view.
			                    	menuSprite.setPosition(menuSprite.getX(), menuY + i * (menuSprite.getHeight() + spacing) + scrollOffset);
			                    	if (i >= menuSprite.getRawFrameCount()) {
			                    		menuSprite.setFrame(itemPositions[i - menuSprite.getRawFrameCount() - 1]);
			                    	} else {
			                     		menuSprite.setFrame(itemPositions[i]);
			                    	}
			                    	menuSprite.paint(g);
		                        }
		                        // When the scroll lands, the array rotates right by one, for
		                        // example [a,b,c,d] becomes [d,a,b,c], so the previous entry moves
		                        // into index 1.
		                        if (scrollOffset == scrollTarget) {
		                        	scrollOffset = 0;
		                        	scrollTarget = 0;
	
		                        	for (int i = 0; i < itemPositions.length - 1; i++) {
					                    itemPositions[itemPositions.length - 1] = (short)(itemPositions[itemPositions.length - 1] + itemPositions[i]);
					                    itemPositions[i] = (short)(itemPositions[itemPositions.length - 1] - itemPositions[i]);
					                    itemPositions[itemPositions.length - 1] = (short)(itemPositions[itemPositions.length - 1] - itemPositions[i]);
		
					                }
		                        }
		                	}
	
		                	// Show option arrows
				            optionSprite.setPosition(menuSprite.getX() - optionSprite.getWidth() - 4, optionSprite.getY());
				            // Frame 1 is drawn 4 px left of the menu and frame 0 is drawn 4 px
				            // right of it, both at the arrow sprite's y.
				            optionSprite.setFrame(1);
				            optionSprite.paint(g);            	
				            optionSprite.setPosition(menuSprite.getX() + menuSprite.getWidth() + 4, optionSprite.getY());
				            optionSprite.setFrame(0);
				            optionSprite.paint(g);
	
		                } else {
		                    anyKeySprite.paint(g);
		                }
			        }

	                GameView.requestRepaint();

		        	break;
	        }

        }

        // The more-games page is drawn after and over everything else, on a full 240x320 black
        // screen, with soft-key labels in the bottom corners.
        if (moreGamesShown) {
        	g.setColor(0x000000);
        	g.fillRect(0, 0, 240, 320);
        	g.setColor(255, 255, 255);  
        	// The banner is loaded only once it is needed. If loading fails, it stays null, is not
        	// drawn, and the load is tried again on the next paint.
        	if(bannerImage == null) {
                try {
					bannerImage = Image.createImage("/last.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	if(bannerImage != null) {
        		g.drawImage(bannerImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
        	}
        	
        	g.setClip(0, 0, 240, 320);        		        	
        	g.drawString("更多精彩游戏", 120, 100, Graphics.HCENTER | Graphics.TOP); 
        	g.drawString("尽在游戏频道", 120, 140, Graphics.HCENTER | Graphics.TOP);        	            	        		    			        	
        	g.drawString("wap.games.example", 120, 180, Graphics.HCENTER | Graphics.TOP); 
			          			
          	g.drawString("确定", 0, 290, Graphics.LEFT | Graphics.BOTTOM);
          	g.drawString("退出", 240, 290, Graphics.RIGHT | Graphics.BOTTOM);
        } 

        // The exit prompt is drawn only when the more-games page is not showing, matching the
        // order keyPressed uses.
        if (exitConfirm && !moreGamesShown) {
        	g.setClip(0, 0, 240, 320);        		        	
        	g.setColor(0x000000);
        	g.fillRect(0, 0, 240, 320);
        	g.setColor(255, 255, 255);  
        	
        	g.drawString("确定退出", 120, 160, Graphics.HCENTER | Graphics.TOP); 
			          			
          	g.drawString("是", 0, 290, Graphics.LEFT | Graphics.BOTTOM);
          	g.drawString("否", 240, 290, Graphics.RIGHT | Graphics.BOTTOM);
        } 
        
        return false;
    }

    private void finish() {
        finished = true;
        // Marks the scene finished and releases the shared music player.
        musicPlayer.release();
    }

    public final boolean isFinished() {
        return finished;
    }

    public final byte getResultCode() {
        return resultCode;
    }
    
    /**
     * Events 10 and 11 both reapply the canvas volume to the music player.
     */
    public final void handleEvent(int eventCode) {
    	switch(eventCode) {
        case 10:
        case 11:
        	musicPlayer.setVolume(canvas.volume);
    		break;
    	}
    }
}
