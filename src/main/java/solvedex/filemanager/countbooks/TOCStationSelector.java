/*
 * Wraps a file-selector rule set as a tree entry and as a predicate over traffic data records,
 * passing test calls to the rules. Its ID and title are those of the rules. It also keeps a set of
 * entries that refer to it, which callers add and remove.
 */
package solvedex.filemanager.countbooks;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.gcfreader.Nullifier;
import solvedex.gcfselectors.GCFileSelector;

import java.util.HashSet;
import java.util.function.Predicate;

public class TOCStationSelector implements TOCEntry, Predicate<RawTrafficDataPlusFilenameAndTags>
	{
	private TOCDocument parent;
	
	
	public final GCFileSelector rules;
	
	public TOCStationSelector(String id, TOCDocument parent)
		{
		rules = new GCFileSelector(Nullifier.nullify(id));
		this.parent = parent;
		}


	private final HashSet<TOCEntry> _references = new HashSet<>();
	/**
	 * Records the entry in a hash set, so registering it twice has no extra effect, and returns
	 * the rules for the caller to configure.
	 */
	public GCFileSelector setReference(TOCEntry e)
		{
		_references.add(e);
		return this.rules;
		}
	
	public boolean removeReference(TOCEntry e)
		{
		return _references.remove(e);
		}
	
	public Iterable<TOCEntry> references()
		{
		return _references;
		}
	
	@Override
	public final String getID()
		{
		return rules.ID;
		}
	
	@Override
	public String toString()
		{
		// Falls back to the ID when the rules have no title.
		return rules.getTitle() != null ? rules.getTitle() : this.getID();
		}

	@Override
	public boolean test(RawTrafficDataPlusFilenameAndTags input)
		{
		return rules.test(input);
		}
	
	@Override
	public void setTitle(String value)
		{
		this.rules.setTitle(Nullifier.nullify(value));
		}

	@Override
	public String getTitle()
		{
		return this.rules.getTitle();
		}

	/**
	 * Always refuses, so selectors are never removed through the entry interface.
	 */
	@Override
	public boolean delete()
		{
		return false;
		}

	/**
	 * Accepts only other station selectors as children.
	 */
	@Override
	public boolean accept(TOCEntry child)
		{
		return child instanceof TOCStationSelector;
		}

	@Override
	public TOCEntry getParent()
		{
		return this.parent;
		}

	@Override
	public TOCDocument getDocument()
		{
		return parent;
		}

	}
