/*
 * Receives the label of a chosen item from menus added through MyMenuBar.addMenu.
 */
package board;

public interface MyMenuListener{
    void menuSelected(String label);
}
