/*
 * Cuts overlapping egress rooms out of one another. For each given room, it finds the other rooms
 * whose bounds touch its slightly expanded bounds and builds a map from each room to be modified
 * to the rooms that cut it, swapping the roles when the neighbor does not allow modification.
 * subtract then applies every cut to each target, pauses model updates during the change, records
 * a restore undo entry and splits off disconnected pieces. Option bits exclude the given rooms
 * from cutting each other, skip the splitting, or mark file loading, in which case no undo is
 * recorded.
 */
package merlin.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.actions.geomops.SeparateGeom;
import merlin.data.MerlinData;
import merlin.data.egress.geom.EgressRoom;
import merlin.data.egress.geom.IEgressComp;
import merlin.util.BitOptions;

import thunderheadeng.geometry.AABoxTest;
import thunderheadeng.geometry.search.Containment;
import thunderheadeng.geometry.search.IResult;
import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.LinkedIdentityHashMap;

public class SubtractAction {

    /**
     * Options are bit flags and can be combined with bitwise OR.
     */
    public static final int OPT_EXCLUDE_SUBTRACT_COMPONENTS = 0b0001; //tells the algorithm not to subtract the given components from each other

    public static final int OPT_NO_SEPARATE_ROOMS = 0b0010; //tells the algorithm you don't want to separate rooms

    /**
     * Marks a call made while loading a file: no undo block is opened and no undo entry is
     * recorded.
     */
    public static final int OPT_FILE_LOAD = 0b0100;

    public static void subtract(MerlinApp app, MerlinData data, int options, EgressRoom... objs) {
        subtract(app, data, options, Arrays.asList(objs));
    }

    public static void subtract(MerlinApp app, MerlinData data, int options, Collection<EgressRoom> objs) {
        BitOptions bits = new BitOptions(options);

        Map<EgressRoom, List<EgressRoom>> replaceMap = getReplaceMap(app, data, bits, objs);
        // When nothing overlaps, the method returns before pausing updates or opening an undo
        // block.
        if (replaceMap.isEmpty())
            return;

        // set off update while changing data
        data.pauseUpdates();

        if (!bits.get(OPT_FILE_LOAD))
            Undo.begin(Intl.intl("Subtract"));

        // The finally block closes the undo block and resumes updates even if a cut throws.
        try {
            performSubtract(objs, replaceMap, bits, data);
        } finally {
            if (!bits.get(OPT_FILE_LOAD))
                Undo.end(data);

            // Allow the model to be up to date
            data.resumeUpdates();
        }
    }

    /**
     * Public overload that returns the pairing without changing any room.
     */
    public static Map<EgressRoom, List<EgressRoom>> getReplaceMap(MerlinApp app, MerlinData data, int options, Collection<EgressRoom> objs) {
        return getReplaceMap(app, data, new BitOptions(options), objs);
    }

    private static Map<EgressRoom, List<EgressRoom>> getReplaceMap(MerlinApp app, MerlinData data, BitOptions options, Collection<EgressRoom> objs) {
        Set<EgressRoom> checkSet = Collections.emptySet();
        if (options.get(OPT_EXCLUDE_SUBTRACT_COMPONENTS))
            checkSet = (objs instanceof Set) ? ((Set<EgressRoom>) objs) : new IdentityHashSet<>(objs);

        // Keyed by instance and kept in insertion order, so targets are cut in the order they were
        // found.
        Map<EgressRoom, List<EgressRoom>> replaceMap = new LinkedIdentityHashMap<>();
        for (EgressRoom ww : objs) {
            List<EgressRoom> overlappingComponents = findNearComponents(data, ww, checkSet);

            //get the thing that actually gets modified
            for (EgressRoom pw : overlappingComponents) {
                EgressRoom cutter = ww;
                EgressRoom target = pw;

                //if you can't modify the target, choose the other overlapping component as the target
                if (!pw.getModificationsAllowed()) {
                    target = ww;
                    cutter = pw;
                }

                List<EgressRoom> cutters = replaceMap.get(target);
                if (cutters == null) {
                    cutters = new ArrayList<>();
                    replaceMap.put(target, cutters);
                }
                cutters.add(cutter);
            }
        }
        return replaceMap;
    }

    private static void performSubtract(Collection<EgressRoom> selectedWw, Map<EgressRoom, List<EgressRoom>> replaceMap, BitOptions options, MerlinData data) {
        for (Map.Entry<EgressRoom, List<EgressRoom>> entry : replaceMap.entrySet()) {
            EgressRoom pw = entry.getKey();
            // A locked target stays in the map but is never cut.
            if (!pw.getModificationsAllowed()) //we can't modify this one
                continue;

            //grab the restore obj in case we add it to undo
            Object o = pw.getRestoreObj();

            boolean changed = false;
            for (EgressRoom cutWw : entry.getValue())
                changed |= pw.sub(cutWw, false);

            if (changed) {
                pw.cleanupModel();

                //undo is not recorded while loading a file
                if (!options.get(OPT_FILE_LOAD))
                    Undo.insertUndoEntry_restore(data, pw, o, false);

                // Only rooms that actually changed are cleaned up, recorded for undo and split
                // into separate pieces.
                if (!options.get(OPT_NO_SEPARATE_ROOMS))
                    SeparateGeom.separate(data, Arrays.asList(pw));
            }
        }
    }

    private static List<EgressRoom> findNearComponents(MerlinData data, IEgressComp obj, Set<EgressRoom> exclusions) {
        //expand boundary
        AABoxTest test = new AABoxTest(obj.getBounds(), 1e-06);

        List<EgressRoom> nearComps = new ArrayList<>();

        IResult<IDisplayableGeomSrc> result = new IResult<IDisplayableGeomSrc>() {
            @Override
            public void mark(IDisplayableGeomSrc comp, Containment cont) {
                if (!(comp instanceof EgressRoom))
                    return;
                // Non-room geometry, the room itself and excluded rooms are left out.
                if (comp == obj || exclusions.contains(comp))
                    return;
                nearComps.add((EgressRoom) comp);
            }
        };

        data.geomLocation.getLocator().find(test, result, true);
        return nearComps;
    }
}
