/*
 * Wraps a GeomLocator in a dirty queue. add and update only record the geometry, and the locator
 * is brought up to date when getLocator or getBounds is called, so callers query an index that
 * includes every queued change. Removal takes effect in the locator at once.
 */
package merlin.geom;

import java.util.ArrayList;
import java.util.Set;

import merlin.data.MerlinData;

import thunderheadeng.geometry.AABox;
import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.util.LinkedIdentityHashSet;

public class GeomLocation {

   public AABox getBounds()
   {
      // Goes through getLocator so that pending updates are applied before the bounds are read.
      return getLocator().getBounds();
   }

   public void add(IDisplayableGeomSrc obj)
   {
      d_dirtyGeom.add(obj);
   }

   public void remove(IDisplayableGeomSrc obj)
   {
      // Dropping the object from the queue as well keeps a later flush from putting it back into
      // the locator.
      d_locator.remove(obj);
      d_dirtyGeom.remove(obj);
   }

   public void update(IDisplayableGeomSrc obj)
   {
      d_dirtyGeom.add(obj);
   }

   public GeomLocator getLocator()
   {
      updateDirty();
      return d_locator;
   }

   public void updateDirty()
   {
      if (d_dirtyGeom.isEmpty()) {
         return;
      }

      final ArrayList<IDisplayableGeomSrc> l = new ArrayList<IDisplayableGeomSrc>(d_dirtyGeom);

      // Swapping in a new set before the loop means geometry marked during the loop waits for the
      // next flush instead of being discarded.
      clearDirty();

      // iterate over a copy, so updates may mark further geometry dirty
      for (int i = 0, e = l.size(); i < e; ++i) {
         final IDisplayableGeomSrc obj = l.get(i);
         d_locator.update(obj);
      }
   }

   ///////////////////////// Utilities ////////////////////////

   private void clearDirty()
   {
      d_dirtyGeom = new LinkedIdentityHashSet();
   }

   ///////////////////////// Fields ////////////////////////

   private final GeomLocator d_locator;

   private Set<IDisplayableGeomSrc> d_dirtyGeom;

   ///////////////////////// Constructors ////////////////////////

   public GeomLocation(MerlinData data)
   {
      d_locator = new GeomLocator(data);
      // Called here so that d_dirtyGeom is never null.
      clearDirty();
   }
}
