/*
 * Keeps a static list of disjoint face sets, searched linearly and merged by copying, so that
 * regions sharing a face collapse into one set. init clears the list before each grouping, but
 * prev_sets survives it so that the new sets can be reordered to follow the previous call's order.
 */
package plugin.rigid;

import java.util.Vector;

public class MergeFindSet extends Vector
  {
  public static void show()
    {
    System.out.println("MFSET");
    for (int j=0; j<sets.size(); j++)
      {
      Vector set = (Vector) sets.elementAt(j);
      System.out.println("set ");
      for (int i=0; i<set.size(); i++)
	System.out.print(" "+((Face)set.elementAt(i)).index);
      System.out.println();
      }
    }
  public static boolean intersects(Vector set1, Vector set2)
    {
    for (int i=0; i<set1.size(); i++)
      if (set2.contains(set1.elementAt(i)))
	return true;
    return false;
    }
  public static void init()
    {
    sets = new Vector();
    }
  /**
   * Returns the set that holds key, or creates and registers a one-element set if none does.
   */
  public static MergeFindSet find(Object key)
    {
    for (int i=0; i<sets.size(); i++)
      {
      MergeFindSet set = (MergeFindSet) sets.elementAt(i);
      if (set.contains(key))
	return set;
      }
    MergeFindSet set = new MergeFindSet();
    set.addElement(key);
    sets.addElement(set);
    return set;
    }
  /**
   * Merges every set that holds an element of set into the set of its first element; set must not
   * be empty.
   */
  public static void add_set(Vector set)
    {
    Object key = set.elementAt(0);
    MergeFindSet first_set = find(key);
    for (int i=1; i<set.size(); i++)
      {
      Object key_j = set.elementAt(i);
      MergeFindSet set_j = find(key_j);
      if (first_set!=set_j)
	merge(first_set, set_j);
      }
    }
  /**
   * Copies the elements of set1 that set0 lacks into set0, then drops set1 from the registry.
   */
  public static void merge(MergeFindSet set0, MergeFindSet set1)
    {
    for (int i=0; i<set1.size(); i++)
      {
      Object obj = set1.elementAt(i);
      if (!set0.contains(obj))
	set0.addElement(obj);
      }
    sets.removeElement(set1);
    }
  MergeFindSet()
    {}
  public static Vector sets = new Vector();

  /**
   * Sets overlapping a previous set go first, in the previous order, followed by the rest; the
   * result becomes prev_sets for the next call.
   */
  public static void re_order_sets_according_to_prev_sets()
    {
    Vector re_ordered_sets = new Vector();
    for (int i=0; i<prev_sets.size(); i++)
      {
      Vector prev_set = (Vector) prev_sets.elementAt(i);
      for (int j=0; j<sets.size(); j++)
	{
	Vector set = (Vector) sets.elementAt(j);
	if (intersects(prev_set, set))
	  {
	  re_ordered_sets.addElement(set);
	  sets.removeElement(set);
	  j--;
	  }
	}
      }
    for (int i=0; i<sets.size(); i++)
      re_ordered_sets.addElement(sets.elementAt(i));
    sets = re_ordered_sets;
    prev_sets = sets;
    }
  public static Vector prev_sets = new Vector();
  }
