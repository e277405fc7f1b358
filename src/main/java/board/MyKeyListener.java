/*
 * Passes key presses and releases received by the full-screen frame straight to the GL canvas.
 */
package board;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// for full-screen mode
class MyKeyListener extends KeyAdapter{
	public void keyPressed(KeyEvent e){
		Main.canvas.dispatchEvent(e);
	}
	public void keyReleased(KeyEvent e){
		Main.canvas.dispatchEvent(e);
	}
}
