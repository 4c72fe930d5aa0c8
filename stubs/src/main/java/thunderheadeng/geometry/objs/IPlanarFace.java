// Stand-in for the Thunderhead geometry library (not available): a flat face.
package thunderheadeng.geometry.objs;

import java.util.List;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.Plane3d;

public interface IPlanarFace extends IFace {
   /** The face's plane; normalize gives it a unit normal. */
   public Plane3d getPlane(boolean normalize);

   /** The face as a polygon (curved edges split within relTol). */
   public IPolygon toPoly(double relTol);

   /** Adds the outer boundary's corners to pts, in order. */
   public void getBoundary(List<Point3d> pts);

   @Override
   public default Mesh triangulate(double relTol)
   {
      return toPoly(relTol).triangulate(relTol);
   }
}
