/*
 * Holds a function whose value is the single UnitDouble val at every x. Equality and hashing
 * depend on val alone. toPiecewise builds a two-entry piecewise form, at x = 0 and x = 1, in which
 * both points carry val.
 */
package merlin.data.value;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;

public class ConstFunction1d implements IFunction1d, Serializable {

   @Override
   public boolean equals(Object obj)
   {
      return obj == this ||
             obj instanceof ConstFunction1d && ((ConstFunction1d)obj).val.equals(val);
   }

   @Override
   public int hashCode()
   {
      return (0xf88d83ef ^ val.hashCode());
   }

   @Override
   public PiecewiseFunction1d toPiecewise(Unit unit)
   {
      // The given unit is applied only to the x values 0 and 1. Both y values are val as stored,
      // in its own unit.
      return PiecewiseFunction1d.newFunction(new UnitDouble(0,unit), val,
            new UnitDouble(1,unit), val);
   }

   ///////////////////////// Fields ////////////////////////

   public final UnitDouble val;

   ///////////////////////// Constructors ////////////////////////

   public ConstFunction1d(UnitDouble val)
   {
      this.val = val;
   }

   ///////////////////////// Utilities ////////////////////////

   static final long serialVersionUID = 1L;
}
