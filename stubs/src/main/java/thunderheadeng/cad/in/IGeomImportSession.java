// Stand-in for the Thunderhead CAD import library (not available): what an import gives back.
package thunderheadeng.cad.in;

import java.util.ArrayList;
import java.util.List;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.util.IPropertySet;

public interface IGeomImportSession {

   /** the length unit the imported geometry is given in */
   public static final IPropertySet.Prop<Unit<?>> DST_LENGTH_UNIT = new IPropertySet.Prop<Unit<?>>(
         "IGeomImportSession.DST_LENGTH_UNIT", SI.METER);

   /** An imported node: its geometry (DisplayGeom.EMPTY for none) and children, under its transform. */
   public static class Node {
      public final String name;
      public final ITransform transform;
      public final DisplayGeom dg;
      public final List<Node> children = new ArrayList<Node>();

      public Node(String name, ITransform transform, DisplayGeom dg)
      {
         this.name = name;
         this.transform = transform;
         this.dg = dg;
      }
   }
}
