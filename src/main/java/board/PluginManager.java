/*
 * Builds the list of plugins once, at construction, into the static plugins Vector: a DrawPanel
 * first, then one instance of each class file in ./plugin/ whose name ends in "Plugin", loaded by
 * reflection as plugin.<name>. getNames and find_plugin read that shared list; find_plugin returns
 * the first plugin whose name matches, or null.
 */
package board;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

public class PluginManager{
    public static Vector plugins;
    boolean is_plugin(Class _class){
	if(_class.getName().endsWith("Plugin")) return true;
	return false;
    }
    PluginManager(){
	File directory=new File("./plugin/");
	// list returns null when the directory is missing or unreadable; the list is still reset to
	// hold only the DrawPanel before that check.
	String[] files=directory.list(new PluginFileFilter());
	
	plugins=new Vector();
	plugins.addElement(new DrawPanel());
	
	if(files==null){
	    return;
	}
	for(int i=0;i<files.length;i++){
	    try{
		System.out.println("plugin."+files[i].substring(0,files[i].length()-6));
		// The substring removes the 6-character ".class" suffix, so "FooPlugin.class" is loaded as
		// plugin.FooPlugin.
		Class _class=Class.forName("plugin."+files[i].substring(0,files[i].length()-6));
		if(is_plugin(_class)){
		    Plugin plugin=(Plugin)_class.newInstance();
		    plugins.addElement(plugin);
		    System.out.println("loading "+_class);
		}
	    } catch (ClassNotFoundException e) {
		// A failure is printed and only that file is skipped; the remaining files still load.
		System.out.println(""+e);
	    } catch (InstantiationException e) {
		System.out.println(""+e);
	    } catch (IllegalAccessException e) {
		System.out.println(""+e);
	    }
	}
    }
    public Vector getNames(){
	Vector names=new Vector();
	for(int i=0;i<plugins.size();i++){
	    Plugin plugin=(Plugin)plugins.elementAt(i);
	    names.addElement(plugin.getName());
	}
	return names;
    }
    public static Plugin find_plugin(String name){
	for(int i=0;i<plugins.size();i++){
	    Plugin plugin=(Plugin)plugins.elementAt(i);
	    if(plugin.getName().equals(name)) return plugin;
	}
	return null;
    }
    class PluginFileFilter implements FilenameFilter{
	public boolean accept(File dir,String name){
	    if(name.endsWith(".class")&&name.substring(1,name.length()-6).endsWith("Plugin")) return true;
	    return false;
	}
    }
}
