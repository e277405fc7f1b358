/*
 * Gives every vertex of a 2D triangle mesh a depth so that parts of the mesh that fold over
 * themselves are pushed apart. The constructor walks the open boundary once and stores it in
 * silhouette_edges. detect_overlapping_regions then finds pairs of those edges that cross. From
 * each crossing, propagate and propagate_sub grow a pair of overlapping face regions. Regions that
 * share faces are merged in the static MergeFindSet registry, and each merged set gets one depth.
 * Regions look up membership by Face.index, so detect_overlapping_regions assigns those indices
 * before any region is built.
 */
package plugin.rigid;

import board.Vector2D;
import board.Vertex2D;

import java.awt.Point;
import java.util.Vector;

public class DepthAdjust
  {
  /**
   * When false, detect_overlapping_regions only sets every vertex depth to 0.
   */
  public static boolean ENABLED = true;
  public static double AREA_BASE_DEPTH = 0;
  public static double STROKE_BASE_DEPTH = .02;

  /*****************************************************************************
    Detect overlapping regions and assign an appropriate
    depth to each vertex of the regions.
  *****************************************************************************/
  public void detect_overlapping_regions()
    {
    if (!ENABLED)
      {// just set depth equal to zero for all vertices
      for (int i=0; i<mesh.vertices.size(); i++)
        {
        Vertex v = (Vertex) mesh.vertices.elementAt(i);
        v.depth = 0;
        }
      return;
      }
    int count = 0;
    // Ends as the last back-facing face seen in the loop below, or null if every face is
    // front-facing.
    back_facing_face = null;
    for (int i=0; i<mesh.faces.size(); i++)
      {
      Face face = (Face) mesh.faces.elementAt(i);
      // Region and propagate_sub index their flag arrays by this value, so it must equal the
      // face's position in mesh.faces before propagate runs.
      face.index = i;
      face.depth = 0;
      for (int k=0; k<3; k++)
        face.get_vertex(k).depth = 0;
      // Caches the winding; propagate and propagate_sub compare this field so that a region never
      // grows across a change of facing.
      face.is_front_facing = face.is_front_facing();
      if (!face.is_front_facing)
        {
        count++;
        back_facing_face = face;
        }
      }
    Vector intersections = new Vector();
    /******************************************
    - Compute all pairs of non-adjacent silhouette
      edges that intersect each other.
    *******************************************/
    for (int i=0; i<silhouette_edges.size()-2; i++)
      {
      Edge edge = (Edge) silhouette_edges.elementAt(i);
      // Starting at i+2 skips the edge right after edge i, which shares a vertex with it and would
      // always test as crossing in Edge.intersects.
      for (int j=i+2; j<silhouette_edges.size(); j++)
	{
	// the first and the last edge are adjacent
	if (i==0 && j==silhouette_edges.size()-1)
	  continue;
	Edge edge2 = (Edge) silhouette_edges.elementAt(j);

	if (Edge.intersects(edge, edge2))
	  {
	  Edge[] pair = new Edge[2];
	  pair[0] = edge;
	  pair[1] = edge2;
	  intersections.addElement(pair);
	  }
	}
      }
    if (intersections.size()==0)
      {
      for (int i=0; i<mesh.vertices.size(); i++)
        {
        Vertex v = (Vertex) mesh.vertices.elementAt(i);
        v.depth = 0;
        }
      return;
      }
    /****************************************
    - Compute pairs of regions that overlap,
      grown from the faces of each intersecting edge pair.
    ****************************************/
    Vector region_pairs = new Vector();
      for (int i=0; i<intersections.size(); i++)
	{
	Edge[] pair = (Edge[]) intersections.elementAt(i);
	Edge edge1 = pair[0];
	Edge edge2 = pair[1];
	// A silhouette edge has a null face on one side, so this takes whichever side is set.
	Face face1 = edge1.left_face!=null ? edge1.left_face : edge1.right_face;
	Face face2 = edge2.left_face!=null ? edge2.left_face : edge2.right_face;
	propagate(region_pairs, face1, face2);
	}

    /***************************************
    - Generate a union-find set of the faces
      of the overlapping regions.
    ***************************************/
    MergeFindSet.init();
    for (int i=0; i<region_pairs.size(); i++)
    // record regions which will overlap with each other
      {
      Region[] region_pair = (Region[]) region_pairs.elementAt(i);
      // Each region's faces are merged into one set, and regions from different pairs that share a
      // face end up in the same set.
      MergeFindSet.add_set(region_pair[0].faces);
      MergeFindSet.add_set(region_pair[1].faces);
      }
    /***************************************
    - Assign all the different depth values 
      to overlapping regions.
    ***************************************/
    int[] ds = new int[]{-1,1,-2,2,-3,3,-4,4,-5,5,-6};
    // Sets that overlap the previous call's sets move to the front in that earlier order, so a
    // layer keeps its position, and so its depth, between calls.
    MergeFindSet.re_order_sets_according_to_prev_sets();
    for (int i=0; i<MergeFindSet.sets.size(); i++)
      // depth assignment 
      {
      MergeFindSet set = (MergeFindSet) MergeFindSet.sets.elementAt(i);
      for (int j=0; j<set.size(); j++)
	// assign the same depth to each face of the set
	{
	Face face = (Face) set.elementAt(j);
	int d;
	// Positions map to depths that alternate below and above zero: set 0 gets -1, set 1 gets 1 and
	// set 2 gets -2, and from the twelfth set on every set gets -6.
	if (!(i<ds.length))
	  d = -6;
	else
	  d = ds[i];
	// Scaling by .1 gives set 1 a depth of 0.1 and set 10 a depth of -0.6.
	face.depth = d*.1;
	// A vertex shared by faces of different sets keeps the depth of the set handled last, and
	// vertices of faces outside every set keep the 0 set above.
	for (int k=0; k<3; k++)
	  face.get_vertex(k).depth = face.depth;
	}
      }
    }

  /**
   * Skips the call when an earlier pair already holds face1 and face2 on opposite sides; otherwise
   * it grows both regions in turn until neither changes and appends them as a new pair.
   */
  public void propagate(Vector region_pairs, Face face1, Face face2)
    {
    /****************************************
    - Grow a pair of overlapping regions
      starting from the two given faces.
    ****************************************/
    for (int i=0; i<region_pairs.size(); i++)
      {
      Region[] region_pair = (Region[]) region_pairs.elementAt(i);
      if (region_pair[0].contains(face1) && region_pair[1].contains(face2))
	return;
      if (region_pair[0].contains(face2) && region_pair[1].contains(face1))
	return;
      }
    Region region1 = new Region();
    Region region2 = new Region();
    Neighbors neighbors1 = new Neighbors(); //closest neighbors to region1
    Neighbors neighbors2 = new Neighbors(); //closest neighbors to region2
    region1.addElement(face1);
    region2.addElement(face2);
    for (int i=0; i<face1.edges.length; i++)
      {
      Face neighboring_face = face1.edges(i).get_opposite_face(face1);
      // only neighbors facing the same way
      if (neighboring_face!=null   &&   face1.is_front_facing==neighboring_face.is_front_facing)
	{
	// Each neighbor of region1 records the opposite seed as its base face, but propagate_sub tests
	// overlap against the whole region, not this field.
	Neighbor new_neighbor = new Neighbor(neighboring_face, face2);
	neighbors1.addElement(new_neighbor);
	}
      }
    for (int i=0; i<face2.edges.length; i++)
      {
      Face neighboring_face = face2.edges(i).get_opposite_face(face2);
      if (neighboring_face!=null   &&   face2.is_front_facing==neighboring_face.is_front_facing)
	{
	Neighbor new_neighbor = new Neighbor(neighboring_face, face1);
	neighbors2.addElement(new_neighbor);
	}
      }

    int size1;
    int size2;
    // Each round, region2 takes neighbors that overlap region1, then region1 takes those
    // overlapping the enlarged region2; the loop repeats until a full round leaves both sizes
    // unchanged.
    do
      {
      size1 = region1.size();
      size2 = region2.size();
      neighbors2 = propagate_sub(region1, region2, neighbors2);
      neighbors1 = propagate_sub(region2, region1, neighbors1);
      }
    while (size1!=region1.size() ||
	   size2!=region2.size());
    Region[] region_pair = new Region[2];
    region_pair[0] = region1;
    region_pair[1] = region2;
    region_pairs.addElement(region_pair);
    }

  /**
   * Moves into region every neighbor whose face overlaps a non-adjacent face of base_region and
   * queues that face's same-facing neighbors that are not yet listed or in either region. It
   * returns the neighbors not consumed. The loop rereads neighbors.size() on each pass, so entries
   * appended during the pass are tested in the same call.
   */
  public Neighbors propagate_sub(Region base_region,
				 Region region,
				 Neighbors neighbors)
    {
    // Flags are indexed by list position, and since a face is appended only when not already
    // listed, the list holds no more entries than there are faces.
    boolean[] deleted_neighbor = new boolean[mesh.faces.size()];
    for (int i=0; i<neighbors.size(); i++)
      {
      Neighbor neighbor = (Neighbor) neighbors.elementAt(i);
      Face base_face = intersects(neighbor, base_region);
      if (base_face!=null)
	{
	Face face = neighbor.face;
	region.addElement(face);
	// delete the neighbor
	deleted_neighbor[i] = true;

	// propagate from the neighbor
	for (int k=0; k<face.edges.length; k++)
	  {
	  Face neighboring_face = face.edges(k).get_opposite_face(face);
	  if (neighboring_face!=null   &&   face.is_front_facing==neighboring_face.is_front_facing)
	    {
	    if (!neighbors.contains(neighboring_face)
	    && !region.contains(neighboring_face)
	    && !base_region.contains(neighboring_face))
	      {
	      Neighbor new_neighbor = new Neighbor(neighboring_face, base_face);
	      neighbors.addElement(new_neighbor);
	      }
	    }
	  }
	}
      }
    // The list is rebuilt rather than edited in place, which keeps the flag positions aligned with
    // the list while it is scanned.
    Neighbors revised_neighbors = new Neighbors();
    for (int i=0; i<neighbors.size(); i++)
      if (!deleted_neighbor[i])
	revised_neighbors.addElement(neighbors.elementAt(i));
    return revised_neighbors;
    }

  /**
   * Returns the first face of region that shares no vertex with neighbor.face and overlaps it, or
   * null. Skipping faces that share a vertex keeps plain adjacency from pulling a face into a
   * region.
   */
  public Face intersects(Neighbor neighbor, Region region)
    {
    Face face = neighbor.face;
    for (int i=0; i<region.size(); i++)
      {
      Face face2 = (Face) region.elementAt(i);
      if (!face.is_connected_to(face2))
	if (Face.intersects(face,face2))
	  return face2;
      }
    return null;
    }

  Mesh mesh;
  /**
   * Stores the mesh and walks its open boundary, starting from the first edge that has a missing
   * face. Each step takes another boundary edge at the current vertex and moves to its far end,
   * until the walk returns to the start edge. The walk therefore assumes the boundary forms one
   * closed loop through that edge.
   */
  public DepthAdjust(Mesh mesh)
    {
    this.mesh = mesh;
    /**************************************
    - Calculate silhouette_edges.
    **************************************/
    // start an edge on the silhouette boundary
    Edge base_edge = null;
    for (int i=0; i<mesh.edges.size(); i++)
      {
      Edge edge = (Edge) mesh.edges.elementAt(i);
      if (edge.left_face==null ||
	  edge.right_face==null)
	{
	base_edge = edge;
        break;
	}
      }
    silhouette_edges = new Vector();
    Edge edge = base_edge;
    Vertex vertex;
    // Leaving from end when the right face is missing, and from start otherwise, fixes the
    // direction of travel.
    if (edge.right_face==null)
      vertex = edge.end;
    else vertex = edge.start;
    while (true)
      {
      silhouette_edges.addElement(edge);
      edge = find_next_edge(vertex, edge);
      vertex = edge.get_opposite_vertex(vertex);
      if (edge == base_edge)
        break;
      }
    }

  /**
   * Boundary edges in walk order; consecutive entries share a vertex, and so do the last and the
   * first.
   */
  Vector silhouette_edges;
  public Face back_facing_face;
  /**
   * Returns the first boundary edge at v other than prev_edge, or null; when v has several
   * boundary edges, it takes whichever v.edges lists first.
   */
  Edge find_next_edge(Vertex v, Edge prev_edge)
    {
    for (int i=0; i<v.edges.size(); i++)
      {
      Edge edge = (Edge) v.edges.elementAt(i);
      if (edge!=prev_edge &&
	  (edge.left_face==null || edge.right_face==null))
	return edge;
      }
    return null;
    }

  /**
   * Maps a point to integer cell coordinates in an n by n grid over the box from (x0,y0) to
   * (x1,y1). With x0=0, x1=10 and n=5 the step is 2, so x=7.5 lands in cell 3. The int cast
   * truncates toward zero, so x=-1 also lands in cell 0.
   */
  class BucketCoords
    {
    double x0;
    double y0;
    double x_step;
    double y_step;
    public Point coords_to_bucket(Vertex2D v)
      {
      return new Point((int) ((v.x-x0)/x_step),
		       (int) ((v.y-y0)/y_step));
      }
    public Point coords_to_bucket(double x, double y)
      {
      return new Point((int) ((x-x0)/x_step),
		       (int) ((y-y0)/y_step));
      }
    BucketCoords(double x0, double y0, double x1, double y1, int n)
      {
      this.x0 = x0;
      this.y0 = y0;
      x_step = (x1-x0)/n;
      y_step = (y1-y0)/n;
      }
    }
  
  /**
   * Holds faces in insertion order plus one flag per Face.index for constant-time membership; the
   * flag array is sized from mesh.faces when the region is created.
   */
  class Region
    {
    Vector faces;
    boolean[] contains;
    int id;
    public String toString()
      {
      return ""+id;
      }
    Region()
      {
      contains = new boolean[mesh.faces.size()];
      id = (int) (1000*Math.random());
      faces = new Vector();
      }
    boolean contains(Face face)
      {
      return contains[face.index];
      }
    int size()
      {
      return faces.size();
      }
    void addElement(Face face)
      {
      faces.addElement(face);
      contains[face.index] = true;
      }
    Object elementAt(int i)
      {
      return faces.elementAt(i);
      }
    public void print()
      {
      for (int i=0; i<faces.size(); i++)
	  System.out.print(" "+((Face)faces.elementAt(i)).index);
      System.out.println();
      }
    }

  /**
   * A list of Neighbor entries that is searched by face identity in linear time.
   */
  static class Neighbors extends Vector
    {
    void removeElement(Face face)
      {
      for (int i=0; i<size(); i++)
	{
	Neighbor neighbor = (Neighbor) elementAt(i);
	if (neighbor.face==face)
	  {
	  removeElementAt(i);
	  return;
	  }
	}
      }
    boolean contains(Face face)
      {
      for (int i=0; i<size(); i++)
	{
	Neighbor neighbor = (Neighbor) elementAt(i);
	if (neighbor.face == face)
	  return true;
	}
      return false;
      }
    public void print()
      {
      for (int i=0; i<size(); i++)
	System.out.print(" "+((Neighbor)elementAt(i)).face.index);
      System.out.println();
      }
    }
  class Neighbor
    {
    Neighbor(Face _face, Face _base_face)
      {
      face = _face;
      base_face = _base_face;
      }
    Face face;
    Face base_face;
    }
  }
