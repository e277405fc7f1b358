/*
 * Main window in framed mode: it registers itself as the dialogs' parent, exits the program when
 * closed and gives keyboard focus to the GL canvas once opened.
 */
package board;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainFrame extends Frame{
	MainFrame(){
		Main.parentFrame = this;

		setTitle("As-Rigid-As-Possible Shape Manipulation Demo / by Alex Doe and Sam Roe");

		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
        		Main.exit();
			}
			public void windowOpened(WindowEvent e){
				Main.canvas.requestFocus();
			}
		} );
	}

	public Dimension getPreferredSize(){
		return(new Dimension(1024,738));
	}
}
