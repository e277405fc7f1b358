package plugin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class InfoDialogClosure2 extends WindowAdapter
{
  final InfoDialog dialog;

  InfoDialogClosure2(InfoDialog dialog)
  {
    this.dialog = dialog;
  }

  public void windowClosing(WindowEvent e)
  {
    dialog.setVisible(false);
  }

}
