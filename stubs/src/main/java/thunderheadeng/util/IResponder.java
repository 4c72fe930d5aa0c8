// Stand-in for the maker's thunderheadeng.util.IResponder: asks the user (or a script) to pick a response.
package thunderheadeng.util;

public interface IResponder<T> {

  /** Returns the chosen option, or null when none is chosen. */
  T getResponse(String prompt, String msg, T defaultOption, T[] options);
}
