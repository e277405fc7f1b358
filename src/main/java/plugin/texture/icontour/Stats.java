/*
 * Holds a list of Double values copied from the input and computes range, mode, median and mean on
 * demand. Mode and median sort a private copy, leaving nums in input order. Mode counts each value
 * by repeatedly removing binary-search hits from that sorted copy.
 */
package plugin.texture.icontour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class Stats {
    public ArrayList nums;

    /**
     * Returns min, max and max-min in that order; an empty list throws from Collections.min.
     */
    public ArrayList getRange() {
	double min=(Double)Collections.min(nums);
	double max=(Double)Collections.max(nums);
	ArrayList ranges = new ArrayList();
	ranges.add(new Double(min));
	ranges.add(new Double(max));
	ranges.add(new Double(max-min));
	return ranges;
    }

    public Stats(ArrayList someNums) {
	nums = new ArrayList(someNums);
    }
    public Stats(double[] someNums) {
	nums = new ArrayList(someNums.length);
	for(int index=0;index<someNums.length;index++) {
	    nums.add(new Double(someNums[index]));
	}
    }

    /**
     * The list must be sorted for binarySearch. The final failed search is counted too, so a value
     * present k times returns k+1, and a value already removed returns 1.
     */
    private int countMode(Object object,ArrayList list) {
	int index=0;
	int count=0;
	do {
	    index = Collections.binarySearch(list,object);
	    if (index>=0) list.remove(index);
	    count++;
	} while (index>=0);
	return count;
    }

    /**
     * Ties keep the value met first in nums; an empty list returns -100.
     */
    public double getMode() {

	ArrayList duplicate;
	duplicate = new ArrayList(nums);

	Collections.sort(duplicate);
	double highest_count=-100;
	double mode=-100;

	for(Iterator i = nums.iterator();i.hasNext();) {
	    double count=0;
	    Object item;
	    item = i.next();
	    count = countMode(item,duplicate);
	    if (count!=0) {
		if (count>highest_count) {
		    highest_count=count;
		    mode=(Double)item;
		}
	    }
	}
	return mode;
    }

    public double getMedian() {
	ArrayList seq;
	double median = 0;
	seq = new ArrayList(nums);
	Collections.sort(seq);
	int length = seq.size();

	int index = 0;
	// For 1,3,5,7: index 2 averages 3 and 5 to 4.
	if (length % 2 == 0) { // even # of numbers
	    index = length/2;
            double m1 = (Double)seq.get(index-1);
            double m2 = (Double)seq.get(index);
            median = (m1 + m2) / 2.0;
	} else {
	    index = length / 2;
	    median = (Double)seq.get(index);
	}
	return median;
    }

    public double getMean() {
	return getMean(true);
    }

    /**
     * With sample true, the sum is divided by size-1: 2,4,6 gives 6, not 4.
     */
    public double getMean(boolean sample) {
	double sum=0;
	double average=0;

	for(Iterator i = nums.iterator();i.hasNext();)
	    sum+=(Double)i.next();

	if (sample) {
	    average = sum / (nums.size() - 1);
	}
	else {
	    average = sum / (nums.size());
	}
	return average;
    }
}
