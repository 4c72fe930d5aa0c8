// Stand-in for the Thunderhead geometry library (not available): how a manipulated object may move.
package thunderheadeng.geometry.objs;

public enum IDOF {
   FREE
}
