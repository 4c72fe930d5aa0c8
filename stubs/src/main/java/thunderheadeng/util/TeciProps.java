// Stand-in for the maker's thunderheadeng.util.TeciProps: the typed keys of the user's preferences.
package thunderheadeng.util;

public final class TeciProps {

  private TeciProps() {
  }

  /** A preference: the key it is stored under and its default, whose type is the value's type. */
  public static class Prop<T> extends IPropertySet.Prop<T> {
    public Prop(String key, T defVal) {
      super(key, defVal);
    }
  }
}
