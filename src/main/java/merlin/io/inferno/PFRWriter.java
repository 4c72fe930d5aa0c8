package merlin.io.inferno;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Locale;

import inferno.data2.Tri;
import inferno.sim.Param;

import merlin.actions.InfernoUtil;
import merlin.data.MerlinData;

import javax.vecmath.Point3d;

/**
 * Writes the results files the results viewer opens: the .pfr, naming the model and the run's
 * output files (key=file lines, files relative to the .pfr), and the navigation geometry (.pfg:
 * one line per mesh triangle, its room then its three corners).
 */
public class PFRWriter {
  public static void createResultsFiles(MerlinData data, File dir, String rootName,
      InfernoUtil.KBInfo kbinfo, Param param) throws IOException {
    try (PrintStream geom = new PrintStream(param.out_geom_time_history, "UTF-8")) {
      for (Tri t : kbinfo.kb.getMesh().tris) {
        geom.print(t.node.name);
        for (Point3d p : t.v)
          geom.printf(Locale.ROOT, " %.6f %.6f %.6f", p.x, p.y, p.z);
        geom.println();
      }
    }
    try (PrintStream pfr = new PrintStream(param.out_results, "UTF-8")) {
      pfr.println("# Pathfinder results");
      pfr.println("model=" + new File(data.filename).getName());
      pfr.println("summary=" + new File(param.out_summary).getName());
      pfr.println("rooms=" + new File(param.out_room_usage).getName());
      pfr.println("doors=" + new File(param.out_door_usage).getName());
      pfr.println("occupants=" + new File(param.out_occ_cumulative).getName());
      pfr.println("occupant_history=" + new File(param.out_occ_time_history).getName());
      pfr.println("geometry=" + new File(param.out_geom_time_history).getName());
    }
  }
}
