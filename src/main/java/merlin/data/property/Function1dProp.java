/*
 * Describes a property whose value is a one-dimensional function. It carries short and long text,
 * an x and a y variable, a bounds array and named preset functions. Each variable pairs a
 * description with an integer unit type and a predicate for accepting values.
 */
package merlin.data.property;

import java.util.function.Predicate;

import merlin.data.value.IFunction1d;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Filters;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.Pair;

/**
 * Property holding a one-dimensional function, with descriptions of its x and y variables,
 * optional bounds and predefined choices.
 */
public class Function1dProp extends IPropertySet.Prop<IFunction1d> {

  public final String desc;
  public final String longDesc;

  public final Var x;
  public final Var y;

  public Pair<String, IFunction1d>[] predef; // pairs desc and function

  public UnitDouble[] bounds;

  public Function1dProp(Object key, IFunction1d val, String desc, String longDesc, Var x, Var y,
    Pair<String, IFunction1d>... predef) {
    // This form builds a four-slot bounds array with every entry null and passes it to the full
    // constructor, so callers that skip bounds still get a non-null array.
    this(key, val, desc, longDesc, x, y, new UnitDouble[] {null, null, null, null}, predef);
  }

  public Function1dProp(Object key, IFunction1d val, String desc, String longDesc, Var x,
    Var y, UnitDouble[] bounds, Pair<String, IFunction1d>... predef) {
    super(key, val);
    this.desc = desc;
    this.longDesc = longDesc;
    this.x = x;
    this.y = y;
    // The varargs array is stored by reference. When no pairs are passed, predef is a zero-length
    // array, not null.
    this.predef = predef;
    this.bounds = bounds;
  }
  
  public static class Var  {
    public final String desc;
    public final int unitType;
    public final Predicate<UnitDouble> filter;
    
    public Var(String desc, int unitType) {
      // This form supplies the library's accept-all predicate, so filter is never left null by
      // this constructor.
      this(desc, unitType, Filters.<UnitDouble>acceptAll());
    }
    public Var(String desc, int unitType, Predicate<UnitDouble> filter) {
      this.desc = desc;
      this.unitType = unitType;
      this.filter = filter;
    }
  }

}
