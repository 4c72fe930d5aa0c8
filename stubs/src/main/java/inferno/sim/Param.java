// Stand-in for the Inferno simulator (a host program that is not rebuilt): the run's settings and output file names.
package inferno.sim;

import java.io.File;
import java.io.PrintStream;

/**
 * Holds a run's settings as public mutable fields; only the four dt_ steps and the out and err
 * streams start with set values, and getOuputFiles returns seven of the output names as files.
 */
public class Param {
  public double max_time;
  public boolean show_vis;
  public boolean reactive_steering;
  public boolean inertia;
  public boolean vel_from_density;
  public double specific_flowrate_max;
  public boolean door_flow_from_density;
  public double density_max;
  public boolean handle_collisions;
  public double boundary_layer;
  public double dt_csv_data = 1.0;
  public double dt_init = 0.025;
  public double dt_vis = 0.25;
  public double dt_wall_meta = 0.25;
  public double dt_snapshot;
  public String out_occ_time_history;
  public String out_geom_time_history;
  public String out_summary;
  public String out_performance;
  public String out_room_usage;
  public String out_door_usage;
  public String out_occ_cumulative;
  public String out_occ_individual;
  public String out_snapshot_base;
  public String out_results;
  public double max_trim_error;
  public double low_speed_threshold;
  public boolean smvDataEnable;
  public String smvDataFilePath;
  public long smvDataLastModified;
  public PrintStream out = System.out;
  public PrintStream err = System.err;

  /** The files a run writes. */
  public File[] getOuputFiles() {
    return new File[] { new File(out_results), new File(out_geom_time_history),
        new File(out_occ_time_history), new File(out_summary), new File(out_room_usage),
        new File(out_door_usage), new File(out_occ_cumulative) };
  }
}
