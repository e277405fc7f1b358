/*
 * Shows a modeless dialog titled "Manual" over the main frame with two lines of usage text. It
 * becomes visible as soon as it is constructed. It is centred on the frame before its labels are
 * added and laid out. Closing the window, or pressing a button that calls back into it, only hides
 * the dialog and does not dispose it.
 */
package plugin;

import board.Main;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class InfoDialog extends Dialog
{
  /**
   * Button that reports its own label to the owning dialog on mouse press; the dialog ignores the
   * label and just hides itself.
   */
  static class MyButton extends Button
  {
    final InfoDialog dialog;

    MyButton(InfoDialog dialog, String label)
    {
      this.dialog = dialog;
      setLabel(label);
      addMouseListener(new MouseAdapter()
      {
        public void mousePressed(MouseEvent e)
        {
          dialog.buttonPressed(getLabel());
        }
      });
    }

  }

  static class WindowCloser extends WindowAdapter
  {
    final InfoDialog dialog;

    WindowCloser(InfoDialog dialog)
    {
      this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e)
    {
      dialog.setVisible(false);
    }

  }

  InfoDialog()
  {
    // Passing false makes the dialog modeless, so the canvas stays usable while it is shown.
    super(Main.parentFrame, false);
    setTitle("Manual");
    setSize(200, 100);
    center();
    setLayout(new FlowLayout());
    add(new Label("Clik to add / remove a handle"));
    add(new Label("Drag to move a handle"));
    addWindowListener(new WindowCloser(this));
    setSize(200, 100);
    doLayout();
    setVisible(true);
  }

  void buttonPressed(String label)
  {
    setVisible(false);
  }

  /**
   * Places the dialog's top-left corner so the dialog sits in the middle of the parent frame,
   * clamped at zero. Example: a frame at x=0 that is 100 wide with a 200-wide dialog gives 0 +
   * (100 - 200) / 2 = -50, which becomes 0.
   */
  void center()
  {
    Rectangle bounds = Main.parentFrame.getBounds();
    Rectangle dbounds = getBounds();
    int x = bounds.x + (bounds.width - dbounds.width) / 2;
    int y = bounds.y + (bounds.height - dbounds.height) / 2;
    x = Math.max(x, 0);
    y = Math.max(y, 0);
    setLocation(x, y);
  }

}
