// Stand-in for the Thunderhead geometry kernel (not available): a straight edge between two corners,
// shared by the faces that use it; groups says which groups it belongs to.
package thunderheadeng.geometry.nmt;

import java.io.Serializable;

public class Edge implements Serializable {

   private static final long serialVersionUID = 1L;

   public final Vertex v1;
   public final Vertex v2;
   public int[] groups;

   Edge(Vertex v1, Vertex v2, int[] groups)
   {
      this.v1 = v1;
      this.v2 = v2;
      this.groups = groups;
   }

   public boolean partOfGroup(int group)
   {
      return Model.contains(groups, group);
   }
}
