// Stand-in for the Thunderhead geometry library (not available): shares equal points between geometry objects.
package thunderheadeng.geometry.objs;

public interface IPointOptimizer {
}
