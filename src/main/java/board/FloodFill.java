/*
 * Traces closed outlines through a set of freehand strokes so that a region can be filled. A fill
 * starts from a point and casts a horizontal ray to the right. The ray is cut at the first stroke
 * edge it meets, and the walk then follows stroke polylines, switching at whichever crossing edge
 * is nearest ahead (ties are broken by angle), until it returns to the ray. If the traced loop
 * does not enclose the point, the strokes it used are dropped and the trace repeats. Before
 * tracing, short connector strokes are added across small gaps between strokes, found by local
 * distance minima. Enclosed strokes are then traced as inner loops and spliced into the outline
 * through bridges, and the result becomes an Area. The static visited_strokes is rewritten by
 * every trace and read by callers afterwards, so concurrent traces would overwrite each other's
 * results.
 */
package board;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

public class FloodFill {
  /**
   * Strokes switched to during the most recent find_loop_main call. It is reset at the start of
   * each trace and read afterwards by _find_enclosing_loop and visit_inner_loops to drop those
   * strokes.
   */
  public static Vector visited_strokes;
  /**
   * Connector strokes made by the latest add_gap_filling_strokes call; each call replaces the
   * whole list.
   */
  public static Vector gaps = new Vector();
  /**
   * Looks along the edge [v0, v1] for the place where the walk must leave it. Each crossing or
   * touching edge of an overlapping stroke becomes a candidate, with its distance from v0 and the
   * heading the walk would take, and the nearest candidate wins. Returns null when there is no
   * candidate, or when continuing to v2 on the current stroke ranks first.
   */
  Intersection find_intersection(Stroke stroke, Vertex2D v0, Vertex2D v1, Vertex2D v2, Vector strokes, boolean is_terminal) {
    Edge2D edge = new Edge2D(v0, v1);
    Vector2D vec0 = new Vector2D(v1, v0);
    // the bbox of the polyline [v0, v1].
    Rectangle2D bbox = new Stroke(v0, v1, stroke).get_bbox();
    Vector cross_points = new Vector();
    for (int i = 0; i < strokes.size(); i++) {
      Stroke _stroke = (Stroke)strokes.elementAt(i);
      // The bounding-box test only skips strokes that cannot reach the edge; each overlapping
      // stroke is then checked edge by edge.
      if (Rectangle2D.overlaps(bbox, _stroke.bbox)) {
        for (int k = 0; k < _stroke.points.size()-1; k++) {
          Edge2D _edge = new Edge2D((Vertex2D)_stroke.points.elementAt(k),
                                    (Vertex2D)_stroke.points.elementAt(k+1));
          // The test is by object reference, not by position, so it excludes the edges that share
          // a vertex object with [v0, v1], such as the neighbouring edges of the current stroke.
          if (edge.start == _edge.start || edge.start == _edge.end ||
              edge.end == _edge.start || edge.end == _edge.end) {
              // adjacent edges
              ;
          } else {
            Vertex2D cross_point = null;
            if (Edge2D.touch(_edge, v0)) {
              // disregard because we cannot divide up _edge at that point.
              ;
            } else {
              // forward gives the walking direction on _stroke after the switch: true keeps the
              // stroke's point order and false reverses it. The branches are tried in order, so an
              // endpoint at v1 beats a touch along the edge, which beats a proper crossing.
              boolean forward = true;
              _stroke.is_terminal(k);
              _stroke.is_terminal(k+1);
              if (touch(v1, _edge.start)) {
                cross_point = v1;
              } else if (touch(v1, _edge.end)) {
                cross_point = v1;
                forward = false;
              } else if (Edge2D.touch(edge, _edge.start)) {
                // if _edge.end is on the left of [v0, v1], it is not a cross point.
                if (on_the_right(v0, v1, _edge.end)) {
                  cross_point = _edge.start;
                }
              } else if (Edge2D.touch(edge, _edge.end)) {
                // if _edge.start is on the left of [v0, v1], it is not a cross point.
                if (on_the_right(v0, v1, _edge.start)) {
                  cross_point = _edge.end;
                  forward = false;
                }
              } else if (Edge2D.touch(_edge, v1)) {
                cross_point = v1; // very rare case...
                // Here v1 lies inside _edge, so the side of _edge.end picks the direction, as for
                // a proper crossing.
                if (on_the_right(v0, v1, _edge.end)) {
                  forward = true;
                } else {
                  forward = false;
                }
              } else if (Edge2D.cross(edge, _edge)) {
                cross_point = Edge2D.cross_point(edge, _edge);
                // The walk heads toward whichever end of _edge lies on the right of [v0, v1], so
                // it turns the same way at every crossing.
                if (on_the_right(v0, v1, _edge.end)) {
                  forward = true;
                } else {
                  forward = false;
                }
              }
              if (cross_point != null) {
                if (forward) {
                  // Going forward, the walk resumes from k with step +1. The backward case uses
                  // k+1 and step -1, so prev_index is always the vertex behind the crossing.
                  int prev_index = k;
                  int step = 1;
                  Vector2D vec1 = new Vector2D(_edge.start, _edge.end);
                  // The angle between the current edge and the new heading only matters to break
                  // ties between candidates at equal distance.
                  double angle = Vector2D.get_angle_360(vec0, vec1);
                  cross_points.addElement(new Intersection(cross_point, _stroke, prev_index, step, Vertex2D.distance(v0, cross_point), angle));
                } else {
                  int prev_index = k+1;
                  int step = -1;
                  Vector2D vec1 = new Vector2D(_edge.end, _edge.start);
                  double angle = Vector2D.get_angle_360(vec0, vec1);
                  cross_points.addElement(new Intersection(cross_point, _stroke, prev_index, step, Vertex2D.distance(v0, cross_point), angle));
                }
              }
            }
          }
        }
      }
    }
    if (cross_points.size() == 0) {
      return null;
    }
    // Staying on the current stroke at v1 competes with the crossings. Its distance is the full
    // edge length, so any crossing before v1 outranks it, while a crossing exactly at v1 is ranked
    // against it by angle. Without v2 there is no such option, and the nearest crossing is taken.
    Intersection continue_current_path = null;
    if (v2 != null) {
      double angle = Vector2D.get_angle_360(vec0, new Vector2D(v1, v2));
      continue_current_path = new Intersection(v1, null, 0, 0, Vertex2D.distance(v0, v1), angle);
      cross_points.addElement(continue_current_path);
    }
    Object[] array = new Object[cross_points.size()];
    for (int i = 0; i < cross_points.size(); i++) {
      array[i] = cross_points.elementAt(i);
    }
    // After sorting, the smallest distance is first; at equal distance, the larger angle comes
    // first.
    Arrays.sort(array, new MyComparatorPathLength());
    // Reference comparison: if staying on the stroke won, the caller keeps walking the current
    // stroke.
    if (array[0] == continue_current_path) {
      return null;
    } else {
      return (Intersection)array[0];
    }
  }
  /**
   * Each static entry point makes a fresh FloodFill, but all of them share the static
   * visited_strokes and gaps.
   */
  public static Vector find_enclosing_loop(Vertex2D v, Vector strokes) {
    return new FloodFill()._find_enclosing_loop(v, strokes);
  }
  public static Vector find_loop(Vertex2D v, Vector strokes) {
    return new FloodFill()._find_loop(v, strokes);
  }

  /**
   * Traces a loop from the ray at v. When the loop misses v, the strokes that trace switched to
   * are removed and the trace restarts on the remaining strokes.
   */
  public Vector _find_enclosing_loop(Vertex2D v, Vector strokes) {
    strokes = find_loop_preprocess(strokes);
    while (true) {
      Vector loop = find_loop_main(v, strokes);
      if (loop == null) return null; // exterior loop is not found.
      // if v is not enclosed by loop, subtract strokes found in this process and retry
      if (Area.enclose(loop, v)) {
        return loop;
      } else {
        strokes = Util.subtractVector(strokes, visited_strokes);
      }
    }
  }

  /**
   * Uses the same preprocessing as the enclosing search, but returns the first traced loop whether
   * or not it surrounds v.
   */
  public Vector _find_loop(Vertex2D v, Vector strokes) {
    strokes = find_loop_preprocess(strokes);
    return find_loop_main(v, strokes);
  }
  /**
   * True when the cross product of start→end with start→v is non-negative, so points on the line
   * through start and end count as on the right.
   */
  boolean on_the_right(Vertex2D start, Vertex2D end, Vertex2D v) {
    Vector2D vec0 = new Vector2D(start, end);
    Vector2D vec = new Vector2D(start, v);
    return (Vector2D.cross_product(vec0, vec) >= 0.0);
  }

  /**
   * Keeps the strokes that closedBy reports as inside the loop taken as a stroke; these are the
   * candidate holes.
   */
  Vector gather_enclosed_strokes(Vector loop, Vector strokes) {
    Stroke loop_stroke = new Stroke(loop);
    Vector enclosed_strokes = new Vector();
    for (int i = 0; i < strokes.size(); i++) {
      Stroke stroke = (Stroke)strokes.elementAt(i);
      if (stroke.closedBy(loop_stroke)) {
        enclosed_strokes.addElement(stroke);
      }
    }
    return enclosed_strokes;
  }

  /**
   * Picks the stroke whose closest vertex pair with the loop is shortest; the strict < keeps the
   * earliest stroke on ties.
   */
  Bridge find_bridge(Vector loop, Vector strokes) {
    double min = Double.MAX_VALUE;
    Bridge shortest_bridge = null;
    for (int i = 0; i < strokes.size(); i++) {
      Stroke stroke = (Stroke)strokes.elementAt(i);
      Bridge bridge = find_bridge(loop, stroke);
      if (bridge.length < min) {
        min = bridge.length;
        shortest_bridge = bridge;
      }
    }
    return shortest_bridge;
  }
  /**
   * Brute-force search of every loop vertex against every stroke vertex; a 40-point loop and a
   * 25-point stroke take 1000 distance checks. The indices are kept so that visit_inner_loops can
   * splice the loop at base_index.
   */
  Bridge find_bridge(Vector loop, Stroke stroke) {
    double min = Double.MAX_VALUE;
    Bridge bridge = null;
    for (int i = 0; i < loop.size(); i++) {
      Vertex2D base = (Vertex2D)loop.elementAt(i);
      for (int j = 0; j < stroke.points.size(); j++) {
        Vertex2D target = (Vertex2D)stroke.points.elementAt(j);
        double length = Vertex2D.distance(base, target);
        if (length < min) {
          min = length;
          bridge = new Bridge();
          bridge.base = base;
          bridge.target = target;
          bridge.target_stroke = stroke;
          bridge.base_index = i;
          bridge.target_index = j;
          bridge.length = length;
        }
      }
    }
    return bridge;
  }
  /**
   * A shortest link from a loop vertex (base, at base_index) to a vertex of another stroke
   * (target, at target_index in target_stroke), used to cut the outline open to reach a hole.
   */
  class Bridge {
    Vertex2D base;
    Vertex2D target;
    Stroke target_stroke;
    int base_index;
    int target_index;
    double length;
  }
  /**
   * Adds a three-point connector (v0, midpoint, v1) unless a stroke with the same ends, in either
   * order and within the touch tolerance, already exists. A gap is found from both of its strokes,
   * so this keeps one connector per gap. The new Vertex2D ends share no objects with the strokes,
   * which matters for the reference test in find_intersection.
   */
  public static void add_if_not_exist(Vector filling_strokes, Vertex2D v0, Vertex2D v1) {
    for (int i = 0; i < filling_strokes.size(); i++) {
      Stroke stroke = (Stroke)filling_strokes.elementAt(i);
      if (touch(stroke.firstPoint(), v0) && touch(stroke.lastPoint(), v1)) {
        return;
      } else if (touch(stroke.firstPoint(), v1) && touch(stroke.lastPoint(), v0)) {
        return;
      }
    }
    filling_strokes.addElement(new Stroke(new Vertex2D(v0), Vertex2D.mid_point(v0, v1), new Vertex2D(v1)));
  }
  /**
   * Gap width at a vertex pair: the smallest distance from each vertex to the edges around the
   * other vertex. A missing neighbour at a stroke end stays MAX_VALUE; if neither stroke has any
   * neighbour, the result is MAX_VALUE and no gap is recorded.
   */
  public static double edge_distance(Stroke stroke0, Stroke stroke1, int index0, int index1) {
    Vertex2D prev0 = stroke0.getPoint(index0-1);
    Vertex2D v0 = stroke0.getPoint(index0);
    Vertex2D next0 = stroke0.getPoint(index0+1);
    Vertex2D prev1 = stroke1.getPoint(index1-1);
    Vertex2D v1 = stroke1.getPoint(index1);
    Vertex2D next1 = stroke1.getPoint(index1+1);
    double d0 = Double.MAX_VALUE;
    double d1 = Double.MAX_VALUE;
    double d2 = Double.MAX_VALUE;
    double d3 = Double.MAX_VALUE;
    if (prev0 != null) d0 = new Edge2D(prev0, v0).distance(v1);
    if (next0 != null) d1 = new Edge2D(v0, next0).distance(v1);
    if (prev1 != null) d2 = new Edge2D(prev1, v1).distance(v0);
    if (next1 != null) d3 = new Edge2D(v1, next1).distance(v0);
    return Math.min(Math.min(d0, d1), Math.min(d2, d3));
  }
  /**
   * True if any edge around index0 crosses any edge around index1, meaning the strokes already
   * meet there.
   */
  public static boolean edge_cross(Stroke stroke0, Stroke stroke1, int index0, int index1) {
    Vertex2D a0 = stroke0.getPoint(index0-1);
    Vertex2D b0 = stroke0.getPoint(index0);
    Vertex2D c0 = stroke0.getPoint(index0+1);
    Vertex2D a1 = stroke1.getPoint(index1-1);
    Vertex2D b1 = stroke1.getPoint(index1);
    Vertex2D c1 = stroke1.getPoint(index1+1);
    if (a0 != null && a1 != null && Edge2D.cross(new Edge2D(a0, b0), new Edge2D(a1, b1))) return true;
    if (c0 != null && a1 != null && Edge2D.cross(new Edge2D(b0, c0), new Edge2D(a1, b1))) return true;
    if (a0 != null && c1 != null && Edge2D.cross(new Edge2D(a0, b0), new Edge2D(b1, c1))) return true;
    if (c0 != null && c1 != null && Edge2D.cross(new Edge2D(b0, c0), new Edge2D(b1, c1))) return true;
    return false;
  }
  /**
   * Descends from (index0, index1) toward a pair of locally closest vertices. Stroke0's vertex and
   * its two neighbours are each paired with the nearest of stroke1's three vertices around index1,
   * and the search moves to the best pair. Every move strictly lowers the pair distance, so the
   * loop ends once the current vertex is best and its partner is index1 itself.
   */
  public static int[] local_search_pair(Stroke stroke0, Stroke stroke1, int index0, int index1) {
    // search the local minimum.
    while (true) {
      Vertex2D v0a = stroke0.getPoint(index0-1);
      Vertex2D v0b = stroke0.getPoint(index0);
      Vertex2D v0c = stroke0.getPoint(index0+1);
      ClosestVertex closest_to_v0a = find_minimum(v0a, stroke1, index1);
      ClosestVertex closest_to_v0b = find_minimum(v0b, stroke1, index1);
      ClosestVertex closest_to_v0c = find_minimum(v0c, stroke1, index1);
      // Ties favour staying at index0, then stepping back. A missing neighbour scores MAX_VALUE,
      // so it loses to real vertices.
      if (closest_to_v0b.d <= closest_to_v0a.d && closest_to_v0b.d <= closest_to_v0c.d) {
        if (index1 == closest_to_v0b.index1) {
          int[] pair = {index0, index1};
          return pair;
        } else {
          index1 = closest_to_v0b.index1;
        }
      } else if (closest_to_v0a.d <= closest_to_v0b.d && closest_to_v0a.d <= closest_to_v0c.d) {
        index0--;
        index1 = closest_to_v0a.index1;
      } else { // (closest_to_v0c.d <= closest_to_v0a.d && closest_to_v0c.d <= closest_to_v0b.d)
        index0++;
        index1 = closest_to_v0c.index1;
      }
    }
  }
  // find the minimum distance from v0a to vertices in stroke1 when index1 is the starting point.
  public static ClosestVertex find_minimum(Vertex2D v0a, Stroke stroke1, int index1) {
    if (v0a == null) return new ClosestVertex(Double.MAX_VALUE, index1);
    Vertex2D v1a = stroke1.getPoint(index1-1);
    Vertex2D v1b = stroke1.getPoint(index1);
    Vertex2D v1c = stroke1.getPoint(index1+1);
    double a = Double.MAX_VALUE;
    double b = Double.MAX_VALUE;
    double c = Double.MAX_VALUE;
    if (v1a != null) a = Vertex2D.distance(v0a, v1a);
    if (v1b != null) b = Vertex2D.distance(v0a, v1b);
    if (v1c != null) c = Vertex2D.distance(v0a, v1c);
    // Ties prefer index1, then index1-1. For a=2, b=2, c=1 the result is c at index1+1; for a=1,
    // b=1, c=3 it stays at index1.
    if (b <= a && b <= c) {
      return new ClosestVertex(b, index1);
    } else if (a <= b && a <= c) {
      return new ClosestVertex(a, index1-1);
    } else {
      return new ClosestVertex(c, index1+1);
    }
  }
  FloodFill(){
  }
  /**
   * A candidate place to leave the current edge. It holds the point, the stroke to switch to (null
   * for staying on the current one), where and which way to continue, and the distance from the
   * edge start and the angle used for ranking.
   */
  class Intersection {
    Vertex2D vertex;
    Stroke stroke;
    int prev_index, step;
    double distance;
    double angle;
    int type;
    Intersection(Vertex2D _vertex, Stroke _stroke, int _prev_index, int _step,
        double _distance, double _angle) {
      vertex = _vertex; stroke = _stroke;
      prev_index = _prev_index;
      step = _step;
      distance = _distance;
      angle = _angle;
    }
  }
  // smaller the length is, hight the priority.
  class MyComparatorPathLength implements Comparator{
    /**
     * Only exactly equal double distances fall through to the angle test.
     */
    public int compare(Object obj0, Object obj1){
      if (((Intersection)obj0).distance == ((Intersection)obj1).distance) {
        if (((Intersection)obj0).angle < ((Intersection)obj1).angle)
          return 1;
        else if (((Intersection)obj0).angle > ((Intersection)obj1).angle)
          return -1;
        else
          return 0;
      } else if (((Intersection)obj0).distance > ((Intersection)obj1).distance)
        return 1;
      else
        return -1;
    }
  }
  /**
   * Returns the midpoint of the segment with the smallest midpoint x, so a point at its height
   * lies on a segment. With no segments, the result stays at (MAX_VALUE, MAX_VALUE).
   */
  public static Vertex2D find_leftmost_edge(Vector strokes) {
    Vertex2D left_most = new Vertex2D(Double.MAX_VALUE, Double.MAX_VALUE);
    for (int i = 0; i < strokes.size(); i++) {
      Stroke stroke = (Stroke)strokes.elementAt(i);
      for (int j = 0; j < stroke.size()-1; j++) {
        Vertex2D v0 = stroke.getPoint(j);
        Vertex2D v1 = stroke.getPoint(j+1);
        Vertex2D v = Vertex2D.mid_point(v0, v1);
        if (v.x < left_most.x) {
          left_most = v;
        }
      }
    }
    return left_most;
  }
  public static Vector find_enclosure(Vector strokes) {
    Vertex2D v = find_leftmost_edge(strokes);
    v.x = -100000; // start far to the left, at the height of the leftmost edge.
    return find_loop(v, strokes);
  }
  public static Area fill(Vertex2D p, Vector strokes) {
    return new FloodFill()._fill(p, strokes);
  }
  /**
   * Order matters: visit_inner_loops reads the visited_strokes left by the enclosing trace. A null
   * result means no loop around v was found.
   */
  public Area _fill(Vertex2D v, Vector strokes) {
    Vector loop = _find_enclosing_loop(v, strokes);
    if (loop == null) return null;
    loop = visit_inner_loops(loop, strokes);
    return new Area(loop, DrawPanel.brushColor);
  }
  /**
   * Positions within 0.00001 count as the same point; the gap and terminal tests use the same
   * tolerance.
   */
  static boolean touch(Vertex2D v0, Vertex2D v1) {
    return (Vertex2D.distance(v0, v1) < 0.00001);
  }
  /**
   * Drops strokes with fewer than two points, which have no edge to walk or cross.
   */
  public static Vector remove_dots(Vector strokes) {
    Vector result = new Vector();
    for (int i = 0; i < strokes.size(); i++) {
      Stroke stroke = (Stroke)strokes.elementAt(i);
      if (stroke.size() > 1) {
        result.addElement(stroke);
      }
    }
    return result;
  }
  /**
   * Bounding boxes are refreshed first because the pair test relies on bbox. Every ordered pair is
   * checked, including a stroke with itself. The gap limit is the sum of both radius values, so
   * radii of 2.5 and 1.5 allow gaps narrower than 4.
   */
  public static Vector add_gap_filling_strokes(Vector strokes) {
    for (int i = 0; i < strokes.size(); i++) {
      Stroke stroke = (Stroke)strokes.elementAt(i);
      stroke.update_bbox();
    }
    Vector filling_strokes = new Vector();
    for (int i = 0; i < strokes.size(); i++) {
      Stroke stroke0 = (Stroke)strokes.elementAt(i);
      for (int j = 0; j < strokes.size(); j++) {
        Stroke stroke1 = (Stroke)strokes.elementAt(j);
        double radius = stroke0.radius + stroke1.radius;
        if (Rectangle2D.overlaps(stroke0.bbox, stroke1.bbox)) {
          Vector local_minimums = get_local_minimums(stroke0, stroke1, radius);
          for (int k = 0; k < local_minimums.size(); k++) {
            Vertex2D[] v = (Vertex2D[])local_minimums.elementAt(k);
            add_if_not_exist(filling_strokes, v[0], v[1]);
          }
        }
      }
    }
    System.out.println("gaps "+filling_strokes.size());
    // The result is the original strokes followed by the connectors.
    FloodFill.gaps = filling_strokes;
    return Util.connectVector(strokes, filling_strokes);
  }
  /**
   * True if either vertex lies on an edge next to the other, meaning the strokes already touch
   * there.
   */
  public static boolean edge_touch(Stroke stroke0, Stroke stroke1, int index0, int index1) {
    Vertex2D a0 = stroke0.getPoint(index0-1);
    Vertex2D b0 = stroke0.getPoint(index0);
    Vertex2D c0 = stroke0.getPoint(index0+1);
    Vertex2D a1 = stroke1.getPoint(index1-1);
    Vertex2D b1 = stroke1.getPoint(index1);
    Vertex2D c1 = stroke1.getPoint(index1+1);
    if (a0 != null && Edge2D.touch(new Edge2D(a0, b0), b1)) return true;
    if (c0 != null && Edge2D.touch(new Edge2D(b0, c0), b1)) return true;
    if (a1 != null && Edge2D.touch(new Edge2D(a1, b1), b0)) return true;
    if (c1 != null && Edge2D.touch(new Edge2D(b1, c1), b0)) return true;
    return false;
  }

  // the main part of find_loop.
  public Vector find_loop_main(Vertex2D v, Vector strokes) {
    // The ray reaches 1000000 units right of v and is cut back to its first hit during the walk.
    Stroke init_horizontal_stroke = new Stroke(v, new Vertex2D(v.x+1000000, v.y));
    return find_loop_main(strokes, init_horizontal_stroke);
  }
  /**
   * Each step adds the current point, then either advances along the stroke or switches stroke at
   * the intersection. Arriving back on the ray closes the loop. Returns null if the ray hits
   * nothing or after 500 points.
   */
  public Vector find_loop_main(Vector strokes, Stroke init_horizontal_stroke) {
    // create a new strokes, because we will add init_horizontal_stroke to the strokes.
    strokes = Util.duplicateVector(strokes);
    strokes.addElement(init_horizontal_stroke);
    // Reset here so that it lists only this trace's strokes.
    visited_strokes = new Vector();
    Stroke stroke = init_horizontal_stroke;
    int prev_index = 0;
    int step = 1;
    Vector loop = new Vector();
    Vertex2D prev_v = init_horizontal_stroke.getPoint(0);
    do {
      loop.addElement(new Vertex2D(prev_v));
      Vertex2D next_v = stroke.getPoint(prev_index+step);
      Vertex2D next_next_v = null;
      // next_next_v stays null past either end of the stroke. For example, size 4, prev_index 2
      // and step 1 give index 4 > 3, so there is no option to continue.
      if (prev_index+step+step < 0 || prev_index+step+step > stroke.size()-1) ; // nothing.
      else next_next_v = stroke.getPoint(prev_index+step+step);
      // the next edge is [next_v, next_next_v].
      Intersection intersection = find_intersection(stroke, prev_v, next_v, next_next_v, strokes, stroke.is_terminal(prev_index+step));
      if (stroke == init_horizontal_stroke) {
        // special step.
        if (intersection == null) {
          // something is wrong.
          return null;
        } else {
          // cut init_horizontal_stroke at the first boundary it meets.
          init_horizontal_stroke.lastPoint().warp(intersection.vertex);
        }
      }
      // The ray now ends at the first boundary point, so meeting it again means the walk has gone
      // all the way round.
      if (intersection != null && intersection.stroke == init_horizontal_stroke) {
        // find the loop!
        loop.removeElementAt(0); // remove the dummy
        loop.removeElementAt(0); // remove one of the duplicated points on the boundary.
        return loop;
      }
      // At index 0 or at the last index, step flips, so the walk comes back along the other side
      // of an open stroke end.
      if (intersection == null) {
        prev_index += step;
        prev_v = next_v;
        if (prev_index == stroke.points.size()-1 || prev_index == 0) {
          // turn back at the end of the stroke.
          step *= -1;
        }
      } else {
        if (!visited_strokes.contains(intersection.stroke)) {
          visited_strokes.addElement(intersection.stroke);
        }
        stroke = intersection.stroke;
        prev_index = intersection.prev_index;
        step = intersection.step;
        prev_v = intersection.vertex;
        // When the switch lands on the new stroke's next vertex, the walk steps past it so the
        // next edge has non-zero length.
        next_v = stroke.getPoint(prev_index+step);
        if (touch(intersection.vertex, next_v)) {
          prev_index += step;
        }
      }
    } while (loop.size() != 500);
    // Reached only after 500 points without returning to the ray.
    System.out.println("infinite loop error in FloodFill!");
    return null;
  }
  /**
   * Turns strokes inside the outline into holes. The outline's strokes are removed and the
   * enclosed ones preprocessed; then, one bridge at a time, an inner loop is traced and spliced in
   * until no strokes remain. Each round removes at least the bridge's target stroke.
   */
  Vector visit_inner_loops(Vector loop, Vector strokes) {
    strokes = Util.subtractVector(strokes, visited_strokes);
    strokes = gather_enclosed_strokes(loop, strokes);
    strokes = find_loop_preprocess(strokes);
    while (strokes.size() > 0) {
      Bridge bridge = find_bridge(loop, strokes);
      // The ray runs from the loop vertex to the target vertex and is cut at the first stroke it
      // meets.
      Vector inner_loop = find_loop_main(strokes, new Stroke(bridge.base, new Vertex2D(bridge.target)));
      if (inner_loop == null) { // no loop traced: fill without this hole
        strokes.removeElement(bridge.target_stroke);
        continue;
      }
      // Keyhole splice: the outline up to base, then the inner loop, then back to its first point
      // and to base, then the rest. For L0..L3 with base_index 1 and inner loop I0, I1, I2, the
      // result is L0, L1, I0, I1, I2, I0, L1, L2, L3.
      Vector new_loop = new Vector();
      for (int i = 0; i <= bridge.base_index; i++) {
        new_loop.addElement(loop.elementAt(i));
      }
      new_loop = Util.appendVector(new_loop, inner_loop);
      new_loop.addElement(new Vertex2D((Vertex2D)inner_loop.elementAt(0)));
      new_loop.addElement(new Vertex2D(bridge.base));
      for (int i = bridge.base_index+1; i < loop.size(); i++) {
        new_loop.addElement(loop.elementAt(i));
      }
      loop = new_loop;
      // The target stroke and every stroke used by the inner trace now belong to this hole, so
      // they are removed.
      strokes.removeElement(bridge.target_stroke);
      strokes = Util.subtractVector(strokes, visited_strokes);
    }
    return loop;
  }
  // find the pair vertices that are the local mimimum of their distnace.
  public static Vector get_local_minimums(Stroke stroke0, Stroke stroke1, double radius) {
    // Each local minimum on stroke1 is refined by local_search_pair. A pair is kept when the edges
    // there neither touch nor cross and the gap is wider than 0.00001 but narrower than radius.
    // Repeated pairs are merged later by add_if_not_exist.
    Vector pairs = new Vector();
    for (int index0 = 0; index0 < stroke0.size(); index0++) {
      Vertex2D v0 = stroke0.getPoint(index0);
      Vector minimums = get_local_minimums(stroke1, v0, radius);
      for (int j = 0; j < minimums.size(); j++) {
        int index1 = ((Integer)minimums.elementAt(j)).intValue();
        int[] pair = local_search_pair(stroke0, stroke1, index0, index1);
        // the two edges at the pair should not touch or cross.
        if (edge_touch(stroke0, stroke1, pair[0], pair[1]) ||
            edge_cross(stroke0, stroke1, pair[0], pair[1])) ; // forget this pair.
        else {
          Vertex2D pair_v0 = stroke0.getPoint(pair[0]);
          Vertex2D pair_v1 = stroke1.getPoint(pair[1]);
          double d = edge_distance(stroke0, stroke1, pair[0], pair[1]);
          if (d > 0.00001 && d < radius) {
            Vertex2D[] pair_v = {pair_v0, pair_v1};
            pairs.addElement(pair_v);
          }
        }
      }
    }
    return pairs; // Vertex2D[] pairs
  }
  public static Vector get_local_minimums(Stroke stroke, Vertex2D v, double radius) {
    Vector minimums = new Vector();
    // Padding with MAX_VALUE at both ends lets the end points compare against a neighbour. An
    // index counts when it is below the previous distance and not above the next, so for 5, 3, 3,
    // 4 only index 1 counts.
    double[] distance = new double[stroke.size()+2];
    distance[0] = Double.MAX_VALUE;
    distance[stroke.size()+1] = Double.MAX_VALUE;
    for (int i = 0; i < stroke.points.size(); i++) {
      distance[i+1] = Vertex2D.distance(stroke.getPoint(i), v);
    }
    for (int i = 0; i < stroke.size(); i++) {
      if (distance[i+1] < distance[i] && distance[i+1] <= distance[i+2]) {
        minimums.addElement(new Integer(i));
      }
    }
    return minimums;
  }
  public Vector find_loop_preprocess(Vector strokes) {
    strokes = add_gap_filling_strokes(strokes);
    strokes = remove_dots(strokes);
    return strokes;
  }
  /**
   * True when next_index is a terminal of stroke and coincides, within 0.00001, with a terminal at
   * intersection.index or intersection.index+1 of the other stroke.
   */
  boolean is_terminal_connect(Stroke stroke, VertexOnStroke intersection, int next_index) {
    if (!stroke.is_terminal(next_index)) return false;
    Vertex2D v1 = stroke.getPoint(next_index);
    Vertex2D p0 = intersection.stroke.getPoint(intersection.index);
    if (Vertex2D.distance(v1, p0) < 0.00001 && intersection.stroke.is_terminal(intersection.index)) {
      return true;
    }
    Vertex2D p1 = intersection.stroke.getPoint(intersection.index+1);
    if (Vertex2D.distance(v1, p1) < 0.00001 && intersection.stroke.is_terminal(intersection.index+1)) {
      return true;
    }
    return false;
  }
}
