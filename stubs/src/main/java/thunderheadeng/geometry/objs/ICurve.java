// Stand-in for the Thunderhead geometry library (not available): a curve object.
package thunderheadeng.geometry.objs;

public interface ICurve {
   /** The curve as line segments (a Mesh of LINES) within relTol. */
   public Mesh getSegments(double relTol);
}
