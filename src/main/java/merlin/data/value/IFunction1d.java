/*
 * Declares how a one-dimensional function converts to piecewise form for a given unit.
 */
package merlin.data.value;

import org.jscience.physics.units.Unit;

public interface IFunction1d {

   public PiecewiseFunction1d toPiecewise(Unit yUnit);
}
