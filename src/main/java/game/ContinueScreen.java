/*
 * Shows a two-choice continue prompt as a byte state machine that paint2, keyPressed and update
 * drive together. The constructor loads the art, starts the jingle and enters state 21, a fade in
 * from black that paint2 advances to state 1. In state 1 the two choice images are drawn and
 * keyPressed toggles selection. Confirming sets context.continued and the result code, then runs
 * the black fade-out (state 23) into state 6, where update marks the screen finished and releases
 * the music. Callers poll isFinished and getResultCode, and result stays 0 until a choice is
 * confirmed.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class ContinueScreen extends GameScene
{

    private GameScene   parent = null;
    private GameState     context = null;
    private LayerManager layers;
    
    private Sprite againSprite;
    private Sprite continueSprite;
    private Sprite ynSprite;
   
    /**
     * Index of the highlighted choice, only ever 0 or 1; 1 continues (result 6) and 0 declines
     * (result 2).
     */
    private short selection = 0;

    private boolean finished = false;
    
    /**
     * Frame counter for the fade states; paint2 advances it with wrapIndex, and its wrap back to 0
     * ends the fade.
     */
    private int timer;
    
    private Image whiteFade;
    private Image blackFade;
    /**
     * States used here: 1 choosing, 6 done, 20 and 21 fade in from white or black, 22 and 23 fade
     * out to white or black; nextState is the state entered when a fade's timer wraps.
     */
    private byte state = 0;
    private byte nextState = 0;
    
    /**
     * Value returned by getResultCode: 0 before confirmation, then 6 for continue or 2 for
     * decline.
     */
    private byte result = 0;
    
    private SoundPlayer music;
    
    public ContinueScreen(GameState context)
    {
        this.context = context;
        timer = 0;
        state = 21;
        nextState = 1;
        
        layers = new LayerManager();
        // Clips the scene to 240 by 274, the same height used below to centre the again image.
        layers.setViewWindow(0, 0, 240, 274);
        
        try {
            music = new SoundPlayer("/sounds/continue.mid", "audio/midi");
            
            whiteFade = Image.createImage("/images/alpha_w.png");
            blackFade = Image.createImage("/images/alpha_b.png");
               
            Image img;
            
            img = Image.createImage("/images/again.png");
            againSprite = new Sprite(img, img.getWidth(), img.getHeight());
            
            img = Image.createImage("/images/continue_w.png");
            continueSprite = new Sprite(img, img.getWidth(), img.getHeight());
            
            img = Image.createImage("/images/yn.png");
            // The yn sheet is cut into a 2 by 2 grid of half-size frames, numbered row by row from
            // 0 to 3 as the MIDP Sprite class does; paint2 uses frames 0 and 2 for one option and
            // 1 and 3 for the other.
            ynSprite = new Sprite(img, img.getWidth()/2, img.getHeight()/2);
            
        } catch (IOException e) {
            System.err.println("Failed loading images! 1");
        }
        
        // Only the again image goes into the layer manager; the continue and yn sprites are
        // painted by hand in state 1, so they do not appear during the fades.
        layers.append(againSprite);
       
        // Left-aligned and vertically centred: with a 74-pixel-high image, y = (274 - 74) / 2 =
        // 100.
        againSprite.setPosition(0, (274-againSprite.getHeight())/2);
        continueSprite.setPosition(GameConfig.continuePosition[0], GameConfig.continuePosition[1]);
        // Plays the jingle a single time at context.volume; handleEvent reapplies the volume
        // later.
        music.setLooping(false);
        music.setVolume(context.volume);
        music.play(1);
    }

    public final boolean keyPressed(int keyCode, int repeatCount)
    {
        if ((keyCode & 2) != 0 || (keyCode & 0x40) != 0)
        {
            // vertical keys do nothing on this screen
        }
        else if ((keyCode & 4) != 0)
        {
            // The choice only moves while the prompt is showing, so presses during fades are
            // ignored; with two values, stepping down from 0 wraps to 1, so this branch and the
            // next both just toggle.
            if (state == 1)
            {
                selection--;
                if (selection < 0)
                    selection = 1;
            }
        }
        else if ((keyCode & 0x20) != 0)
        {
            if (state == 1)
            {
                selection++;
                if (selection > 1)
                    selection = 0;
            }
        }
        else if ((keyCode & 0x100) != 0)
        {
            // A confirm is taken only in state 1; moving to state 23 blocks further input and
            // starts the black fade-out that ends in state 6.
            if (state == 1)
            {
                // Restarts the counter so the fade-out gets all five of its frames.
                timer = 0;
                state = 23;
                nextState = 6;
                if (selection == 1)
                {
                    context.continued = true;
                    
                    result = 6;
                }
                else
                {
                    context.continued = false;
                    
                    result = 2;
                }
            }
        }
        
        return false;
    }

    public final boolean update()
    {
        // State 6 is reached only through the fade-out after confirming, and nothing shown moves
        // the screen out of it again.
        if (state == 6)
        {
            finished = true; 
            music.release();
        }
        
        return false;
    }

    public final boolean paint2(Graphics g)
    {
        // Fade-out to white: the layers are painted only on the first frame (timer 0), and the
        // white overlay is drawn on each of the 8 frames before the switch to nextState.
        if (state == 22)
        {
            if (timer == 0)
                layers.paint(g, context.offsetX, context.offsetY);
            
            g.drawImage(whiteFade, 0, 0, Graphics.TOP | Graphics.LEFT);
            
            GameView.requestRepaint();
            
            // wrapIndex gives 0 after the last step (7 becomes 0 with max 8), which triggers the
            // switch below.
            timer = (short) wrapIndex(timer, 8);
       
            if (timer == 0)
                state = nextState;
        }
        else if (state == 23)
        {
            // Same as the white fade-out but with the black overlay over 5 frames; this is the
            // path taken after confirming.
            if (timer == 0)
                layers.paint(g, context.offsetX, context.offsetY);
            
            g.drawImage(blackFade, 0, 0, Graphics.TOP | Graphics.LEFT);
            
            GameView.requestRepaint();
            
            timer = (short) wrapIndex(timer, 5);
       
            if (timer == 0)
                state = nextState;
        }
        else
        {
            if (state == 20)
            {
                layers.paint(g, context.offsetX, context.offsetY);
                
                // Fade-in: the overlay is drawn 5 - timer times, so frames 0 to 5 draw 5, 4, 3, 2,
                // 1 and 0 overlays and uncover the scene step by step.
                for (int i = 6 - timer; i > 1; i--)
                    g.drawImage(whiteFade, 0, 0, Graphics.TOP | Graphics.LEFT);
                
                timer = (short) wrapIndex(timer, 6);
                
                GameView.requestRepaint();
                
                if (timer == 0)
                    state = nextState;
                
                // Returning here keeps the state-1 branch below from also drawing on the frame
                // where the fade ends and state becomes 1.
                return false;
            }
            
            // Black version of the fade-in above, entered from the constructor.
            if (state == 21)
            {
                layers.paint(g, context.offsetX, context.offsetY);
                
                for (int i = 6 - timer; i > 1; i--)
                    g.drawImage(blackFade, 0, 0, Graphics.TOP | Graphics.LEFT);
                
                timer = (short) wrapIndex(timer, 6);
                
                GameView.requestRepaint();
                
                if (timer == 0)
                    state = nextState;
                
                return false;
            }
            
            if (state == 1)
            {
                layers.paint(g, context.offsetX, context.offsetY);
                continueSprite.paint(g);
                
                // The options sit 15 and 50 pixels right of the continue image's left edge and 5
                // pixels below it; the one at +15 stands for selection 1 and uses frame 2 when
                // chosen, otherwise frame 0.
                ynSprite.setPosition(continueSprite.getX()+15, continueSprite.getY()+continueSprite.getHeight()+5);
                
                if (selection == 1)
                    ynSprite.setFrame(2);
                else
                    ynSprite.setFrame(0);
                ynSprite.paint(g);
                
                // The option at +50 stands for selection 0 and uses frame 3 when chosen, otherwise
                // frame 1.
                ynSprite.setPosition(continueSprite.getX()+50, continueSprite.getY()+continueSprite.getHeight()+5);
                
                if (selection == 0)
                    ynSprite.setFrame(3);
                else
                    ynSprite.setFrame(1);
                ynSprite.paint(g);

                GameView.requestRepaint();
            }
        }
        
        return false;
    }
    
    public final boolean isFinished()
    {    
        return this.finished;
    }
    
    public final byte getResultCode()
    {    
        return result;
    }
    
    /**
     * Events 10 and 11 reapply context.volume to the music; other ids are ignored.
     */
    public final void handleEvent(int id)
    {
        switch (id)
        {
            case 10:
            case 11:
            {
                music.setVolume(context.volume);
            } break;
        }
    }
    
    /**
     * Returns value + 1, or 0 once that reaches maxValue; for example (4, 6) gives 5 and (5, 6)
     * gives 0.
     */
    private static short wrapIndex(int value, int maxValue)
    {
        if ((++value) >= maxValue)
            value = 0;
        
        return (short) value;
    }
}
