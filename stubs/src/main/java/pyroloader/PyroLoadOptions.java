// Stand-in for the PyroSim loader (a host program's library that is not rebuilt): how to load.
package pyroloader;

import java.awt.Component;
import java.util.Set;

public class PyroLoadOptions {
  private String d_appName;
  private String d_installDir;
  private Component d_parent;
  private boolean d_cutHoles;
  private Set<String> d_geomTypes;

  public void setApplicationData(String appName, String installDir, Component parent) {
    d_appName = appName;
    d_installDir = installDir;
    d_parent = parent;
  }

  /** Cut the &HOLE boxes out of the obstructions they overlap. */
  public void setCutHoles(boolean cut) {
    d_cutHoles = cut;
  }

  public boolean isCutHoles() {
    return d_cutHoles;
  }

  /** The FDS record names (OBST, ...) to read as objects; null: all the loader knows. */
  public void setSupportedGeomTypes(Set<String> types) {
    d_geomTypes = types;
  }

  public Set<String> getSupportedGeomTypes() {
    return d_geomTypes;
  }
}
