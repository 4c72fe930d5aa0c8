// Stand-in for the Thunderhead geometry library (not available): a line segment object.
package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;

public class LineSeg implements ICurve {

   public final Point3d p1;
   public final Point3d p2;

   public LineSeg(Point3d p1, Point3d p2)
   {
      this.p1 = new Point3d(p1);
      this.p2 = new Point3d(p2);
   }

   @Override
   public Mesh getSegments(double relTol)
   {
      return new Mesh(Mesh.LINES, new Point3d[] { p1, p2 }, new int[] { 0, 1 });
   }
}
