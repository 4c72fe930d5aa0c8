// Stand-in for the Thunderhead geometry library (not available): faces made from java.awt shapes.
package thunderheadeng.geometry.objs;

import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.Util3D;

public class ShapeGeom {

   /** A flat face: a 2D area placed in the world by a plane's frame. */
   public static class AreaFace implements IPolygon {

      private final Point3d[][] d_loops;
      private final Plane3d d_plane;

      /**
       * @param localToWorld places the area's x, y (z = 0) in the world
       * @param worldToLocal its inverse
       */
      public AreaFace(Area area, Matrix4d localToWorld, Matrix4d worldToLocal)
      {
         // the area's loops in its 2D frame, with their signed areas (Area winds holes against outlines)
         final List<List<Point2d>> loops = new ArrayList<List<Point2d>>();
         final List<Double> areas = new ArrayList<Double>();
         final double[] c = new double[6];
         for (final PathIterator it = area.getPathIterator(null, 1e-3); !it.isDone(); it.next()) {
            switch (it.currentSegment(c)) {
               case PathIterator.SEG_MOVETO:
                  loops.add(new ArrayList<Point2d>());
                  // fall through
               case PathIterator.SEG_LINETO:
                  loops.get(loops.size() - 1).add(new Point2d(c[0], c[1]));
                  break;
               default:
                  break;
            }
         }
         loops.removeIf(l -> l.size() < 3);
         for (final List<Point2d> l : loops) {
            double a2 = 0;
            for (int i = 0; i < l.size(); ++i) {
               final Point2d p = l.get(i), q = l.get((i + 1) % l.size());
               a2 += p.x * q.y - q.x * p.y;
            }
            areas.add(a2);
         }

         // the largest loop first and counter-clockwise about the plane's normal
         final Integer[] order = new Integer[loops.size()];
         for (int i = 0; i < order.length; ++i) {
            order[i] = i;
         }
         Arrays.sort(order, (i, j) -> Double.compare(Math.abs(areas.get(j)), Math.abs(areas.get(i))));
         final boolean reverse = order.length > 0 && areas.get(order[0]) < 0;

         d_loops = new Point3d[order.length][];
         for (int k = 0; k < order.length; ++k) {
            final List<Point2d> l = loops.get(order[k]);
            if (reverse) {
               Collections.reverse(l);
            }
            d_loops[k] = new Point3d[l.size()];
            for (int i = 0; i < l.size(); ++i) {
               d_loops[k][i] = Util3D.xform(localToWorld, new Point3d(l.get(i).x, l.get(i).y, 0));
            }
         }
         d_plane = new Plane3d(localToWorld.m02, localToWorld.m12, localToWorld.m22,
               -(localToWorld.m02 * localToWorld.m03 + localToWorld.m12 * localToWorld.m13
                     + localToWorld.m22 * localToWorld.m23));
      }

      /** the plane of the frame (local z = 0, facing local +z) */
      @Override
      public Plane3d getPlane(boolean normalize)
      {
         final double len = normalize ? d_plane.getNormal().length() : 1;
         return new Plane3d(d_plane.a / len, d_plane.b / len, d_plane.c / len, d_plane.d / len);
      }

      @Override
      public Point3d[][] getLoops()
      {
         return d_loops;
      }
   }
}
