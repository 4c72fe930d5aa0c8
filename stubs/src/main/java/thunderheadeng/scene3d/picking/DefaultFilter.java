// Stand-in for the Thunderhead 3D renderer's picking (the renderer is not rebuilt): accepts objects of a class.
// The geometry types only concerned the renderer's pick passes.
package thunderheadeng.scene3d.picking;

public class DefaultFilter implements IIsectFilter {

   private final Class<?> d_cls;

   public DefaultFilter(Class<?> cls, GeomType... types)
   {
      d_cls = cls;
   }

   @Override
   public boolean acceptPickObject(Object val)
   {
      return d_cls.isInstance(val);
   }
}
