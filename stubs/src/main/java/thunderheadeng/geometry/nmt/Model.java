// Stand-in for the Thunderhead non-manifold geometry kernel (not available): planar polygonal faces
// whose loops use shared straight edges, plus loose edges; faces and edges carry group numbers.
package thunderheadeng.geometry.nmt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;

import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.IParametric3D;
import thunderheadeng.geometry.LineSeg3D;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.TransformInfo;
import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.geometry.objs.transform.MatrixXform;

public class Model implements IGeom, Serializable, Cloneable {

   private static final long serialVersionUID = 1L;

   /** corners closer than this are the same corner */
   public static final double POINT_TOL = 1e-9;

   private final ArrayList<Vertex> d_verts = new ArrayList<Vertex>();
   private final ArrayList<Edge> d_edges = new ArrayList<Edge>();
   private final ArrayList<Face> d_faces = new ArrayList<Face>();

   public List<Face> getFaces()
   {
      return d_faces;
   }

   public List<Edge> getEdges()
   {
      return d_edges;
   }

   /**
    * Adds the polygon face through the corners.
    * @return false if it was dropped as degenerate
    */
   public boolean addPolygonFace(int group, Plane3d plane, Point3d... pts)
   {
      return addFace(group, plane, GeomUtil.getLineSegs(0, Arrays.asList(pts)));
   }

   /**
    * Adds one face in the plane bounded by the segments (straight between each curve's ends), which
    * are chained into closed loops: the outer loop and any holes, in any order and direction.
    * @return false if some segments formed no closed loop (they are dropped) or no loop was formed
    */
   public boolean addFace(int group, Plane3d plane, Collection<? extends IParametric3D> curves)
   {
      final List<Vertex[]> segs = new ArrayList<Vertex[]>();
      for (final IParametric3D c : curves) {
         final Vertex a = vertex(c.get(0));
         final Vertex b = vertex(c.get(1));
         if (a != b) {
            segs.add(new Vertex[] { a, b });
         }
      }

      boolean ok = true;
      final Vector3d n = plane.getNormal();
      final Face face = new Face(plane, new int[] { group });
      while (!segs.isEmpty()) {
         final List<Vertex[]> chain = new ArrayList<Vertex[]>();
         chain.add(segs.remove(0));
         final Vertex start = chain.get(0)[0];
         Vertex end = chain.get(0)[1];
         while (end != start) {
            final Vertex[] next = takeSegFrom(segs, end);
            if (next == null) {
               break;
            }
            chain.add(next);
            end = next[1];
         }
         if (end != start || chain.size() < 3 || Math.abs(area(chain, n)) <= POINT_TOL * POINT_TOL) {
            ok = false;
            continue;
         }
         final FaceLoop loop = new FaceLoop();
         for (final Vertex[] s : chain) {
            loop.edges.add(edgeUse(group, s[0], s[1]));
         }
         face.edgeLoops.add(loop);
      }
      if (face.edgeLoops.isEmpty()) {
         return false;
      }

      face.edgeLoops.sort(Comparator.comparingDouble((FaceLoop l) -> -Math.abs(area(uses(l), n))));
      d_faces.add(face);
      return ok;
   }

   /** Adds a loose edge. */
   public void addEdge(int group, LineSeg3D seg)
   {
      final Vertex a = vertex(seg.p1);
      final Vertex b = vertex(seg.p2);
      if (a != b) {
         edgeUse(group, a, b);
      }
   }

   /**
    * Moves every corner by transform, which is given in the frame worldToLocal leads to (null: the
    * world frame); the face planes follow.
    */
   public void transform(ITransform transform, Matrix4d worldToLocal)
   {
      final Matrix4d m = transform.getMatrix();
      if (worldToLocal != null) {
         final Matrix4d localToWorld = new Matrix4d(worldToLocal);
         localToWorld.invert();
         m.mul(m, worldToLocal);
         m.mul(localToWorld, m);
      }

      for (final Vertex v : d_verts) {
         m.transform(v.loc);
      }

      // normals go by the cofactor matrix, which also works for squashing (non-invertible) transforms
      final Matrix3d a = new Matrix3d();
      m.getRotationScale(a);
      final Vector3d[] col = new Vector3d[3];
      for (int i = 0; i < 3; ++i) {
         col[i] = new Vector3d();
         a.getColumn(i, col[i]);
      }
      final Matrix3d cof = new Matrix3d();
      for (int i = 0; i < 3; ++i) {
         final Vector3d c = new Vector3d();
         c.cross(col[(i + 1) % 3], col[(i + 2) % 3]);
         cof.setColumn(i, c);
      }
      for (final Face f : d_faces) {
         final Vector3d n = f.plane.getNormal();
         final Point3d onPlane = new Point3d(n);
         onPlane.scale(-f.plane.d / n.lengthSquared());
         m.transform(onPlane);
         cof.transform(n);
         final double len = n.length();
         if (len > 0) {
            n.scale(1 / len);
         }
         f.plane = new Plane3d(n.x, n.y, n.z, -n.dot(new Vector3d(onPlane)));
      }
   }

   @Override
   public AABox getBoundingBox(AABox box)
   {
      for (final Edge e : d_edges) {
         box.add(e.v1.loc);
         box.add(e.v2.loc);
      }
      return box;
   }

   /** A moved copy. */
   @Override
   public IGeom transform(TransformInfo transform)
   {
      final Model m = clone();
      m.transform(new MatrixXform(transform.getMatrix()), null);
      return m;
   }

   /** Faces count as the triangles they split into, loose edges as lines. */
   @Override
   public int getNumPrims(int primTypes)
   {
      int n = 0;
      final IdentityHashMap<Edge, Edge> used = new IdentityHashMap<Edge, Edge>();
      for (final Face f : d_faces) {
         // a polygon of v corners in all with h holes splits into v + 2h - 2 triangles
         int corners = 0;
         for (final FaceLoop l : f.edgeLoops) {
            corners += l.edges.size();
            for (final EdgeUse u : l.edges) {
               used.put(u.edge, u.edge);
            }
         }
         n += (primTypes & 1) != 0 ? corners + 2 * (f.edgeLoops.size() - 1) - 2 : 0;
      }
      return n + ((primTypes & 2) != 0 ? d_edges.size() - used.size() : 0);
   }

   /** A deep copy. */
   @Override
   public Model clone()
   {
      try {
         final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
         }
         try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (Model) in.readObject();
         }
      } catch (IOException | ClassNotFoundException ex) {
         throw new IllegalStateException(ex);
      }
   }

   ///////////////////////// Utilities ////////////////////////

   static boolean contains(int[] groups, int group)
   {
      return groups != null && Arrays.stream(groups).anyMatch(g -> g == group);
   }

   private Vertex vertex(Point3d p)
   {
      for (final Vertex v : d_verts) {
         if (v.loc.distance(p) <= POINT_TOL) {
            return v;
         }
      }
      final Vertex v = new Vertex(p);
      d_verts.add(v);
      return v;
   }

   /** The use of the edge a-b (made if new), with group added to the edge's groups. */
   private EdgeUse edgeUse(int group, Vertex a, Vertex b)
   {
      for (final Edge e : d_edges) {
         if ((e.v1 == a && e.v2 == b) || (e.v1 == b && e.v2 == a)) {
            if (!e.partOfGroup(group)) {
               e.groups = Arrays.copyOf(e.groups, e.groups.length + 1);
               e.groups[e.groups.length - 1] = group;
            }
            return new EdgeUse(e, e.v1 != a);
         }
      }
      final Edge e = new Edge(a, b, new int[] { group });
      d_edges.add(e);
      return new EdgeUse(e, false);
   }

   /** Removes and returns a segment starting at v (turned round if it ends there), or null. */
   private static Vertex[] takeSegFrom(List<Vertex[]> segs, Vertex v)
   {
      for (int i = 0; i < segs.size(); ++i) {
         final Vertex[] s = segs.get(i);
         if (s[0] == v) {
            return segs.remove(i);
         }
         if (s[1] == v) {
            segs.remove(i);
            return new Vertex[] { s[1], s[0] };
         }
      }
      return null;
   }

   private static List<Vertex[]> uses(FaceLoop loop)
   {
      final List<Vertex[]> segs = new ArrayList<Vertex[]>();
      for (final EdgeUse u : loop.edges) {
         segs.add(new Vertex[] { u.v1(), u.v2() });
      }
      return segs;
   }

   /** The area of the closed chain of segments seen along n (positive when counter-clockwise about n). */
   private static double area(List<Vertex[]> chain, Vector3d n)
   {
      final Vector3d sum = new Vector3d();
      for (final Vertex[] s : chain) {
         final Vector3d c = new Vector3d();
         c.cross(new Vector3d(s[0].loc), new Vector3d(s[1].loc));
         sum.add(c);
      }
      final double len = n.length();
      return len > 0 ? 0.5 * sum.dot(n) / len : 0;
   }
}
