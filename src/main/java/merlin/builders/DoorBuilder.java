/*
 * Collects the settings for placing one door (one or two points, width limits, a depth limit, an
 * edge-angle limit and a force-as-exit flag) and turns them into an EgressDoor search result. The
 * result is computed lazily by getSearchResult under the model's read lock and cached until any
 * setter calls markSearchDirty. The door is searched for around p1 when p2 is null, and between p1
 * and p2 otherwise. addDoor takes the current result and, through UIHook, adds it under the write
 * lock inside one undo entry. A non-thin door with the same room on both sides first has its
 * footprint cut out of the model. The door name generator then moves to its next name.
 */
package merlin.builders;

import java.awt.Component;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.actions.AMerlinOp;
import merlin.actions.SubtractAction;
import merlin.actions.UIHook;
import merlin.actions.Undo;
import merlin.data.MerlinData;
import merlin.data.egress.IEgressObj;
import merlin.data.egress.agents.OccProfile;
import merlin.data.egress.geom.EgressDoor;
import merlin.data.egress.geom.EgressDoor.SearchResult;
import merlin.data.egress.geom.EgressRoom;
import merlin.geom.Geometry;
import merlin.util.MerlinProps;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;

public class DoorBuilder extends MerlinProps {
  public static final Object NAME_CHANGED = "DoorBuilder.NAME_CHANGED";
  public static final Object LOC_CHANGED = "DoorBuilder.CENTER_CHANGED";
  public static final Object WIDTH_CHANGED = "DoorBuilder.WIDTH_CHANGED";
  public static final Object DEPTH_CHANGED = "DoorBuilder.DEPTH_CHANGED";
  public static final Object FORCEEXIT_CHANGED = "DoorBuilder.FORCEEXIT_CHANGED";

  private final MerlinData d_data;

  private UnitPoint3D d_p1 = new UnitPoint3D(0, 0, 0, SI.METER);
  private UnitPoint3D d_p2 = null;
  /**
   * The default minimum width is the maximum of the occupant profile's default diameter, converted
   * to inches.
   */
  private UnitDouble d_minWidth = new UnitDouble(OccProfile.PROP_DIAMETER.defVal.getMax().getValue(NonSI.INCH), NonSI.INCH);
  private UnitDouble d_maxWidth = new UnitDouble(32, NonSI.INCH);
  private UnitDouble d_maxDepth = new UnitDouble(10, NonSI.INCH);
  private UnitDouble d_maxEdgeAngle = EgressDoor.DEF_MAX_EDGE_ANGLE;
  private boolean d_forceAsExit = false;
  /**
   * Starts dirty so the first getSearchResult call always runs a search.
   */
  private boolean d_doorSearchDirty = true;
  /**
   * Null either before the first search or when the last search found no door; the dirty flag
   * tells the two apart.
   */
  private SearchResult d_doorSearch = null;
  
  public DoorBuilder(MerlinData data) {
    d_data = data;
  }
  
  public UnitDouble getMinWidth() {
    return d_minWidth;
  }
  
  public void setMinWidth(UnitDouble d) {
    // Each setter returns without changing anything when lock() fails; otherwise it clears the
    // cached search before firing its change event, so listeners that query the result get a fresh
    // search.
    if (!lock())
      return;
    d_minWidth = d;
    markSearchDirty();
    firePropChanged(WIDTH_CHANGED);
    release();
  }
  
  public UnitDouble getMaxWidth() {
    return d_maxWidth;
  }
  
  public void setMaxWidth(UnitDouble d) {
    if (!lock())
      return;
    d_maxWidth = d;
    markSearchDirty();
    firePropChanged(WIDTH_CHANGED);
    release();
  }
  
  public UnitDouble getMaxDepth() {
    return d_maxDepth;
  }
  
  public void setMaxDepth(UnitDouble d) {
    if (!lock())
      return;
    d_maxDepth = d;
    markSearchDirty();
    firePropChanged(DEPTH_CHANGED);
    release();
  }
  
  public boolean isForceAsExit() {
    return d_forceAsExit;
  }

  public void setForceAsExit(boolean b) {
    if (!lock())
      return;
    d_forceAsExit = b;
    markSearchDirty();
    firePropChanged(FORCEEXIT_CHANGED);
    release();
  }
  
  public UnitPoint3D getP1() {
    return d_p1;
  }

  public void setP1(UnitPoint3D p1) {
    if (!lock())
      return;
    d_p1 = p1;
    markSearchDirty();
    firePropChanged(LOC_CHANGED);
    release();
  }

  public UnitPoint3D getP2() {
    return d_p2;
  }

  public void setP2(UnitPoint3D p2) {
    if (!lock())
      return;
    d_p2 = p2;
    markSearchDirty();
    firePropChanged(LOC_CHANGED);
    release();
  }
  
  private void markSearchDirty() {
    d_doorSearchDirty = true;
    d_doorSearch = null;
  }
  
  /**
   * Re-runs the search only when dirty, so repeated calls from UI refreshes reuse one result until
   * a setting changes.
   */
  public SearchResult getSearchResult() {
    @SuppressWarnings("resource")
    MerlinData d = d_data;
    
    d.beginRead();
    try {
      if (d_doorSearchDirty) {
        // Single-point mode searches at p1, passing the width range and depth limit converted to
        // model length units.
        if (d_p2 == null) {
          d_doorSearch =
              EgressDoor.findDoor(
                  d_data,
                  d_p1.getPoint3dValue(Geometry.LENGTH_UNIT),
                  d_data.doorNameGen.getCurrentName(),
                  d_forceAsExit,
                  d_minWidth.getValue(Geometry.LENGTH_UNIT),
                  d_maxWidth.getValue(Geometry.LENGTH_UNIT),
                  0,
                  d_maxDepth.getValue(Geometry.LENGTH_UNIT),
                  d_maxEdgeAngle.getValue(SI.RADIAN),
                  false);
        } else {
          Point3d p1 = d_p1.getPoint3dValue(Geometry.LENGTH_UNIT);
          Point3d p2 = d_p2.getPoint3dValue(Geometry.LENGTH_UNIT);
          // Two-point mode passes half the distance between the points as the last numeric
          // argument; for example, points 2.0 apart give 1.0.
          d_doorSearch =
            EgressDoor.findDoor(
                d_data,
                p1, 
                p2, 
                d_data.doorNameGen.getCurrentName(),
                d_forceAsExit,
                d_maxEdgeAngle.getValue(SI.RADIAN),
                p1.distance(p2) * .5,
                false);
        }
        // Cleared even when findDoor returned null, so a failed search is not repeated until a
        // setter marks it dirty again.
        d_doorSearchDirty = false;
      }
      
      return d_doorSearch;
    } finally {
      // Released in finally, so the read lock is dropped on return and on any exception from
      // findDoor.
      d.endRead();
    }
  }

  public boolean isValidDoor() {
    return getSearchResult() != null;
  }
  
  public void addDoor(Component owner) {
    // The result is captured before the op is queued, so the op adds this door even if settings
    // change before it runs.
    final SearchResult searchResult = getSearchResult();
    if (searchResult == null) {
      return;
    }
    
    UIHook.run(owner, "DoorBuilder.addDoor", new AMerlinOp() {
      @Override
      public void run(MerlinApp app, MerlinData data) {
        d_data.beginWrite();
        try {
          addDoorToModel(d_data, searchResult);
          // Runs only after addDoorToModel returns, so a failed add keeps the current name; the
          // write lock is still released.
          d_data.doorNameGen.nextName();
        } finally {
          d_data.endWrite();
        }
      }
    }, 4);
  }
  
  /**
   * Builds an unnamed room with the door's geometry, used only as the shape to subtract.
   */
  private static EgressRoom toRoom(EgressDoor d) {
    return new EgressRoom("", d.getDoorGeom().asModel());
  }
  
  private static void addDoorToModel(MerlinData data, SearchResult searchResult) {
    // create an undo entry
    Undo.begin(Intl.intl("New Door"));
    
    // Thin doors, and doors between two different rooms, are added without cutting any geometry.
    if (!searchResult.door.isThin() && searchResult.door.getRoom1() == searchResult.door.getRoom2()) {
      // the door lies within a single room, so cut the door's footprint out of it
      
      // first, disconnect the door
      for (IEgressObj conn : new ArrayList<IEgressObj>(searchResult.door.getConnections())) {
        // The loop walks a copy so that disconnecting cannot disturb the collection being
        // iterated.
        searchResult.door.disconnectFrom(conn);
      }

      EgressRoom doorRoom = toRoom(searchResult.door);
      SubtractAction.subtract(MerlinApp.getApp(), data, 0, doorRoom);
    }

    // The door is added after the subtraction, so both changes fall in the one "New Door" undo
    // entry.
    NewCompUtil.addEgressComp(data, searchResult.door);
    
    Undo.end(data);
  }
}
