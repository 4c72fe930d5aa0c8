// Stand-in for the Thunderhead geometry library (not available): the picking volume of the 3D renderer,
// which is not rebuilt; only passed through the picking hooks.
package thunderheadeng.geometry;

public class ConvexHull {
}
