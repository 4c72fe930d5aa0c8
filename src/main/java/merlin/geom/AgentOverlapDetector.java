/*
 * Finds egress agents whose sphere, with a radius of half the shoulder width, overlaps a query
 * sphere. Adding or moving an agent only queues it in a dirty set. The queued agents are pushed
 * into the GeomLocator just before each query, except the agents that query ignores, which stay
 * queued. A query first collects locator candidates inside the query sphere's bounding box and
 * then keeps only true sphere-sphere intersections.
 */
package merlin.geom;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import javax.vecmath.Point3d;

import merlin.data.MerlinData;
import merlin.data.egress.agents.EgressAgent;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Inter3D;
import thunderheadeng.geometry.search.Containment;
import thunderheadeng.geometry.search.IResult;
import thunderheadeng.geometry.search.SphereSearch;
import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.theUtil;

public class AgentOverlapDetector {

   public GeomLocator getLocator()
   {
      return d_locator;
   }

   public void add(EgressAgent source)
   {
      // Only queues the agent; the locator sees it at the next updateDirty call or query.
      d_dirtyAgents.add(source);
   }

   public void remove(EgressAgent source)
   {
      // Removing it from the dirty set as well keeps a pending update from putting it back into
      // the locator.
      d_locator.remove(source);
      d_dirtyAgents.remove(source);
   }

   public void update(EgressAgent source)
   {
      d_dirtyAgents.add(source);
   }

   private void clearDirty()
   {
      // A fresh set replaces the old one instead of clearing it.
      d_dirtyAgents = new LinkedIdentityHashSet();
   }

   public void updateDirty()
   {
      if (d_dirtyAgents.isEmpty()) {
         return;
      }

      for (final Iterator<EgressAgent> it = d_dirtyAgents.iterator(); it.hasNext();) {
         final EgressAgent source = it.next();
         updateDirtyObj(source);
      }

      // The queue is discarded only after every agent in it has been pushed to the locator.
      clearDirty();
   }

   private void updateDirty(EgressAgent... ignoreSources)
   {
      if (d_dirtyAgents.isEmpty()) {
         return;
      }

      // With nothing to ignore, this defers to the public version, which flushes everything.
      if (ignoreSources.length == 0) {
         updateDirty();
         return;
      }

      for (final Iterator<EgressAgent> it = d_dirtyAgents.iterator(); it.hasNext();) {
         final EgressAgent source = it.next();

         // Ignored agents stay queued and keep whatever entry the locator already holds; the query
         // skips them anyway.
         if (theUtil.contains(source,ignoreSources)) {
            continue; // leave as dirty
         }

         updateDirtyObj(source);
         // Removing through the iterator drops the flushed agents and leaves the ignored ones in
         // the set.
         it.remove();
      }
   }

   private void updateDirtyObj(EgressAgent source)
   {
      d_locator.update(source);
   }

   private static double getRadius(EgressAgent agent)
   {
      // Uses half the shoulder width in Geometry.LENGTH_UNIT; for example, a width of 0.5 gives a
      // radius of 0.25.
      return agent.getShoulderWidth().getValue(Geometry.LENGTH_UNIT) * 0.5;
   }

   public Collection<EgressAgent> detectOverlap(EgressAgent agent)
   {
      // The agent is passed as an ignore source, so it is never reported as overlapping itself and
      // its own pending move is not flushed.
      return detectOverlap(agent.getLocation(), agent.getShoulderWidth().getValue(Geometry.LENGTH_UNIT) * 0.5,
            agent);
   }

   public Collection<EgressAgent> detectOverlap(Point3d pt, double radius)
   {
      // With an empty ignore list, every dirty agent is flushed before the search.
      return detectOverlap(pt,radius, new EgressAgent[0]);
   }

   public Collection<EgressAgent> detectOverlap(Point3d point, final double radius,
         EgressAgent... moreIgnoreSources)
   {
      // Flushing must come first so the locator holds current positions for every agent that is
      // not ignored.
      updateDirty(moreIgnoreSources);

      final SphereSearch search;
      final IdentityHashSet toIgnoreSet = new IdentityHashSet(Arrays.asList(moreIgnoreSources));

      search = new SphereSearch(point,radius);

      // The box search only narrows the candidates; the exact sphere test runs in mark.
      final AABox testABox = search.getBounds();

      final Set overlapping = new LinkedIdentityHashSet();

      d_locator.find(testABox, new IResult<IDisplayableGeomSrc>() {
         @Override
         public void mark(final IDisplayableGeomSrc gs, Containment type)
         {
            assert (gs instanceof EgressAgent);

            final EgressAgent source = (EgressAgent)gs;

            if (toIgnoreSet.contains(source)) {
               return;
            }

            // Tests the query sphere against each candidate's own radius, taken from its shoulder
            // width.
            if (Inter3D.sphereSphereIsect(
                  search.getLoc(), search.getRadius(),
                  source.getLocation(), getRadius(source), 1e-6)) {
               overlapping.add(source);
            }
         }
      }, true);

      // Returns the shared immutable empty list when nothing overlaps; otherwise returns the set
      // of agents collected by mark.
      return overlapping.isEmpty() ? Collections.EMPTY_LIST : overlapping;
   }

   ///////////////////////// Fields ////////////////////////

   private final GeomLocator d_locator;

   /**
    * Agents waiting to be pushed into d_locator.
    */
   private Set<EgressAgent> d_dirtyAgents;

   ///////////////////////// Constructors ////////////////////////

   public AgentOverlapDetector(MerlinData data)
   {
      d_locator = new GeomLocator(data);
      // Called here so that d_dirtyAgents is never null.
      clearDirty();
   }
}
