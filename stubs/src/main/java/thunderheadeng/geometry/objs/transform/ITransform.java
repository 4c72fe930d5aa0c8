// Stand-in for the Thunderhead geometry library (not available): an affine transform.
package thunderheadeng.geometry.objs.transform;

import java.io.Serializable;

import javax.vecmath.Matrix4d;

public interface ITransform extends Serializable {
   /** The transform's matrix (a copy). */
   public Matrix4d getMatrix();

   /** This transform after other: other is applied first. */
   public default ITransform concatenate(ITransform other)
   {
      final Matrix4d m = getMatrix();
      m.mul(other.getMatrix());
      return new MatrixXform(m);
   }
}
