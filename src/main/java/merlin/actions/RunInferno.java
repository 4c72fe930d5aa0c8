/*
 * Runs an egress simulation from the current model: checks the model, saves it if it has no file
 * yet, confirms overwriting old output, builds the knowledge base, results files and engine, then
 * drives the engine on a worker thread while a progress dialog shows its state. The instance run
 * method does the preparation on the calling thread with System.out and System.err echoed into the
 * dialog, then hands the prepared engine to the static run method on a new thread. The engine's
 * output streams are piped into the dialog log, an observer copies engine progress into the
 * dialog, and a listener turns dialog buttons into engine calls.
 */
package merlin.actions;

import inferno.sim.Engine;
import inferno.sim.Param;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import merlin.EntryPointFactory;
import merlin.Intl;
import merlin.MerlinApp;
import merlin.MerlinPrefs;
import merlin.data.IMerlinObj;
import merlin.data.MerlinData;
import merlin.data.egress.SimError;
import merlin.data.egress.agents.EgressAgent;
import merlin.data.egress.geom.IEgressComp;
import merlin.data.egress.geom.IEgressOccupiable;
import merlin.data.egress.scripting.Behavior;
import merlin.data.egress.scripting.IDestination;
import merlin.data.egress.scripting.IDestinationAction;
import merlin.data.egress.scripting.IUnreachable;
import merlin.gui.RunSimDlg;
import merlin.gui.Pipe;
import merlin.io.inferno.PFRWriter;

import thunderheadeng.gui.Application;
import thunderheadeng.gui.CrashCatcher;
import thunderheadeng.gui.guiFileChooser;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.io.ExampleFileFilter;
import thunderheadeng.util.Global;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.LinkedIdentityHashMap;
import thunderheadeng.util.Pair;
import thunderheadeng.util.UnorderedPair;
import thunderheadeng.util.theTimer;

public class RunInferno extends AMerlinOp {

	public static final Icon ICON = UIHook.loadIcon("merlin/icons/run16.png");
	public static final UIHook UI_HOOK_RUN = new UIHook(new RunInferno(false), Intl.intl("Run &Simulation...,-,Run Simulation"), ICON);
	public static final UIHook UI_HOOK_DEBUG = new UIHook(new RunInferno(true), Intl.intl("Debug &Simulation...,-,Debug Simulation"), null);
	
	/**
	 * Number of simulations currently inside the static run method; raised on entry and lowered in
	 * its finally block, so it counts runs that have not returned, whether they finished or
	 * failed.
	 */
	public static AtomicInteger COUNT = new AtomicInteger(0);
	/**
	 * When set, the static run method hides the dialog once waiting on the engine ends, instead of
	 * leaving it open.
	 */
	public static boolean d_closeOnFinish = false;
	
	/**
	 * Passed to prepareEngine and on to the engine parameters; the debug menu hook builds an
	 * instance with true.
	 */
	private final boolean d_debug;
	
	public RunInferno(boolean debug)
	{
		d_debug = debug;
	}

	@Override
	public void run(final MerlinApp app, MerlinData data)
	{
		final JFrame	frame = app.getActiveFrame();
		final RunSimDlg dlg = new RunSimDlg(frame);
		dlg.beginWaitCursor();
		
		// Given to prepareEngine as its progress callback, so the dialog appears only after the
		// quick checks, the save and the overwrite prompt have passed.
		final Runnable showDialog = new Runnable() {
			@Override
			public void run() {
				dlg.doModeless();
			}
		};

		final InfernoData inf;

		// Each echo stream still writes to the original console stream and also copies every
		// completed line to the dialog log, so status messages printed during preparation show up
		// in both places.
		RunDlgEchoStream	os = new RunDlgEchoStream(System.out, dlg);
		RunDlgEchoStream	es = new RunDlgEchoStream(System.err, dlg);
		try {
			System.setOut(new PrintStream(os));
			System.setErr(new PrintStream(es));
			// A null result means a results file or the engine could not be created; the error has
			// already been shown, so nothing more is done here.
			inf = prepareEngine(app, data, showDialog, d_debug);
			if (inf == null)
				return ;

			dlg.setTitleFromPath(inf.filename);
		} catch (CancelledException ex) {
			dlg.setVisible(false);
			return ;
		} finally {
			// Restored in finally so console output returns to the plain streams even if
			// preparation throws something other than a cancel.
			System.setOut(os.out);
			System.setErr(es.out);
			dlg.endWaitCursor();
		}

		// The simulation is run and waited on off the calling thread, so the caller returns as
		// soon as the engine has been built.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				RunInferno.run(dlg, inf.filename, inf.dir, inf.engine);
			}
		});
		t.start();
	}

	/**
	 * Returns the first reachability problem found, or null when every needed route exists. Routes
	 * are tested in parallel: each distinct pair of start component and destination is submitted
	 * once to a pool, and every cause needing that route keeps its own link to the shared future.
	 * Results are read in the order causes were added, so the reported error is the earliest
	 * failing one in that order, not the first query to finish.
	 */
	private static SimError validate(MerlinData data) throws CancelledException
	{
		// Checked first, since without any exit no behavior can end anywhere.
		if (data.getAllExits().isEmpty())
			return new SimError(SimError.Level.CRITICAL,
					Intl.intl("Simulation requires at least one exit door."), Intl
							.intl("Create at least one exit door."));

		final Collection<EgressAgent> agents = data.agents.getDeepMembers(EgressAgent.class);

		ExecutorService	pool = Executors.newFixedThreadPool(Engine.getNumProcThreads());
		try {
			Map<Pair<IEgressComp,IDestination>,Future<IUnreachable>> futures = new HashMap<>();
			List<Pair<IMerlinObj, Future<IUnreachable>>> unreachFutures = new ArrayList<>();
			
			Function<Pair<IEgressComp,IDestination>,Future<IUnreachable>> onMissing = (pair) ->
				pool.submit(() -> pair.v2.getUnreachable(pair.v1));
			
			Consumer<Tuple3<IMerlinObj,IEgressComp,IDestination>> check = (tuple) -> {
				// computeIfAbsent reuses the future of a pair already submitted, so two behaviors
				// needing the same route from the same component cost one query.
				Future<IUnreachable> f = futures.computeIfAbsent(new Pair<>(tuple.v2, tuple.v3), onMissing);
				unreachFutures.add(new Pair<>(tuple.v1, f));
			};
			
			// Do destinations from behaviors

			Map<Behavior, List<Pair<IMerlinObj, IDestination>>> visits = new LinkedIdentityHashMap<>();
			// For a behavior whose destination actions A1 and A2 go to D1 then D2 before exiting
			// to E, path becomes [(A1,D1), (A2,D2), (null,E)] and the loop below tests every exit
			// component of D1 against D2 and of D2 against E; the last entry is only ever a goal,
			// never a start.
			for (Behavior beh : data.behaviors.getMembers(Behavior.class)) {
				List<Pair<IMerlinObj, IDestination>> path = new ArrayList<>();
				for (IDestinationAction ada : beh.getMembers(IDestinationAction.class))
					path.add(new Pair<IMerlinObj, IDestination>(ada, ada.getDestination()));

				path.add(new Pair<IMerlinObj, IDestination>(null, beh.getExitDestination()));

				for (int i = 0; i < path.size() - 1; i++) {
					Pair<IMerlinObj, IDestination> pair = path.get(i);
					Collection<IEgressComp> starts = pair.v2.getExitComponents();
					// A destination with no exit components leaves nothing to start the next leg
					// from, so the behavior is reported as invalid at once.
					if (starts.isEmpty())
						return new SimError(SimError.Level.CRITICAL, Intl
								.intl("Invalid destination."), "", beh);

					// goal is the point at which the action is complete and
					// the next activity might begin
					final Pair<IMerlinObj, IDestination> goal = path.get(i + 1);

					for (IEgressComp start : starts) {
						IMerlinObj cause = pair.v1;
						// instanceof is false for null, so an entry with no action falls back to
						// the behavior as the object to blame.
						if (!(cause instanceof IMerlinObj))
							cause = beh;

						check.accept(new Tuple3<>(cause, start, goal.v2));
					}
				}

				// Kept per behavior, by identity and in insertion order, so the agent loop can
				// find where each agent first heads.
				visits.put(beh, path);
			}

			// Do agent initial destination
			
			Set<UnorderedPair<IEgressOccupiable, IDestination>> seen = new HashSet<>();
			for (EgressAgent ea : agents) {
				IEgressOccupiable room = ea.getRoom();
				// The first entry of the path is the first destination action's target, or the
				// exit destination when the behavior has no destination actions.
				IDestination dest = visits.get(ea.getBehavior()).get(0).v2;

				UnorderedPair<IEgressOccupiable, IDestination> k = new UnorderedPair<IEgressOccupiable, IDestination>(room, dest);
				// A room and destination pair is checked once however many agents share it; the
				// first agent seen with it is the one blamed.
				if (seen.add(k))
					check.accept(new Tuple3<>(ea, room, dest));
			}

			for (Pair<IMerlinObj, Future<IUnreachable>> fe : unreachFutures) {
				try {
					// get blocks until that route query is done; the loop returns at the first
					// non-null result, and the finally below stops the rest.
					IUnreachable unreach = fe.v2.get();
					if (unreach != null)
						return unreach.getError(fe.v1);
				}
				catch (ExecutionException ex) {
					// This shouldn't ever happen.  If it does need to cancel by some means
					throw new RuntimeException(ex.getCause());
				} catch (InterruptedException ex) {
					// Don't care for now
				}
			}

			return null;
		} finally {
			try {
				// shutdownNow interrupts queries still running once an answer has been chosen or
				// an exception has left the method.
				pool.shutdownNow();
			}
			catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Fast checks before any file work: collects model errors through the entry point and, if any
	 * exist, either refuses to go on or asks whether to ignore them. Throws CancelledException
	 * when the run must stop, so the caller can unwind without further prompts.
	 */
	public static void quickCheckForErrors(MerlinApp app, MerlinData data) throws CancelledException
	{
		// check for errors, which can cause immediate failure off associated rooms
		Collection<SimError> errors = EntryPointFactory.get(data).tvEntryPoint.getErrors(data, data);
		if (!errors.isEmpty()) {

			// Starts at MODERATE and rises to the highest severity among the errors, so one
			// critical error among several warnings makes the whole list critical.
			SimError.Level level = SimError.Level.MODERATE;
			for (SimError e : errors)
				if (e.level.severity > level.severity)
					level = e.level;

			if (level == SimError.Level.CRITICAL) {
				String msg = Intl.intl("The model contains errors.  Expand the tree on the left to identify the errors.");
				JOptionPane.showMessageDialog(app.getActiveFrame(), msg, Intl.intl("Model Errors"), JOptionPane.ERROR_MESSAGE);
				throw CancelledException.INSTANCE;
			} 
			else {
				String msg = Intl.intl("The model contains warnings.  Expand the tree on the left to identify the warnings.\nWould you like to ignore the warnings and continue?");

				if (JOptionPane.showConfirmDialog(app.getActiveFrame(),msg, Intl.intl("Model Problems"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
					throw CancelledException.INSTANCE;
			}
		}

		// When FDS integration is on, the named FDS output file must exist and be readable before
		// the run may go on.
		if (data.simParams.smvDataEnable) {
			File fdsFile = new File(data.simParams.smvDataFileName);
			if (!fdsFile.exists() || !fdsFile.canRead()) {
				String text = Intl.intl("FDS integration is enabled, but FDS output data not found:\n"
						+ data.simParams.smvDataFileName + "\n\n" + "Disable FDS integration to continue.");
				JOptionPane.showMessageDialog(app.getActiveFrame(), text, Intl .intl("Model Error"), JOptionPane.ERROR_MESSAGE);

				throw CancelledException.INSTANCE;
			}
		}
	}

	
	/**
	 * Runs the slower route check and, when it finds a problem, reports it the same way as errors
	 * from building the knowledge base.
	 */
	public static void thoroughCheckForErrors(MerlinApp app, MerlinData data) throws CancelledException
	{
		SimError e = validate(data);
		if (e == null)
			return;
		
		validateErrors(app, data, Arrays.asList(e));
	}
	
	
	/**
	 * Only the first error of the collection is shown. A moderate error lets the user go on with
	 * OK; a critical one always stops the run; any other level passes silently. Whenever the run
	 * is stopped here, the error's cause objects are selected in the model before the cancel
	 * travels up, so the user can find them.
	 */
	private static void validateErrors(MerlinApp app, MerlinData data, Collection<? extends SimError> errors) throws CancelledException
	{
		if (errors.isEmpty())
			return;

		SimError e= errors.iterator().next();

		try {
			if (e.level == SimError.Level.MODERATE) {
				String hint = e.causeObjs.isEmpty() ? 
						Intl.intl("Click Cancel to stop simulation.") :
						Intl.intl("Click Cancel to stop simulation and highlight invalid objects.");
				
				if (JOptionPane.showConfirmDialog(MerlinApp.getApp().getMainFrame(),
					Intl.intl("WARNING: ") + e.cause + "\n" + Intl.intl("Click OK to continue with simulation.") + "\n" + hint,
					Intl.intl("Model Warning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION)
					throw CancelledException.INSTANCE;
			} 
			else if (e.level == SimError.Level.CRITICAL) {
				String hint = e.causeObjs.isEmpty() ? 
						"" :
						Intl.intl("Click OK to stop simulation and highlight invalid objects.");
					
				JOptionPane.showMessageDialog(MerlinApp.getApp().getMainFrame(),
						Intl.intl("ERROR: ") + e.cause + "\n" + hint,
						Intl.intl("Model Error"), JOptionPane.ERROR_MESSAGE);
				throw CancelledException.INSTANCE;
			}
		} catch (CancelledException ex) {
			data.selection.set(e.causeObjs);
			throw ex;
		}
	}
	
	
	public static InfernoData prepareEngine(MerlinApp app, MerlinData data, Runnable progressCallback, boolean debug) throws CancelledException
	{
		// One timer serves every step: scs prints the step name and restarts it, done prints the
		// seconds since that restart.
		final theTimer timer = new theTimer();

		Consumer<String> scs = str -> {
			System.out.println(str);
			timer.reset();
		};

		Runnable done = () -> {
			System.out.printf("Done (%s s)%n", Global.format(timer.curr()));
			timer.reset();
		};

		try {
			app.beginWaitCursor();

			// check for errors, which can cause immediate failure off associated rooms
			scs.accept(Intl.intl("Checking errors..."));
			quickCheckForErrors(app, data);
			done.run();
			
			// Output file names come from the model's file name, so a model never saved must be
			// saved first; cancelling the save dialog cancels the run.
			if (data.filename == null) {
				scs.accept(Intl.intl("Saving model..."));
				if (!Save.saveToFile(app, data, false))
					throw new CancelledException();
				done.run();
			}

			
			String rootName = InfernoUtil.rootFn(data.filename);
			File dir = new File(data.filename).getParentFile();

			Param param = InfernoUtil.mkInfernoParam(app, data, dir, rootName, debug);

			// Only output files that already exist are listed; an empty list skips the overwrite
			// prompt.
			List<File> existing = getExistingFiles(param.getOuputFiles());
			if (!existing.isEmpty()) {
				String msg = Intl.intl("Existing output files will be overwritten.\nWould you like to continue?");
				if (JOptionPane.showConfirmDialog(MerlinApp.getApp().getActiveFrame(),
						msg, Intl.intl("Overwrite Files?"),
						JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					throw new CancelledException();
			}
			
			// Called after the quick checks and prompts but before the slow validation, so in the
			// run action the progress dialog opens only once no save or overwrite question
			// remains.
			if (progressCallback != null)
				progressCallback.run();
	
			scs.accept(Intl.intl("Validating model..."));
			thoroughCheckForErrors(app, data);
			done.run();
	
			scs.accept(Intl.intl("Creating simulation data"));
			ArrayList<SimError> kbErrors = new ArrayList<>();
			// Problems found while building the knowledge base are collected in kbErrors and then
			// handled like validation errors.
			InfernoUtil.KBInfo kbinfo = InfernoUtil.mkInfernoKB(data, param, app.getPrefs().getBoolean(MerlinPrefs.KEY_ANNOTATE), kbErrors);
			
			validateErrors(app, data, kbErrors);
			done.run();
	
			// Creating results files
			data.beginRead();
			try {
				// Extract some info from data before releasing
				String filename = data.filename;
				try {
					scs.accept(Intl.intl("Creating results files"));
					PFRWriter.createResultsFiles(data, dir, rootName, kbinfo, param);
					done.run();
				} 
				catch (IOException err) {
					String msg = Intl.intl("Could not write results files.");
					guiUtil.showError(app, Intl.intl("File Error"), msg, err);
					// Returns null after showing the error, which callers take as a quiet stop.
					return null;
				}
				
				// The knowledge base is initialised after the results files are written and before
				// the engine is built from it.
				kbinfo.kb.init();
		
				Engine engine;
				try {
					scs.accept("Creating simulation engine...");
					engine = new Engine(app.getPrefs(), kbinfo.kb, param, null);
					done.run();
				} catch (FileNotFoundException ex) {
					ex.printStackTrace(param.err);
					guiUtil.showError(app, Intl.intl("File Error"), Intl.intl("Could not write results files."), ex);
					return null;
				}
		
				return new InfernoData(dir, filename, engine);
			}
			finally {
				data.endRead();
			}
		}
		finally {
			app.endWaitCursor();
		}
	}
	
	/**
	 * Keeps only the files that already exist, in the order given.
	 */
	private static List<File> getExistingFiles(File[] files)
	{
		List<File> existing = new ArrayList<>();
		for (File f : files)
			if (f.exists())
				existing.add(f);
		
		return existing;
	}

	/**
	 * Runs a prepared engine on the calling thread, wiring the dialog to it first: listeners for
	 * the buttons, piped engine output into the log, an observer for progress; then starts the
	 * engine and waits. Extra listeners let callers react to the same dialog events.
	 */
	public static void run(RunSimDlg dlg, String infFn, File dir, 
			Engine inferno, RunSimDlg.DlgListener ...extraDlgLs)
	{
		COUNT.incrementAndGet();
		try {
			Responder resp = new Responder();
			{
				resp.filename = infFn;
				dlg.addListener(resp);
				for (RunSimDlg.DlgListener l : extraDlgLs)
					dlg.addListener(l);
				dlg.setState(RunSimDlg.READY);
	
				// Replaces the engine parameter's out and err streams with pipe ends, so it must
				// happen before the engine starts printing.
				connectInfernoPlumbing(inferno.getParam(), dlg);
				
				resp.inferno = inferno;
				dlg.setOccsTotal(inferno.getAgentCount());
				inferno.addObserver(new RunSimDlgUpdater(dlg));
				dlg.printToLog("running simulation");
				inferno.run();
			}
	
			try {
				inferno.waitUntilFinished(100);
				// Results open automatically only when the dialog asks for it and the user has not
				// stopped or cancelled the run.
				if (dlg.getResultsOnFinish() && !dlg.isCanceled())
					showResults(infFn);
	
				if (d_closeOnFinish)
					dlg.setVisible(false);
			} catch (FileNotFoundException ex) {
				inferno.getParam().err.println(Intl.intl("The simulation cannot continue:"));
				Engine.printException(inferno.getParam().err, ex);				
			} catch (ExecutionException ex) {
				// A failure inside the engine is reported through the crash reporter when one is
				// installed as the default handler; otherwise it is rethrown unchecked on this
				// thread.
				Thread.UncaughtExceptionHandler ueh = Thread.getDefaultUncaughtExceptionHandler();
				if (ueh instanceof CrashCatcher) {
					inferno.getParam().err.println(ex.getLocalizedMessage());
					String desc = String.format(Intl.intl("An error occurred during the simulation."));
					((CrashCatcher)ueh).report(dlg, desc, Thread.currentThread(), ex.getCause());
				}
				else
					throw new RuntimeException(ex.getCause());
			}
	
			// Cleared after the run so later Cancel or Stop presses find no engine and do nothing.
			resp.inferno = null;
		}
		finally {
			COUNT.decrementAndGet();
		}
	}
	
	/**
	 * Builds two pipes, for normal and error output; the engine writes into the write ends through
	 * autoflushing print streams, and each read end goes to a Pipe together with the matching
	 * console stream. The Pipes are connected to the dialog log and each runs on its own thread,
	 * since piped streams need the reader on a different thread from the writer.
	 */
	private static void connectInfernoPlumbing(Param param, RunSimDlg dlg)
	{
		PipedOutputStream po = new PipedOutputStream();
		PipedInputStream pi = new PipedInputStream();
		
		try {
			po.connect(pi);
		} catch (Exception e) { }		
		param.out = new PrintStream(po, true);

		PipedOutputStream poErr = new PipedOutputStream();
		PipedInputStream piErr = new PipedInputStream();
		
		try {
			poErr.connect(piErr);
		} catch (Exception e) { }		
		param.err = new PrintStream(poErr, true);
		
		Pipe out = new Pipe(pi, System.out);
		Pipe err = new Pipe(piErr, System.err);
		dlg.connectLog(out, err);
		new Thread(out).start();
		new Thread(err).start();
	}

	/*----------------------------------------------------------------------
	 * Methods
	 */
	private static void showResults(final String infFn)
	{
		// Started on its own thread so the caller, either the simulation thread or a dialog
		// button, does not wait for it.
		new Thread() {
			@Override
			public void run()
			{
				Behemoth.run(infFn);
			}
		}.start();
	}

	/*----------------------------------------------------------------------
	 * RunSimDlgUpdater class
	 */
	static private class RunSimDlgUpdater implements Observer {

		/**
		 * Dialog that receives every progress update from the engine.
		 */
		private RunSimDlg d_dlg;

		/*----------------------------------------------------------------------
		 * Constructor
		 */
		public RunSimDlgUpdater(RunSimDlg dlg) {
			d_dlg = dlg;
		}

		/*----------------------------------------------------------------------
		 * Public methods
		 */
		@Override
		public void update(Observable o, Object arg) {
			assert o instanceof Engine;
			// The update argument is a property set of engine statistics, each value read with the
			// type the engine stores under that key.
			IPropertySet meta = (IPropertySet) arg;

			double simTime = (Double) meta.get(Engine.META_TIME_SIM);
			int occsRem = (Integer) meta.get(Engine.META_OCCS_REM);
			double dtgMax = (Double) meta.get(Engine.META_DTG_MAX);
			double dtgAvg = (Double) meta.get(Engine.META_DTG_AVG);
			double dtgMin = (Double) meta.get(Engine.META_DTG_MIN);
			boolean stuckStatus = (Boolean) meta.get(Engine.META_STUCK_STATUS);
			Engine.State state= (Engine.State)meta.get(Engine.META_STATE);
			
			d_dlg.setSimTime(simTime);
			d_dlg.setOccsRem(occsRem);
			d_dlg.setDTGMax(dtgMax);
			d_dlg.setDTGAvg(dtgAvg);
			d_dlg.setDTGMin(dtgMin);
			d_dlg.setStuckStatus(stuckStatus);
			
			int dlgState;
			// Any engine state other than running or paused shows as finished in the dialog.
			switch(state) {
			case RUNNING:
				dlgState = RunSimDlg.RUNNING;
				break;
			case PAUSED:
				dlgState = RunSimDlg.PAUSED;
				break;
			default:
				dlgState = RunSimDlg.FINISHED;
				break;
			}
			
			d_dlg.setState(dlgState);
		}

	}

	/*----------------------------------------------------------------------
	 * Responder class
	 */
	static private class Responder implements RunSimDlg.DlgListener {

		/**
		 * Both fields are volatile because the simulation thread sets them while dialog callbacks
		 * read them on another thread.
		 */
		public volatile String filename = null;
		public volatile Engine inferno = null;

		@Override
		public void actionCancel(RunSimDlg dlg) {
			// Does nothing before the engine is set, after it is cleared, or once it has finished.
			if (inferno != null && !inferno.isFinished()) {
				inferno.cancel();
			}
		}

		@Override
		public void actionOK(RunSimDlg dlg) {
		}

		@Override
		public void actionShowVis(RunSimDlg dlg) {
			inferno.showVis();
		}

		@Override
		public void actionPause(RunSimDlg dlg) {
			inferno.pause();
		}

		@Override
		public void actionResults(RunSimDlg dlg) {
			showResults(filename);
		}

		@Override
		public void changeState(RunSimDlg dlg, int state) {
		}

		@Override
		public void actionResume(RunSimDlg dlg) {
			inferno.resume();
		}

		/**
		 * Asks for a text file, defaulting to log.txt, and writes the dialog's log text to it;
		 * declining the chooser writes nothing, and a write failure is only printed.
		 */
		@Override
		public void actionLog(RunSimDlg dlg) {
			ExampleFileFilter	filter = new ExampleFileFilter(new String[]{"txt"}, Intl.intl("Text File"));

			guiFileChooser fc = MerlinApp.getApp().getFileChooser();
			fc.addChoosableFileFilter(filter);
			fc.setFileFilter(filter);

			fc.setSelectedFile(new File("log.txt"));
			int rval = fc.showSaveDialog(dlg);
			if (rval != JFileChooser.APPROVE_OPTION) {
				return;
			}
			File selFile = fc.getSelectedFile();
			if (Application.getApp() != null) {
				Application.getApp().setWorkingDir(selFile.getPath());
			}

			try {
				PrintStream out = new PrintStream(selFile);
				dlg.writeLogText(out);
				out.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void actionStop(RunSimDlg dlg) {
			if (inferno != null && !inferno.isFinished()) {
				// Marks the dialog cancelled so the run does not open results automatically, and
				// requests a snapshot before cancelling the engine.
				dlg.setCancelled(true);
				inferno.scheduleSnapshot();
				inferno.cancel();
			}
		}

	}
	
	
	/**
	 * Carries the object to blame, the start component and the destination into the check step of
	 * validate.
	 */
	private static class Tuple3<T1, T2, T3>
	{
		public final T1 v1;
		public final T2 v2;
		public final T3 v3;
		
		public Tuple3(T1 t1, T2 t2, T3 t3)
		{
			v1 = t1;
			v2 = t2;
			v3 = t3;			
		}
	}
	
	/**
	 * What prepareEngine hands back for a run: the model's folder, its file name and the ready
	 * engine.
	 */
	public static class InfernoData
	{
		public final String filename;
		public final File dir;
		public final Engine engine;
		
		public InfernoData(File dir_, String fn_, Engine engine_)
		{
			dir = dir_;
			filename = fn_;
			engine = engine_;
		}		
	}
	
	/**
	 * Passes every byte on to the wrapped stream and gathers the bytes of the current line; each
	 * newline sends the gathered line, without the newline, to the dialog log. FilterOutputStream
	 * routes array writes through write(int), so every byte passes this point.
	 */
	private static class RunDlgEchoStream extends FilterOutputStream
	{
		 public final PrintStream out;
		 public final RunSimDlg dlg;
	     private ByteArrayOutputStream d_buffer;

	     public RunDlgEchoStream(PrintStream out_, RunSimDlg dlg_)
	     {
	        super(out_);
	        out = out_;
	        dlg = dlg_;
	        d_buffer = new ByteArrayOutputStream();
	     }

	     @Override
	    public synchronized void flush()
	          throws IOException
	    {
	        super.flush(); 
	        // A flush also sends any partial line, so text printed without a newline still reaches
	        // the log.
	        if (0 < d_buffer.size())
	        {
	           dlg.printToLog(d_buffer.toString());
	           d_buffer.reset();
	        }
	    }

	    @Override
	    public synchronized void write(int b) throws IOException
	    {
	        super.write(b);
	        if (b == '\n')
	        {
	           dlg.printToLog(d_buffer.toString());
	           d_buffer.reset();
	        }
	        else
	           d_buffer.write(b);
	    }
	}
}
