/*
 * Undecorated window for full-screen mode. It is owned by a static frame that becomes the dialogs'
 * parent and receives keys, which MyKeyListener forwards to the canvas.
 */
package board;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;

class MainFrameFullScreen extends Window{

	static Frame frame = new Frame();
	static MainFrameFullScreen mainFrame;

	public MainFrameFullScreen(){
		super(frame);
		Main.parentFrame = frame;

		mainFrame = this;
		frame.addKeyListener(new MyKeyListener()); // forwards key events to the canvas
		frame.setVisible(true);
		frame.requestFocus();
	}

	public Dimension getPreferredSize(){
		return(new Dimension(1024,768));
	}

}
