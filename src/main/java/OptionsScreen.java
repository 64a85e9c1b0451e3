/*
 * Shows the list of values for one setting and lets the user pick one, returning to the
 * SettingsCanvas that opened it. selectOption must run before the screen is shown, because paint
 * reads optionNames and optionIndex that it sets. keyPressed only records an accepted key and asks
 * for a repaint. paint then passes that key to handleAction before drawing, so input is handled
 * inside painting. OK writes selectedValue into owner.optionValues, and Cancel returns without
 * writing. selectedValue, lastKey and locked are static, so every instance shares them.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * create a dynamic options screen for the game
 */
class OptionsScreen extends FullCanvas {
    
    
    
    /**
     * value of the currently selected option
     */
    static int selectedValue = 0;
    static int pendingAction = 0;

    /**
     * tracks the last key pressed
     */
   static int lastKey = Canvas.KEY_NUM9;

    /**
     * While nonzero, keyPressed drops every key. selectOption resets it to 0.
     */
    static public int locked = 0;

    int ready;

    static int width = 128;
    static int height =128;

    SettingsCanvas owner;

    String title;

    /**
     * index of the currently selected option
     */
    int optionIndex = 0;

    /**
     * names of the values available for the current option
     */
    String[] optionNames;
    
    /**
     * Used only when optionIndex is 3, indexed by selectedValue, so it needs an entry for every
     * value counted in owner.optionCounts[3].
     */
    int[] optionColors = {0xffffff ,0xffff00,  0xdd7c0a, 0x0, 0x60985, 0x7073ff, 0xcd853f, 0xff0000, 0x96c8, 0x9600};
    

    /**
     * constructor: keeps the settings canvas to return to
     */
    OptionsScreen(SettingsCanvas menu) {
        owner = menu;

    }

 
    /**
     * A switch index outside 0..6 leaves optionNames as the previous setting left it.
     */
    void selectOption(int optionIndex) {
        this.optionIndex = optionIndex;
		
		
		switch(this.optionIndex) {
			case 0: optionNames = owner.teamNames; break;
			case 1: optionNames = owner.teamNamesShown; break;
			case 2: optionNames = owner.timeNames; break;
			case 3: optionNames = owner.colorNames; break;
			case 4: optionNames = owner.typeNames; break;
			case 5: optionNames = owner.difficultyNames; break;	
			case 6: optionNames = owner.soundNames; break;
			
		}// choose the current names of available options
		
            ready = 1;
            locked  = 0;
            // Loading the stored value makes the list open on the current setting rather than on
            // the first entry.
            selectedValue = owner.optionValues[this.optionIndex];
   
        repaint();
    }

    /**
     * handles key press events and stores the last key pressed
     */
    protected void keyPressed(int keyCode) {
		if (locked != 0) return;
        // & binds tighter than |, so this accepts codes KEY_NUM0..KEY_NUM8, star, any negative
        // code (soft and arrow keys) and FIRE. KEY_NUM9 is excluded because it is the idle value
        // that handleAction resets lastKey to.
        if (keyCode >= KEY_NUM0 & keyCode < KEY_NUM9 | keyCode == KEY_STAR | keyCode < 0 | getGameAction(keyCode) == FIRE) {
            lastKey = keyCode;
            repaint();
        }
    }

    /**
     * handles the stored key, called from paint
     */
    protected void handleAction(int keyCode) {
        // Resetting first means the repaint requested below finds KEY_NUM9, which matches no
        // branch, so one press acts only once.
        lastKey = Canvas.KEY_NUM9;

        if (keyCode == KEY_SOFTKEY2 || keyCode == KEY_NUM3) {
            GameMidlet.display.setCurrent(owner);
            owner.repaint(); // cancel and return to the settings canvas
        } else if (keyCode == KEY_SOFTKEY1 || keyCode == KEY_NUM1 || getGameAction(keyCode) == FIRE) {
               
                    // FIRE is taken here, so the later FIRE/KEY_NUM5 branch is reached only by
                    // KEY_NUM5, which does nothing.
                    owner.optionValues[optionIndex] = selectedValue;
                    GameMidlet.display.setCurrent(owner);
                    owner.repaint(); // store the value and return to the settings canvas
                } 
         else if (getGameAction(keyCode) == FIRE || keyCode == KEY_NUM5) {
            // 5 selects nothing here
        } else {
            switch (keyCode) {
                case KEY_NUM2:
                case -1:
					GameSound.playSound(0);
                    // Clamped at 0, so pressing up on the first value keeps it at 0.
                    selectedValue -= selectedValue == 0 ? 0 : 1 ;
                    pendingAction = 0;
                    repaint();
                    break;
                case KEY_NUM8:
                case -2:
					GameSound.playSound(0);
                    // Clamped at the last index: with optionCounts 4, value 3 stays 3.
                    selectedValue += (selectedValue == owner.optionCounts[optionIndex] - 1) ? 0 : 1 ;
                    pendingAction = 0;
                    repaint();
                    break;

                // Left and right only repaint, since the list scrolls vertically.
                case KEY_NUM4:
                case -3:
                    repaint();
                    break;
                case KEY_NUM6:
                case -4:
                    repaint();
                    break;
            }
        }
    }

    /**
     * paints the options screen with the values around the selected one
     */
    protected void paint(Graphics g) {
        // Handling the key before drawing makes this frame show the value after the press.
        handleAction(lastKey);
         
        // draw the title bar
        g.setColor(0x0a047c);
        g.fillRoundRect(1, 0, width - 3, 18, 6, 6);

        g.setColor(0x0000ff);
        g.fillRoundRect(2, -2, width - 5, 18, 6, 6);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0xffffff);
        switch(optionIndex) {
			case 0: g.drawString("Your Team", 10, 1, Graphics.TOP | Graphics.LEFT); break;
			case 1: g.drawString("CPU Team", 10, 1, Graphics.TOP | Graphics.LEFT); break;
			case 2: g.drawString("Game Time", 10, 1, Graphics.TOP | Graphics.LEFT); break;
			case 3: g.drawString("Form Color", 10, 1, Graphics.TOP | Graphics.LEFT); break;
			case 4: g.drawString("Game Type", 10, 1, Graphics.TOP | Graphics.LEFT); break;
			case 5: g.drawString("Difficulty", 10, 1, Graphics.TOP | Graphics.LEFT); break;	
			case 6: g.drawString("Sound", 10, 1, Graphics.TOP | Graphics.LEFT); break;

		}

        // draw the title icon
        g.setClip(width - 16, 3, 14, 14);
        // icons is a vertical strip of 14-pixel cells. Shifting it up by optionIndex*14 inside the
        // 14x14 clip shows cell optionIndex: index 2 draws it at y -25, exposing image rows
        // 28..41.
        g.drawImage(owner.icons, width - 16, 3 - optionIndex * 14, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, width, height);

        // draw the background
        g.setColor(0xffffff);
        g.fillRect(0, 20, width, height - 20);
        
        
        // draw the upper and lower selector marks
		g.setClip(4,22,12,6);
        g.setColor(0xffffff);
		g.fillRect(4,22,12,6);
        if (selectedValue <= 3) g.drawImage(owner.selector, 4, 14, Graphics.TOP | Graphics.LEFT);
        else g.drawImage(owner.selector, 4, 7, Graphics.TOP | Graphics.LEFT);
	
		g.setClip(4,105,12,6);
        // Up to three later values are listed. With 10 values and selectedValue 6, 10-6=4, so
        // indices 7..9 all fit and the other mark is shown.
        if (owner.optionCounts[optionIndex] - selectedValue <= 4) g.drawImage(owner.selector, -11, 90, Graphics.TOP | Graphics.LEFT);
        else g.drawImage(owner.selector, -11, 97, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, width, height);

        // draw the option name
        g.setColor(0x0);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));

        

        // Draws optionNames[i-1] going upward, 10 pixels apart. For selectedValue 5: index 4 at y
        // 40, index 3 at 30, index 2 at 20. The i > 0 test stops at the first entry.
        for (int i = selectedValue ; i > 0 & i > selectedValue - 3; i--) {
             g.drawString(optionNames[i - 1], 35, 40 - 10 * (selectedValue - i), Graphics.TOP | Graphics.LEFT);
        }
        for (int i = selectedValue + 1; i < owner.optionCounts[optionIndex] & i < selectedValue + 4; i++) {
             // Going downward, index selectedValue+1 lands at y 85, then 95 and 105.
             g.drawString(optionNames[i], 35, 75 - 10 * (selectedValue - i), Graphics.TOP | Graphics.LEFT);
        }

// The green box is painted after the neighbouring names, so it covers them across y 50..84.
g.setColor(0x125212);
        g.fillRoundRect(1, 53, width - 3, 31, 6, 6);
 g.setColor(0x087308);
        g.fillRoundRect(2, 50, width - 5, 31, 6, 6);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0xffffff);
       g.drawString(optionNames[selectedValue], 20, 59, Graphics.TOP | Graphics.LEFT);
        g.setClip(4,52,8,28);
        g.drawImage(owner.selector, -23, 52, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, width, height);
        // Only the form colour setting gets a swatch of the chosen colour.
        if (optionIndex == 3)  {			
			g.setColor(optionColors[selectedValue]);
			g.fillRoundRect(85, 60,30, 14,4,4);
			g.setColor(0x189318);
			g.drawRoundRect(85, 60,30, 14,4,4);
			g.setColor(0x0);
			g.drawRoundRect(84, 59 ,32, 16 ,4,4);
		}


        // Draw "OK" button
        g.setColor(0x000088);
        // OK sits bottom-left and Cancel bottom-right, matching KEY_SOFTKEY1 and KEY_SOFTKEY2 in
        // handleAction.
        g.fillRoundRect(0, height - 11, 35, 12, 8, 8);

        // Draw "Cancel" button
        g.fillRoundRect(90, height - 11, 37, 12, 8, 8);

        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("OK", 8, height - 10, Graphics.TOP | Graphics.LEFT);
        g.drawString("Cancel", width - 3, height - 10, Graphics.TOP | Graphics.RIGHT);
    }
}
