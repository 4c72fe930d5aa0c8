// Stand-in for the Thunderhead geometry library's search support (not available): collects found objects of one class.
package thunderheadeng.geometry.search;

import java.util.Collection;

public class CollResult<T> implements IResult<Object> {

   private final Collection<? super T> d_coll;
   private final Class<T> d_cls;

   public CollResult(Collection<? super T> coll, Class<T> cls)
   {
      d_coll = coll;
      d_cls = cls;
   }

   @Override
   public void mark(Object obj, Containment type)
   {
      if (d_cls.isInstance(obj)) {
         d_coll.add(d_cls.cast(obj));
      }
   }
}
