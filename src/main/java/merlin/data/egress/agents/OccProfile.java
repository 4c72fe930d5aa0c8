/*
 * Stores occupant movement and behavior settings as a map from property keys to values, layered
 * over an optional parent profile. Reads walk from this profile up the parent chain and fall back
 * to each property's default value. Writes and removals touch only the local map and fire change
 * events. The static Prop fields are found by reflection to build the set of property types, which
 * also holds one is-locally-defined query per property and the parent marker. Distributed values
 * are drawn repeatably by seeding a caller's Random from the property seed XOR an occupant seed,
 * and SpacingType turns a drawn spacing value into an agent's comfort distance. Custom
 * deserialization converts data read from streams written before given format versions.
 */
package merlin.data.egress.agents;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.vecmath.Point3f;

import merlin.Intl;
import merlin.data.AMerlinObj;
import merlin.data.ICompElement;
import merlin.data.IRestorable;
import merlin.data.property.Function1dProp;
import merlin.data.stat.ConstantCurve;
import merlin.data.stat.ICurve;
import merlin.data.stat.IDistributedVal;
import merlin.data.stat.IUrn;
import merlin.data.stat.InfiniteUrn;
import merlin.data.stat.Urn;
import merlin.data.value.IFunction1d;
import merlin.data.value.PiecewiseFunction1d;
import merlin.io.MerlinIO;
import merlin.io.MerlinOIS;
import merlin.unitsystem.SIUS;
import merlin.unitsystem.UnitSystem;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitDoubleVR;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.ListMap;
import thunderheadeng.util.Pair;
import thunderheadeng.util.theUtil;

/**
 * Defines occupant properties as directly as possible. Based roughly on a map prop type string to prop
 * values. Values not set locally are looked up in the parent profile, then fall back to the prop default.
 */
public class OccProfile extends AMerlinObj implements Serializable, ICompElement, IRestorable {

    static final long serialVersionUID = 1L;

    /**
     * Shared by PROP_STAIR_SPEED_UP and PROP_STAIR_SPEED_DOWN as both their current value and
     * their single "SFPE" option, so both directions start with the same curve.
     */
    public static final IFunction1d SFPE_STAIR_FUNCTION = PiecewiseFunction1d.newFunction(Unit.ONE, Unit.ONE,
            0d, 1d,
            .5, .8785714285714287,
            .541, .8285714285714285,
            .638, .7714285714285716,
            .748, .7142857142857143,
            1.8, .02428571428571429);

    /**
     * Ramp counterpart used by both ramp speed props; both listed y values are 1, so ramp slope
     * does not reduce speed unless a profile overrides it.
     */
    public static final IFunction1d SFPE_RAMP_FUNCTION = PiecewiseFunction1d.newFunction(Unit.ONE, Unit.ONE,
            0d, 1d, 1d, 1d);

    /**
     * Plain marker object, not a Prop, for the parent profile. getProperty and setProperty test it
     * by identity before any Prop handling, and getAllPropTypes never picks it up because its
     * field type is Object.
     */
    public static final Object PROP_PROF_PARENT = new Object();
    /**
     * Built with the three-argument Prop constructor, so its seed is 0; a profile with no local
     * name reports the nearest ancestor's name through getName.
     */
    public static final Prop<String> PROP_NAME = new Prop<>("OccProfile.NAME", "", false);
    public static final Prop<String> PROP_DESC = new Prop<>("OccProfile.DESC", "", false);
    /**
     * The long argument is the prop's seed, XORed with an occupant seed in getDistVal so each
     * distributed prop draws its own repeatable value per occupant.
     */
    public static final Prop<ICurve> PROP_MAXVEL = new Prop<>("OccProfile.MAXVEL", 160705858904975L,
            cc(1.19, SI.METER.divide(SI.SECOND)), false);
    /**
     * Default speed-density curve from getSFPEFundamentalCurve(.15): full speed at density 0.55,
     * falling to 0.15 of max speed at density about 3.278. The stair and ramp fundamental props
     * fall back to it.
     */
    public static final Function1dProp PROP_FUNDAMENTAL = newFundamentalProp("OccProfile.FUNDAMENTAL", Intl.intl("Speed-Density Profile"),
            Intl.intl("Modifies an occupant's maximum speed as a function of local occupant density."),
            getSFPEFundamentalCurve(.15));
    public static final Function1dProp PROP_STAIR_SPEED_UP = newSlopeProp("OccProfile.SPEED_STAIR_UP", Intl.intl("Speed Fraction Up"),
            "<html>" + Intl.intl("Modifies an occupant's maximum speed up stairs as a function<br>of stair slope (tread rise/tread run)."),
            SFPE_STAIR_FUNCTION);
    /**
     * Wrapping in ProfileFunctionProp makes the default FromLevelFundamental.INSTANCE instead of
     * the null passed here, so an unset stair-up function resolves to the profile's
     * PROP_FUNDAMENTAL.
     */
    public static final ProfileFunctionProp PROP_STAIR_FUNDAMENTAL_UP = new ProfileFunctionProp(newFundamentalProp(
            "OccProfile.FUNDAMENTAL_STAIR_UP", Intl.intl("Speed-Density Up"),
            Intl.intl("The speed-density function to use when the occupant travels up stairs."), null));
    public static final Function1dProp PROP_STAIR_SPEED_DOWN = newSlopeProp("OccProfile.SPEED_STAIR_DOWN", Intl.intl("Speed Fraction Down"),
            "<html>" + Intl.intl("Modifies an occupant's maximum speed down stairs as a function<br>of stair slope (tread rise/tread run)."),
            SFPE_STAIR_FUNCTION);
    public static final ProfileFunctionProp PROP_STAIR_FUNDAMENTAL_DOWN = new ProfileFunctionProp(newFundamentalProp(
            "OccProfile.FUNDAMENTAL_STAIR_DOWN", Intl.intl("Speed-Density Down"),
            Intl.intl("The speed-density function to use when the occupant travels down stairs."), null));
    public static final Function1dProp PROP_RAMP_SPEED_UP = newSlopeProp("OccProfile.SPEED_RAMP_UP", Intl.intl("Speed Fraction Up"),
            "<html>" + Intl.intl("Modifies an occupant's maximum speed up ramps as a function<br>of ramp slope."),SFPE_RAMP_FUNCTION);
    public static final ProfileFunctionProp PROP_RAMP_FUNDAMENTAL_UP = new ProfileFunctionProp(
            newFundamentalProp("OccProfile.FUNDAMENTAL_RAMP_UP", Intl.intl("Speed-Density Up"),
                    Intl.intl("The speed-density function to use when the occupant travels up ramps."), null));
    public static final Function1dProp PROP_RAMP_SPEED_DOWN = newSlopeProp("OccProfile.SPEED_RAMP_DOWN", Intl.intl("Speed Fraction Down"),
            "<html>" + Intl.intl("Modifies an occupant's maximum speed down ramps as a function<br>of ramp slope."),SFPE_RAMP_FUNCTION);
    public static final ProfileFunctionProp PROP_RAMP_FUNDAMENTAL_DOWN = new ProfileFunctionProp(
            newFundamentalProp("OccProfile.FUNDAMENTAL_RAMP_DOWN", Intl.intl("Speed-Density Down"),
                    Intl.intl("The speed-density function to use when the occupant travels down ramps."), null));
    public static final Prop<ICurve> PROP_ACCEL_TIME = new Prop<>("OccProfile.ACCEL_TIME", 3772195293760533400L,
            cc(1.1, SI.SECOND), false);
    /** The occupant diameter. */
    public static final Prop<ICurve> PROP_DIAMETER = new Prop<>("OccProfile.DIAMETER", 70367L,
            cc(.4558, SI.METER), true);
    public static final Prop<ICurve> PROP_MIN_SQUEEZE_FACTOR = new Prop<>("OccProfile.MIN_SQUEEZE_FACTOR",
            9424230529087L, cc(.7), false);
    /**
     * A Point3f default makes isDistributed false, so this prop cannot be passed to getDistVal,
     * whose prop must hold an IDistributedVal.
     */
    public static final Prop<Point3f> PROP_COLOR = new Prop<>("OccProfile.COLOR", new Point3f(.4f, .4f, 1f), false);
    /**
     * Default draws from getDefault3dModels. Root profiles read from streams before VER_0109
     * without a local value get a different fixed list in readObject.
     */
    public static final Prop<IUrn<String>> PROP_OCCMODEL = new Prop<>("OccProfile.OCCMODEL", 59846346733L,
            new Urn<>(getDefault3dModels()),
            false);
    public static final Prop<IUrn<Integer>> PROP_PRIORITY_LEVEL = new Prop<>("OccProfile.PRIORITY_LEVEL",
            691837209914168L,
            new Urn<>(0), false);
    public static final Prop<ICurve> PROP_PERSIST_TIME = new Prop<>("OccProfile.PERSIST_TIME", 4501553410181778L,
            cc(1, SI.SECOND), false);
    public static final Prop<ICurve> PROP_COLLISION_RESPONSE_TIME = new Prop<>("OccProfile.COLLISION_RESPONSE_TIME",
            2872109906997839L, cc(1.5, SI.SECOND), false);
    /** Defines the radius of an invisible boundary around occupants. */
    public static final Prop<ICurve> PROP_COMFORT_DIST = new Prop<>("OccProfile.COMFORT_DIST", 29593671191177727L,
            cc(.08, SI.METER), false);
    /**
     * Spacing input that readObject fills from a locally set PROP_COMFORT_DIST in streams before
     * VER_0104, as a COMFORT_DIST Spacing. Its default uses the same 0.08 m as that prop.
     */
    public static final Prop<Spacing> PROP_SPACING = new Prop<>("OccProfile.PROP_SPACING",
            685236812626031156L, new Spacing(SpacingType.COMFORT_DIST, cc(.08, SI.METER)), false);
    public static final Prop<ICurve> PROP_SLOW_FACTOR = new Prop<>("OccProfile.SLOW_FACTOR", 41361678648555699L, cc(.1),
            false);

    /** Occupant height. */
    public static final Prop<ICurve> PROP_HEIGHT = new Prop<>("OccProfile.HEIGHT",
            4823856332702527L, cc(1.8288, SI.METER), true);
    /** Boundary layer size. */
    public static final Prop<ICurve> PROP_BOUNDARY_LAYER = new Prop<>("OccProfile.BOUNDARY_LAYER", 265469670362069667L,
            cc(15, SI.CENTI(SI.METER)), false);
    /** Is assist active? */
    public static final Prop<IUrn<Boolean>> PROP_ASSIST = new Prop<>("OccProfile.ASSIST", 9435912272635L,
            new Urn<>(false), false);
    public static final Prop<IUrn<Boolean>> PROP_CAN_USE_STAIRS = new Prop<>("OccProfile.CAN_USE_STAIRS",
            339744713286479L, new Urn<>(true), true);
    public static final Prop<IUrn<Boolean>> PROP_OBEY_ONEWAY_DOORS = new Prop<>("OccProfile.OBEY_ONEWAY_DOORS",
            1527562427425878947L, new Urn<>(true), false);
    public static final Prop<IUrn<Boolean>> PROP_WALK_ON_ESCALATORS = new Prop<>("OccProfile.WALK_ON_ESCALATORS",
            -8844344359005193422L, new Urn<>(false), false);

    public static final Prop<ICurve> PROP_LOCAL_QUEUE_TIME_FACTOR = new Prop<>("OccProfile.LOCAL_QUEUE_TIME_FACTOR",
            725907575970042L, cc(1d), false);
    public static final Prop<ICurve> PROP_LOCAL_TRAVEL_TIME_FACTOR = new Prop<>("OccProfile.LOCAL_TRAVEL_TIME_FACTOR",
            625208248450526L, cc(1d), false);
    public static final Prop<ICurve> PROP_TAIL_TIME_FACTOR = new Prop<>("OccProfile.TAIL_TIME_FACTOR",
            686610875145200458L, cc(1d), false);

    /** What is the occ's confidence of which door they'll use in the current room? */
    public static final Prop<ICurve> PROP_CURR_DOOR_PREF = new Prop<>("OccProfile.CURR_DOOR_PREF",
            9478288431L, cc(35, NonSI.PERCENT), false);
    /**
     * The key string differs from the field name; the key, not the field name, is what the local
     * map and saved data use.
     */
    public static final Prop<ICurve> PROP_CURRENT_ROOM_DIST_PENALTY = new Prop<>("OccProfile.DIST_TRAVELLED_DOUBLE_DIST",
            18843351117539L, cc(35, SI.METER), false);
    /** Should extra output be printed? */
    public static final Prop<IUrn<Boolean>> PROP_PRINT_EXTRA_OUTPUT = new Prop<>("OccProfile.PRINT_EXTRA_OUTPUT",
            14614216L, new Urn<>(false), false);

    /**
     * Insertion-ordered set filled once by the static block below; its order follows
     * Class.getFields, which guarantees no order.
     */
    public static final Set<Object> PROP_TYPES = new LinkedHashSet<>();
    /**
     * Shared generator behind newSeed, separate from the Random instances that getDistVal reseeds.
     */
    private static final Random s_curveSeedGen = new Random();

    static {
        // This block must stay after every Prop field. Static initializers run in text order, and
        // getAllPropTypes reads the fields by reflection, so a field declared later would still be
        // null here.
        PROP_TYPES.addAll(getAllPropTypes());
        PROP_TYPES.addAll(getIsLocalTypes());
        PROP_TYPES.add(PROP_PROF_PARENT);
    }

    /** Below this size, local data is held in a ListMap rather than a HashMap. */
    private static final int CROSSOVER_SIZE = 5;

    /** Creates a non-geometric Function1d prop. */
    private static Function1dProp newFundamentalProp(String name, String display, String desc,
            IFunction1d current) {
        // Whatever current is, including the null passed by the stair and ramp fundamental props,
        // the single offered option is the SFPE curve with comfort fraction 0.15.
        Pair<String, IFunction1d>[] opts = new Pair[1];
        opts[0] = new Pair<>(Intl.intl("SFPE"), getSFPEFundamentalCurve(.15));
        // Axes: density in UnitSystem.DENSITY bounded below by 0, and fraction of max speed
        // bounded between 0 and 1.
        return new Function1dProp(name, current, display, desc,
                    new Function1dProp.Var(Intl.intl("Density"), UnitSystem.DENSITY,
                    UnitDoubleVR.above(SIUS.newud(0, UnitSystem.DENSITY), true)),
                    new Function1dProp.Var(Intl.intl("Fraction of Max. Speed"), UnitSystem.FRACTION,
                    UnitDoubleVR.between(0, 1, Unit.ONE, true, true)),
                new UnitDouble[]{SIUS.newud(0, UnitSystem.DENSITY), new UnitDouble(0, Unit.ONE), null, null}, opts);
    }

    /** Creates a non-geometric Function1d prop between slope and fraction of max speed. */
    private static Function1dProp newSlopeProp(String name, String display, String desc, IFunction1d current) {
        Pair<String, IFunction1d>[] opts = new Pair[1];
        // Unlike newFundamentalProp, the SFPE option here is the same curve passed as current.
        opts[0] = new Pair<>(Intl.intl("SFPE"), current);
        return new Function1dProp(name, current, display, desc,
                new Function1dProp.Var(Intl.intl("Slope"), UnitSystem.FRACTION,
                    UnitDoubleVR.above(0, Unit.ONE, true)),
                new Function1dProp.Var(Intl.intl("Fraction of Max. Speed"), UnitSystem.FRACTION,
                    UnitDoubleVR.above(0, Unit.ONE, true)),
                new UnitDouble[]{new UnitDouble(0, Unit.ONE), null, new UnitDouble(0, Unit.ONE), null}, opts);
    }

    private static final ConstantCurve cc(double val) {
        return cc(val, Unit.ONE);
    }

    /**
     * Constant distribution: every draw returns val in unit u; the one-argument overload uses the
     * dimensionless Unit.ONE.
     */
    private static final ConstantCurve cc(double val, Unit u) {
        return new ConstantCurve(new UnitDouble(val, u));
    }

    /**
     * Draws a new seed from the shared s_curveSeedGen through theUtil.randomSeed.
     */
    public static long newSeed() {
        return theUtil.randomSeed(s_curveSeedGen);
    }

    /**
     * Parent for inherited lookups; equals compares it by identity, and clone shares it rather
     * than copying it.
     */
    private OccProfile d_parent;
    /**
     * Local overrides keyed by prop key, not by the Prop object. It starts as a ListMap; remove
     * and removeAll turn a HashMap back into a ListMap once it is small, and clone keeps whichever
     * kind is in use.
     */
    private Map<Object, Object> d_data;

    public OccProfile() {
        this(null);
    }

    /**
     * A null parent makes this a root profile, whose unset props read as their defaults.
     */
    public OccProfile(OccProfile parent) {
        d_parent = parent;
        d_data = new ListMap();
    }

    @Override
    public boolean equals(Object ob) {
        // Parents must be the same object, not just equal, while local maps are compared by value.
        // Two children holding the same overrides under distinct but equal parents are therefore
        // not equal.
        return ob == this
                || (ob instanceof OccProfile
                && ((OccProfile) ob).d_parent == d_parent // must be same identity
                && ((OccProfile) ob).d_data.equals(d_data));
    }

    @Override
    public OccProfile clone() {
        try {
            // Object.clone copies fields shallowly, so the clone shares d_parent. Only the map is
            // replaced, which keeps local edits on either side apart, though the stored values
            // themselves are shared.
            OccProfile profClone = (OccProfile) super.clone();
            profClone.d_data = d_data instanceof HashMap ? new HashMap<>(d_data) : new ListMap(d_data);
            return profClone;
        } catch (Throwable ex) {
            // Any Throwable, including CloneNotSupportedException, is rethrown unchecked through
            // sneakyThrow; the throw keyword only satisfies the compiler, since sneakyThrow never
            // returns.
            throw sneakyThrow(ex);
        }
    }

    @Override
    public Object getRestoreObj() {
        // The snapshot is a clone, so later edits to this profile's map do not reach it.
        return clone();
    }

    @Override
    public void restoreFrom(Object o) {
        // Anything other than an OccProfile is ignored without firing an event.
        if (!(o instanceof OccProfile)) {
            return;
        }
        OccProfile c = (OccProfile) o;
        // Takes the given profile's map and parent references as they are, then fires one change
        // event for the whole swap.
        d_data = c.d_data;
        d_parent = c.d_parent;
        changedEvt();
    }

    public void setProfParent(OccProfile parent) {
        // The identity check avoids firing a change event when the same parent is set again.
        if (d_parent != parent) {
            d_parent = parent;
            changedEvt();
        }
    }

    public OccProfile getProfParent() {
        return d_parent;
    }

    /** Goes through all possible props and kills one if set locally to its default value. */
    private void clearDefaults() {
        // A root profile falls back to defaults anyway, so dropping local copies equal to the
        // default leaves every getProperty result unchanged.
        for (IPropertySet.Prop prop : getAllPropTypes()) {
            if (d_data.containsKey(prop.key) && Objects.equals(d_data.get(prop.key), prop.defVal)) {
                remove(prop);
            }
        }
    }

    public static List<IPropertySet.Prop> getAllPropTypes() {
        List<IPropertySet.Prop> props = new ArrayList<>();
        try {
            // getFields lists public fields, inherited ones included. Any field whose declared
            // type is IPropertySet.Prop or a subtype is read statically; this includes the
            // ProfileFunctionProp fields but not PROP_PROF_PARENT.
            for (Field f : OccProfile.class.getFields()) {
                if (IPropertySet.Prop.class.isAssignableFrom(f.getType())) {
                    props.add((IPropertySet.Prop) f.get(null));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(); // no recovering from this
            assert (false);
        }
        return props;
    }

    /** All possible occprops that this object might have local definitions for. */
    public static List<IsLocalProp> getIsLocalTypes() {
        // Each call makes new IsLocalProp wrappers. They still match those stored in PROP_TYPES
        // because IsLocalProp equality and hash follow the wrapped prop.
        List<IPropertySet.Prop> props = OccProfile.getAllPropTypes();
        List types = new ArrayList<>();
        for (IPropertySet.Prop prop : props) {
            types.add(new IsLocalProp(prop));
        }
        return types;
    }

    private void readObject(ObjectInputStream oin) throws IOException, ClassNotFoundException {
        // Restores d_parent and d_data first; every conversion below works on the map as read.
        oin.defaultReadObject();

        if (MerlinOIS.isPrior(oin, MerlinIO.Version.VER_0028)) {
            // CURR_DOOR_PREF was changed to talk about non-preferred. Modify if present.
            if (isDefinedLocally(PROP_CURR_DOOR_PREF)) {
                ICurve inverted = getProperty(PROP_CURR_DOOR_PREF);
                if (inverted instanceof ConstantCurve) {
                    // Example: a stored 35% reads as 0.35 in Unit.ONE and becomes 100 * (1 - 0.35)
                    // = 65%. Only ConstantCurve values are converted; other curve types stay as
                    // stored.
                    double pref = ((ConstantCurve) inverted).getMax().getValue(Unit.ONE);
                    ConstantCurve curve = new ConstantCurve(new UnitDouble(100 * (1 - pref), NonSI.PERCENT));
                    // A child keeps the converted value locally even if it equals the default,
                    // because setIfNotDefault would drop it and expose the parent's value instead.
                    // A root may drop it, since the default is its fallback. For example, a stored
                    // 65% becomes 35%, equals the default, and is removed from a root.
                    if (d_parent != null) {
                        setProperty(PROP_CURR_DOOR_PREF, curve);
                    } else {
                        setIfNotDefault(PROP_CURR_DOOR_PREF, curve);
                    }
                }
            }
        }

        // Only root profiles are cleaned: for a child, a local value equal to the default may
        // override a different parent value.
        if (d_parent == null && MerlinOIS.isPrior(oin, MerlinIO.Version.VER_0107)) {
            clearDefaults();
        }

        // Values stored under these two keys as bare Booleans are wrapped in an InfiniteUrn, with
        // 1d as its second argument, so reads typed as IUrn<Boolean> get an urn. Values already in
        // urn form are left alone.
        for (Object occProp : new Object[]{PROP_CAN_USE_STAIRS.key, PROP_ASSIST.key}) {
            Object val = d_data.get(occProp);
            if (val instanceof Boolean) {
                d_data.put(occProp, new InfiniteUrn<>((Boolean) val, 1d));
            }
        }

        if (MerlinOIS.isPrior(oin, MerlinIO.Version.VER_0104) && isDefinedLocally(PROP_COMFORT_DIST)) {
            // remove fires a change event and leaves PROP_COMFORT_DIST unset, so the curve now
            // lives only inside the COMFORT_DIST Spacing. The child-or-root choice below follows
            // the same reasoning as the door preference above.
            ICurve comfortDist = remove(PROP_COMFORT_DIST);
            Spacing spacing = new Spacing(SpacingType.COMFORT_DIST, comfortDist);
            if (d_parent != null) {
                setProperty(PROP_SPACING, spacing);
            } else {
                setIfNotDefault(PROP_SPACING, spacing);
            }
        }

        // Files before VER_0109 used an older set of default models; set them explicitly.
        if (d_parent == null && MerlinOIS.isPrior(oin, MerlinIO.Version.VER_0109)
                && !isDefinedLocally(PROP_OCCMODEL)) {
            List<String> od3Ds = Arrays.asList("BMan0001", "BMan0002", "BMan0003",
                    "BWom0001", "BWom0002",
                    "CMan0001", "CMan0002", "CMan0003", "CMan0012",
                    "CWom0001",
                    "CWom0018", "CWom0019");
            // setProperty stores the list even though it is given explicitly, so the root keeps it
            // as a local value.
            setProperty(PROP_OCCMODEL, new Urn<>(od3Ds));
        }
    }

    @Override
    public Set<Object> getPropTypes(int depth) {
        // depth is ignored; every profile returns the same static set.
        return PROP_TYPES;
    }

    /** Returns NOT_SUPPORTED if the prop isn't supported. */
    @Override
    public Object getProperty(Object prop) {
        // Dispatch order: the parent marker, then Prop values resolved through the parent chain,
        // then IsLocalProp queries answered with a Boolean for this profile only.
        if (prop == PROP_PROF_PARENT) {
            return getProfParent();
        }
        if (prop instanceof IPropertySet.Prop) {
            return getProperty((IPropertySet.Prop<?>) prop);
        }
        if (prop instanceof IsLocalProp) {
            return isDefinedLocally(((IsLocalProp) prop).prop);
        }

        return NOT_SUPPORTED;
    }

    public <T> T getProperty(IPropertySet.Prop<T> prop) {
        // Traverse the parent chain, searching properties until one is found or all are searched.
        for (OccProfile currProf = this; currProf != null; currProf = currProf.d_parent) {
            if (currProf.d_data.containsKey(prop.key)) {
                return (T) currProf.d_data.get(prop.key);
            }
        }
        return prop.defVal;
    }

    public boolean isDefinedLocally(IPropertySet.Prop prop) {
        // Checks only this profile's map; a value inherited from a parent or taken from the
        // default does not count.
        return d_data.containsKey(prop.key);
    }

    public <T> T remove(IPropertySet.Prop<T> prop) {
        if (d_data.containsKey(prop.key)) {
            Object toReturn = d_data.remove(prop.key);
            // Dropping below CROSSOVER_SIZE (5) entries switches a HashMap back to a ListMap. For
            // example, with 4 entries left, a HashMap is copied into a new ListMap.
            if (d_data.size() < CROSSOVER_SIZE && d_data instanceof HashMap) {
                d_data = new ListMap(d_data);
            }
            changedEvt(); // fire only after assignment is complete
            return (T) toReturn;
        }
        // An absent key returns null without firing an event.
        return null;
    }

    public void removeAll() {
        // Fires only when something was actually cleared; a HashMap is replaced with a fresh
        // ListMap rather than cleared.
        if (!d_data.isEmpty()) {
            if (d_data instanceof HashMap) {
                d_data = new ListMap();
            } else {
                d_data.clear();
            }
            changedEvt();
        }
    }

    /** Convenience method. */
    @Deprecated
    public UnitDouble getCurveVal(
            Prop<ICurve> prop, Random pickerGen, long occSeed) {
        // Delegates to getDistVal, so it uses the same seeding.
        return getDistVal(prop, pickerGen, occSeed);
    }

    /** Convenience method. */
    @Deprecated
    public <T> T getBagVal(
            Prop<Urn<T>> prop, Random pickerGen, long occSeed) {
        // Delegates to getDistVal, so it uses the same seeding.
        return getDistVal(prop, pickerGen, occSeed);
    }

    /** Picks a value using the prop's seed. */
    public <T> T getDistVal(Prop<? extends IDistributedVal<T>> prop, Random randGen, long occSeed) {
        // Resolves the distribution through the parent chain first, then applies the prop's own
        // seed, so an inherited value is drawn with the same seed as a local one.
        return getDistVal(getProperty(prop), prop.seed, randGen, occSeed);
    }

    /** Picks a random value using passed seed. */
    public <T> T getDistVal(IDistributedVal<T> distro, long propSeed, Random randGen, long occSeed) {
        assert (distro != null);
        // Reseeding with propSeed ^ occSeed discards whatever state randGen had, so the draw
        // depends only on the two seeds and the distribution. The same occupant seed gives the
        // same value for a prop, while different prop seeds give different streams. XOR is
        // symmetric, so swapping the two seeds gives the same result.
        randGen.setSeed(propSeed ^ occSeed);
        return distro.getValue(randGen);
    }

    public UnitDouble getSpacingVal(Random comDistRand, long seed) {
        Spacing pSpace = getProperty(PROP_SPACING);
        assert pSpace != null;
        // Same seeding rule as getDistVal, using PROP_SPACING.seed. The drawn value is in whatever
        // unit the Spacing type expects (distance, density or area) and is not converted here.
        comDistRand.setSeed(seed ^ PROP_SPACING.seed);
        return pSpace.val.getValue(comDistRand);
    }

    /** Props that can't be set are ignored. */
    @Override
    public <T> void setProperty(Object prop, T val) {
        // The parent marker goes through setProfParent; IsLocalProp and any other keys are
        // silently ignored.
        if (prop == PROP_PROF_PARENT) {
            setProfParent((OccProfile) val);
        } else if (prop instanceof IPropertySet.Prop) {
            setProperty((IPropertySet.Prop<T>) prop, val);
        }
    }

    @Override
    public <T> void setIfNotDefault(IPropertySet.Prop<T> prop, T val) {
        // Setting the default removes the local entry rather than storing it, so the profile then
        // inherits from its parent; for a root, this reads back as the same default.
        if (Objects.equals(prop.defVal, val)) {
            remove(prop);
        } else {
            setProperty(prop, val);
        }
    }

    public <T> void setProperty(IPropertySet.Prop<T> prop, T val) {
        // Overwrites any earlier value for the key. The event names the prop, unlike remove, which
        // fires a general change.
        d_data.put(prop.key, val);
        changedEvt(prop); // fire only after assignment is complete
    }

    @Override
    public String getName() {
        // Inherits the nearest ancestor's name when unset locally, or the empty default.
        return getProperty(PROP_NAME);
    }

    @Override
    public void setName(String name) {
        setProperty(PROP_NAME, name);
    }

    @Override
    public String toString() {
        return "OccProfile[name=" + getName() + "]";
    }

    /** Returns the number of local props. */
    public int getNumLocal() {
        // Counts only local entries, not inherited ones.
        return d_data.size();
    }

    public static Collection<String> getDefault3dModels() {
        return Arrays.asList("BMan0001", "BMan0002", "BMan0003", "BMan0012",
                "BWom0001", "BWom0002", "BWom0011",
                "CMan0001", "CMan0002", "CMan0003",
                "CMan0012",
                "CWom0001", "CWom0018", "CWom0019");
    }

    /** Comfort distance for a density in persons per square meter and an occupant radius in meters. */
    private static double getComfortDistanceFromDensity(double density, double radius) {
        // With the default diameter 0.4558 m (radius 0.2279) and density 4 per m²: 2 / (2 *
        // 12^0.25 ≈ 1.8612) ≈ 0.5373, minus 0.4558 gives about 0.0815 m. At density 1 the result
        // is about 0.619 m. A high enough density makes the result negative, and zero density
        // yields infinity.
        return 2 / (Math.sqrt(density) * Math.pow(12d, .25)) - 2 * radius;
    }

    public static <T> Optional<Prop<T>> toProfProp(IPropertySet.Prop<T> baseProp) {
        // Empty when the prop is a plain IPropertySet.Prop, such as a ProfileFunctionProp, which
        // has no seed or geometric flag.
        return baseProp instanceof Prop ? Optional.of((Prop<T>) baseProp) : Optional.empty();
    }

    public static IFunction1d getSFPEFundamentalCurve(double comfortSpeedFraction) {
        double speedFractionSlope = -0.31158486587794304;
        // Solves the line y = 1 + slope * (x - 0.55) for y = comfortSpeedFraction. For 0.15: (0.15
        // - 1.17137) / -0.311585 ≈ 3.278, so the curve runs from (0.55, 1) to about (3.278, 0.15).
        // A fraction above 1 would put the second point left of 0.55.
        double xIntercept = (comfortSpeedFraction - (1 - speedFractionSlope * .55)) / speedFractionSlope;
        double[] x = new double[]{.55, xIntercept};
        double[] y = new double[]{1d, comfortSpeedFraction};

        PiecewiseFunction1d.Entry[] profile = new PiecewiseFunction1d.Entry[2];
        for (int i = 0; i < x.length; i++) {
            // Density values are built in UnitSystem.DENSITY and fractions in Unit.ONE, matching
            // the axes of newFundamentalProp.
            profile[i] = new PiecewiseFunction1d.Entry(SIUS.newud(x[i], UnitSystem.DENSITY), new UnitDouble(y[i], Unit.ONE));
        }
        return new PiecewiseFunction1d(profile);
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure turns the cast to T into a no-op, so the throwable passes through unchanged and
        // call sites need no throws clause.
        throw (T) thrown;
    }

    public static class ProfileFunctionProp extends IPropertySet.Prop<IProfileFunction> {

        public final Function1dProp fprop;

        public ProfileFunctionProp(Function1dProp fprop) {
            // Reuses the wrapped prop's key, so a value stored through either prop lands in the
            // same map entry. The default is the FromLevelFundamental singleton rather than
            // fprop's default.
            super(fprop.key, FromLevelFundamental.INSTANCE);
            this.fprop = fprop;
        }
    }

    public static interface IProfileFunction extends Function<OccProfile, IFunction1d> {

    }

    // convenience objects
    public static class ConstProfileFunction implements IProfileFunction, Serializable {

        static final long serialVersionUID = 1L;
        public final IFunction1d function;

        public ConstProfileFunction(IFunction1d function) {
            this.function = function;
        }

        @Override
        public IFunction1d apply(OccProfile level) {
            // Ignores the profile, so every profile gets the same function.
            return function;
        }

        @Override
        public boolean equals(Object obj) {
            return obj == this
                    || (obj instanceof ConstProfileFunction && ((ConstProfileFunction) obj).function.equals(function));
        }

        @Override
        public int hashCode() {
            // Mixes a fixed constant with the function's hash, consistent with equals comparing
            // function.
            return 0x01908f3e ^ function.hashCode();
        }
    }

    /** Proxy-delegate function for getting the fundamental function of a profile. */
    public static class FromLevelFundamental implements IProfileFunction, Serializable {

        static final long serialVersionUID = 1L;
        public final static FromLevelFundamental INSTANCE = new FromLevelFundamental();

        private FromLevelFundamental() {
        }

        @Override
        public IFunction1d apply(OccProfile level) {
            // Reads the profile's PROP_FUNDAMENTAL through that profile's own parent chain, so
            // stair and ramp props left at their default follow whatever speed-density curve the
            // profile resolves to.
            return level.getProperty(OccProfile.PROP_FUNDAMENTAL);
        }

        @Override
        public boolean equals(Object obj) {
            // Identity equality is enough because readResolve keeps a single instance.
            return obj == this;
        }

        public Object readResolve() throws ObjectStreamException {
            // Without this, deserialization would create a second instance that fails the
            // identity-based equals.
            return INSTANCE;
        }
    }

    public static enum SpacingType {

        /**
         * Uses the drawn spacing value directly as the comfort distance.
         */
        COMFORT_DIST(Intl.intl("Comfort Distance"), (agent, rand) -> agent.getProfile().getSpacingVal(rand, agent.getProfileSeed())),
        DENSITY(Intl.intl("From Queue Density"),
                (agent, rand) -> {
                    // The radius comes from a drawn diameter. getSpacingVal then reseeds rand, so
                    // that draw does not shift the spacing value. The spacing value is read as
                    // persons per square meter; for example, 4 per m² with radius 0.2279 m gives
                    // about 0.0815 m.
                    UnitDouble radius = agent.calcDistributedProfileVal(OccProfile.PROP_DIAMETER, rand).scale(.5d);
                    double dens = agent.getProfile().getSpacingVal(rand, agent.getProfileSeed()).getValue(Unit.ONE.divide(SI.METER.pow(2)));
                    double comfortDist = getComfortDistanceFromDensity(dens, radius.getValue(SI.METER));
                    return new UnitDouble(comfortDist, SI.METER);
                }),
        AREA(Intl.intl("From Queue Area"),
                (agent, rand) -> {
                    UnitDouble radius = agent.calcDistributedProfileVal(OccProfile.PROP_DIAMETER, rand).scale(.5d);
                    double area = agent.getProfile().getSpacingVal(rand, agent.getProfileSeed()).getValue(SI.METER.pow(2));
                    // The area per person is turned into a density: 0.25 m² gives 4 per m² and the
                    // same 0.0815 m as the DENSITY example.
                    double dens = 1 / area;
                    double comfortDist = getComfortDistanceFromDensity(dens, radius.getValue(SI.METER));
                    return new UnitDouble(comfortDist, SI.METER);
                });
        public final String desc;
        /**
         * Computes an agent's comfort distance from the profile's drawn spacing value and a
         * Random.
         */
        public final BiFunction<EgressAgent, Random, UnitDouble> getComfortDist;

        SpacingType(String desc, BiFunction<EgressAgent, Random, UnitDouble> getComfortDist) {
            this.desc = desc;
            this.getComfortDist = getComfortDist;
        }
    }

    public static class IsLocalProp<T> {

        public final IPropertySet.Prop<T> prop;

        public IsLocalProp(IPropertySet.Prop<T> prop) {
            this.prop = prop;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof IsLocalProp && ((IsLocalProp) obj).prop.equals(prop);
        }

        @Override
        public int hashCode() {
            return 157782591 + prop.hashCode();
        }

        @Override
        public String toString() {
            return "[OccProfile.IsLocalProp:" + prop.key + "]";
        }
    }

    public static class Prop<T> extends IPropertySet.Prop<T> {

        /**
         * XORed with an occupant seed when drawing; props built with the three-argument
         * constructor get 0.
         */
        public final long seed;
        /** Identifies this prop as one that controls the geometry of the agent. */
        public final boolean geometric;

        public Prop(String key, T defVal, boolean geometric) {
            this(key, 0, defVal, geometric);
        }

        public Prop(String key, long seed, T defVal, boolean geometric) {
            super(key, defVal);
            this.seed = seed;
            this.geometric = geometric;
            // A null default is rejected only when assertions are enabled.
            assert (defVal != null);
        }

        /** Should this prop be set to a value drawn from a distribution about the base value? */
        public boolean isDistributed() {
            // True for curves and urns; plain values such as strings or colors are not
            // distributed.
            return defVal instanceof IDistributedVal;
        }

        public <T2> IDistributedVal<T2> newDistConstant(T2 val) {
            IDistributedVal<T2> dobj;
            // Wraps a single value as a one-element Urn or a ConstantCurve, matching the kind of
            // the default; for a curve, val must be a UnitDouble. Any other default kind yields
            // null, after an assertion failure when assertions are enabled.
            if (defVal instanceof IUrn) {
                dobj = new Urn<>(Collections.singleton(val));
            } else if (defVal instanceof ICurve) {
                assert defVal instanceof ICurve && val instanceof UnitDouble;
                dobj = (IDistributedVal<T2>) new ConstantCurve((UnitDouble) val);
            } else {
                assert (false) : String.format("Unknown IDistributedVal type for prop, %s", key.toString());
                dobj = null;
            }
            return dobj;
        }

        @Override
        public String toString() {
            return "[OccProfile.Prop:" + key + "]";
        }
    }

    /** Holds a representation of how occs space themselves from other occs. */
    public static class Spacing implements Serializable {

        static final long serialVersionUID = 1L;

        /** The type of spacing method used. */
        public final SpacingType type;

        /** The value to use. Should agree with type. */
        public final ICurve val;

        /** Creates a spacing of the given type and value. */
        public Spacing(SpacingType type, ICurve val) {
            this.type = type;
            this.val = val;
        }

        @Override
        public boolean equals(Object obj) {
            // Type is compared by identity, which holds for enum constants, and val by equals.
            return obj == this
                    || (obj instanceof Spacing
                    && ((Spacing) obj).type == type
                    && ((Spacing) obj).val.equals(val));
        }

        @Override
        public int hashCode() {
            return 0xa234ff3e ^ Objects.hash(type, val);
        }

        @Override
        public String toString() {
            return String.format("%s=%s", type.desc, val.toString());
        }
    }
}
