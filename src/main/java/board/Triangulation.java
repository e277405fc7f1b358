/*
 * Triangulates a closed boundary by clipping vertices taken from a priority queue, recording each
 * clip as a triangle of boundary indices. The vertices form a circular linked list. After a clip,
 * the two neighbours are marked invalid and replaced by fresh records with new priorities, so
 * stale queue entries are skipped on dequeue rather than updated. It stops when three vertices
 * remain or the queue runs empty.
 */
package board;

import heap.PriorityQueue;

import java.util.Vector;

public class Triangulation {
  public static Vector triangulate(Vector boundary){
    Triangulation triangulation = new Triangulation();
    return triangulation.triangulate_main(boundary);
  }
  Vector triangulate_main(Vector boundary){
    int n = boundary.size();
    // Leaves room for the two records each clip adds on top of the initial n.
    PriorityQueue queue = new PriorityQueue(n * 100);
    
    Vertex[] vertices = new Vertex[n];
    for(int i = 0; i < n; i++){
      Vertex2D v = (Vertex2D)(boundary.elementAt(i));
      vertices[i] = new Vertex(i, v);
    }
    for(int i = 0; i < n; i++){
      Vertex v = vertices[i];
      v.prev = vertices[Util.mod(i-1, n)];
      v.next = vertices[Util.mod(i+1, n)];
      v.update_priority();
      queue.enqueue(v, v.priority);
    }
    
    Vector triangles = new Vector();
    while(true){
      Vertex v = (Vertex)queue.dequeue();
      if(null == v){
        System.out.println("null");
        return triangles;
      }
      if(v.invalid) continue;
      int triangle[] = new int[3];
      triangle[0] = v.index;
      triangle[1] = v.next.index;
      triangle[2] = v.prev.index;
      triangles.addElement(triangle);
      
      if(v.prev.prev == v.next) //only three vertices left
        return triangles;
      v.prev.invalid = true; //invalidate previous vertex record
      v.next.invalid = true; //invalidate next vertex record
      
      // The new records are linked in place of the old neighbours, splicing v out of the ring.
      Vertex prev = new Vertex(v.prev.index, v.prev.v);
      Vertex next = new Vertex(v.next.index, v.next.v);
      prev.prev = v.prev.prev;
      prev.prev.next = prev;
      prev.next = next;
      next.prev = prev;
      next.next = v.next.next;
      next.next.prev = next;
      
      prev.update_priority();
      queue.enqueue(prev, prev.priority);
      next.update_priority();
      queue.enqueue(next, next.priority);
    }
  }
  class Vertex{
    boolean invalid = false;
    Vertex2D v;
    Vertex prev;
    Vertex next;
    int index;
    double priority;
    Vertex(int _index, Vertex2D _v){
      index = _index;
      v = _v;
      invalid = false;
    }
    /**
     * A non-negative cross product gets -Double.MAX_VALUE. Otherwise the priority is the negated
     * distance between the neighbours, which is larger for shorter diagonals.
     */
    void update_priority(){
      Vector2D v0 = new Vector2D(v, prev.v);
      Vector2D v1 = new Vector2D(v, next.v);
      if(Vector2D.cross_product(v0, v1) >= 0){
        priority = -Double.MAX_VALUE;
      }else{
        priority = -Vertex2D.distance(prev.v, next.v);
      }
    }
  }
}
