// Stand-in for the Thunderhead geometry library (not available): a geometry object of a scene node.
package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.search.IResult;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.picking.IIsectCollector;
import thunderheadeng.scene3d.picking.IIsectFilter;

public interface IGeom {
   /** Adds this object's bounds to box and returns box. */
   public AABox getBoundingBox(AABox box);

   /** A moved copy (or this for the identity). */
   public IGeom transform(TransformInfo transform);

   /**
    * The number of primitives of the kinds in the mask primTypes (Mesh.typeBit: 1 faces, 2 lines,
    * 4 points; 7 all).
    */
   public int getNumPrims(int primTypes);

   // The 3D renderer's picking and primitive searches are not rebuilt: by default they find nothing.

   public default IGeom optimize(IPointOptimizer optimizer)
   {
      return this;
   }

   public default void pickPoints(IIsectCollector collector, IIsectFilter filter, Object path,
         Point3d pos, Point3d dir, Vector3d up, ITest<AABox> cancel)
   {
   }

   public default boolean intersectsBox(Object path, IIsectFilter filter, ConvexHull hull)
   {
      return false;
   }

   public default void find(ITest<AABox> query, IResult<? super IPrimitive> result)
   {
   }

   public default void getAll(IResult<? super IPrimitive> result)
   {
   }
}
