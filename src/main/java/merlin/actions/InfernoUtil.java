/*
 * Turns the egress model in MerlinData into the simulator's run parameters and knowledge base.
 * mkInfernoParam copies run settings and builds every output path from a directory and a path
 * root. mkInfernoKB then gathers the enabled geometry and gives each source component one ANode.
 * It adds nodes and security cameras, builds the navigation mesh with its timed door, speed and
 * blockage events, and only then adds elevators, occupants and JSON extras, because occupant
 * placement and goal building read the mesh already set on the KB. The component-to-node map is
 * shared by every step, and caches let occupants share equal goals, curves and slope speeds.
 */
package merlin.actions;

import inferno.data2.ANode;
import inferno.data2.Blockage;
import inferno.data2.DoorDir;
import inferno.data2.ElevatorLevel;
import inferno.data2.ITimeEstimate;
import inferno.data2.Mesh;
import inferno.data2.MeshBuilder;
import inferno.data2.MeshBuilder.Error;
import inferno.data2.MeshBuilder.ErrorLevel;
import inferno.data2.MeshBuilder.MEdge;
import inferno.data2.MeshBuilder.MObj;
import inferno.data2.MeshBuilder.MTri;
import inferno.data2.OccPriority;
import inferno.data2.Occupant;
import inferno.data2.SlopeSpeed;
import inferno.data2.Tri;
import inferno.data2.TriPoint;
import inferno.data2.WingedEdge;
import inferno.data2.ai.ExitGoal;
import inferno.data2.ai.IGoal;
import inferno.data2.ai.PointGoal;
import inferno.data2.ai.RoomGoal;
import inferno.data2.ai.WaitGoal;
import inferno.data2.ai.WaitUntilInsideGoal;
import inferno.parse2.SimpleParser;
import inferno.sim.EngineOp;
import inferno.sim.IDoorFlowrate;
import inferno.sim.KB;
import inferno.sim.KnownFuncs;
import inferno.sim.OccAdder;
import inferno.sim.Param;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.vecmath.Color3b;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import merlin.EntryPointFactory;
import merlin.Intl;
import merlin.MerlinApp;
import merlin.actions.InfernoGeomBuilder.MarkedEdge;
import merlin.actions.InfernoGeomBuilder.NavTriangle;
import merlin.data.Composite;
import merlin.data.ICompElement;
import merlin.data.IMerlinObj;
import merlin.data.INamed;
import merlin.data.JsonObj;
import merlin.data.MeasurementRegionObj;
import merlin.data.MerlinData;
import merlin.data.SimParams;
import merlin.data.camera.Camera;
import merlin.data.egress.Floor;
import merlin.data.egress.SimError;
import merlin.data.egress.SimError.Level;
import merlin.data.egress.agents.EgressAgent;
import merlin.data.egress.agents.OccProfile;
import merlin.data.egress.agents.OccProfile.IProfileFunction;
import merlin.data.egress.agents.OccProfile.ProfileFunctionProp;
import merlin.data.egress.elevators.Elevator;
import merlin.data.egress.elevators.ElevatorDoor;
import merlin.data.egress.elevators.ElevatorGroup;
import merlin.data.egress.elevators.ElevatorRoom;
import merlin.data.egress.elevators.ElevatorUtil;
import merlin.data.egress.geom.EgressBlockage;
import merlin.data.egress.geom.EgressCorridor;
import merlin.data.egress.geom.EgressDoor;
import merlin.data.egress.geom.EgressRoom;
import merlin.data.egress.geom.EgressStair;
import merlin.data.egress.geom.IEgressComp;
import merlin.data.egress.geom.IEgressConnector;
import merlin.data.egress.geom.IEgressFlowrate;
import merlin.data.egress.geom.IEgressOccupiable;
import merlin.data.egress.geom.SpeedModifier;
import merlin.data.egress.scripting.Behavior;
import merlin.data.egress.scripting.GotoElevators;
import merlin.data.egress.scripting.GotoRooms;
import merlin.data.egress.scripting.GotoWaypoint;
import merlin.data.egress.scripting.IBehaviorAction;
import merlin.data.egress.scripting.IDestinationAction;
import merlin.data.egress.scripting.Wait;
import merlin.data.material.Material;
import merlin.data.property.Function1dProp;
import merlin.data.stat.ICurve;
import merlin.data.stat.IUrn;
import merlin.data.stat.UniformCurve;
import merlin.data.value.ConstFunction1d;
import merlin.data.value.DiscreteVariant;
import merlin.data.value.IFunction1d;
import merlin.data.value.IVariant;
import merlin.data.value.PiecewiseFunction1d;
import merlin.data.value.VariantUtil;
import merlin.geom.Geometry;
import merlin.io.inferno.IInfernoComp;
import merlin.io.inferno.InfernoGeom;
import merlin.io.inferno.InfernoType;
import merlin.unitsystem.SIUS;
import merlin.unitsystem.UnitSystem;
import merlin.util.MerlinUtil;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.geometry.Util;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.image.IImage;
import thunderheadeng.scene3d.geom.MatChannel;
import thunderheadeng.scene3d.geom.Texture;
import thunderheadeng.scene3d.nativebuffered.CameraRecord;
import thunderheadeng.scene3d.nativebuffered.OrthoCamera;
import thunderheadeng.scene3d.nativebuffered.PerspectiveCamera;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.FilteredCollection;
import thunderheadeng.util.Global;
import thunderheadeng.util.IHasher;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.LinkedIdentityHashMap;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.theUtil;

public class InfernoUtil {
  /**
   * Every UnitDouble handed to the simulator is converted with these units first, so the engine
   * only sees plain doubles in meters, seconds, meters per second and occupants per square meter.
   */
  public static final Unit LENGTH_UNIT = SI.METER;
  public static final Unit TIME_UNIT = SI.SECOND;
  public static final Unit VEL_UNIT = SI.METER.divide(SI.SECOND);
  public static final Unit OCC_DENSITY_UNIT = Unit.ONE.divide(SI.METER.pow(2));

  /**
   * Each suffix is appended to the path root to name one file; the individual occupant name keeps
   * its {id} placeholder in the path given to the simulator.
   */
  public static final String SUFFIX_DOORS = "_doors.csv";
  public static final String SUFFIX_ROOMS = "_rooms.csv";
  public static final String SUFFIX_OCCUPANTS = "_occupants.csv";
  public static final String SUFFIX_OCCUPANTS_INDIVIDUAL =
      "_occupant_{id}.csv";
  public static final String SUFFIX_SUMMARY = "_summary.txt";
  public static final String SUFFIX_PERFORMANCE = "_performance.txt";
  public static final String SUFFIX_RESULTS = ".pfr";
  public static final String SUFFIX_OCC_HISTORY = ".pfd";
  public static final String SUFFIX_GEOM_HISTORY = ".pfg";
  public static final String SUFFIX_GEOM = ".geom";
  public static final String SUFFIX_VIEWS = "_views.json";

  /**
   * Cuts at whichever separator, backslash or slash, comes last, then removes a trailing ".pth".
   * Example: "C:\runs/job.pth" has its last separator at the '/', gives "job.pth", then "job".
   * With no separator i stays -1 and the name is kept; ".pth" is removed only at the very end, so
   * "a.pth.bak" is unchanged.
   */
  public static String rootFn(String inputFile) {
    int i = Math.max(inputFile.lastIndexOf('\\'), inputFile.lastIndexOf('/'));
    if (i > -1)
      inputFile = inputFile.substring(i + 1);
    return inputFile.replaceAll("\\.pth$", "");
  }

  /**
   * Builds a fresh Param from md.simParams. Every output path comes from the get...Fn helpers
   * below, so file naming lives in one place.
   */
  public static Param mkInfernoParam(MerlinApp app, MerlinData md, File pathDir,
      String pathRoot, boolean show_vis) {
    SimParams params = md.simParams;
    Param ip = new Param();

    Unit DENSITY_UNIT = SIUS.unit(UnitSystem.DENSITY);
    // Zero is written when no maximum run time is requested.
    ip.max_time = params.runTimeMaxFlag ? params.runTimeMax.getValue(SI.SECOND)
        : 0.0;
    ip.show_vis = params.showVis;

    // Reactive steering turns on inertia and turns off density-based velocity, so the two velocity
    // modes never run together.
    ip.reactive_steering = params.reactiveSteering;
    ip.inertia = params.reactiveSteering;
    ip.vel_from_density = !params.reactiveSteering;
    // Without reactive steering the specific flow cap is fixed at 1.32. With it, the cap comes
    // from specificFlowSteering only when door queues are used; otherwise it is infinite, so this
    // cap never limits doors.
    if (!params.reactiveSteering) {
      ip.specific_flowrate_max = 1.32;
    } else {
      if (params.useDoorQueues) {
        ip.specific_flowrate_max = params.specificFlowSteering
            .getValue(SIUS.unit(UnitSystem.SPECIFIC_FLOW));
      } else {
        ip.specific_flowrate_max = Double.POSITIVE_INFINITY;
      }
    }

    ip.door_flow_from_density = params.doorFlowDensityFlag;
    ip.density_max = params.densityMax.getValue(DENSITY_UNIT);
    ip.handle_collisions = params.handleCollisions;
    ip.boundary_layer = params.doorBoundaryLayer.getValue(LENGTH_UNIT);

    // Every step and output interval is converted to seconds through TIME_UNIT.
    ip.dt_csv_data = params.dtCSV.getValue(TIME_UNIT);
    ip.dt_init = params.dtSim.getValue(TIME_UNIT);
    ip.dt_vis = params.dtVis.getValue(TIME_UNIT);
    ip.dt_wall_meta = params.dtStatus.getValue(TIME_UNIT);
    ip.dt_snapshot = params.dtSnapshot.getValue(TIME_UNIT);


    // All outputs go under pathDir with names built from pathRoot; the snapshot base gets no
    // suffix.
    ip.out_occ_time_history =
        getOccHistFn(pathDir, pathRoot).getPath();
    ip.out_geom_time_history =
        getGeomHistFn(pathDir, pathRoot).getPath();
    ip.out_summary = getSummaryFn(pathDir, pathRoot).getPath();
    ip.out_performance =
        getPerformanceFn(pathDir, pathRoot).getPath();
    ip.out_room_usage = getNodesFn(pathDir, pathRoot).getPath();
    ip.out_door_usage = getDoorsFn(pathDir, pathRoot).getPath();
    ip.out_occ_cumulative = getOccsFn(pathDir, pathRoot).getPath();
    ip.out_occ_individual = getOccFn(pathDir, pathRoot).getPath();
    ip.out_snapshot_base = getSnapshotBase(pathDir, pathRoot).getPath();
    ip.out_results = getResultsFn(pathDir, pathRoot).getPath();

    ip.max_trim_error = params.maxTrimError.getValue(LENGTH_UNIT);


    // The show_vis argument replaces the value copied from params.showVis earlier in this method.
    ip.show_vis = show_vis;
    ip.low_speed_threshold =
        params.lowSpeedThreshold.getValue(LENGTH_UNIT.divide(TIME_UNIT));

    // When the smv data is off, the path is null and the timestamp 0. When it is on,
    // File.lastModified gives 0 for a missing file.
    ip.smvDataEnable = params.smvDataEnable;
    ip.smvDataFilePath = null;
    ip.smvDataLastModified = 0;
    if (params.smvDataEnable) {
      ip.smvDataFilePath = params.smvDataFileName;
      ip.smvDataLastModified = new File(params.smvDataFileName).lastModified();
    }

    return ip;
  }
  
  /**
   * Each getter only joins pathDir with pathRoot and a suffix; none checks that the file exists.
   */
  public static File getInputFn(File pathDir, String pathRoot) {
    return new File(pathDir, pathRoot + ".txt");
  }

  public static File getViewsFn(File pathDir, String pathRoot) {
    return new File(pathDir, pathRoot + SUFFIX_VIEWS);
  }

  public static File getNodesFn(File pathDir, String pathRoot) {
    return new File(pathDir, pathRoot + SUFFIX_ROOMS);
  }

  public static File getDoorsFn(File pathDir, String pathRoot) {
    return new File(pathDir, pathRoot + SUFFIX_DOORS);
  }

  public static File getOccsFn(File pathDir, String pathRoot) {
    return new File(pathDir, pathRoot + SUFFIX_OCCUPANTS);
  }

  public static File getOccFn(File pathDir, String pathRoot) {
    return new File(pathDir, pathRoot + SUFFIX_OCCUPANTS_INDIVIDUAL);
  }

  public static File getResultsFn(File pathDir, String pathRoot) {
    return new File(pathDir, pathRoot + SUFFIX_RESULTS);
  }

  public static File getSnapshotBase(File pathDir, String pathRoot) {
    return new File(pathDir, pathRoot);
  }
  
  public static File getOccHistFn(File pathDir, String pathRoot) {
    return new File(pathDir, pathRoot + SUFFIX_OCC_HISTORY);
  }

  public static File getGeomHistFn(File pathDir, String pathRoot) {
    return new File(pathDir, pathRoot + SUFFIX_GEOM_HISTORY);
  }

  public static File getSummaryFn(File pathDir, String pathRoot) {
    return new File(pathDir, pathRoot + SUFFIX_SUMMARY);
  }

  public static File getPerformanceFn(File pathDir, String pathRoot) {
    return new File(pathDir, pathRoot + SUFFIX_PERFORMANCE);
  }

  public static File getVisFn(File pathDir, String pathRoot) {
    return new File(pathDir, pathRoot + SUFFIX_GEOM);
  }


  /**
   * Returns the built KB together with the component-to-node map, so callers can find the ANode
   * made for any model component.
   */
  public static class KBInfo {
    public final KB kb;
    public final Map<IEgressComp, ANode> nodeMap;

    public KBInfo(KB kb, Map<IEgressComp, ANode> nodeMap) {
      this.kb = kb;
      this.nodeMap = nodeMap;
    }
  }
  /**
   * Order matters. The node map must exist before nodes and the mesh are built, and the mesh must
   * be set before addOccs, which builds its OccAdder from kb.getMesh(). Problems found along the
   * way are appended to errors. Only the first builder returned by constructMeshes is used, and
   * the camera index map is discarded.
   */
  public static KBInfo mkInfernoKB(MerlinData md, Param ip, boolean alt,
      List<SimError> errors) {
    KB kb = new KB(ip);

    List<InfernoGeom> igs = collectInfernoGeom(md);

    Map<IEgressComp, ANode> nodeMap = mkNodeMap(md, igs, alt);

    addNodes(md, kb, igs, alt, nodeMap);
    addSecurityCameras(md, kb, alt, new HashMap<Camera, Integer>());
    // mkMatMap reads out_results from the KB's params, so ip must already hold the output paths.
    kb.setMesh(createInfernoMesh(kb, igs, nodeMap, mkMatMap(md, kb),
        constructMeshes(md, igs)[0], errors));

    addElevators(md, kb, nodeMap);
    addOccs(md, kb, nodeMap, getEnabledMembers(md, md.agents,
        EgressAgent.class, true), errors);

    addJson(md, kb);

    return new KBInfo(kb, nodeMap);
  }

  /**
   * Parses each JSON object and then each measurement region into the KB on its own. Any Throwable
   * is printed to stderr and that entry is skipped, so one bad entry does not stop the others or
   * the build.
   */
  private static void addJson(MerlinData md, KB kb) {
    for (JsonObj jobj : md.json.flatten(JsonObj.class)) {
      try {
        SimpleParser.parseJSON(kb, jobj.getJson());
      } catch (Throwable thr) {
        System.err.println(guiUtil.formatError("Error adding JSON", thr));
      }
    }

    for (MeasurementRegionObj mobj : md.regions.flatten(MeasurementRegionObj.class)) {
      try {
        SimpleParser.parseJSON(kb, mobj.getJson());
      } catch (Throwable thr) {
        System.err.println(guiUtil.formatError("Error adding measurement region", thr));
      }
    }
  }

  /**
   * Enabled components from the filtered elevators tree are added first, then those from the
   * floors tree, into an insertion-ordered identity set. A component reached twice is kept once,
   * and the geometry list follows that order. Each component then appends its own InfernoGeom
   * entries to igs.
   */
  public static List<InfernoGeom> collectInfernoGeom(final MerlinData md) {
    Set<IEgressComp> cs = new LinkedIdentityHashSet<>();

    collectAllComponents(md, MerlinUtil.filter(md.elevators.getDeepMembers(
        IEgressComp.class), new Predicate<IEgressComp>() {
          @Override
          public boolean test(IEgressComp comp) {
            // Because && binds tighter than ||, a component is an orphan when it is an
            // ElevatorRoom with no floor, or an ElevatorDoor whose parent, cast to ElevatorRoom,
            // fails this same test. Every other component is kept.
            boolean isOrphan =
                comp instanceof ElevatorRoom &&
                ElevatorUtil.getFloor(md, (ElevatorRoom)comp) == null || 
                (comp instanceof ElevatorDoor &&
                !test((ElevatorRoom)md.hierarchy.getParent(comp)));
            
            return !isOrphan;
          }
        }), cs);
    collectAllComponents(md, md.floors.getDeepMembers(IEgressComp.class), cs);

    List<InfernoGeom> igs = new ArrayList<>();
    for (IEgressComp c : cs)
      c.getInfernoGeom(igs);

    return igs;
  }
  /**
   * Only members reported as enabled are added; the identity set drops repeats.
   */
  private static void collectAllComponents(MerlinData md,
      Collection<? extends IEgressComp> comps, Set<IEgressComp> cs) {
    for (IEgressComp c : getEnabledMembers(md, comps, IEgressComp.class)) {
      cs.add(c);
    }

  }


  /**
   * Picks direct or deep members of the composite and then filters them by enabled state.
   */
  private static <T> Collection<T> getEnabledMembers(MerlinData md,
      Composite<? extends ICompElement> composite, Class<T> cls,
      boolean includeDeep) {
    return getEnabledMembers(md, includeDeep ? composite.getDeepMembers(cls) :
      composite.getMembers(cls), cls);
  }
  /**
   * Wraps the collection in a FilteredCollection of cls. The predicate asks each item's entry
   * point whether the item is enabled in md.
   */
  private static <T> Collection<T> getEnabledMembers(final MerlinData md,
      Collection<?> coll, Class<T> cls) {
    return new FilteredCollection<T>(coll, cls, new Predicate<T>() {
      @Override
      public boolean test(T item) {
        return EntryPointFactory.get(item).tvEntryPoint.isEnabled(md, item);
      }
    });
  }

  /**
   * Floors are numbered 0, 1, 2… in the order of md.floors' direct members. These indexes identify
   * elevator levels and priority floors.
   */
  private static void addElevators(MerlinData md, KB kb,
      Map<IEgressComp, ANode> compToNode) {
    Map<Floor, Integer> floorMap = new IdentityHashMap<>();
    for (Floor floor : md.floors.getMembers(Floor.class)) {
      floorMap.put(floor, floorMap.size());
    }

    Map<Elevator, inferno.data2.Elevator> elevMap =
        new IdentityHashMap<>();
    for (Elevator elev : getEnabledMembers(md, md.elevators, Elevator.class,
        true)) {
      // The size factor and the load per area come from the discharge room's area and the nominal
      // load. Example: 1000 mass units over 2 area units gives a load_per_area of 500.
      ANode dischargeRoom = compToNode.get(elev.getDischargeRoom());

      UnitDouble area = elev.getDischargeRoom().getArea();
      double load = elev.getNominalLoad().
          getValue(SIUS.unit(UnitSystem.MASS));

      double size_factor = Elevator.getSizeFactorFromLoad(area, load);

      double load_per_area =
          load / area.getValue(SIUS.unit(UnitSystem.AREA));

      inferno.data2.Elevator ie = new inferno.data2.Elevator(dischargeRoom,
          elev.getOpenDelay().getValue(TIME_UNIT),
          elev.getCloseDelay().getValue(TIME_UNIT),
          size_factor, load_per_area);

      kb.getElevatorControl().addElevator(ie);

      // Adds one level per elevator room that lies on a floor, with its open, close, pickup,
      // discharge and delay times in seconds. Rooms without a floor get no level.
      for (ElevatorRoom elevRoom : elev.getDeepMembers(ElevatorRoom.class)) {
        Floor floor = ElevatorUtil.getFloor(md, elevRoom);
        if (floor == null) {
          continue;
        }

        int floorId = floorMap.get(floor);
        ANode door = compToNode.get(elevRoom);
        ElevatorLevel el = new ElevatorLevel(floorId, door,
            elev.getLevelData(elevRoom).openTime.getValue(TIME_UNIT),
            elev.getLevelData(elevRoom).closeTime.getValue(TIME_UNIT),
            elev.getLevelData(elevRoom).pickupTime.getValue(TIME_UNIT),
            elev.getLevelData(elevRoom).dischargeTime.getValue(TIME_UNIT),
            elev.getLevelData(elevRoom).delay.getValue(TIME_UNIT));

        ie.addLevel(el);
      }


      // Priority floors become floor indexes in the given order; an empty list leaves the
      // elevator's priorities unset.
      List<Floor> floorPriorities = elev.getFloorPriority();
      if (!floorPriorities.isEmpty()) {
        List<Integer> floorIds = new ArrayList<>(floorPriorities.size());
        for (Floor floor : floorPriorities) {
          floorIds.add(floorMap.get(floor));
        }
        ie.setTopPriorityFloors(floorIds);
      }

      // Kept so the group pass below can find the simulator elevator made for each model elevator.
      elevMap.put(elev, ie);
    }

    // Only groups that are direct members of md.elevators are read. The enabled elevators found
    // deep inside each group are linked only when there are at least two.
    for (ElevatorGroup elevGroup : getEnabledMembers(md,
        md.elevators, ElevatorGroup.class, false)) {
      List<inferno.data2.Elevator> ies = new ArrayList<>();
      for (Elevator elev : getEnabledMembers(md, elevGroup, Elevator.class, true)) {
        ies.add(elevMap.get(elev));
      }

      if (ies.size() > 1) {
        kb.getElevatorControl().linkElevators(ies);
      }
    }
  }

  /**
   * Makes one ANode per distinct source component, in first-seen order of igs. Several geometries
   * can share one source, and the identity set ccs skips the repeats. Sources that are not
   * IEgressComp get no node. Each node is named by getPathName, relative to the floors tree, the
   * elevators tree or md.
   */
  private static Map<IEgressComp, ANode> mkNodeMap(MerlinData md,
      List<InfernoGeom> igs, boolean alt) {
    Set<IInfernoComp> ccs = new IdentityHashSet<>();
    Map<IEgressComp, ANode> compToNode = new LinkedIdentityHashMap<>();
    for (InfernoGeom ig : igs) {
      if (ccs.add(ig.source)) {
        if (ig.source instanceof IEgressComp) {
          IEgressComp comp = (IEgressComp)ig.source;
          Object root = getStopParent(md, comp);
          String pathName = InfernoUtil.getPathName(md, root, comp, alt);
          ANode node = new ANode(pathName);
          compToNode.put(comp, node);
        }
      }
    }
    return compToNode;
  }


  /**
   * Chooses the root for path naming: the floors tree if the component is under it, else the
   * elevators tree, else the whole model.
   */
  private static Object getStopParent(MerlinData md, IEgressComp comp) {
    if (md.hierarchy.isDescendent(md.floors, comp))
      return md.floors;
    if (md.hierarchy.isDescendent(md.elevators, comp))
      return md.elevators;
    return md;
  }

  /**
   * Only an IEgressFlowrate.Limited gives a rate, converted to flow rate units. An infinite limit
   * maps to UNLIMITED. A null or any other flowrate kind returns null.
   */
  private static IDoorFlowrate getFlowrate(MerlinData md, IEgressConnector probDoor) {
    IEgressFlowrate flowrate = probDoor.getFlowrate();
    IDoorFlowrate dflowrate = null;
    if (flowrate != null && flowrate instanceof IEgressFlowrate.Limited){
      double fval = ((IEgressFlowrate.Limited)flowrate).maxVal.
          getValue(SIUS.unit(UnitSystem.FLOW_RATE));
      if (Double.isInfinite(fval))
        dflowrate = IDoorFlowrate.UNLIMITED;
      else
        dflowrate = new IDoorFlowrate.Fixed(fval);
    }
    return dflowrate;
  }

  /**
   * Registers each node in node-map order and attaches connector queue data, stair data and
   * animation ids. One animId counter is shared by elevator discharge rooms and animated doors, so
   * ids are consecutive across both kinds in map order.
   */
  private static void addNodes(MerlinData md, KB kb, List<InfernoGeom> igs,
      boolean alt, Map<IEgressComp, ANode> compToNode) {
    SimParams simParams = md.simParams;
    Param ip = kb.getParams();
    int animId = 0;
    for (Map.Entry<IEgressComp, ANode> el : compToNode.entrySet()) {
      IEgressComp comp = el.getKey();
      ANode node = el.getValue();
      kb.addNode(node);

      if (comp instanceof IEgressConnector) {
        IEgressConnector probDoor = (IEgressConnector)comp;

        IEgressOccupiable[] probRooms = probDoor.getConnectedComps();


        // Example: a 0.9 m door with a 0.15 m boundary layer and door queues on gives 0.9 − 0.3 =
        // 0.6 m. With door queues off the full 0.9 m is used. A layer wider than half the door
        // clamps the width to 0.
        double fWidth =
            probDoor.getUDWidth().getValue(InfernoUtil.LENGTH_UNIT);
        double bLayer = 0;
        if (simParams.useDoorQueues) {
          bLayer = simParams.doorBoundaryLayer.getValue(InfernoUtil.LENGTH_UNIT);
        }
        double width = fWidth - bLayer * 2;
        if (width < 0)
          width = 0;
        IDoorFlowrate dflowrate = getFlowrate(md, probDoor);
        // The two connected components are the door's two sides; a side with no node in the map is
        // passed as null.
        node.createDoorQueueData(kb, ip, compToNode.get(probRooms[0]),
            compToNode.get(probRooms[1]), dflowrate, width);
      }
      if (comp instanceof EgressStair) {
        EgressStair stair = (EgressStair)comp;
        double rise = stair.getTreadRise().getValue(LENGTH_UNIT);
        double run = stair.getTreadRun().getValue(LENGTH_UNIT);
        node.createStairData(kb, rise, run);
      }
      // Among elevator rooms, only an elevator's discharge room receives an animation id.
      if (comp instanceof ElevatorRoom) {
        Elevator elev = (Elevator)md.hierarchy.getParent(comp);
        if (elev != null && elev.getDischargeRoom() == comp) {
          node.setAnimationId(animId++);
        }
      }
      if (comp instanceof EgressDoor) {
        EgressDoor door = (EgressDoor)comp;
        IVariant state = door.getState();

        //Animate the door if its state is not the default open state
        //or has discrete changes
        boolean drawState =
            (Boolean)VariantUtil.getInitialValue(state) != true ||
            VariantUtil.getDiscreteValues(state, false).size() > 0;

        //Doors next to an elevator room are always animated
        if (!drawState)
          drawState = door.getRoom1() instanceof ElevatorRoom ||
          door.getRoom2() instanceof ElevatorRoom;

        if (drawState) {
          node.setAnimationId(animId++);
        }

      }
    }
  }

  /**
   * For each distinct blockage material that has a diffuse texture, writes the image next to the
   * results file. It then maps the material to a simulator material holding that filename and the
   * material's width and height in meters. Materials with no texture, or no diffuse texture, are
   * skipped, and a material seen again reuses its first entry.
   */
  private static Map<Material, inferno.data2.Material>
      mkMatMap(MerlinData md, KB kb) {
    File dir = new File(kb.getParams().out_results).getParentFile();

    Map<Material, inferno.data2.Material> matMap = new LinkedIdentityHashMap<>();
    for (EgressBlockage blkg : MerlinUtil.flatten(md.floors.getMembers(),
        EgressBlockage.class)) {
      Material mat = blkg.getTexture();
      if (mat == null)
        continue;
      inferno.data2.Material imat;
      imat = matMap.get(mat);
      if (imat != null)
        continue;

      Texture tex = mat.getAttributes().getTexture(MatChannel.DIFFUSE);
      if (tex == null)
        continue;
      IImage image = tex.image;

      String filename = WriteVis.writeImage(dir, image.getFilename(), image);

      imat = new inferno.data2.Material(filename,
          mat.getWidth().getValue(LENGTH_UNIT),
          mat.getHeight().getValue(LENGTH_UNIT));
      matMap.put(mat, imat);
    }
    return matMap;
  }

  /**
   * Works in phases. It adds triangles, then marked edges, then finishes the mesh, then adds
   * events and errors. triNav and edgeNav record which builder triangle or edge produced each mesh
   * element, so addErrors can map mesh errors back to model objects.
   */
  private static Mesh createInfernoMesh(KB kb, List<InfernoGeom> igs,
      Map<IEgressComp, ANode> compToNode, Map<Material, inferno.data2.Material> matMap,
      InfernoGeomBuilder igBuilder, List<SimError> errors) {
    MeshBuilder meshb =
        new MeshBuilder(igBuilder.getPoints());

    Map<MTri, NavTriangle> triNav = new LinkedIdentityHashMap<>();
    Map<MEdge, MarkedEdge> edgeNav = new LinkedIdentityHashMap<>();

    Map<EgressBlockage, List<MTri>> blkgMap = new LinkedIdentityHashMap<>();
    // A triangle is dropped when it has no best source, its source is not a component, or addTri
    // returns null. Its terrain follows the source component's type.
    for (NavTriangle nt : igBuilder.getTriangles()) {
      InfernoGeom ig = nt.getBestSource();
      if (ig != null) {
        if (ig.source instanceof IEgressComp) {
          MTri mt = meshb.addTri(getNode(compToNode, (IEgressComp)ig.source),
              mkTerrain((IEgressComp)ig.source), nt.i1, nt.i2, nt.i3);
          if (mt == null)
            continue;

          triNav.put(mt, nt);

          // Each REMOVABLE geometry overlapping the triangle adds it to that blockage's list, so
          // the blockage can later be switched on exactly those triangles.
          for (InfernoGeom ig2 : nt.igeoms) {
            if (ig2.type == InfernoType.REMOVABLE) {
              assert ig2.source instanceof EgressBlockage;
              EgressBlockage blkg = (EgressBlockage)ig2.source;
              List<MTri> mts = blkgMap.get(blkg);
              if (mts == null) {
                mts = new ArrayList<>();
                blkgMap.put(blkg, mts);
              }

              mts.add(mt);
            }
          }
        }
      }

    }

    // Marked edges become exit door, internal door or boundary edges; any other type adds nothing.
    // The node is looked up for every edge, but boundary edges do not use it.
    for (MarkedEdge ie : igBuilder.getMarkedEdges()) {
      ANode node = getNode(compToNode, ie.igeom.source);
      MEdge me = null;
      switch (ie.igeom.type) {
        case EXIT_DOOR:
          me = meshb.addExitDoorEdge(node, ie.i1, ie.i2);
          break;
        case INTERNAL_DOOR:
          me = meshb.addDoorEdge(node, ie.i1, ie.i2);
          break;
        case BOUNDARY:
          me = meshb.addBoundaryEdge(ie.i1, ie.i2);
          break;
        default:
          break;
      }

      if (me != null) {
        edgeNav.put(me, ie);
      }
    }


    // finish reports recoverable problems in this list instead of failing, and they are turned
    // into SimErrors at the end.
    List<Error> recoverableErrors = new ArrayList<>();
    Mesh mesh = meshb.finish(recoverableErrors,
        UnitSystem.getType(UnitSystem.LENGTH, false));

    // Door and speed events are added only after finish, for every mapped component.
    for (Map.Entry<IEgressComp, ANode> el : compToNode.entrySet()) {
      IEgressComp comp = el.getKey();
      ANode node = el.getValue();
      addEvents(kb, comp, node);
    }

    for (Map.Entry<EgressBlockage, List<MTri>> el : blkgMap.entrySet()) {
      EgressBlockage blkg = el.getKey();
      List<MTri> mts = el.getValue();

      addBlkgEvents(kb, meshb, matMap, blkg, mts);
    }

    addErrors(triNav, edgeNav, meshb, recoverableErrors, errors);

    return mesh;
  }

  /**
   * One OccProfile is reused for every agent and reparented to each agent's profile in turn, so
   * the overrides set before the loop apply to all agents. The three caches persist across agents,
   * so equal goals, converted curves and slope speeds share a single instance.
   */
  private static void addOccs(MerlinData md, KB kb,
      Map<IEgressComp, ANode> compToNode, Collection<EgressAgent> agents, 
      List<SimError> errors) {
    OccAdder adder = new OccAdder(kb.getMesh());
    // The Random is unseeded. addOcc reseeds it for each occupant before the priority draw, and
    // later draws from it follow that reseeded sequence.
    Random rand = new Random();

    final Map<IGoal, IGoal> goalCache = new HashMap<>();
    final Map<IFunction1d, inferno.data2.value.IFunction1d> curveCache =
        new HashMap<>();
    final Map<SlopeSpeed, SlopeSpeed> slopeCache = new HashMap<>();

    // Seeded with the known slope speeds, so any equal SlopeSpeed built later resolves to these
    // constants.
    slopeCache.put(KnownFuncs.SFPE_STAIR_SPEED, KnownFuncs.SFPE_STAIR_SPEED);
    slopeCache.put(KnownFuncs.SFPE_RAMP_SPEED, KnownFuncs.SFPE_RAMP_SPEED);

    OccProfile profile = new OccProfile();

    // without reactive steering, override profile values with the SFPE defaults
    // unless the profile values are requested
    if (!md.simParams.reactiveSteering) {
      // Skipped when the profile's own fundamental curve is requested.
      if (!md.simParams.useProfileFundamental) {
        profile.setProperty(OccProfile.PROP_FUNDAMENTAL, 
            OccProfile.getSFPEFundamentalCurve(md.simParams.minSFPEVelFrac));
      }
      // Unless advanced profile speeds are requested, all eight ramp and stair speed and
      // fundamental properties are reset to their property defaults.
      if (!md.simParams.useAdvancedProfileSpeeds) {
        setToDefault(profile, OccProfile.PROP_RAMP_SPEED_DOWN);
        setToDefault(profile, OccProfile.PROP_RAMP_SPEED_UP);
        setToDefault(profile, OccProfile.PROP_RAMP_FUNDAMENTAL_DOWN);
        setToDefault(profile, OccProfile.PROP_RAMP_FUNDAMENTAL_UP);
        setToDefault(profile, OccProfile.PROP_STAIR_SPEED_DOWN);
        setToDefault(profile, OccProfile.PROP_STAIR_SPEED_UP);
        setToDefault(profile, OccProfile.PROP_STAIR_FUNDAMENTAL_DOWN);
        setToDefault(profile, OccProfile.PROP_STAIR_FUNDAMENTAL_UP);
      }
    }
    for (EgressAgent agent : agents) {
      List<IGoal> goals = constructGoals(md, kb, rand, agent, goalCache,
          compToNode, errors);

      profile.setProfParent(agent.getProfile());
      addOcc(md.simParams, adder, agent, profile, rand, goals, curveCache,
          slopeCache, errors);
    }

    adder.finish(kb);
  }

  /**
   * Writes the property's default value onto the shared profile, overriding whatever the parent
   * profile holds.
   */
  private static <T> void setToDefault(OccProfile profile, IPropertySet.Prop<T> prop) {
    profile.setProperty(prop, prop.defVal);
  }
  
  /**
   * Places the occupant at the agent's location. A null result means placement failed, so a
   * MODERATE error naming the agent is recorded and the agent is skipped. Otherwise each attribute
   * is drawn from the agent's distributed profile through PropGetter and converted to SI units.
   */
  private static void addOcc(SimParams params, OccAdder adder,
      EgressAgent agent, OccProfile profile, Random rand, List<IGoal> goals,
      final Map<IFunction1d, inferno.data2.value.IFunction1d> curveCache,
      final Map<SlopeSpeed, SlopeSpeed> slopeCache, List<SimError> errors) {

    Occupant occ = adder.add(agent.getName(), agent.getModelId(), goals,
        agent.getLocation());
    if (occ == null) {
      String msg = String.format(Intl.intl(
          "Invalid occupant, \"%1$s\", being added to simulation at%n" +
          "location %2$s."),
          agent.getName(), InfernoUtil.format(agent.getLocation()));
      String fix = Intl.intl(
          "The navigation mesh may not have triangulated correctly or\n" +
          "the occupant may need to be moved.");
      errors.add(
          new SimError(SimError.Level.MODERATE, msg, fix,
          agent));
      return;
    }

    occ.rseed = agent.getProfileSeed();


    PropGetter d = new PropGetter(agent, rand);
    // The priority level comes from a bag draw. The priority value is a uniform draw in [0, 1],
    // taken after reseeding from rseed mixed with a constant.
    Integer priorityLevel = d.<Integer>getBagVal(OccProfile.PROP_PRIORITY_LEVEL);
    ICurve priorityCurve = new UniformCurve(new UnitDouble(0.0, Unit.ONE),
        new UnitDouble(1.0, Unit.ONE));
    // reseed from the occupant's seed so the priority draw is reproducible
    rand.setSeed(occ.rseed ^ 0x245afe234e32l);
    double priorityVal = priorityCurve.getValue(rand).getValue(Unit.ONE);
    occ.priority = OccPriority.init(priorityLevel, priorityVal);

    Point3f col = profile.<Point3f>getProperty(OccProfile.PROP_COLOR);
    // Each color channel is converted with theUtil.toCCb to build a byte color.
    occ.visColor = new Color3b(theUtil.toCCb(col.x), theUtil.toCCb(col.y), theUtil.toCCb(col.z));

    // The radius is half the drawn diameter. accelFactor is the reciprocal of the acceleration
    // time, so 0.5 s gives 2.0.
    occ.radius = (float)(d.getCurved(OccProfile.PROP_DIAMETER, LENGTH_UNIT) * 0.5);
    occ.height = d.getCurvef(OccProfile.PROP_HEIGHT, LENGTH_UNIT);
    float maxVel = d.getCurvef(OccProfile.PROP_MAXVEL, VEL_UNIT);
    occ.accelFactor =
        1.0f / d.getCurvef(OccProfile.PROP_ACCEL_TIME, TIME_UNIT);
    occ.minSqueezeFactor =
        d.getCurvef(OccProfile.PROP_MIN_SQUEEZE_FACTOR, Unit.ONE);


    occ.persistTime =
        d.getCurvef(OccProfile.PROP_PERSIST_TIME, TIME_UNIT);
    occ.collisionResponseTime =
        d.getCurvef(OccProfile.PROP_COLLISION_RESPONSE_TIME, TIME_UNIT);

    OccProfile.Spacing spacing =
        profile.<OccProfile.Spacing>getProperty(OccProfile.PROP_SPACING);
    // The comfort distance comes from the spacing type's function of the agent and the random
    // source; a negative result is clamped to 0.
    occ.comfortDist = (float)spacing.type.getComfortDist.apply(agent, rand).getValue(LENGTH_UNIT);
    occ.comfortDist = Math.max(0, occ.comfortDist);
    occ.slowFactor = d.getCurvef(OccProfile.PROP_SLOW_FACTOR, Unit.ONE);

    occ.boundaryLayer = d.getCurvef(OccProfile.PROP_BOUNDARY_LAYER, LENGTH_UNIT);

    // Every occupant gets the same reaction time, taken from dtSteerUpdate rather than from the
    // profile.
    occ.reacTime = (float)params.dtSteerUpdate.getValue(TIME_UNIT);
    occ.reqAssistedBy = d.getBagVal(OccProfile.PROP_ASSIST);
    occ.canUseStairs = d.getBagVal(OccProfile.PROP_CAN_USE_STAIRS);
    occ.obeyOnewayDoors = d.getBagVal(OccProfile.PROP_OBEY_ONEWAY_DOORS);
    occ.walkOnMovingTerrain = d.getBagVal(OccProfile.PROP_WALK_ON_ESCALATORS);

    occ.localQueueTimeFactor = d.getCurved(
        OccProfile.PROP_LOCAL_QUEUE_TIME_FACTOR, Unit.ONE);
    occ.localTravelTimeFactor = d.getCurved(
        OccProfile.PROP_LOCAL_TRAVEL_TIME_FACTOR, Unit.ONE);
    occ.tailTimeFactor = d.getCurved(
        OccProfile.PROP_TAIL_TIME_FACTOR, Unit.ONE);
    // Inverts the current-door preference and clamps it to [0, 1]. A preference of 0.3 gives 0.7,
    // and a preference of 1.4 gives −0.4, which becomes 0.
    occ.currDoorFactor = 1 - d.getCurved(
        OccProfile.PROP_CURR_DOOR_PREF, Unit.ONE);

    occ.currDoorFactor = Util.clampT(occ.currDoorFactor, 0.0, 1.0);

    double currentRoomDistPenalty = d.getCurved(OccProfile.PROP_CURRENT_ROOM_DIST_PENALTY,
        LENGTH_UNIT);

    // ln 2 divided by the penalty distance: a 10 m penalty gives about 0.0693 per meter. A zero
    // penalty sets 0 instead of dividing by zero.
    occ.distTravelledFactor =
        (currentRoomDistPenalty == 0) ? 0 : (Math.log(2) / currentRoomDistPenalty);
    // The boolean draw is stored as a 1/0 flag.
    occ.outputTimeHistory =
        d.getBagVal(OccProfile.PROP_PRINT_EXTRA_OUTPUT) ? 1 : 0;



    // Converts each model function once through curveCache. The cache key is the function alone,
    // so the units used in the first conversion are reused for later lookups of that function.
    TriFunc<IFunction1d, Unit, Unit, inferno.data2.value.IFunction1d>
    getCurve = new TriFunc<IFunction1d, Unit, Unit,
    inferno.data2.value.IFunction1d>() {
      @Override public inferno.data2.value.IFunction1d apply(
          IFunction1d func,
          Unit xUnit, Unit yUnit) {
        return curveCache.computeIfAbsent(func, (f) ->
          convert(f, xUnit, yUnit));
      }
    };

    // Reads a function property from the shared profile; an unset property gives null instead of a
    // conversion.
    TriFunc<Function1dProp, Unit, Unit, inferno.data2.value.IFunction1d>
      getProfFunc = new TriFunc<Function1dProp, Unit, Unit,
    inferno.data2.value.IFunction1d>() {
      @Override public inferno.data2.value.IFunction1d apply(
          Function1dProp prop,
          Unit xUnit, Unit yUnit) {
        IFunction1d f = profile.getProperty(prop);
        if (f == null)
          return null;
        return getCurve.apply(f, xUnit, yUnit);
      }
    };
    

    // Density curves take occupants per square meter on x with a dimensionless y, while getFunc
    // treats both axes as dimensionless.
    Function<Function1dProp, inferno.data2.value.IFunction1d>
      getDensityCurve = new Function<Function1dProp, inferno.data2.value.IFunction1d>() {
      @Override public inferno.data2.value.IFunction1d apply(
          Function1dProp prop) {  
        return getProfFunc.apply(prop, OCC_DENSITY_UNIT, Unit.ONE);
      }
    };
    
    Function<Function1dProp, inferno.data2.value.IFunction1d>
      getFunc = new Function<Function1dProp, inferno.data2.value.IFunction1d>() {
      @Override public inferno.data2.value.IFunction1d apply(
          Function1dProp prop) {  
        return getProfFunc.apply(prop, Unit.ONE, Unit.ONE);
      }
    };

    inferno.data2.value.IFunction1d fundamental =
        getDensityCurve.apply(OccProfile.PROP_FUNDAMENTAL);

    // The property holds a function of the profile. It is evaluated against the current profile,
    // and its result is converted as a density curve.
    Function<ProfileFunctionProp, inferno.data2.value.IFunction1d>
      getProfSpeed = new Function<ProfileFunctionProp, inferno.data2.value.IFunction1d>() {
      @Override public inferno.data2.value.IFunction1d apply(
          ProfileFunctionProp prop) {  
        IProfileFunction propSpeed =
            profile.<IProfileFunction>getProperty(prop);
        return getCurve.apply(propSpeed.apply(profile), 
            OCC_DENSITY_UNIT, Unit.ONE);
      }
    };
      
    // Builds a SlopeSpeed and interns it. putIfAbsent returns the equal instance already cached,
    // or null after storing the new one, in which case the new one is returned.
    QuadFunc<Function1dProp, ProfileFunctionProp, Function1dProp,
    ProfileFunctionProp, SlopeSpeed> getSlope = new QuadFunc<Function1dProp,
    ProfileFunctionProp, Function1dProp, ProfileFunctionProp, SlopeSpeed>() {
      @Override public SlopeSpeed apply(Function1dProp up, ProfileFunctionProp upFundamental,
          Function1dProp down, ProfileFunctionProp downFundamental) {  
        SlopeSpeed slopeSpeed = new SlopeSpeed(getFunc.apply(up),
            getProfSpeed.apply(upFundamental), getFunc.apply(down),
            getProfSpeed.apply(downFundamental));
        SlopeSpeed sSpeed = slopeCache.putIfAbsent(slopeSpeed, slopeSpeed);
        return sSpeed != null ? sSpeed : slopeSpeed;
      }
    };
    
    //now finish init
    SlopeSpeed stairSpeed = getSlope.apply(
        OccProfile.PROP_STAIR_SPEED_UP,
        OccProfile.PROP_STAIR_FUNDAMENTAL_UP,  
        OccProfile.PROP_STAIR_SPEED_DOWN,
        OccProfile.PROP_STAIR_FUNDAMENTAL_DOWN);

    SlopeSpeed rampSpeed = getSlope.apply(
        OccProfile.PROP_RAMP_SPEED_UP,
        OccProfile.PROP_RAMP_FUNDAMENTAL_UP,  
        OccProfile.PROP_RAMP_SPEED_DOWN,
        OccProfile.PROP_RAMP_FUNDAMENTAL_DOWN);
    

    // These fields are assigned last, once every curve has been converted and interned.
    occ.maxVel = maxVel;
    occ.fundamental = fundamental;
    occ.stairSpeed = stairSpeed;
    occ.rampSpeed = rampSpeed;
  }

  /**
   * The JDK functional interfaces stop at two arguments, so these small interfaces carry the
   * three- and four-argument helpers in addOcc.
   */
  private interface TriFunc<First, Second, Third, R> {
    R apply(First arg1, Second arg2, Third arg3);
  }

  private interface QuadFunc<First, Second, Third, Fourth, R> {
    R apply(First arg1, Second arg2, Third arg3, Fourth arg4);
  }

  /**
   * A piecewise function is copied into parallel x and y arrays, with x in xUnit and y in yUnit. A
   * constant keeps only its value, in yUnit. Any other function type trips the assert and returns
   * null.
   */
  private static inferno.data2.value.IFunction1d convert(IFunction1d func, Unit xUnit, Unit yUnit) {
    if (func instanceof PiecewiseFunction1d) {
      PiecewiseFunction1d pw = (PiecewiseFunction1d)func;
      double[] xVals = new double[pw.entries.length];
      double[] yVals = new double[pw.entries.length];
      for (int i = 0; i < pw.entries.length; ++i) {
        xVals[i] = pw.entries[i].x.get(xUnit);
        yVals[i] = pw.entries[i].y.get(yUnit);
      }
      return new inferno.data2.value.PiecewiseFunction1d(xVals, yVals, false);
    } else if (func instanceof ConstFunction1d) {
      ConstFunction1d cf1d = (ConstFunction1d)func;
      return new inferno.data2.value.ConstFunction1d(cf1d.val.get(yUnit));
    } else {
      assert false;
      return null;
    }
  }

  /**
   * Gets the hierarchy path from root to obj. With alt, every name on it is joined with "->";
   * without it, only the last element's name is used. Example: a path [Floor 1, Room A] gives
   * "Floor 1->Room A" with alt and "Room A" without. A null root means the whole model.
   */
  public static String getPathName(MerlinData md, Object root, Object obj,
      boolean alt) {
    if (root == null)
      root = md;

    Object[] path = md.hierarchy.getPath(obj, root, false);

    String pathName = "";
    if (alt) {
      for (int i = 0; i < path.length; ++i) {
        if (i != 0)
          pathName += "->";
        assert path[i] instanceof INamed;
        INamed nobj = (INamed)path[i];
        pathName += nobj.getName();
      }
    } else {
      int i = path.length - 1;
      assert path[i] instanceof INamed;
      INamed nobj = (INamed)path[i];
      pathName += nobj.getName();
    }

    return pathName;
  }

  /**
   * Formats a point as "(x, y, z)" with Global.format for each coordinate, for use in error
   * messages.
   */
  private static String format(Point3d pnt) {
    return String.format("(%s, %s, %s)",
        Global.format(pnt.x),
        Global.format(pnt.y),
        Global.format(pnt.z));
  }


  // Builds the goal stack sent to the kb from the agent's behavior actions.
  private static List<IGoal> constructGoals(MerlinData md, KB kb, Random rand,
      EgressAgent agent, Map<IGoal, IGoal> goalCache, Map<IEgressComp,
      ANode> compToNode, List<SimError> errors) {
    // Goals are stacked in this order: an optional starting wait, then the goals for each behavior
    // action in turn, then one final ExitGoal.
    ArrayList<IGoal> goalStack = new ArrayList<>();

    // The start delay is drawn with rand and the agent's profile seed; a delay of zero or less
    // adds no wait.
    long seed = agent.getProfileSeed();
    double startDelay = agent.getBehavior().getDelayVal(rand, seed).getValue(
        TIME_UNIT);
    if (startDelay > 0) {
      addGoal(goalStack, goalCache, new WaitGoal(startDelay));
    }

    Behavior b = agent.getBehavior();
    Collection<Elevator> elevs = getEnabledMembers(md, md.elevators,
        Elevator.class, true);
    // Tracks where the agent will be after the actions so far. It starts at the agent's room and
    // is replaced after each destination action, so an elevator search starts from the right
    // rooms.
    Collection<? extends IEgressComp> location = Arrays.asList(agent.getRoom());
    for (IBehaviorAction action : b.getMembers(IBehaviorAction.class)) {
      if (action instanceof Wait) {
        Wait wait = (Wait)action;
        addGoal(goalStack, goalCache, new WaitGoal(wait.getWaitTime().getValue(
            TIME_UNIT)));
      } else if (action instanceof GotoWaypoint) {
        GotoWaypoint gw = (GotoWaypoint)action;
        // A waypoint outside the mesh gets a CRITICAL error naming the waypoint and its location.
        Tri tri = kb.getMesh().getTri(gw.getLocation());
        if (tri == null) {
          String msg = String.format(Intl.intl(
              "Invalid waypoint, \"%1$s\", being added to simulation at%n" +
              "location %2$s."),
              gw.getName(), InfernoUtil.format(gw.getLocation()));
          String fix = Intl.intl(
              "The navigation mesh may not have triangulated correctly or\n" +
              "the waypoint may need to be moved.");
          errors.add(
              new SimError(SimError.Level.CRITICAL, msg, fix,
              gw));
        }
        TriPoint tp = new TriPoint(tri, gw.getLocation());
        double arriveRadius =
            gw.getArriveRadius().getValue(Geometry.LENGTH_UNIT);
        addGoal(goalStack, goalCache, new PointGoal(tp, arriveRadius));
      } else if (action instanceof GotoElevators) {
        GotoElevators ge = (GotoElevators)action;

        // An empty elevator selection means every enabled elevator.
        Collection<Elevator> targetElevs =
            ge.getElevators().isEmpty() ? elevs : ge.getElevators();

        for (IGoal goal : toElevatorGoal(md, targetElevs, location, compToNode))
          addGoal(goalStack, goalCache, goal);
      } else if (action instanceof GotoRooms) {
        // Each room becomes its node; a room with no node becomes a null entry.
        GotoRooms gr = (GotoRooms)action;
        List<ANode> roomList = new ArrayList<>(gr.getRooms().size());
        for (EgressRoom room : gr.getRooms()) {
          roomList.add(compToNode.get(room));
        }
        addGoal(goalStack, goalCache, new RoomGoal(roomList));
      }
      if (action instanceof IDestinationAction) {
        IDestinationAction d = (IDestinationAction)action;
        location = d.getDestination().getExitComponents();
      }
    }
    // Exit doors become distinct nodes in the set's order. With no exits chosen, the ExitGoal gets
    // null.
    Set<EgressDoor> exits = b.getExits();
    List<ANode> exitList = null;
    if (!exits.isEmpty()) {
      Collection<ANode> exitSet = new LinkedIdentityHashSet<>(exits.size());

      for (EgressDoor door : exits) {
        exitSet.add(compToNode.get(door));
      }
      exitList = new ArrayList<>(exitSet);
    }


    addGoal(goalStack, goalCache, new ExitGoal(exitList));



    // The stack is kept per occupant, so spare capacity is released.
    goalStack.trimToSize();
    return goalStack;
  }

  private static void addGoal(List<IGoal> goalStack,
      Map<IGoal, IGoal> goalCache, IGoal g) {
    goalStack.add(finalizeGoal(goalCache, g));
  }
  /**
   * Interns goals by equals and hashCode. The first goal of a kind is stored and returned for
   * every later equal goal.
   */
  private static IGoal finalizeGoal(Map<IGoal, IGoal> goalCache, IGoal g) {
    IGoal g0 = goalCache.get(g);
    if (g0 == null) {
      g0 = g;
      goalCache.put(g, g0);
    }
    return g0;
  }

  /**
   * Collects the best elevator rooms reachable from each starting room, with duplicates removed in
   * first-seen order. It returns a RoomGoal over those rooms followed by a WaitUntilInsideGoal
   * over their elevators' discharge rooms. Both lists are built in step, so entry i of each
   * belongs to the same elevator; no reachable rooms gives two goals over empty lists.
   */
  private static List<IGoal> toElevatorGoal(MerlinData md, Collection<Elevator>
      elevs, Collection<? extends IEgressComp> startingRooms,
      Map<IEgressComp, ANode> compToNode) {
    Set<ElevatorRoom> erooms = new LinkedIdentityHashSet<>();

    for (IEgressComp room : startingRooms) {
      erooms.addAll(getBestElevatorRooms(md, elevs, room));
    }

    List<ANode> roomNodes = new ArrayList<>(erooms.size());
    List<ANode> dischargeRooms = new ArrayList<>(erooms.size());
    for (ElevatorRoom room : erooms) {
      ANode roomNode = compToNode.get(room);

      Elevator parent = (Elevator)md.hierarchy.getParent(room);
      ElevatorRoom dischargeRoom = parent.getDischargeRoom();
      ANode dischargeRoomNode = compToNode.get(dischargeRoom);

      roomNodes.add(roomNode);
      dischargeRooms.add(dischargeRoomNode);
    }

    IGoal roomGoal = new RoomGoal(roomNodes);
    IGoal waitGoal = new WaitUntilInsideGoal(dischargeRooms);



    return Arrays.asList(roomGoal, waitGoal);

  }

  /**
   * Ranks the floors from the agent's current floor and returns every connected elevator room on
   * the first floor that has any. A room with no floor gives an empty list.
   */
  private static List<ElevatorRoom> getBestElevatorRooms(MerlinData md,
      Collection<Elevator> elevs, IEgressComp room) {
    final Floor currFloor = ElevatorUtil.getFloor(md, room);
    if (currFloor == null)
      return Collections.emptyList();

    List<Floor> floors = new ArrayList<>(md.floors.getMembers(Floor.class));
    // The current floor comes first, then floors at its exact height. When both floors are below,
    // the higher one comes first; otherwise they go by ascending height. Example with the current
    // floor at z = 10 and others at 0, 5, 20, 30: current, 5, 0, 20, 30.
    Collections.sort(floors, new Comparator<Floor>() {
      @Override
      public int compare(Floor f1, Floor f2) {
        if (f1 == f2)
          return 0;
        if (f1 == currFloor)
          return -1;
        if (f2 == currFloor)
          return 1;
        UnitDouble currZ = currFloor.getWorkingZ();
        UnitDouble z1 = f1.getWorkingZ();
        UnitDouble z2 = f2.getWorkingZ();

        int c1 = z1.compareTo(currZ);
        int c2 = z2.compareTo(currZ);

        if (c1 == 0 && c2 == 0)
          return 0;
        if (c1 == 0)
          return -1;
        if (c2 == 0)
          return 1;
        if (c1 < 0 && c2 < 0) {
          return z2.compareTo(z1);
        } else {
          return z1.compareTo(z2);    
        }
      }
    });

    // Rooms count only when they lie on the target floor and MerlinUtil.isConnected links them to
    // the starting room. The first floor with any such room ends the search.
    for (Floor currTarget : floors) {
      List<ElevatorRoom> elevRooms = new ArrayList<>();

      for (Elevator elev : elevs) {
        for (ElevatorRoom eRoom : elev.getDeepMembers(ElevatorRoom.class)) {
          if (ElevatorUtil.getFloor(md, eRoom) == currTarget &&
              MerlinUtil.isConnected(room, eRoom)) {
            elevRooms.add(eRoom);
          }
        }
      }
      if (!elevRooms.isEmpty()) {
        return elevRooms;
      }
    }

    return Collections.emptyList();
  }

  /**
   * The assert catches a source with no node; with assertions off, null is returned.
   */
  private static ANode getNode(Map<IEgressComp, ANode> compToNode,
      IInfernoComp source) {
    ANode ret = compToNode.get(source);
    assert ret != null;
    return ret;
  }

  /**
   * Stairs map to STAIR, corridors to RAMP, and everything else to OPEN terrain.
   */
  private static Tri.Terrain mkTerrain(IEgressComp comp) {
    if (comp instanceof EgressStair)
      return Tri.Terrain.STAIR;
    if (comp instanceof EgressCorridor)
      return Tri.Terrain.RAMP;
    return Tri.Terrain.OPEN;
  }

  /**
   * Only cameras with the security flag are sent, and index counts only those, so their ids run 0
   * to n−1 in deep-member order. cameraMap records each model camera's id.
   */
  private static void addSecurityCameras(MerlinData md, KB kb, boolean alt,
      Map<Camera, Integer> cameraMap) {
    int index = 0;

    for (Camera camera : md.cameras.getDeepMembers(Camera.class)) {
      if (!camera.get(Camera.PROP_SECURITY))
        continue;

      inferno.data2.Camera icamera = new inferno.data2.Camera(index);
      String pathName = InfernoUtil.getPathName(md, md.cameras, camera, alt);
      icamera.set(inferno.data2.Camera.PROP_NAME, pathName);

      CameraRecord cr = camera.getCameraState();

      inferno.data2.Camera.Type type;
      double FOV;
      FOV = 0;
      // Orthographic cameras store their world height in the FOV slot. Every other frustum is
      // treated as perspective and stores its field-of-view angle.
      if (cr.frustum instanceof OrthoCamera.FrustumRecord) {
        type = inferno.data2.Camera.Type.ORTHO;
        FOV = ((OrthoCamera.FrustumRecord)cr.frustum).worldHeight;
      } else {
        type = inferno.data2.Camera.Type.PERSPECTIVE;
        FOV = ((PerspectiveCamera.FrustumRecord)cr.frustum).fov;
      }
      icamera.set(inferno.data2.Camera.PROP_TYPE, type);
      icamera.set(inferno.data2.Camera.PROP_LOC, cr.loc);
      icamera.set(inferno.data2.Camera.PROP_REF, cr.ref);
      icamera.set(inferno.data2.Camera.PROP_UP, cr.up);
      icamera.set(inferno.data2.Camera.PROP_ZOOM, cr.zoom);
      icamera.set(inferno.data2.Camera.PROP_ZOOM_LOC, cr.zoomLoc);
      icamera.set(inferno.data2.Camera.PROP_FOV, FOV);


      // The security flag and the pan, tilt and zoom specs are copied, along with the orientation.
      copyProps(camera, icamera, Camera.PROP_SECURITY,
          inferno.data2.Camera.PROP_SECURITY);

      copyPTZProps(camera, icamera, Camera.PROP_PAN_INFO, 
          inferno.data2.Camera.PROP_PAN_INFO);
      copyPTZProps(camera, icamera, Camera.PROP_TILT_INFO, 
          inferno.data2.Camera.PROP_TILT_INFO);
      copyPTZProps(camera, icamera, Camera.PROP_ZOOM_INFO, 
          inferno.data2.Camera.PROP_ZOOM_INFO);

      copyProps(camera, icamera, Camera.PROP_PTZ_ORIENT, 
          inferno.data2.Camera.PROP_PTZ_ORIENT);


      kb.addCamera(icamera);
      cameraMap.put(camera, index);
      ++index;
    }

  }

  /**
   * Copies one property value between property sets whose property types match.
   */
  private static <T> void copyProps(IPropertySet src, IPropertySet dest,
      IPropertySet.Prop<T> src_prop, IPropertySet.Prop<T> dest_prop) {
    dest.set(dest_prop, src.get(src_prop));
  }

  /**
   * Builds a new simulator PTZ spec from the source's range minimum, range maximum and maximum
   * speed.
   */
  private static void copyPTZProps(IPropertySet src, IPropertySet dest,
      IPropertySet.Prop<Camera.PTZSpec> src_prop,
      IPropertySet.Prop<inferno.data2.Camera.PTZSpec> dest_prop) {

    Camera.PTZSpec srcSpec = src.get(src_prop);
    inferno.data2.Camera.PTZSpec destSpec = new inferno.data2.Camera.PTZSpec(srcSpec.rangeMin, srcSpec.rangeMax, srcSpec.maxSpeed);

    dest.set(dest_prop, destSpec);
  }

  /**
   * Triangle ids are the mesh builder's indexes. The blockage id is the count already in the KB,
   * so ids are consecutive in call order. A true initial state adds the blockage at time 0, and
   * each discrete change adds or removes it at that change's time in seconds.
   */
  private static void addBlkgEvents(KB kb, MeshBuilder meshb,
      Map<Material, inferno.data2.Material> matMap,
      EgressBlockage blkg, List<MTri> mts) {
    int[] triIds = new int[mts.size()];
    for (int i = 0; i < mts.size(); ++i) {
      triIds[i] = meshb.indexOf(mts.get(i));
    }

    int blkgId = kb.getBlockages().size();
    Material mat = blkg.getTexture();
    inferno.data2.Material imat = mat != null ? matMap.get(mat) : null;

    Blockage blockage = new Blockage(blkgId, blkg.getName(), imat,
        blkg.getSpeedFactor(), triIds);
    kb.addBlockage(blockage);

    IVariant state = blkg.getState();
    if ((Boolean)VariantUtil.getInitialValue(state)) {
      kb.addEvent(0.0, new EngineOp.AddBlockage(blockage));
    }
    for (DiscreteVariant.Entry e : VariantUtil.getDiscreteValues(state, false)) {
      boolean val = (Boolean)e.val;
      EngineOp op =
          val ? new EngineOp.AddBlockage(blockage) :
            new EngineOp.RemoveBlockage(blockage);

          kb.addEvent(e.t.getValue(SI.SECOND), op);
    }

  }

  /**
   * A component that is both occupiable and a door receives both kinds of events.
   */
  private static void addEvents(KB kb, IEgressComp source, ANode node) {
    if (source instanceof IEgressOccupiable) {
      addSpeedModifierEvents(kb, (IEgressOccupiable)source, node);
    }
    if (source instanceof EgressDoor) {
      addDoorStateEvents(kb, (EgressDoor)source, node);
    }
  }

  /**
   * A false initial state closes the door from time 0 with a FOREVER estimate. Each later true
   * entry sends SetDoorClosed with a null estimate, and each false entry sends one with FOREVER.
   */
  private static void addDoorStateEvents(KB kb, EgressDoor door, ANode node) {
    IVariant state =
        (IVariant)door.getProperty(IEgressConnector.STATE);

    if (!(Boolean)VariantUtil.getInitialValue(state)) {
      kb.addEvent(0.0, new EngineOp.SetDoorClosed(node, ITimeEstimate.FOREVER));
    }
    for (DiscreteVariant.Entry e : VariantUtil.getDiscreteValues(state, false)) {
      boolean val = (Boolean)e.val;
      EngineOp op = val ? new EngineOp.SetDoorClosed(node, null) :
        new EngineOp.SetDoorClosed(node, ITimeEstimate.FOREVER);
      kb.addEvent(e.t.getValue(SI.SECOND), op);
    }

    // A direction is set only when the door has a direction vector, has door edges, and none of
    // them is an exit. It comes from the first edge against the vector placed at z = 0; otherwise
    // null is set.
    DoorDir dir = null;
    Vector2d doorVec = door.getDirectionVec();
    if (doorVec != null) {
      boolean hasExit = false;
      List<WingedEdge> wes = node.getDoorEdges();
      for (WingedEdge we : wes) {
        if (we.isExit()) {
          hasExit = true;
          break;
        }
      }
      if (!wes.isEmpty() && !hasExit) {
        dir = wes.get(0).getDir(new Vector3d(doorVec.x, doorVec.y, 0));
      }
    }
    node.setDoorDir(dir);
  }

  /**
   * Skips nodes with no triangles or no SpeedModifier. The modifier type picks the unit for each
   * magnitude: speed for CONSTANT, dimensionless for FACTOR.
   */
  private static void addSpeedModifierEvents(KB kb, IEgressOccupiable room,
      ANode node) {
    List<Tri> tris = node.getMesh();
    if (tris.isEmpty())
      return;

    Object val = room.getProperty(IEgressOccupiable.SPEED_MODIFIER);
    if (!(val instanceof SpeedModifier))
      return;
    SpeedModifier mod = (SpeedModifier)val;

    inferno.data2.SpeedModifier.Type type = null;
    Unit unit = null;
    switch (mod.type) {
      case CONSTANT:
        type = inferno.data2.SpeedModifier.Type.CONSTANT;
        unit = SIUS.unit(UnitSystem.SPEED);
        break;
      case FACTOR:
        type = inferno.data2.SpeedModifier.Type.FACTOR;
        unit = Unit.ONE;
        break;
      default:
        break;
      }
    List<DiscreteVariant.Entry> entries =
        VariantUtil.getDiscreteValues(mod.value, true);
    for (int i = 0; i < entries.size(); ++i) {
      DiscreteVariant.Entry e = entries.get(i);
      UnitDouble mag = (UnitDouble)e.val;
      double time = e.t.getValue(SI.SECOND);

      inferno.data2.SpeedModifier mod2 = new inferno.data2.SpeedModifier(
          type, mag.getValue(unit));
      // The first entry is skipped only when it equals the identity modifier, so an unchanged room
      // adds no event at the start. A later return to identity is still sent.
      if (i != 0 || !mod2.equals(inferno.data2.SpeedModifier.IDENTITY))
        kb.addEvent(time, new EngineOp.SetSpeedModifier(tris, mod2));
    }
  }

  /**
   * LIGHT errors are only printed. The other errors are traced back to model objects. An edge with
   * a recorded MarkedEdge gives its source, while an edge without one pushes its adjacent
   * triangles to the front of the queue. A triangle gives its best source. The sources are
   * deduplicated; CRITICAL stays CRITICAL and every other level becomes MODERATE. An error that
   * traces to no model object is dropped.
   */
  private static void addErrors(final Map<MTri, NavTriangle> triNav,
      final Map<MEdge, MarkedEdge> edgeNav, final MeshBuilder meshb,
      List<Error> recoverableErrors, final List<SimError> simErrors) {
    for (final Error err : recoverableErrors) {
      if (err.level == ErrorLevel.LIGHT) {
        System.err.println("Error: " + err.msg);
        System.err.println("Fix:   " + err.fix);
        continue;
      }
      Set<IMerlinObj> mdObjs = new LinkedIdentityHashSet<>();
      ArrayDeque<MObj> offs = new ArrayDeque<>(err.offendingObjs);
      while (!offs.isEmpty()) {
        MObj obj = offs.removeFirst();
        if (obj instanceof MEdge) {
          MEdge me = (MEdge)obj;
          MarkedEdge ie = edgeNav.get(me);
          if (ie == null) {
            List<MTri> adjs = (List<MTri>)(List)meshb.getAdjTris(me);
            for (MTri tri : adjs) {
              offs.addFirst(tri);
            }
          } else {
            if (ie.igeom.source instanceof IMerlinObj)
              mdObjs.add((IMerlinObj)ie.igeom.source);
          }
        } else if (obj instanceof MTri) {
          NavTriangle nt = triNav.get(obj);
          InfernoGeom ig = nt.getBestSource();
          if (ig.source instanceof IMerlinObj)
            mdObjs.add((IMerlinObj)ig.source);
        }
      }
      if (!mdObjs.isEmpty()) {
        Level level = null;
        switch (err.level) {
          case CRITICAL:
            level = Level.CRITICAL;
            break;
          default:
            level = Level.MODERATE;
        }
        simErrors.add(new SimError(level, err.msg, err.fix, mdObjs));
      }
    }
  }


  /**
   * The maximum edge length and minimum angle apply only when the flag is set; otherwise the edge
   * limit is Double.MAX_VALUE meters and the angle is 0. Clearance comes from the largest diameter
   * drawn across enabled agents, using a fresh unseeded Random. With no agents it stays 0.
   */
  public static InfernoGeomBuilder[] constructMeshes(MerlinData md,
      List<InfernoGeom> igeoms) {
    UnitDouble udEdge;
    double angle = 0;

    if (md.simParams.maxEdgeLengthFlag) {
      udEdge = md.simParams.maxEdgeLength;
      angle = md.simParams.minAngle;
    } else {
      udEdge = new UnitDouble(Double.MAX_VALUE, LENGTH_UNIT);
    }

    Random rand = new Random();
    UnitDouble maxWidth = new UnitDouble(0, LENGTH_UNIT);
    for (EgressAgent agent : getEnabledMembers(md, md.agents, EgressAgent.class, true)) {
      UnitDouble width = agent.calcDistributedProfileVal(
          OccProfile.PROP_DIAMETER, rand);
      if (width.compareTo(maxWidth) > 0)
        maxWidth = width;
    }

    return constructMeshes(igeoms, udEdge, angle, maxWidth);
  }

  /**
   * Half the largest diameter is passed as a radius, and the angle is read in degrees.
   */
  private static InfernoGeomBuilder[] constructMeshes(
      List<InfernoGeom> igeoms, UnitDouble maxEdge, double minAngle,
      UnitDouble maxDiam) {
    return InfernoGeomBuilder.constructMeshes(
        igeoms, maxDiam.getValue(LENGTH_UNIT) * 0.5,
        new InfernoGeomBuilder.Param(maxEdge,
        new UnitDouble(minAngle, NonSI.DEGREE_ANGLE)));
  }

  /**
   * Treats two marked edges as equal whichever way round their endpoints are. The sum hash is
   * symmetric for the same reason: (3, 7) and (7, 3) both hash to 10. A non-MarkedEdge falls back
   * to its own hashCode.
   */
  private static class BoundaryEdgeHasher implements IHasher<MarkedEdge> {

    @Override
    public boolean equal(MarkedEdge o1, Object o2) {
      if (!(o2 instanceof MarkedEdge))
        return false;
      MarkedEdge ie2 = (MarkedEdge)o2;
      return (o1.i1 == ie2.i1 && o1.i2 == ie2.i2) ||
          (o1.i1 == ie2.i2 && o1.i2 == ie2.i1);
    }

    @Override
    public int hash(Object o1) {
      if (!(o1 instanceof MarkedEdge))
        return o1.hashCode();
      MarkedEdge ie1 = (MarkedEdge)o1;
      return ie1.i1 + ie1.i2;
    }
  }

  /**
   * Bundles an agent with a random source, so each call draws one value from the agent's
   * distributed profile. The f variants narrow the result to float.
   */
  private static class PropGetter {
    public final EgressAgent agent;
    public final Random rnd;

    public PropGetter(EgressAgent agent, Random rnd) {
      this.agent = agent;
      this.rnd = rnd;
    }
    public float getCurvef(OccProfile.Prop<ICurve> prop, Unit unit) {
      return (float) agent.calcDistributedProfileVal(prop,
          rnd).getValue(unit);
    }
    public double getCurved(OccProfile.Prop<ICurve> prop, Unit unit) {
      return agent.calcDistributedProfileVal(prop,
          rnd).getValue(unit);
    }
    /**
     * Draws from an explicit curve using the given seed instead of a profile property.
     */
    public double getCurved(ICurve curve, Unit unit, long seed) {
      return (agent.calcDistributedVal(curve, seed,
          rnd)).getValue(unit);
    }
    /**
     * Returns the value drawn from the property's urn as T; callers unbox it where they need a
     * primitive.
     */
    public <T> T getBagVal(OccProfile.Prop<? extends IUrn<T>> prop) {
      return agent.<T>calcDistributedProfileVal(prop, rnd);
    }
  }
}
