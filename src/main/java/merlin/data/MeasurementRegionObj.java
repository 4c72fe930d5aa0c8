package merlin.data;

import java.util.Locale;

import thunderheadeng.geometry.AABox;

/**
 * A box in which the simulation measures occupant density; getJson is the record the simulator
 * reads: {"measurementRegions":[{"name":..., "min":[x,y,z], "max":[x,y,z]}]} (metres).
 */
public class MeasurementRegionObj extends NamedMerlinObj implements ICompElement
{
	static final long serialVersionUID = 1L;

	private final AABox d_box;

	public MeasurementRegionObj(AABox box, String name)
	{
		super(name);
		d_box = box;
	}

	public AABox getBox()
	{
		return d_box;
	}

	public String getJson()
	{
		return String.format(Locale.ROOT,
				"{\"measurementRegions\":[{\"name\":\"%s\",\"min\":[%s,%s,%s],\"max\":[%s,%s,%s]}]}",
				getName().replace("\\", "\\\\").replace("\"", "\\\""),
				d_box.getMinX(), d_box.getMinY(), d_box.getMinZ(),
				d_box.getMaxX(), d_box.getMaxY(), d_box.getMaxZ());
	}
}
