// Stand-in for the Thunderhead geometry library (not available): making scene nodes.
package thunderheadeng.geometry.objs.node;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.TransformInfo;
import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.geometry.objs.transform.TransformUtil;

public class GeomNodeUtil {

   /** A node holding geom untransformed. */
   public static IGeomNode newNode(IGeom geom)
   {
      return new Node(geom, TransformUtil.IDENTITY);
   }

   private static class Node implements IGeomNode {

      private static final long serialVersionUID = 1L;

      private final IGeom d_geom;
      private final ITransform d_xform;

      Node(IGeom geom, ITransform xform)
      {
         d_geom = geom;
         d_xform = xform;
      }

      @Override
      public IGeom getLocalGeom()
      {
         return d_geom;
      }

      @Override
      public IGeomNode transform(ITransform xform)
      {
         return new Node(d_geom, xform.concatenate(d_xform));
      }

      @Override
      public IGeomNode flatten()
      {
         return newNode(d_geom.transform(new TransformInfo(d_xform)));
      }

      @Override
      public AABox getBoundingBox(AABox box)
      {
         return box.add(flatten().getLocalGeom().getBoundingBox(new AABox()));
      }

      @Override
      public int getNumPrims(int maxPrims)
      {
         return d_geom.getNumPrims(maxPrims);
      }
   }
}
