// Stand-in for the Thunderhead geometry kernel (not available): a corner shared by edges.
package thunderheadeng.geometry.nmt;

import java.io.Serializable;

import javax.vecmath.Point3d;

public class Vertex implements Serializable {

   private static final long serialVersionUID = 1L;

   public final Point3d loc;

   Vertex(Point3d loc)
   {
      this.loc = new Point3d(loc);
   }
}
