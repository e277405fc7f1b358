/*
 * Static helpers: a stopwatch in one shared static field, Vector copying and combining, set-like
 * comparisons that rely on contains and so on equals, and a wrapping modulo.
 */
package board;

import java.util.Vector;

public class Util {
    static long time;
    public static void start_timer() {
	time = System.currentTimeMillis();
    }
    public static void print_timer(){
	// Prints the milliseconds since the last start or print, then restarts, giving lap times.
	System.out.println("" + (System.currentTimeMillis() - time));
	time = System.currentTimeMillis();
    }
    public static Vector duplicateVector(Vector v) {
	return (Vector)(v.clone());
    }
    public static Vector appendVector(Vector v0, Vector v1) {
	// Mutates and returns v0. Reading size once lets a Vector appended to itself double instead of
	// looping forever.
	int size = v1.size();
	for (int i = 0; i < size; i++) {
	    v0.addElement(v1.elementAt(i));
	}
	return v0;
    }
    public static Vector reverseVector(Vector v) {
	Vector new_v = new Vector();
	int size = v.size();
	for (int i = 0; i < size; i++) {
	    new_v.addElement(v.elementAt(size - i - 1));
	}
	return new_v;
    }
    public static int mod(int x, int a) {
	// Adds or subtracts a until x lies in [0, a), so mod(-1, 5) is 4. a must be positive, or the
	// loop never ends.
	while (x < 0 || x >= a) {
	    if (x >= a) {
		x = x -a;
	    }
	    if (x < 0) {
		x = x + a;
	    }
	}
	return x;
    }
    public static Vector subtractVector(Vector v0, Vector v1) {
	Vector v = new Vector();
	for (int i = 0; i < v0.size(); i++) {
	    Object o = v0.elementAt(i);
	    if (!v1.contains(o)) {
		v.addElement(o);
	    }
	}
	return v;
    }
    public static Vector connectVector(Vector v0, Vector v1) {
	Vector new_v = duplicateVector(v0);
	int size = v1.size();
	for (int i = 0; i < size; i++) {
	    new_v.addElement(v1.elementAt(i));
	}
	return new_v;
    }

    public static boolean equivalentVector(Vector v0, Vector v1) {
	// Multiplicity is ignored, so [a, a] and [a, b] count as equivalent.
	if (v0.size() != v1.size()) {
	    return false;
	}
	for (int i = 0; i < v0.size(); i++) {
	    Object o = v0.elementAt(i);
	    if (!v1.contains(o)) {
		return false;
	    }
	}
	return true;
    }
    public static boolean isSubsetVector(Vector a, Vector b) {
	for (int i = 0; i < a.size(); i++) {
	    if (!b.contains(a.elementAt(i))) {
		return false;
	    }
	}
	return true;
    }
    public static void printVector(Vector v) {
	int size = v.size();
	for (int i = 0; i < size; i++) {
	    System.out.print("," + v.elementAt(i));
	}
	System.out.println("");
    }
}
