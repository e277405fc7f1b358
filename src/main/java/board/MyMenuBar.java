/*
 * Builds an AWT menu bar with fixed File and Tool menus, an optional Plugin menu and menus added
 * by listeners, and sends every item click through one handler. Each item registers the bar as its
 * action listener, so actionPerformed receives all clicks and dispatches on the item's label.
 * Labels registered through addMenu go to their listener first; the built-in labels then call into
 * Main's plugin, draw panel and flags. Two tables hold shared state: one maps labels to listeners
 * for dispatch, the other maps listeners to their menus so removeMenu can take them off the bar.
 */
package board;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

public class MyMenuBar extends MenuBar implements ActionListener{
    /**
     * Filled by addMenu; if a later addMenu uses the same label, Hashtable.put replaces the
     * earlier listener.
     */
    Hashtable label_to_listener=new Hashtable();
    /**
     * Each value is a Vector of Menus, so repeated addMenu calls with one listener accumulate
     * here.
     */
    Hashtable listener_to_menu=new Hashtable();
    /**
     * Appends the menu at the right end of the bar. Because actionPerformed checks these labels
     * before the built-in ones, a listener item labelled "save" goes to the listener and not to
     * Main.plugin.save.
     */
    public void addMenu(MyMenuListener listener,String name,String[] items){
	Menu menu=new Menu();
	menu.setLabel(name);
	for(int i=0;i<items.length;i++){
	    String label=items[i];
	    menu.add(new MyMenuItem(this,label));
	    label_to_listener.put(label,listener);
	}
	this.add(menu);
	Vector menus=(Vector)listener_to_menu.get(listener);
	// The assignment inside put creates the Vector on this listener's first menu and leaves menus
	// non-null for the next line.
	if(menus==null) listener_to_menu.put(listener,menus=new Vector());
	menus.addElement(menu);
    }
    /**
     * The labels here are the exact strings that actionPerformed compares against, so renaming one
     * needs the matching change there.
     */
    MyMenuBar(){
	Menu menu_file=new Menu();
	menu_file.setLabel("File");
	menu_file.add(new MyMenuItem(this,"load"));
	String[] file_labels={"save","swf","frame size","tablet mode","enable undo","exit"};
	for(int i=0;i<file_labels.length;i++){
	    menu_file.add(new MyMenuItem(this,file_labels[i]));
	}
	this.add(menu_file);

	Menu menu_tool=new Menu();
	menu_tool.setLabel("Tool");
	String[] tool_labels={"draw","fill","smooth","spoit","select","erase","redraw","zoom","scroll"};
	for(int i=0;i<tool_labels.length;i++){
	    menu_tool.add(new MyMenuItem(this,tool_labels[i]));
	}
	this.add(menu_tool);
    }
    /**
     * The order of the checks matters: listener labels first, then File labels, then the Plugin
     * menu, then the rest; the first match returns.
     */
    public void actionPerformed(ActionEvent e){
	if(e.getSource() instanceof MyMenuItem){
	    String label=((MyMenuItem)e.getSource()).getLabel();
	    MyMenuListener listener=(MyMenuListener)label_to_listener.get(label);
	    if(listener!=null){
		listener.menuSelected(label);
		return;
	    }
	    if(label.equals("load")){
		Main.plugin.load();
		return;
	    }
	    if(label.equals("exit")){
		System.exit(0);
		return;
	    }
	    if(label.equals("save")){
		Main.plugin.save();
		return;
	    }
	    if(label.equals("swf")){
		Main.drawPanel.store_swf();
		return;
	    }
	    // Plugin items carry arbitrary plugin names, so the parent menu's label decides instead; a
	    // plugin named like an earlier File label is handled as that File action.
	    if(((Menu)((MyMenuItem)e.getSource()).getParent()).getLabel().equals("Plugin")){
		Main.set_plugin(label);
		return;
	    }
	    if(label.equals("frame size")){
		new FrameSizeDialog(Main.parentFrame);
		return;
	    }
	    if(label.equals("tablet mode")){
		// After the flag flips, the cursors are rebuilt and the current tool is switched to again,
		// so the cursor matches the new mode.
		Main.IS_TABLETPC=!Main.IS_TABLETPC;
		Main.drawPanel.init_cursors();
		Main.drawPanel.switch_tool(Main.drawPanel.current_tool);
		return;
	    }
	    if(label.equals("enable undo")){
		Main.UNDO_ENABLED=!Main.UNDO_ENABLED;
		return;
	    }
	    if(label.equals("zoom")){
		Main.drawPanel.switch_tool(DrawPanel.ZOOM_TOOL);
		return;
	    }
	    if(label.equals("scroll")){
		Main.drawPanel.switch_tool(DrawPanel.SCROLL_TOOL);
		return;
	    }
	    if(label.equals("fill")){
		Main.drawPanel.switch_tool(DrawPanel.FILL_TOOL);
		return;
	    }
	    if(label.equals("spoit")){
		Main.drawPanel.switch_tool(DrawPanel.SPOIT_TOOL);
		return;
	    }
	    if(label.equals("smooth")){
		Main.drawPanel.switch_tool(DrawPanel.SMOOTH_TOOL);
		return;
	    }
	    if(label.equals("redraw")){
		Main.drawPanel.switch_tool(DrawPanel.REDRAW_TOOL);
		return;
	    }
	    if(label.equals("select")){
		Main.drawPanel.switch_tool(DrawPanel.SELECT_TOOL);
		return;
	    }
	    if(label.equals("draw")){
		Main.drawPanel.switch_tool(DrawPanel.DRAW_TOOL);
		return;
	    }
	    if(label.equals("redraw")){
		Main.drawPanel.switch_tool(DrawPanel.REDRAW_TOOL);
		return;
	    }
	    if(label.equals("erase")){
		Main.drawPanel.switch_tool(DrawPanel.ERASE_TOOL);
		return;
	    }
	    if(label.equals("triangulation")){
		Area.type++;
		return;
	    }
	}
    }
    /**
     * Each call appends another Plugin menu. Its labels are not put in label_to_listener, so
     * clicks fall through to the parent-label check in actionPerformed and select the plugin
     * through Main.set_plugin.
     */
    public void setPluginMenu(Vector plugin_names){
	Menu menu=new Menu();
	menu.setLabel("Plugin");
	for(int i=0;i<plugin_names.size();i++){
	    menu.add(new MyMenuItem(this,(String)plugin_names.elementAt(i)));
	}
	this.add(menu);
    }
    /**
     * Expects the listener to have been passed to addMenu before; remove returns null for an
     * unknown listener, and the loop then dereferences it.
     */
    public void removeMenu(MyMenuListener listener){
	Vector menus=(Vector)listener_to_menu.remove(listener);
	for(int i=0;i<menus.size();i++) remove((Menu)menus.elementAt(i));
    }
    /**
     * Registers the bar as its action listener on creation, so every item created with this class
     * reports to that bar's actionPerformed.
     */
    static class MyMenuItem extends MenuItem{
	final MyMenuBar menu_bar;
	MyMenuItem(MyMenuBar menu_bar,String label){
	    this.menu_bar=menu_bar;
	    setLabel(label);
	    addActionListener(menu_bar);
	}
    }
}
