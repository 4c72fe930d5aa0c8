/*
 * Static geometry helpers. They compute distances and compare points within a tolerance, make
 * random 2D directions and find an interior point of a 2D loop, and feed meshes, faces and curves
 * into a Model. They also read Model faces back as polygons, project a face into a java.awt Area,
 * and convert vectors between 2D and 3D. The methods that fill a Model return false when any
 * addPolygonFace or addFace call reports a problem, yet they still attempt every remaining piece.
 */
package merlin.geom;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import merlin.data.egress.geom.RoomUtil;

import thunderheadeng.geometry.IParametric2D;
import thunderheadeng.geometry.Inter2D;
import thunderheadeng.geometry.IParametric3D;
import thunderheadeng.geometry.LineSeg3D;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.ShapeUtil;
import thunderheadeng.geometry.Util;
import thunderheadeng.geometry.Util2D;
import thunderheadeng.geometry.nmt.EdgeUse;
import thunderheadeng.geometry.nmt.Face;
import thunderheadeng.geometry.nmt.FaceLoop;
import thunderheadeng.geometry.nmt.Model;
import thunderheadeng.geometry.objs.ICurve;
import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.geometry.objs.IPlanarFace;
import thunderheadeng.geometry.objs.IPolygon;
import thunderheadeng.geometry.objs.LineSeg;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.geometry.objs.PolyUtil;
import thunderheadeng.geometry.objs.Triangle;
import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.util.theUtil;

public class GeomUtil {

   /**
    * Euclidean distance from the component differences; for example, (0,0,0) to (3,4,0) gives
    * sqrt(25) = 5.
    */
   public static double dist(Tuple3d a, Tuple3d b)
   {
      double vx = b.x - a.x;
      double vy = b.y - a.y;
      double vz = b.z - a.z;

      double vc = vx * vx + vy * vy + vz * vz;
      return Math.sqrt(vc);
   }

   public static double dist(Tuple3f a, Tuple3f b)
   {
      // The differences are taken in float and widened to double before the squares are summed.
      double vx = b.x - a.x;
      double vy = b.y - a.y;
      double vz = b.z - a.z;

      double vc = vx * vx + vy * vy + vz * vz;
      return Math.sqrt(vc);
   }

   // same within tolerance
   public static boolean samePt(Tuple3d a, Tuple3d b, double tol)
   {
      // The test is inclusive: a distance exactly equal to tol counts as the same point.
      return dist(a, b) <= tol;
   }

   public static boolean samePt(Tuple3f a, Tuple3f b, double tol)
   {
      return dist(a, b) <= tol;
   }

   ////////////////////////////////

   public static Vector2d randomVec(final Random rand)
   {
      // Retries until the vector is non-zero, so callers can use it as a direction. Each component
      // lies in [-0.5, 0.5), and the vector is not normalized.
      double x = 0, y = 0;
      while (x == 0 && y == 0) {
         x = rand.nextDouble() - 0.5;
         y = rand.nextDouble() - 0.5;
      }
      return new Vector2d(x, y);
   }

   // find a point inside the polygon by trimming random lines through a boundary point
   public static Point2d findPointInPoly(List<? extends IParametric2D> loop,
         final double pointRelTol)
   {
      // An empty loop has no boundary point, so the result is null.
      if (loop.isEmpty()) {
         return null;
      }

      // The lines start from the point at parameter 0.5 of the first boundary curve.
      final Point2d a = loop.get(0).get(0.5);
      // The fixed seed 0 makes the result repeatable for the same loop.
      final Random rand = new Random(0);

      // Up to ten random directions are tried before falling back to the start point.
      for (int i = 0, endi = 10; i < endi; ++i) {
         final Vector2d v = randomVec(rand);

         // Each pair is read as two parameters along the line a + t·v. A pair whose ends are equal
         // within pointRelTol is skipped as too short.
         for (final double[] vtx : Inter2D.trimLineToPoly(loop, a, v, pointRelTol)) {
            if (theUtil.eq(vtx[0], vtx[1], pointRelTol)) {
               continue;
            }

            // Returns the point at the middle parameter; for example, the pair (0.2, 0.6) gives a
            // + 0.4·v.
            return Util2D.linePoint(a, v, (vtx[1] + vtx[0]) * 0.5);
         }
      }

      // ok, fall back to default...
      return a;
   }

   /**
    * @return true if ok, false if some parts were dropped (e.g. degenerate tris)
    */
   public static boolean addToModel(Model m, int group, Mesh mesh)
   {
      boolean ok = true;

      // The primitive type sets how many indices form one element: 3 for triangles, 4 for quads
      // and 2 for lines.
      switch (mesh.primtype) {
         case Mesh.TRIANGLES:
            for (int i = 0; i < mesh.indices.length;) {
               final Point3d p0 = mesh.vertices[mesh.indices[i++]];
               final Point3d p1 = mesh.vertices[mesh.indices[i++]];
               final Point3d p2 = mesh.vertices[mesh.indices[i++]];
               // ok &= keeps false once any face is rejected, while the loop still adds the rest.
               ok &= m.addPolygonFace(group, new Plane3d(true, p0, p1, p2), p0, p1, p2);
            }
            break;

         case Mesh.QUADS:
            for (int i = 0; i < mesh.indices.length;) {
               final Point3d p0 = mesh.vertices[mesh.indices[i++]];
               final Point3d p1 = mesh.vertices[mesh.indices[i++]];
               final Point3d p2 = mesh.vertices[mesh.indices[i++]];
               final Point3d p3 = mesh.vertices[mesh.indices[i++]];
               ok &= m.addPolygonFace(group, new Plane3d(true, p0, p1, p2, p3), p0, p1, p2, p3);
            }
            break;

         case Mesh.LINES:
            for (int i = 0; i < mesh.indices.length;) {
               final Point3d p0 = mesh.vertices[mesh.indices[i++]];
               final Point3d p1 = mesh.vertices[mesh.indices[i++]];
               // Edges return no status, so line meshes never change ok.
               m.addEdge(group, new LineSeg3D(p0, p1));
            }
            break;

         // An unknown primitive type adds nothing and reports false.
         default:
            // unknown...
            ok = false;
            break;
      }

      return ok;
   }

   /**
    * @return true if ok, false if some parts were dropped (e.g. degenerate tris)
    */
   public static boolean addFaceToModel(Model m, int grp, Plane3d plane,
         Collection<? extends IParametric3D> curves)
   {
      return m.addFace(grp, plane, curves);
   }

   /**
    * @return true if ok, false if some parts were dropped (e.g. degenerate tris)
    */
   public static boolean addFaceToModel(IFace face, Model m, final int grp, double ptTol_r,
         double meshTol_r)
   {
      // A triangle goes in directly as one polygon face.
      if (face instanceof Triangle) {
         final Triangle t = (Triangle) face;
         return m.addPolygonFace(grp, t.getPlane(true), new Point3d[] { t.p1, t.p2, t.p3 });
      } else if (face instanceof IPlanarFace) {
         // Other planar faces become a polygon at relative tolerance ptTol_r, which is then split
         // into its boundary point loops.
         final IPolygon poly = ((IPlanarFace) face).toPoly(ptTol_r);

         final Plane3d plane = poly.getPlane(true);
         final Point3d[][] loops = PolyUtil.getLoops(poly, false);

         final List<LineSeg3D> edges = new ArrayList<LineSeg3D>();

         for (final Point3d[] loop : loops) {
            for (int i = 0; i < loop.length; ++i) {
               final Point3d thisPt = loop[i];
               // The modulo wraps the last point back to the first and closes the loop; for
               // example, 4 points give edges 0-1, 1-2, 2-3 and 3-0.
               final Point3d nextPt = loop[(i + 1) % loop.length];

               // Equal consecutive points would give a zero-length edge, so they are skipped.
               if (thisPt.equals(nextPt)) {
                  continue;
               }

               edges.add(new LineSeg3D(thisPt, nextPt));
            }
         }

         return m.addFace(grp, plane, edges);
      } else {
         boolean ok = true;
         // Non-planar faces are triangulated at meshTol_r and added one triangle at a time.
         final Mesh mesh = face.triangulate(meshTol_r);

         for (int i = 0; i < mesh.indices.length;) {
            final Point3d p0 = mesh.vertices[mesh.indices[i++]];
            final Point3d p1 = mesh.vertices[mesh.indices[i++]];
            final Point3d p2 = mesh.vertices[mesh.indices[i++]];
            ok &= m.addPolygonFace(grp, new Plane3d(true, p0, p1, p2), p0, p1, p2);
         }

         return ok;
      }
   }

   public static void addCurveToModel(ICurve curve, Model m, final int grp, double ptTol_r)
   {
      // A line segment maps to one edge. Any other curve is split into segments at ptTol_r, and
      // its mesh is read two indices per edge.
      if (curve instanceof LineSeg) {
         final LineSeg l = (LineSeg) curve;
         m.addEdge(grp, new LineSeg3D(l.p1, l.p2));
      } else {
         final Mesh mesh = curve.getSegments(ptTol_r);

         for (int i = 0; i < mesh.indices.length;) {
            final Point3d p0 = mesh.vertices[mesh.indices[i++]];
            final Point3d p1 = mesh.vertices[mesh.indices[i++]];
            m.addEdge(grp, new LineSeg3D(p0, p1));
         }
      }
   }

   @SuppressWarnings("unchecked")
   public static List<IFace> extractFaces(Model m, Integer group)
   {
      final List<IFace> result = new ArrayList<IFace>();
      // The double cast reinterprets the raw collection as Face; no element is checked.
      final Collection<Face> nmt_faces = (Collection<Face>) (Collection) m.getFaces();

      for (final Face face : nmt_faces) {
         // A null group takes the faces of every group.
         if (group != null && !face.partOfGroup(group)) {
            continue;
         }

         final IFace f = toGeomFace(face);

         // Faces that have no loop with at least three edges come back null and are left out.
         if (f != null) {
            result.add(f);
         }
      }

      return result;
   }

   @SuppressWarnings("unchecked")
   public static IFace toGeomFace(Face face)
   {
      final List<Point3d[]> ptLoops = new ArrayList<Point3d[]>(face.edgeLoops.size());

      for (final FaceLoop loop : (List<FaceLoop>) (List) face.edgeLoops) {
         // A loop with fewer than three edges cannot bound an area, so it is dropped.
         if (loop.edges.size() < 3) {
            continue;
         }

         final Point3d[] pt_loop = new Point3d[loop.edges.size()];

         for (int i = 0; i < loop.edges.size(); ++i) {
            final EdgeUse edgeUse = (EdgeUse) loop.edges.get(i);

            // Each edge contributes its start vertex, so the points follow the order of the edges.
            pt_loop[i] = edgeUse.v1().loc;
         }

         ptLoops.add(pt_loop);
      }

      // The result is null when every loop was dropped.
      if (ptLoops.isEmpty()) {
         return null;
      }

      return PolyUtil.newPoly(ptLoops.toArray(new Point3d[ptLoops
            .size()][]));
   }

   public static ICurve toGeomCurve(EdgeUse edge)
   {
      return toGeomCurve(edge.curve());
   }

   public static ICurve toGeomCurve(IParametric3D curve)
   {
      // Only linear curves convert, to the segment between parameters 0 and 1; any other curve
      // gives null.
      if (curve.isLinear()) {
         return new LineSeg(curve.get(0), curve.get(1));
      }

      assert (false);
      return null;
   }

   public static Model transform(Model t, ITransform transform, Matrix4d world_to_local)
   {
      // The transform and orientation fix are applied to t.clone(), and that clone is what the
      // method returns.
      t = (Model) t.clone();
      t.transform(transform, world_to_local);

      // Runs after the transform so that face orientation is set from the transformed geometry.
      RoomUtil.ensureProperFaceOrient(t);

      return t;
   }

   public static List<? extends IPolygon> toPolys(IFace f, double relTol)
   {
      // A polygon is returned as a one-element list. Any other face is split into triangles at
      // relTol.
      if (f instanceof IPolygon) {
         return Arrays.asList((IPolygon) f);
      }

      return thunderheadeng.geometry.objs.GeomUtil.convertToTriangles(relTol, f);
   }

   public static Area toArea(Face face)
   {
      return toArea(face, face.plane);
   }

   @SuppressWarnings("unchecked")
   public static Area toArea(Face face, Plane3d base_plane)
   {
      // Curves are projected into base_plane's local 2D frame with its world-to-local matrix.
      final Matrix4d m4d = Util.getWorldToLocalXform(base_plane);

      // Even-odd winding lets inner loops cut holes out of the outer loop.
      final Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);

      for (final FaceLoop loop : (List<FaceLoop>) (List) face.edgeLoops) {
         final List<IParametric2D> curves = new ArrayList<IParametric2D>();

         for (final EdgeUse e : (ArrayList<EdgeUse>) (ArrayList) loop.edges) {
            final IParametric3D curve = e.curve();
            final IParametric2D c2d = curve.projectToPlane(base_plane, m4d);
            curves.add(c2d);
         }

         // Each edge loop becomes its own subpath of the same path.
         ShapeUtil.appendAsSubPath(path, curves);
      }

      return new Area(path);
   }

   public static Vector3d to3d(Vector2d v2, boolean normalize)
   {
      Vector3d v3 = new Vector3d(v2.x, v2.y, 0);

      // A zero-length vector is not scaled, so (0,0) stays zero instead of becoming NaN.
      if (normalize) {
         final double vlensq = v3.lengthSquared();
         if (vlensq > 0) {
            v3.scale(1.0 / Math.sqrt(vlensq));
         }
      }

      return v3;
   }

   public static Vector2d to2d(Vector3d v3, boolean normalize)
   {
      // z is dropped before normalizing, so the length is measured in the plane; for example,
      // (3,4,12) normalizes to (0.6,0.8).
      Vector2d v2 = new Vector2d(v3.x, v3.y);

      if (normalize) {
         final double vlensq = v2.lengthSquared();
         if (vlensq > 0) {
            v2.scale(1.0 / Math.sqrt(vlensq));
         }
      }

      return v2;
   }

}
