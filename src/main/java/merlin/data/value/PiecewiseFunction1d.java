/*
 * Holds a function as an array of (x, y) entries of UnitDouble. The newFunction factories build
 * that array from flat argument lists that alternate x and y. Equality and hashing compare the
 * array element by element, so two functions with the same points in a different order are
 * unequal. Entry.compareTo orders by x alone and ignores y, so it can be used for sorting.
 * toPiecewise returns this same instance whatever unit is asked for.
 */
package merlin.data.value;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;

public class PiecewiseFunction1d implements IFunction1d, Serializable {

   @Override
   public int hashCode()
   {
      return 0x923498f ^ Arrays.hashCode(entries);
   }

   @Override
   public boolean equals(Object obj)
   {
      return obj == this ||
             obj instanceof PiecewiseFunction1d &&
                  Arrays.equals(((PiecewiseFunction1d)obj).entries,entries);
   }

   @Override
   public PiecewiseFunction1d toPiecewise(Unit unit)
   {
      return this;
   }

   public static class Entry implements Serializable, Comparable<Entry> {

      @Override
      public boolean equals(Object obj)
      {
         return (obj == this) ||
                (obj instanceof Entry && ((Entry)obj).x.equals(x) && ((Entry)obj).y.equals(y));
      }

      @Override
      public int hashCode()
      {
         // Hashes both coordinates, to match equals, which requires x and y to be equal.
         return 0x73f213a8 ^ Objects.hash(x, y);
      }

      @Override
      public int compareTo(Entry o)
      {
         // Two entries with the same x compare as 0 even when their y values differ.
         return x.compareTo(o.x);
      }

      /////////////////////// Fields ////////////////////////

      public final UnitDouble x;
      public final UnitDouble y;

      /////////////////////// Constructors //////////////////

      public Entry(UnitDouble x, UnitDouble y)
      {
         this.x = x;
         this.y = y;
      }

      static final long serialVersionUID = 1L;
   }

   /////////////////////// Fields ////////////////////////

   public final Entry[] entries;

   /////////////////////// Constructors //////////////////

   public PiecewiseFunction1d(Entry... entries)
   {
      // The caller's array itself is kept, and equals and hashCode read it on every call.
      this.entries = entries;
   }

   /**
    * The data alternates x and y. For example (0, 10, 5, 20) gives the entries (0, 10) and (5,
    * 20), with x in xUnit and y in yUnit.
    */
   public static PiecewiseFunction1d newFunction(Unit xUnit, Unit yUnit, double... data)
   {
      // The even-count check runs only with assertions enabled. Otherwise, for an odd count such
      // as 3, the second pass reads data[3] and throws ArrayIndexOutOfBoundsException.
      assert (data.length % 2 == 0);

      Entry[] entries = new Entry[data.length / 2];

      // i advances twice on each pass, so idx = i / 2 is the number of the current pair.
      for (int i = 0; i < data.length; ) {
         final int idx = i / 2;
         final double x = data[i++];
         final double y = data[i++];

         entries[idx] = new Entry(new UnitDouble(x,xUnit),new UnitDouble(y,yUnit));
      }

      return new PiecewiseFunction1d(entries);
   }

   /**
    * Pairs the values the same way as above, but each UnitDouble is used as given and keeps its
    * own unit.
    */
   public static PiecewiseFunction1d newFunction(UnitDouble... data)
   {
      assert (data.length % 2 == 0);

      Entry[] entries = new Entry[data.length / 2];

      for (int i = 0; i < data.length; ) {
         final int idx = i / 2;
         final UnitDouble x = data[i++];
         final UnitDouble y = data[i++];

         entries[idx] = new Entry(x,y);
      }
      return new PiecewiseFunction1d(entries);
   }

   ///////////////////////// Utilities /////////////////////

   static final long serialVersionUID = 1L;
}
