// Stand-in for the Thunderhead geometry library (not available): polygons from and to point loops.
package thunderheadeng.geometry.objs;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.triangulate.polygon.ConstrainedDelaunayTriangulator;

import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.Util;
import thunderheadeng.geometry.Util3D;

public class PolyUtil {

   /** A polygon with these loops (outer first, then holes). */
   public static IPolygon newPoly(Point3d[][] loops)
   {
      final Point3d[][] copy = new Point3d[loops.length][];
      for (int i = 0; i < loops.length; ++i) {
         copy[i] = new Point3d[loops[i].length];
         for (int j = 0; j < loops[i].length; ++j) {
            copy[i][j] = new Point3d(loops[i][j]);
         }
      }
      return () -> copy;
   }

   /** The polygon's loops; closed repeats each loop's first corner at its end. */
   public static Point3d[][] getLoops(IPolygon poly, boolean closed)
   {
      final Point3d[][] loops = poly.getLoops();
      final Point3d[][] result = new Point3d[loops.length][];
      for (int i = 0; i < loops.length; ++i) {
         final int n = loops[i].length;
         result[i] = new Point3d[closed ? n + 1 : n];
         for (int j = 0; j < result[i].length; ++j) {
            result[i][j] = new Point3d(loops[i][j % n]);
         }
      }
      return result;
   }

   /** The loops (outer first, then holes) in the plane, as triangles (JTS's constrained triangulation). */
   static Mesh triangulate(Plane3d plane, Point3d[][] loops)
   {
      final Matrix4d toLocal = Util.getWorldToLocalXform(plane);
      final Matrix4d toWorld = Util.getLocalToWorldXform(plane);
      final GeometryFactory gf = new GeometryFactory();

      final LinearRing[] rings = new LinearRing[loops.length];
      for (int i = 0; i < loops.length; ++i) {
         final Coordinate[] cs = new Coordinate[loops[i].length + 1];
         for (int j = 0; j < loops[i].length; ++j) {
            final Point3d p = Util3D.xform(toLocal, loops[i][j]);
            cs[j] = new Coordinate(p.x, p.y);
         }
         cs[loops[i].length] = cs[0];
         rings[i] = gf.createLinearRing(cs);
      }
      final LinearRing[] holes = new LinearRing[rings.length - 1];
      System.arraycopy(rings, 1, holes, 0, holes.length);
      final Geometry tris = ConstrainedDelaunayTriangulator.triangulate(gf.createPolygon(rings[0], holes));

      final List<Point3d> verts = new ArrayList<Point3d>();
      for (int i = 0; i < tris.getNumGeometries(); ++i) {
         final Coordinate[] cs = tris.getGeometryN(i).getCoordinates();
         // counter-clockwise about the plane's normal
         final boolean ccw = (cs[1].x - cs[0].x) * (cs[2].y - cs[0].y)
               - (cs[1].y - cs[0].y) * (cs[2].x - cs[0].x) >= 0;
         for (final int j : ccw ? new int[] { 0, 1, 2 } : new int[] { 0, 2, 1 }) {
            verts.add(Util3D.xform(toWorld, new Point3d(cs[j].x, cs[j].y, 0)));
         }
      }
      final int[] indices = new int[verts.size()];
      for (int i = 0; i < indices.length; ++i) {
         indices[i] = i;
      }
      return new Mesh(Mesh.TRIANGLES, verts.toArray(new Point3d[verts.size()]), indices);
   }
}
