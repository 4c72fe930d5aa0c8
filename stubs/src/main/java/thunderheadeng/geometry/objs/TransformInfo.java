// Stand-in for the Thunderhead geometry library (not available): the transform handed to a geometry object.
package thunderheadeng.geometry.objs;

import javax.vecmath.Matrix4d;

import thunderheadeng.geometry.objs.transform.ITransform;

public class TransformInfo {

   private final ITransform d_xform;

   public TransformInfo(ITransform xform)
   {
      d_xform = xform;
   }

   public Matrix4d getMatrix()
   {
      return d_xform.getMatrix();
   }

   public boolean isIdentity()
   {
      final Matrix4d m = getMatrix();
      final Matrix4d id = new Matrix4d();
      id.setIdentity();
      return m.equals(id);
   }
}
