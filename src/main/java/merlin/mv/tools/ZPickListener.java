package merlin.mv.tools;

import merlin.geom.IMerlinGeomSrc;

import thunderheadeng.units.UnitPoint3D;

/**
 * Told of each point the user picks in the model view while picking is on.
 */
public interface ZPickListener {
  public void pointPicked(IMerlinGeomSrc pickedObj, UnitPoint3D point);

  public void stopPicking();
}
