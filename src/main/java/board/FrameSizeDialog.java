/*
 * Shows a modal dialog that edits the view's frame width, height and show flag. The constructor
 * fills the fields from Main.view and blocks in show() until the dialog is hidden. buttonPressed
 * writes the values back and repaints only on OK with two valid integers.
 */
package board;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class FrameSizeDialog extends Dialog{
	TextField widthField, heightField;
	Checkbox checkbox;

	FrameSizeDialog(Frame parent){
		super(Main.parentFrame, "FrameSize", true);
		// Eight components go in, so AWT's GridLayout makes ceil(8/4) = 2 columns: each row pairs
		// a label with its field, and the last row holds OK and Cancel.
		setLayout(new GridLayout(4,1));

		add(new Label("Width"));
		add(widthField = new TextField("" + Main.view.frame_width));

		add(new Label("Height"));
		add(heightField = new TextField("" + Main.view.frame_height));

		add(new Label("show"));
		add(checkbox = new Checkbox("", Main.view.show_frame));

		add(new MyButton(this,"OK"));
		add(new MyButton(this,"Cancel"));

		setSize(80, 120);

		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				hide();
			}
		});
		setResizable(false);
		show();
	}
	public void buttonPressed(String label){
		if(label.equals("Cancel")){
			hide();
			return;
		}		
		// Both numbers are parsed before anything is assigned, so a bad entry leaves the view
		// unchanged and just closes the dialog.
		try{
			int width = (new Integer(widthField.getText())).intValue();			
			int height = (new Integer(heightField.getText())).intValue();									
			Main.view.frame_width = width;
			Main.view.frame_height = height;
			Main.view.show_frame = checkbox.getState();
			hide();
			Main.drawPanel.repaint_all();
		}catch(NumberFormatException e){
			hide();
		}
	}

	static class MyButton extends Button{
		String label;
		final FrameSizeDialog dialog;
		MyButton(FrameSizeDialog dialog, String _label){
			super(_label);
			this.dialog = dialog;
			label = _label;
			this.addMouseListener(new MouseAdapter(){
				public void mousePressed(MouseEvent e){
					dialog.buttonPressed(label);
				}				
			});
		}
	}

}
