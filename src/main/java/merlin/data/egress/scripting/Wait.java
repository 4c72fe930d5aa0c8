/*
 * A behavior step holding only a name and the time the occupant stands still; nothing here changes
 * either.
 */
package merlin.data.egress.scripting;

import merlin.data.NamedMerlinObj;

import thunderheadeng.units.UnitDouble;

/** Stand still for a while. */
public class Wait extends NamedMerlinObj implements IBehaviorAction {
  static final long serialVersionUID = 1L;

  private final UnitDouble d_waitTime;

  public Wait(String name, UnitDouble waitTime) {
    super(name);
    d_waitTime = waitTime;
  }

  public UnitDouble getWaitTime() {
    return d_waitTime;
  }
}
