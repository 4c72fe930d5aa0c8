package merlin.data.egress.agents;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Point3d;

import merlin.data.egress.geom.IEgressOccupiable;

/** Where an occupant stands: the point, the room holding it, and what it overlaps there. */
public class OccLocation implements Serializable {
  static final long serialVersionUID = 1L;

  /** null when the point is in no room */
  public final IEgressOccupiable room;
  public final boolean overlapsWalls;
  /** the room is one the occupant may not use */
  public final boolean failsFilter;
  public final Point3d point;

  private final List<EgressAgent> d_overlapping;

  /** The point alone, not yet placed in a room. */
  public OccLocation(Point3d point) {
    this(null, new ArrayList<EgressAgent>(), false, false, point);
  }

  public OccLocation(IEgressOccupiable room, Collection<EgressAgent> overlapping,
      boolean overlapsWalls, boolean failsFilter, Point3d point) {
    this.room = room;
    this.overlapsWalls = overlapsWalls;
    this.failsFilter = failsFilter;
    this.point = point;
    d_overlapping = new ArrayList<>(overlapping);
  }

  public Collection<EgressAgent> getOverlappingAgents() {
    return d_overlapping;
  }

  /** false if agent was already overlapped */
  public boolean add(EgressAgent agent) {
    if (d_overlapping.contains(agent)) {
      return false;
    }
    return d_overlapping.add(agent);
  }

  /** false if agent was not overlapped */
  public boolean remove(EgressAgent agent) {
    return d_overlapping.remove(agent);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof OccLocation)) {
      return false;
    }
    final OccLocation o = (OccLocation) obj;
    return o.room == room && o.overlapsWalls == overlapsWalls && o.failsFilter == failsFilter
        && Objects.equals(o.point, point);
  }

  @Override
  public int hashCode() {
    return Objects.hash(point, overlapsWalls, failsFilter);
  }
}
