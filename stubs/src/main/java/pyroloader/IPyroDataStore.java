// Stand-in for the PyroSim loader (a host program's library that is not rebuilt): what was read
// from an FDS/PyroSim file: the meshes (grids) and the obstruction boxes.
package pyroloader;

import java.io.PrintStream;
import java.util.List;

public interface IPyroDataStore {
  /** An FDS &MESH: its box (XB: xmin, xmax, ymin, ymax, zmin, zmax) and cell counts (IJK). */
  public static class Grid {
    public final String id;
    public final double[] xb;
    public final int[] ijk;

    public Grid(String id, double[] xb, int[] ijk) {
      this.id = id;
      this.xb = xb;
      this.ijk = ijk;
    }
  }

  /** A box of an FDS &OBST (one of several when holes cut it): its box (XB) and surface. */
  public static class Obstruction {
    public final String id;
    public final double[] xb;
    public final String surfId;

    public Obstruction(String id, double[] xb, String surfId) {
      this.id = id;
      this.xb = xb;
      this.surfId = surfId;
    }
  }

  String getPyroSimRevision();

  List<Grid> getGrids();

  List<Obstruction> getObstructions();

  void printSummary(PrintStream out);
}
