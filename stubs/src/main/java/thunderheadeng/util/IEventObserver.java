// Stand-in for the maker's thunderheadeng.util.IEventObserver: told of a batch of model events.
package thunderheadeng.util;

public interface IEventObserver {

  void update(Events events);
}
