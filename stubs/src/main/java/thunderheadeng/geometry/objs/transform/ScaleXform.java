// Stand-in for the Thunderhead geometry library (not available): a scale about the origin.
package thunderheadeng.geometry.objs.transform;

public class ScaleXform extends MatrixXform {

   private static final long serialVersionUID = 1L;

   public ScaleXform(double sx, double sy, double sz)
   {
      super(TransformUtil.matrix(sx, sy, sz, 0, 0, 0));
   }
}
