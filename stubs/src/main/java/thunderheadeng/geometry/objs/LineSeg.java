// Stand-in for the Thunderhead geometry library (not available): a line segment object.
package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.LineSeg3D;

public class LineSeg extends LineSeg3D implements ICurve {

   private static final long serialVersionUID = 1L;

   public LineSeg(Point3d p1, Point3d p2)
   {
      super(p1, p2);
   }

   @Override
   public Mesh getSegments(double relTol)
   {
      return new Mesh(Mesh.LINES, new Point3d[] { p1, p2 }, new int[] { 0, 1 });
   }
}
