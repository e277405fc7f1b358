/*
 * Holds a drawing as a Vector of Stroke and a Vector of Area, and reads and writes them as a text
 * file. load hands the open reader to Stroke.load or Area.load each time a line starts with
 * "stroke" or "area", and save writes every stroke and then every area through their own save
 * methods. getStrokes and getAreas return the live Vectors, so callers change the record's
 * contents directly.
 */
package board;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class Record {
	private Vector strokes;
	private Vector areas;
	String filename;
	
	public Record() {
		strokes = new Vector();
		areas = new Vector();
	}

	/**
	 * Keeps the given Vectors themselves, so later changes made by the caller show up in this
	 * record.
	 */
	public Record(Vector strokes, Vector areas) {
		this.strokes = strokes;
		this.areas = areas;
	}

	/**
	 * Drops the last four characters of the name, so "plan.txt" is stored as "plan", and a name
	 * shorter than four characters throws StringIndexOutOfBoundsException. The file read is path
	 * and filename joined with no separator added.
	 */
	public Record(String path, String filename) {
		this.filename = filename.substring(0, filename.length() - 4);
		load(path + filename);
	}

	public void removeStroke(Stroke stroke) {
		strokes.removeElement(stroke);
	}

	public void removeStrokes(Vector _strokes) {
		for (int i = 0; i < _strokes.size(); i++) {
			Stroke stroke = (Stroke) _strokes.elementAt(i);
			strokes.removeElement(stroke);
		}
	}

	public void removeArea(Area area) {
		areas.removeElement(area);
	}

	/**
	 * Shares the other record's Vectors rather than building new ones, so element adds and removes
	 * through either record afterwards are seen by both.
	 */
	public void set(Record record) {
		this.strokes = record.strokes;
		this.areas = record.areas;
	}

	public void addStroke(Stroke stroke) {
		strokes.addElement(stroke);
	}

	public void addStrokes(Vector _strokes) {
		strokes = Util.appendVector(strokes, _strokes);
	}

	public void addArea(Area area) {
		areas.addElement(area);
	}

	public void addAreas(Vector _areas) {
		areas = Util.appendVector(areas, _areas);
	}

	/**
	 * Builds fresh Vectors from each element's get_duplicated result, so adding or removing
	 * elements on the result leaves this record's lists unchanged.
	 */
	public Record get_duplicated() {
		Vector new_strokes = new Vector();
		for (int i = 0; i < strokes.size(); i++) {
			Stroke stroke = (Stroke) strokes.elementAt(i);
			new_strokes.addElement(stroke.get_duplicated());
		}
		Vector new_areas = new Vector();
		for (int i = 0; i < areas.size(); i++) {
			Area area = (Area) areas.elementAt(i);
			new_areas.addElement(area.get_duplicated());
		}
		return new Record(new_strokes, new_areas);
	}

	/**
	 * Both lists are reset before reading, so an IOException part-way leaves only what was read
	 * before it; the error is printed, not thrown, and lines starting with neither tag are
	 * skipped.
	 */
	public void load(String filename) {
		strokes = new Vector();
		areas = new Vector();
		try {
			BufferedReader in = new BufferedReader(new FileReader(filename));
			while (true) {
				String line = in.readLine();
				if (line == null) 
					break;
				if (line.startsWith("stroke")) {
					Stroke stroke = new Stroke();
					stroke.load(in);
					strokes.addElement(stroke);
				} else if (line.startsWith("area")) {
					Area area = new Area();
					area.load(in);
					areas.addElement(area);
				}
			}
			in.close();
		} catch (IOException e) {
			System.out.print("IO Error " + e);
		}
	}

	public void save(String filename) {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(filename));
			for (int i = 0; i < strokes.size(); i++) {
				Stroke s = (Stroke) strokes.elementAt(i);
				s.save(out);
			}
			for (int i = 0; i < areas.size(); i++) {
				Area a = (Area) areas.elementAt(i);
				a.save(out);
			}
			out.flush();
			out.close();
		} catch (IOException e) {
			System.out.print("IO Error " + e);
		}
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException when the record has no strokes.
	 */
	public Stroke getLastStroke() {
		return (Stroke) strokes.elementAt(strokes.size() - 1);
	}

	public void clear() {
		strokes = new Vector();
		areas = new Vector();
	}

	public Vector getStrokes() {
		return strokes;
	}

	public Vector getAreas() {
		return areas;
	}
}
