package solvedex.gcfuri.protocol;

/**
 * A supplier of counts in a domain: who operates it and which data it offers.
 */
public class DomainSupplier extends DomainInfo {
	public String operator;
	public final SupportedData supportedData = new SupportedData();

	public DomainSupplier(GCFDomain domain, String name) {
		super(domain, name);
	}

	public String getOperator() { return operator; }

	public static class SupportedData {
		public final Stations stations = new Stations();
	}

	public static class Stations {
		public final Counts counts = new Counts();
	}

	public static class Counts {
		public boolean annual, vehicles, tallies;
	}
}
