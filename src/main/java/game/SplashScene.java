/*
 * Plays an intro animation framed by fades. It opens with a fade-in from black that also steps the
 * intro sprite, then plays the sprite at timed intervals until its last frame. It then fades out
 * over white and marks itself done, reporting RC_INTRO_COMPLETE. Fade phases advance in paint2 and
 * the play and exit phases in update, so both must run every tick for the scene to finish. While
 * the InjectScreen dialog has a clip pending, keys go to it, paint2 draws only it and update does
 * nothing.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class SplashScene extends GameScene  {

	// 階段 Phases
	private static final byte PHASE_PLAY_INTRO = 2;
	private static final byte PHASE_EXIT_GAME = 6;
	private static final byte PHASE_FADE_IN_INIT = 20;
	private static final byte PHASE_FADE_IN_NEXT = 21;
	private static final byte PHASE_FADE_OUT = 22;
	private static final byte PHASE_FADE_IN = 23;

	/**
	 * The only result code this scene sets; it is set when the last intro frame is reached, before
	 * the fade-out starts.
	 */
	private static final byte RC_INTRO_COMPLETE = 2;
	
	// Timing used to switch intro frames
    private long frameStartTime;
    /**
     * A frameStartTime of 0 means no timing window is open; update stamps it on the next call and
     * compares later calls against it.
     */
    private long frameEndTime;
    
	/**
	 * Step within the current fade, shared by every fade phase; each fade ends on the paint where
	 * advanceCounter wraps it back to 0.
	 */
	private int stepCounter;
	/**
	 * Public statics shared with TitleScreen, which copies its startup flag into showIntro, clears
	 * exitRequested and clears musicEnabled after muting once.
	 */
	public static boolean showIntro = true;
	public static boolean exitRequested = false;
	public static boolean musicEnabled = true;
	
	// Scene objects, set up by the constructor
	private InjectScreen dialog;
	private LayerManager layers;
	private Sprite bubbleSprite;
	private Sprite introSprite;
	private GameState canvas;
	private SoundPlayer musicPlayer;
	private Image blackFadeImage;
	private Image whiteFadeImage;
	
	private boolean done;
    /**
     * phase selects the branch taken in update and paint2; nextPhase is the phase a fade switches
     * to when stepCounter wraps.
     */
    private byte phase;
    private byte nextPhase;
    private byte resultCode;

	public SplashScene(Graphics g, GameState canvas) {
		this.canvas = canvas;
		dialog = new InjectScreen(g, canvas);
		layers = new LayerManager();
		// The layers are shown through a 240x274 window, while paint2 clears a full 240x320 area
		// behind them.
		layers.setViewWindow(0, 0, 240, 274);
		try {
			musicPlayer = new SoundPlayer("/sounds/title.mid", "audio/midi");
			blackFadeImage = Image.createImage("/images/alpha_b.png");
			whiteFadeImage = Image.createImage("/images/alpha_w.png");
			bubbleSprite = new Sprite(Image.createImage("/images/msg.png"));
			introSprite = new Sprite(Image.createImage("/images/title.png"));
		} catch (IOException e) {
			System.err.println("Failed loading images! 1");
		}
		// LayerManager draws index 0 on top, so the bubble sprite, appended first, covers the
		// intro sprite.
		layers.append(bubbleSprite);
		layers.append(introSprite);
		// Starts with the black fade-in, which hands over to intro playback.
		phase = PHASE_FADE_IN_INIT;
		nextPhase = PHASE_PLAY_INTRO;
	}

    public final boolean keyPressed(int keyState, int gameAction) {
    	// 退出 Exit
    	if(gameAction == -7) {
            showIntro = false;
    	}
    	
    	// The open dialog consumes the key; once that key closes it, the scene goes back to the
    	// fade-in that leads into the intro.
    	if (dialog.isClipPending()) {
    		dialog.handleKey(keyState, gameAction);
    		if(!dialog.isClipPending()) {
    		    phase = PHASE_FADE_IN_INIT;
    		    nextPhase = PHASE_PLAY_INTRO;

    		}
    		return false;
    	}

	    // The else-if chain gives UP, DOWN and LEFT priority but does nothing for them, so RIGHT
	    // clears showIntro only when none of those three bits is set.
	    if ((keyState & GameCanvas.UP_PRESSED) != 0) {            	
	    } else if ((keyState & GameCanvas.DOWN_PRESSED) != 0) {         
	    } else if ((keyState & GameCanvas.LEFT_PRESSED) != 0) {         
	    } else if ((keyState & GameCanvas.RIGHT_PRESSED) != 0) {         
        	showIntro = false;
	    }
        
        return false;
    }
    
    
    public final boolean update() { 
    
    	// An open dialog freezes the phase logic, so neither the frame timing nor the exit can
    	// advance.
    	if (dialog.isClipPending()) {
    		return false;
    	}
    	
        if (phase == PHASE_PLAY_INTRO) {
        	// Playback stops on the last entry of the frame sequence, for example index 9 of a
        	// 10-frame sequence, and starts an 8-step white fade-out toward the exit phase.
        	if (introSprite.getFrame() == introSprite.getFrameSequenceLength() - 1) {
		        stepCounter = 0;
		        phase = PHASE_FADE_OUT;
		        nextPhase = PHASE_EXIT_GAME;
		        resultCode = RC_INTRO_COMPLETE;        		
        	}
        	else {
            	// Switch frames once the cycle time has passed
            	long frameCycleTime = 20; 
            	boolean switchFrame = false;

            	// With updates at 1000, 1010 and 1025 ms, the first call stamps the start, the
            	// second sees 10 ms and does nothing, and the third sees 25 ms (more than 20),
            	// steps one frame and clears the stamp. The next call only restamps, so a frame
            	// change always takes at least two updates.
            	if (frameStartTime == 0) {
            		frameStartTime = System.currentTimeMillis();
                } else {
                	frameEndTime = System.currentTimeMillis();
                	
                	if (frameEndTime - frameStartTime > frameCycleTime) {
                		frameStartTime = 0;
                		frameEndTime = 0;
                		switchFrame = true;
                	}
                }
                           	
				if(switchFrame) {
	            	introSprite.nextFrame();
				}
        	}

		} else if (phase == PHASE_EXIT_GAME) {
			//exit scene
			done = true;
	        // After done is set, isFinished returns true, and the music player is released here on
	        // each update that runs in this phase.
	        musicPlayer.release();

		}

        return false;
    }
    
    
    public final boolean paint2(Graphics g) {

    	// Show the dialog while it is open
    	if (dialog.isClipPending()) {
    		dialog.paint(g);
        	return false;
    	}
    	    	
        // The near-white fill runs before every phase branch, so any frame that does not repaint
        // the layers shows only this background plus overlays.
        g.setColor(250, 250, 250);
    	g.fillRect(0, 0, 240, 320);

		g.setColor(0, 108, 183);

		// 淡出 Fading out
        if (phase == PHASE_FADE_OUT) {

            // The layers are drawn only on the first fade step; later steps draw just the white
            // overlay on the fresh background.
            if(stepCounter == 0) {
           	 layers.paint(g, canvas.offsetX, canvas.offsetY);
            }

            g.drawImage(whiteFadeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            GameView.requestRepaint();    
            
            // Counting 0, 1, ..., 7 and wrapping to 0 on the eighth paint, so the fade-out lasts
            // eight paints before nextPhase takes over.
            stepCounter = (short) advanceCounter(stepCounter, 8); 
            if (stepCounter == 0) {
        		phase = nextPhase;
    			// Clean up resources.
        		if(nextPhase == PHASE_EXIT_GAME) {
            	    // Entering the exit phase drops the bubble sprite from the layer manager.
            	    layers.remove(bubbleSprite);
        		}
        	}
        	
		} else if (phase == PHASE_FADE_IN) {
          if (stepCounter == 0) {
             layers.paint(g, canvas.offsetX, canvas.offsetY);
          }

          g.drawImage(whiteFadeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          GameView.requestRepaint();

          // Same shape as the fade-out, but it wraps after five paints.
          stepCounter = (short) advanceCounter(stepCounter, 5); 
          if (stepCounter == 0) {
          	phase = nextPhase;
          }
		}
        else
        if (phase == PHASE_FADE_IN_INIT) {
        
			// With stepCounter s, the loop draws 5 - s black overlays, from five at s = 0 down to
			// none at s = 5. The image therefore brightens over six paints.
			int fadeStart = 6 - stepCounter; 

            // Fade in
            layers.paint(g, canvas.offsetX, canvas.offsetY);
            
            for (int i = fadeStart; i > 1; i--) {
                g.drawImage(blackFadeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            stepCounter = (short) advanceCounter(stepCounter, 6); 
            GameView.requestRepaint();

            if (stepCounter == 0) {
            	phase = nextPhase;
            }

            // During the opening fade, the intro sprite also steps one frame per paint, including
            // the paint on which the phase switches.
            if (nextPhase == PHASE_PLAY_INTRO) {
    			introSprite.nextFrame();
            }
        }
        else if (phase == PHASE_FADE_IN_NEXT) {

			int fadeStart = 6 - stepCounter; 

            layers.paint(g, canvas.offsetX, canvas.offsetY);
            
            for (int i = fadeStart; i > 1; i--) {
                g.drawImage(blackFadeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            stepCounter = (short) advanceCounter(stepCounter, 6); 
            GameView.requestRepaint();

            if (stepCounter == 0) {
            	phase = nextPhase;
            }
        }
        else if (phase == PHASE_PLAY_INTRO) {
            layers.paint(g, canvas.offsetX, canvas.offsetY);        	

            GameView.requestRepaint();
        }

        return false;
    }
    
    public final boolean isFinished() {
        return done;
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

    // Advances a cyclic counter, wrapping to zero at maxValue
    private static short advanceCounter(int value, int maxValue) {
    	// The value is incremented first and then compared, so advanceCounter(7, 8) gives 8, which
    	// is >= 8, and returns 0, while advanceCounter(3, 8) returns 4.
    	if(++value >= maxValue) {
    		value = 0;
    	}
    	return (short)value;
    }
}
