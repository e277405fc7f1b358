/*
 * Starts the application and holds its shared state in static fields that other classes read
 * directly. main builds the window first, since each frame class sets parentFrame in its
 * constructor. It then creates the GL canvas, record, view, plugin manager and menu, loads the
 * sample data and opens the "Rigid" plugin before showing the window. set_plugin closes the active
 * plugin before opening the new one.
 */
package board;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;

import net.java.games.jogl.GLCanvas;
import net.java.games.jogl.GLCapabilities;
import net.java.games.jogl.GLDrawableFactory;

public class Main{

	static boolean FULL_SCREEN = false;

	public static boolean IS_TABLETPC = false;
	public static boolean UNDO_ENABLED = true;
	public static Window f;
	public static Frame parentFrame;

	public static MyMenuBar menuBar;

	public static DrawPanel drawPanel;
	public static GLCanvas canvas;
	public static Record record;
	public static View view;

	static Plugin plugin;
	static PluginManager pluginManager;

	/**
	 * Shows a blocking file chooser and returns directory plus file name, or null when nothing was
	 * chosen; focus then goes back to the canvas.
	 */
	public static String file_dialog(String title, int type, String directory, String file){
		FileDialog fileDialog = new FileDialog(parentFrame, title, type);
		fileDialog.setDirectory(directory);
		fileDialog.setFile(file);
		fileDialog.setVisible(true);
		canvas.requestFocus();		
		String filename = null;		
		if(fileDialog.getFile() != null){
			filename = fileDialog.getDirectory() + fileDialog.getFile();
		}
		fileDialog.dispose();
		return filename;
	}

	public static void exit(){
		System.exit(0);
	}

	public static void main(String[] args){

		if(FULL_SCREEN){
			f = new MainFrameFullScreen();
		}else{
			f = new MainFrame();
		}
		canvas = GLDrawableFactory.getFactory().createGLCanvas(new GLCapabilities());

		record = new Record();
		view = new View(record);

		pluginManager = new PluginManager();
		if(f instanceof MainFrame){
			menuBar = new MyMenuBar();
			menuBar.setPluginMenu(pluginManager.getNames());
			((MainFrame)f).setMenuBar(menuBar);
		}

		// A relative path, resolved from the working directory.
		record.load("data/man.txt");

		plugin = PluginManager.find_plugin("Rigid");
		plugin.open();
		drawPanel = (DrawPanel)PluginManager.find_plugin("DrawPanel");

		f.setLayout(new BorderLayout());
		f.add(canvas, BorderLayout.CENTER);

		f.pack();
		f.show();
		f.toFront();
	}

	public static void set_plugin(String name){
		Plugin new_plugin = PluginManager.find_plugin(name);
		// An unknown name or the already active plugin leaves everything unchanged.
		if(new_plugin != null && new_plugin != plugin){
			plugin.close();
			plugin = new_plugin;
			plugin.open();
		}
	}
	public static Plugin find_plugin(String name){
		return PluginManager.find_plugin(name);
	}
}
