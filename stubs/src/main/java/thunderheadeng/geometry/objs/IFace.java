// Stand-in for the Thunderhead geometry library (not available): a face object.
package thunderheadeng.geometry.objs;

public interface IFace {
   /** The face as triangles (a Mesh of TRIANGLES) within relTol. */
   public Mesh triangulate(double relTol);
}
