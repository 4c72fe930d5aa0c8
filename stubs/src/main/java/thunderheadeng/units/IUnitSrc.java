// Stand-in for the maker's thunderheadeng.units.IUnitSrc: gives the unit in which a kind of value is shown.
package thunderheadeng.units;

import org.jscience.physics.units.Unit;

public interface IUnitSrc {

  Unit<?> getUnit();
}
