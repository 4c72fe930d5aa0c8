// Stand-in for the Thunderhead 3D renderer's navigation tools (the renderer is not rebuilt): how a drag snaps.
package thunderheadeng.scene3d.navtools;

public enum SnapMode {
   /** snap to the filtered objects, then to anything */
   FILTERED_TWO_PASS
}
