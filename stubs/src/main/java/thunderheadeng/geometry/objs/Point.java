// Stand-in for the Thunderhead geometry library (not available): a point geometry object.
package thunderheadeng.geometry.objs;

import java.io.Serializable;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Util3D;

public class Point implements IGeom, Serializable {

   private static final long serialVersionUID = 1L;

   public final Point3d loc;

   public Point(Point3d loc)
   {
      this.loc = new Point3d(loc);
   }

   @Override
   public AABox getBoundingBox(AABox box)
   {
      return box.add(loc);
   }

   @Override
   public IGeom transform(TransformInfo transform)
   {
      return new Point(Util3D.xform(transform.getMatrix(), loc));
   }

   @Override
   public int getNumPrims(int primTypes)
   {
      return (primTypes & 4) != 0 ? 1 : 0;
   }
}
