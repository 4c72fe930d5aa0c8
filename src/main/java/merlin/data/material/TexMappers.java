/*
 * Builds planar texture-coordinate mappers that all share one size function. For a Material, that
 * function reports its width and height in the geometry length unit. Any other IMaterial is
 * treated as 1 by 1.
 */
package merlin.data.material;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.function.Function;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import merlin.geom.Geometry;

import thunderheadeng.scene3d.geom.IMaterial;
import thunderheadeng.scene3d.geom.PlanarCoordMapper;

/**
 * Helpful code for working with thunderhead-style textures/materials within merlin.
 */
public class TexMappers {

  static final long serialVersionUID = 1L;

  private static class MatSizeRetriever implements Serializable, Function<IMaterial, Point2d> {

    public static final MatSizeRetriever INSTANCE = new MatSizeRetriever();


    public Point2d apply(IMaterial t) {
      // A non-Material, including null, gets a fixed 1 by 1 size, so the mapper never needs
      // per-material dimensions for it.
      if (!(t instanceof Material))
        return new Point2d(1.0, 1.0);
      Material m = (Material) t;
      return new Point2d(m.getWidth().getValue(Geometry.LENGTH_UNIT), m.getHeight().getValue(
        Geometry.LENGTH_UNIT));
    }

    /**
     * Deserialization hands back the shared INSTANCE instead of a new copy, so mappers restored
     * from a stream keep using the one retriever.
     */
    private Object readResolve() throws ObjectStreamException {
      return INSTANCE;
    }

  }

  public static PlanarCoordMapper newPlanarCoordMapper(Point3d locationAnchor) {
    return new PlanarCoordMapper(MatSizeRetriever.INSTANCE, locationAnchor);
  }

}
