/*
 * Runs a name or triangle-count search over the model and selects one hit at a time or all hits at
 * once. Each button press goes through perform, which re-runs the query only when the text changed
 * or the last result was empty. It then either steps the shared d_iterator or selects the whole
 * d_results. When the iterator runs out it is restarted, so Find/Next cycles through the hits.
 * Queries are kept newest first in a static history that all dialog instances share.
 */
package merlin.gui;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import javax.swing.Box;
import javax.swing.JButton;

import lombok.val;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.actions.AMerlinOp;
import merlin.actions.UIHook;
import merlin.data.Composite;
import merlin.data.ICompElement;
import merlin.data.MerlinData;
import merlin.geom.IMerlinGeomSrc;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.util.Filters;

public class FindDlg extends guiDialog
{	private static        Deque            <String> QUERY_HISTORY = new ArrayDeque <>();
	/**
	 * Results of the last query, starting empty so the first press always searches; d_iterator
	 * walks them for Find/Next.
	 */
	private               Collection<ICompElement> d_results = Collections.EMPTY_LIST;
	private               Iterator  <ICompElement> d_iterator = d_results.iterator();

	private enum ActionAfterQuery { FINDNEXT,SELECTALL }

	public FindDlg(Window parent, final MerlinData md)
	{	super(parent,Intl.intl("Find"),CLOSE);

		final guiComboBox<String>	fldFind=new guiComboBox<>();
			Dimension d=fldFind.getPreferredSize();
			fldFind.setPreferredSize(new Dimension(230,d.height));
			fldFind.setEditable(true);
			fldFind.setItems(QUERY_HISTORY);
			fldFind.getEditor().selectAll();
			fldFind.requestFocusInWindow();

		guiPanel	p=new guiPanel(new FlowLayout(FlowLayout.LEFT,0,0));

		// The label briefly holds twenty wide characters so the panel takes their preferred width.
		// Clearing the text afterwards leaves room for status messages without relayouting the
		// dialog.
		final guiLabel	lbl=new guiLabel("MMMMMMMMMMMMMMMMMMMM");
			p.setPreferredSize(lbl.getPreferredSize());
			p.add(lbl);
			lbl.setText("");

		final JButton	btnFindNext=new JButton(Intl.intl("Find/Next"));
			btnFindNext.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{	perform(md,fldFind,lbl,ActionAfterQuery.FINDNEXT);
				}
			});
		final JButton btnSelectAll=new JButton(Intl.intl("Select All"));
		btnSelectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{	perform(md,fldFind,lbl,ActionAfterQuery.SELECTALL);
			}
		});

		GridBagHelper gbh=new GridBagHelper(getDialogPane());
			gbh.addRow(new Object[]{Intl.intl("Find:"),fldFind});
			guiPanel bp=new guiPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
				bp.add(btnFindNext);
				bp.add(Box.createHorizontalStrut(12));
				bp.add(btnSelectAll);
			gbh.addRow(new Object[]{bp,0,GridBagHelper.Anchor.RIGHT});
			gbh.addRow(new Object[]{p,0});
		getRootPane().setDefaultButton(btnFindNext);
	}

	//Called by the Find/Next and Select All buttons; does not close dialog
	public void perform(final MerlinData md,final guiComboBox<String> fldFind,final guiLabel lbl, final ActionAfterQuery action)
	{	UIHook.run(this,"Find",new AMerlinOp() {
			@Override
			public void run(MerlinApp app, MerlinData data)
			{
				// Must run before the action so that d_iterator and d_results reflect the current
				// query and any wraparound.
				updateQueryAndWrapSearch(data,fldFind,lbl);

				//perform action
				if		(action == ActionAfterQuery.FINDNEXT) 	selectNext(data,d_iterator);
				else if	(action == ActionAfterQuery.SELECTALL)	selectAll (data,d_results);
			}
		},0);
	}

	private void updateQueryAndWrapSearch(final MerlinData md,final guiComboBox<String> fldFind,final guiLabel lbl)
	{	lbl.setText("");

		//modified is set when user types a new query that needs a search
		if(fldFind.isModified() || d_results.isEmpty())
		{	String userQuery = (String)fldFind.getSelectedItem();
			if (userQuery==null) userQuery="";
			String sanitizedQuery = sanitizeString(userQuery);
			lbl.setText(Intl.intl("Searching for \"" +sanitizedQuery+"\""));
			performQuery(md,fldFind,userQuery);
			fldFind.setModified(false);
		}
		String resultsString=String.format(Intl.intl("%d Results"),d_results.size());
		// With exactly one hit the label reads "1 Result" instead of "1 Results".
		if(d_results.size()==1) resultsString=resultsString.replace("Results","Result");
		lbl.setText(resultsString);
		
		//if at end of results, warn user search will wraparound
		if(!d_results.isEmpty() && !d_iterator.hasNext())
		{	//reset iterator
			d_iterator=d_results.iterator();
			lbl.setText(Intl.intl("Search Wrapped"));
		}
	}

	private static String sanitizeString(String original)
	{	return original.trim();
	}

	private void performQuery(final MerlinData md,final guiComboBox<String> fldFind,final String queryStr)
	{	d_results = find(md,queryStr);
		// A fresh iterator is needed because the old one belongs to the previous result
		// collection.
		d_iterator=d_results.iterator();
		addToQueryHistory(md,fldFind,queryStr);
	}

	private static void addToQueryHistory(final MerlinData md,final guiComboBox<String> fldFind,final String queryStr)
	{	if(queryStr == null || queryStr.trim().isEmpty()) return;
		String sanitizedQuery = sanitizeString(queryStr);
		QUERY_HISTORY.addFirst(sanitizedQuery);
		//maintain history size
		while(MAX_HISTORY < QUERY_HISTORY.size())
		{	QUERY_HISTORY.removeLast();
		}
		// The combo box is reloaded so its drop-down list matches the updated history.
		fldFind.setItems(QUERY_HISTORY);
	}

	private static int MAX_HISTORY=5;

	private static void selectNext(final MerlinData md,final Iterator<ICompElement> iter)
	{	if(!iter.hasNext()) return;
		md.beginWrite();
		try
		{	md.selection.set(iter.next());
		}finally{md.endWrite();}
		showSelectionInTree();
	}

	private static void selectAll(final MerlinData md,final Collection<ICompElement> result)
	{	md.beginWrite();
		try
		{	md.selection.set(result);
		}finally{md.endWrite();}
		showSelectionInTree();
	}

	public static Collection<ICompElement> find(final MerlinData md, final String query)
	{	if(query.trim().isEmpty()) return Collections.EMPTY_SET;

		Deque<ICompElement> acc=new ArrayDeque<>();
		Predicate<ICompElement> filter=getObjFilter(query);

		// Hits are gathered in this order of groups (scene geometry first, floors last), and that
		// order decides how Find/Next steps through them.
		acc.addAll(find(filter,md.sceneGeom));
		acc.addAll(find(filter,md.profiles));
		acc.addAll(find(filter,md.behaviors));
		acc.addAll(find(filter,md.agents));
		acc.addAll(find(filter,md.elevators));
		acc.addAll(find(filter,md.floors));
		return acc;
	}

	private static Predicate<ICompElement> getObjFilter(final String query)
	{	return Filters.or(Filters.or(Filters.rejectAll(),getNameFilter(query)),getNumTrisFilter(query));
	}

	private static Predicate<ICompElement> getNameFilter(final String query)
	{	String q=query.toLowerCase();
		// The match is a case-insensitive substring test; for example, "wall" matches an object
		// named "North Wall".
		return obj->obj.getName().toLowerCase().contains(q);
	}

	private static Predicate<ICompElement> getNumTrisFilter(final String query)
	{	if(!query.toLowerCase().startsWith("numtris"))
			return Filters.rejectAll();//no match

		// Tokens are split on spaces only, so "numtris>=100" is one token and matches nothing
		// here.
		StringTokenizer st=new StringTokenizer(query," ");
		if(st.countTokens()!=3) return Filters.rejectAll();

		st.nextToken();//ignore
		String opStr=st.nextToken();
		String number=st.nextToken();
		final IntPredicate op;//poor man's Function.curry 
		// For "numtris >= 100" the operator is ">=" and k becomes 100. An element with 120
		// primitives gives a diff of 20, and 20 >= 0 passes.
		switch(opStr)
		{	case "<":
				op=diff->diff< (0);return getNumTrisFilter(op,number);
			case "<=":
				op=diff->diff<=(0);return getNumTrisFilter(op,number);
			case "==":
				op=diff->diff==(0);return getNumTrisFilter(op,number);
			case ">":
				op=diff->diff> (0);return getNumTrisFilter(op,number);
			case ">=":
				op=diff->diff>=(0);return getNumTrisFilter(op,number);
			default:
				return Filters.rejectAll();
		}
	}

	private static Predicate<ICompElement> getNumTrisFilter(final IntPredicate f,String number)
	{	int k;
		try
		{	k=Integer.parseInt(number.trim());
		}catch(Throwable t)
		{	return Filters.rejectAll();
		}

		return v->
			{	if(!(v instanceof IMerlinGeomSrc)) return false;
				val geom=((IMerlinGeomSrc)v).getGeom();
				int diff=geom.getNumPrims(1)-k;
				return f.test(diff);
			};
	}

	public static Collection<ICompElement> find(final Predicate<ICompElement> filt,
		final Composite<? extends ICompElement> comp)
	{	Deque<ICompElement> acc=new ArrayDeque<ICompElement>();
		// getDeepMembers supplies the elements tested, and matches keep its iteration order.
		for(ICompElement o : comp.getDeepMembers())
			if(filt.test(o))
				acc.add(o);
		return acc;
	}

	private static void showSelectionInTree()
	{	EventQueue.invokeLater(new Runnable() { public void run()
			{	MerlinApp ma=MerlinApp.getApp();
				// Without a running app there is no tree view to update.
				if(ma!=null) ma.getTreeView().showCurrentSelection();
			}
		});
	}
}
