// Stand-in for the Thunderhead geometry library's search support (not available): how a box lies against a search region.
package thunderheadeng.geometry.search;

public enum Containment {
   /** wholly inside the search region */
   INSIDE,
   /** partly inside */
   INTERSECTS,
   /** no overlap */
   OUTSIDE
}
