package merlin.geom;

import java.util.Map;

import merlin.data.MerlinData;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.search.Containment;
import thunderheadeng.geometry.search.IResult;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.util.LinkedIdentityHashMap;

/** Finds a model's geometry objects by their bounding boxes. */
public class GeomLocator {

   private final Map<IDisplayableGeomSrc, AABox> d_boxes = new LinkedIdentityHashMap<>();

   public GeomLocator(MerlinData data)
   {
   }

   /** The box around everything indexed. */
   public AABox getBounds()
   {
      final AABox all = new AABox();
      for (final AABox box : d_boxes.values()) {
         all.add(box);
      }
      return all;
   }

   /** Indexes obj (an IMerlinGeomSrc) at its current bounds. */
   public void update(IDisplayableGeomSrc obj)
   {
      d_boxes.put(obj, ((IMerlinGeomSrc) obj).getBounds());
   }

   public void remove(IDisplayableGeomSrc obj)
   {
      d_boxes.remove(obj);
   }

   /**
    * Marks in result every object whose box the test touches; only those wholly inside the test
    * unless includePartial.
    */
   @SuppressWarnings({ "rawtypes", "unchecked" })
   public void find(ITest test, IResult result, boolean includePartial)
   {
      for (final Map.Entry<IDisplayableGeomSrc, AABox> e : d_boxes.entrySet()) {
         final Containment c = test.test(e.getValue());
         if (c == Containment.INSIDE || (includePartial && c == Containment.INTERSECTS)) {
            result.mark(e.getKey(), c);
         }
      }
   }
}
