// Stand-in for the Thunderhead geometry library (not available): a primitive found in a geometry object.
package thunderheadeng.geometry.objs;

public interface IPrimitive {
}
