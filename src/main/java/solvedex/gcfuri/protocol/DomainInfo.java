package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.IdDesc;

/**
 * A domain listed by the gcf:// browser: a country, a region or a supplier, with its name.
 */
public class DomainInfo implements IdDesc {
	public final GCFDomain domain;
	private final String name;

	public DomainInfo(GCFDomain domain, String name) {
		this.domain = domain;
		this.name = name;
	}

	public String getName() { return name != null ? name : domain.toString(); }

	@Override
	public String getId() { return domain.toString(); }

	@Override
	public String getDescription() { return getName(); }

	@Override
	public String toString() { return getName() + " [" + domain + "]"; }
}
