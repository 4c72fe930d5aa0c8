// Stand-in for the Thunderhead geometry library (not available): a triangle.
package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;

public class Triangle implements IPolygon {

   public final Point3d p1;
   public final Point3d p2;
   public final Point3d p3;

   public Triangle(Point3d p1, Point3d p2, Point3d p3)
   {
      this.p1 = new Point3d(p1);
      this.p2 = new Point3d(p2);
      this.p3 = new Point3d(p3);
   }

   @Override
   public Point3d[][] getLoops()
   {
      return new Point3d[][] { { p1, p2, p3 } };
   }

   @Override
   public Mesh triangulate(double relTol)
   {
      return new Mesh(Mesh.TRIANGLES, new Point3d[] { p1, p2, p3 }, new int[] { 0, 1, 2 });
   }
}
