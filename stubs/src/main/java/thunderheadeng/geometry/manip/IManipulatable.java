// Stand-in for the Thunderhead geometry library (not available): a geometry object with drag handles.
package thunderheadeng.geometry.manip;

import java.util.Collection;

public interface IManipulatable {
   public Collection<? extends IHandle> generateManipHandles();
}
