package merlin.builders;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

import merlin.geom.Geometry;

import thunderheadeng.units.UnitDouble;

/**
 * The plane the drawing tools draw on: the active floor's height.   Observers are told when it moves.
 */
public class WorkingPlane extends Observable {
  private UnitDouble d_zLoc = new UnitDouble(0, Geometry.LENGTH_UNIT);

  public UnitDouble getZLoc() {
    return d_zLoc;
  }

  public void setZLoc(UnitDouble zLoc) {
    d_zLoc = zLoc;
    setChanged();
    notifyObservers(zLoc);
  }

  /**
   * Adds an observer held weakly, so the plane doesn't keep a dropped tool alive.
   */
  public void addWeakObserver(Observer o) {
    final WeakReference<Observer> ref = new WeakReference<Observer>(o);
    addObserver(new Observer() {
      @Override
      public void update(Observable src, Object arg) {
        Observer target = ref.get();
        if (target == null) {
          deleteObserver(this);
        } else {
          target.update(src, arg);
        }
      }
    });
  }
}
