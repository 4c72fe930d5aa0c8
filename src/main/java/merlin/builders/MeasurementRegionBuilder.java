/*
 * Builds a measurement region from a drawn planar face. The region is the face's bounding box,
 * stretched by Z_TOLERANCE below and above. It is appended to the model's regions under the write
 * lock as one undo entry, and the density name generator then advances.
 */
package merlin.builders;

import merlin.Intl;
import merlin.actions.AddObject;
import merlin.actions.Undo;
import merlin.data.INameGenerator;
import merlin.data.MeasurementRegionObj;
import merlin.data.MerlinData;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.IPlanarFace;

public class MeasurementRegionBuilder implements PlanarGeomBuilder.IGeomBuilder {
  /**
   * Vertical padding; a flat face at z = 3.0 gives a box from 2.8 to 3.2.
   */
  private final double Z_TOLERANCE = .2;

  @Override
  public void build(MerlinData data, PlanarGeomBuilder parent, IPlanarFace geom) {
    // bounding box of the face, padded vertically
    AABox b = geom.toPoly(0).getBoundingBox(new AABox());
    b.set(b.getMinX(), b.getMinY(), b.getMinZ() - Z_TOLERANCE, b.getMaxX(), b.getMaxY(),
          b.getMaxZ() + Z_TOLERANCE);
    INameGenerator nameGen = data.densityNameGen;
    MeasurementRegionObj region = new MeasurementRegionObj(b, nameGen.getCurrentName());
    data.beginWrite();
    try {
      Undo.begin(Intl.intl("New Measurement Region"));
      try {
        AddObject.add(data, data.regions, data.regions.getMembers().size(),
                      new MeasurementRegionObj[] { region } );

      } finally {
        Undo.end(data);
        // In the finally block, so the name advances even if adding the region throws.
        nameGen.nextName();
      }
    } finally {
      data.endWrite();
    }
  }
}
