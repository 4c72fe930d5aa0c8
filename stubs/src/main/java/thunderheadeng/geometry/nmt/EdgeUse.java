// Stand-in for the Thunderhead geometry kernel (not available): an edge as used by one face loop, in the loop's direction.
package thunderheadeng.geometry.nmt;

import java.io.Serializable;

import thunderheadeng.geometry.IParametric3D;
import thunderheadeng.geometry.LineSeg3D;

public class EdgeUse implements Serializable {

   private static final long serialVersionUID = 1L;

   public final Edge edge;
   /** true when the loop runs from the edge's v2 to its v1 */
   public final boolean reversed;

   EdgeUse(Edge edge, boolean reversed)
   {
      this.edge = edge;
      this.reversed = reversed;
   }

   /** where the use starts */
   public Vertex v1()
   {
      return reversed ? edge.v2 : edge.v1;
   }

   /** where the use ends */
   public Vertex v2()
   {
      return reversed ? edge.v1 : edge.v2;
   }

   public IParametric3D curve()
   {
      return new LineSeg3D(v1().loc, v2().loc);
   }
}
