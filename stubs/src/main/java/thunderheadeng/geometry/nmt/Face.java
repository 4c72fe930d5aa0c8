// Stand-in for the Thunderhead geometry kernel (not available): a planar face bounded by loops
// (the largest first; the others are holes).
package thunderheadeng.geometry.nmt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import thunderheadeng.geometry.Plane3d;

public class Face implements Serializable {

   private static final long serialVersionUID = 1L;

   public Plane3d plane;
   public final ArrayList<FaceLoop> edgeLoops = new ArrayList<FaceLoop>();
   public int[] groups;

   Face(Plane3d plane, int[] groups)
   {
      this.plane = plane;
      this.groups = groups;
   }

   public boolean partOfGroup(int group)
   {
      return Model.contains(groups, group);
   }

   /** Turns the face over: the plane faces the other way and every loop runs backwards. */
   public void flip()
   {
      plane = plane.flip();
      for (final FaceLoop loop : edgeLoops) {
         final ArrayList<EdgeUse> uses = new ArrayList<EdgeUse>(loop.edges);
         Collections.reverse(uses);
         loop.edges.clear();
         for (final EdgeUse u : uses) {
            loop.edges.add(new EdgeUse(u.edge, !u.reversed));
         }
      }
   }
}
