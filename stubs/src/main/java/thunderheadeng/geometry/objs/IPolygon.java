// Stand-in for the Thunderhead geometry library (not available): a flat face with straight edges.
package thunderheadeng.geometry.objs;

import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Plane3d;

public interface IPolygon extends IPlanarFace {
   /** The corners: the outer loop first, then the holes. */
   public Point3d[][] getLoops();

   /** Adds the polygon's bounds to box and returns box. */
   public default AABox getBoundingBox(AABox box)
   {
      for (final Point3d[] loop : getLoops()) {
         for (final Point3d p : loop) {
            box.add(p);
         }
      }
      return box;
   }

   @Override
   public default Plane3d getPlane(boolean normalize)
   {
      return new Plane3d(normalize, getLoops()[0]);
   }

   @Override
   public default void getBoundary(List<Point3d> pts)
   {
      pts.addAll(Arrays.asList(getLoops()[0]));
   }

   @Override
   public default IPolygon toPoly(double relTol)
   {
      return this;
   }

   @Override
   public default Mesh triangulate(double relTol)
   {
      return PolyUtil.triangulate(getPlane(true), getLoops());
   }
}
