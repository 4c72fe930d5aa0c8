// Stand-in for the Thunderhead geometry kernel (not available): a closed chain of edge uses bounding a face.
package thunderheadeng.geometry.nmt;

import java.io.Serializable;
import java.util.ArrayList;

public class FaceLoop implements Serializable {

   private static final long serialVersionUID = 1L;

   /** in order, each ending where the next starts */
   public final ArrayList<EdgeUse> edges = new ArrayList<EdgeUse>();
}
