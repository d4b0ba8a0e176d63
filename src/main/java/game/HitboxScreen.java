/*
 * Draws a test scene of two 20 by 20 boxes on a black screen: a cursor box moved one pixel per key
 * press and a target box fixed at (20, 20). The cursor is drawn bright red while Box.overlapsMoved
 * reports the two overlapping and dark red otherwise. The constructor also starts the jingle and
 * runs matchCommand on a sample command and byte stream three times with growing tolerance,
 * printing each result. paint2 redraws everything on each frame and requests another repaint, and
 * update reports finished only once phase is 6.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;

import unnamed.Box;

public final class HitboxScreen extends GameScene
{

    private GameScene   parent = null;
    private GameState     context = null;
    private LayerManager layers;

    private boolean finished = false;

    private int cursorX = 0;
    private int cursorY = 0;
    private int targetX = 0;
    private int targetY = 0;
    
    private Box cursorBox;
    private Box targetBox;
 
    /**
     * Starts at 1; update finishes the screen only when it is 6.
     */
    private byte phase = 0;
    private byte unusedByte = 0;
    
    private SoundPlayer music;
    
    public HitboxScreen(GameState context)
    {
        this.context = context;
        phase = 1;
        
        layers = new LayerManager();
        layers.setViewWindow(0, 0, 240, 274);
        
        try {
            music = new SoundPlayer("/sounds/continue.mid", "audio/midi");
            
            Image.createImage("/images/alpha_w.png");
            Image.createImage("/images/alpha_b.png");
       
            // Both boxes sit at offset (0, 0) from their owner, so each drawn rectangle starts at
            // the cursor or target position itself.
            cursorBox = new Box(0, 0, 20, 20);
            targetBox = new Box(0, 0, 20, 20);
        } catch (IOException e) {
            System.err.println("Failed loading images! 1");
        }
        
        targetX = 20;
        targetY = 20;
        
        music.setLooping(false);
        music.setVolume(context.volume);
        music.play(1);
        
        // Sample input: the command bytes 6, 1 are searched for from the end of the stream.
        byte[] skillCmd = { (byte)0x06, (byte)0x01 };
        
        byte[] commStream = new byte[]{ (byte)0x00, (byte)0x00, (byte)0x03, (byte)0x05, (byte)0x00, (byte)0x01, (byte)0x01, (byte)0x06, (byte)0x00, (byte)0x02 };
        
        boolean result;
        
        // Traced through matchCommand, all three calls give false: byte 1 is found at stream[6]
        // only after misses at indices 9, 8 and 7, which exceeds tolerance 2, and byte 6 does not
        // occur in stream[0..5], so the second step fails with tolerance 3 or 4.
        result = matchCommand(skillCmd, commStream, 2, true);
        System.out.println("result1 :"+result);
        System.out.println("");
        
        result = matchCommand(skillCmd, commStream, 3, true);
        System.out.println("result2 :"+result);
        System.out.println("");
        
        result = matchCommand(skillCmd, commStream, 4, true);
        System.out.println("result3 :"+result);
        
    }

    public final boolean keyPressed(int keyCode, int repeatCount)
    {
        // Each direction bit moves the cursor one pixel; only the first matching bit is used, so
        // the Y bits win when several are set.
        if ((keyCode & 2) != 0)
        {   
            cursorY--;
        }
        else if ((keyCode & 0x40) != 0)
        {   
            cursorY++;
        }
        else if ((keyCode & 4) != 0)
        {
           cursorX--;
        }
        else if ((keyCode & 0x20) != 0)
        {
            cursorX++;
        }
        
        return false;
    }

    public final boolean update()
    {
        if (phase == 6)
        {
            finished = true; 
            music.release();
        }
        
        return false;
    }

    public final boolean paint2(Graphics g)
    {
        g.setColor(0, 0, 0);
        // Clears the whole screen on each frame before the boxes are drawn.
        g.fillRect(0, 0, context.screenWidth, context.screenHeight);
        
        // Overlap is tested with each box shifted by its owner's position.
        if (Box.overlapsMoved(cursorX, cursorY, cursorBox, targetX, targetY, targetBox)) 
            g.setColor(0xFF,0,0);
        else
            g.setColor(100,0,0);
        g.drawRect (cursorX + cursorBox.x, cursorY + cursorBox.y, cursorBox.width, cursorBox.height);
        
        g.setColor(0,0xFF,0);
        
        g.drawRect (targetX + targetBox.x, targetY + targetBox.y, targetBox.width, targetBox.height);
        
        GameView.requestRepaint();
        
        return false;
    }

    /**
     * Checks whether skillCmd appears in order at the end of commStream, matching both from their
     * last byte backwards. For each command byte it scans back through the stream, and every
     * non-matching byte it skips counts against maxTolerance. The count resets after each match,
     * so the tolerance limits the misses between one match and the next. Returns true once the
     * first command byte matches, and false when the misses exceed the tolerance or the stream
     * runs out.
     */
    private static boolean matchCommand (final byte[] skillCmd, final byte[] commStream, final int maxTolerance, final boolean complete)
    {
        byte curTolerance = (byte)0; 
        
        byte commStreamIndex;
        // The stream index is a byte, so streams are expected to be at most 128 bytes long.
        commStreamIndex = (byte) (commStream.length - 1);
        
        for (int skillCmdIndex = skillCmd.length - 1 ; skillCmdIndex >=0 ; skillCmdIndex--)
        {
            System.out.print("skillCmd["+skillCmdIndex+"]:"+skillCmd[skillCmdIndex] + " , ");
            
            for ( ; commStreamIndex>=0 ; )
            {
                System.out.print("commStream["+commStreamIndex+"]:"+commStream[commStreamIndex] + " , ");
                
                if ( skillCmd[skillCmdIndex] != commStream[commStreamIndex])
                {
                    System.out.println("false");
                    
                    // Pre-increment: with maxTolerance 2, the third miss in a row returns false.
                    if (++curTolerance > maxTolerance)
                    {
                        return false;
                    }
                    
                    commStreamIndex--;
                }
                else
                {
                    System.out.println("true");
                    
                    // every command byte has been matched
                    if (skillCmdIndex == 0)
                    {
                        return true;
                    }

                    // Matched: the miss count is reset and the scan goes on one byte earlier for
                    // the next command byte.
                    curTolerance = 0;
                    commStreamIndex--;
                    
                    break;
                }
            }
                
        }//end of outer for

        // Reached when the stream is used up before the first command byte matches.
        return false;
    }   

    
    public final boolean isFinished()
    {    
        return this.finished;
    }
    
    public final byte getResultCode()
    {    
        // Always 0 for this screen.
        return 0;
    }
    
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
}
