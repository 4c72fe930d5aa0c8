/*
 * Turns a drawn planar face into a room-shaped model and either adds it as a new room or subtracts
 * its area from the existing geometry. Under the read lock it builds the room and, for a
 * subtraction, finds occupants standing in the area and asks the responder for confirmation. Under
 * the write lock, in one undo entry, it deletes the confirmed occupants and then adds or subtracts
 * the area. The room name generator then advances.
 */
package merlin.builders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Point3d;

import merlin.EntryPoint;
import merlin.EntryPointFactory;
import merlin.Intl;
import merlin.MerlinApp;
import merlin.actions.SubtractAction;
import merlin.actions.Undo;
import merlin.data.INameGenerator;
import merlin.data.MerlinData;
import merlin.data.egress.agents.EgressAgent;
import merlin.data.egress.geom.EgressRoom;

import thunderheadeng.geometry.AABoxTest;
import thunderheadeng.geometry.LineSeg3D;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.nmt.Edge;
import thunderheadeng.geometry.nmt.Model;
import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IPlanarFace;
import thunderheadeng.geometry.search.CollResult;
import thunderheadeng.util.IResponder;
import thunderheadeng.util.theUtil;

public class RoomGeomBuilder implements PlanarGeomBuilder.IGeomBuilder {

  /**
   * ADD also subtracts the new room's area before adding the room; SUBTRACT only removes the area.
   */
  public enum BooleanOp {
    ADD,
    SUBTRACT
  }

  private final IResponder<String>  d_responder;
  private final BooleanOp          d_bo;

  public RoomGeomBuilder(BooleanOp bo, IResponder<String> responder) {
    d_bo = bo;
    d_responder = responder;
  }
  
  @Override
  public void build(MerlinData data, PlanarGeomBuilder parent, IPlanarFace geom) {
    // local copies of the builder's settings
    IResponder<String> responder = d_responder;
    BooleanOp bo = d_bo;
    INameGenerator nameGen = data.roomNameGen;
    
    // convert the geom to a room
    List<Point3d> pts = new ArrayList<Point3d>();
    geom.getBoundary(pts);
    
    // The face boundary becomes 3D line segments, which are then added as a single face on the
    // face's own plane.
    Collection<LineSeg3D> lineSegs = theUtil.map(GeomUtil.getLineSegs(0, pts), ls -> new LineSeg3D(ls.p1, ls.p2));
    Model m = new Model();
    
    Plane3d groundPlane = geom.getPlane(true);
    merlin.geom.GeomUtil.addFaceToModel(m, 0, groundPlane, lineSegs);
    
    // set the groups
    int[] allGroups = {1}; 
    for (Edge e : m.getEdges()) {
      // Every edge receives group 1, and all edges share the same array instance.
      e.groups = allGroups;
    }
    
    // Stays empty for ADD and when no occupant falls inside the subtracted area.
    List<EgressAgent> overlaps = Collections.emptyList(); 
    
    // Collect overlaps
    final EgressRoom room;
    data.beginRead();
    try {
      final String name = nameGen.getCurrentName();
      room = new EgressRoom(name, m);
      
      if (bo == BooleanOp.SUBTRACT) {
        // The box search with a 1e-6 tolerance only pre-filters; isWalkable below keeps agents
        // whose location lies in the room itself.
        AABoxTest test = new AABoxTest(room.getBounds(), .000001);
        List<EgressAgent> agentsInTest = new ArrayList<EgressAgent>();
        CollResult result = new CollResult(agentsInTest, EgressAgent.class);
        data.agentOverlapDetector.getLocator().find(test, result, true);
        
        if (!agentsInTest.isEmpty()) {
          List<EgressAgent> ags = new ArrayList<EgressAgent>();
          for (EgressAgent a : agentsInTest) {
            if (room.isWalkable(a.getLocation())) {
              ags.add(a);
            }
          }
          
          // if there are overlaps, prompt as to whether to delete or not
          if (!ags.isEmpty()) {
            final String prompt = Intl.intl("Subtraction area contains occupants");
            final String msg = String.format("The area to be removed contains %d occupant(s).  Area you sure you\nwant to remove the area and the occupants within?", 
                                             ags.size());
            final String[] Yes_No = { Intl.intl("Yes"), Intl.intl("No") };
            // The prompt runs through data.ui and defaults to "No"; any answer other than "Yes",
            // including null, aborts.
            String resp =
                data.ui(() -> {return responder.getResponse(prompt, msg, Yes_No[1], Yes_No);});
            
            if (!Yes_No[0].equals(resp)) {
              // Returning here leaves the model and the name generator untouched, and the finally
              // still releases the read lock.
              return;
            }
          }
          
          overlaps = ags;
        }
      }
    } finally {
      data.endRead();
    }
    
    // delete overlaps
    data.beginWrite();
    try {
      Undo.begin(bo == BooleanOp.ADD ? Intl.intl("New Room") : Intl.intl("Subtract Area"));
      if (!overlaps.isEmpty()) {
        @SuppressWarnings("unchecked")
        EntryPoint<EgressAgent> ep = (EntryPoint<EgressAgent>) EntryPointFactory.get(EgressAgent.class);
        
        // The agents are recorded in the undo entry before they are deleted.
        Undo.insertUndoEntry_add(data, overlaps);
        for (EgressAgent agent : overlaps) {
          ep.delete(data, agent);
        }
      }
      
      // add or subtract the area
      switch (bo) {
        case ADD:
          addArea(data, room);
          break;
          
        case SUBTRACT:
          subArea(data, room);
          break;
      }
      
      Undo.end(data);
      // Advances for both operations, once the undo entry is closed.
      nameGen.nextName();
    } finally {
      data.endWrite();
    }
  }

  private void addArea(MerlinData data, EgressRoom room) {
    // Clearing the area first keeps the new room from overlapping existing geometry before it is
    // colored and added.
    subArea(data, room);
    
    // set random color
    room.setColor(theUtil.newRandomColor());
    
    NewCompUtil.addEgressComp(data, room);
  }

  private void subArea(MerlinData data, EgressRoom room) {
    // remove the room's area from the existing geometry
    SubtractAction.subtract(MerlinApp.getApp(), data, 0, room);
  }
}
