// Stand-in for the Inferno simulator (a host program that is not rebuilt): a security camera's
// settings, kept for the results.
package inferno.data2;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.util.PropertySet;

public class Camera extends PropertySet {
  public enum Type { ORTHO, PERSPECTIVE }

  public static class PTZSpec {
    public final double rangeMin;
    public final double rangeMax;
    public final double maxSpeed;

    public PTZSpec(double rangeMin, double rangeMax, double maxSpeed) {
      this.rangeMin = rangeMin;
      this.rangeMax = rangeMax;
      this.maxSpeed = maxSpeed;
    }
  }

  public static final Prop<String> PROP_NAME = new Prop<>("name", "");
  public static final Prop<Type> PROP_TYPE = new Prop<>("type", Type.PERSPECTIVE);
  public static final Prop<Point3d> PROP_LOC = new Prop<>("loc", null);
  public static final Prop<Point3d> PROP_REF = new Prop<>("ref", null);
  public static final Prop<Vector3d> PROP_UP = new Prop<>("up", null);
  public static final Prop<Double> PROP_ZOOM = new Prop<>("zoom", 1.0);
  public static final Prop<Point3d> PROP_ZOOM_LOC = new Prop<>("zoomLoc", null);
  public static final Prop<Double> PROP_FOV = new Prop<>("fov", 0.0);
  public static final Prop<Boolean> PROP_SECURITY = new Prop<>("security", false);
  public static final Prop<PTZSpec> PROP_PAN_INFO = new Prop<>("pan", null);
  public static final Prop<PTZSpec> PROP_TILT_INFO = new Prop<>("tilt", null);
  public static final Prop<PTZSpec> PROP_ZOOM_INFO = new Prop<>("zoomInfo", null);
  public static final Prop<Vector3d> PROP_PTZ_ORIENT = new Prop<>("ptzOrient", null);

  public final int index;

  public Camera(int index) {
    this.index = index;
  }
}
