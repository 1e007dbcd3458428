package solvedex.gcfuri.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * A gcf:// domain: levels separated by '.', the most specific first and the top level (the
 * country) last, as in "vic.au". A supplier domain names a supplier (service ID) before the
 * level "supplier": "myservice.supplier" or "myservice.supplier.au".
 */
public class GCFDomain {
	public static final String SUPPLIER = "supplier";

	/** bottom level first */
	private final List<String> levels = new ArrayList<>();

	public static GCFDomain parse(String value) {
		GCFDomain result = new GCFDomain();
		if (value != null) {
			for (String s : value.trim().toLowerCase().split("\\.")) {
				if (!s.isEmpty()) result.levels.add(s);
			}
		}
		return result;
	}

	public static GCFDomain createSupplierDomain(String countryCode, String serviceID) {
		GCFDomain result = new GCFDomain();
		result.setAsSupplier(serviceID);
		if (countryCode != null && !countryCode.isBlank()) result.levels.add(countryCode.trim().toLowerCase());
		return result;
	}

	/**
	 * Makes this the domain of the supplier, keeping the country; a null or empty ID leaves no
	 * supplier.
	 */
	public void setAsSupplier(String serviceID) {
		String country = isSupplier() ? getCountryOfSupplier() : null;
		levels.clear();
		if (serviceID != null && !serviceID.isBlank()) {
			levels.add(serviceID.trim().toLowerCase());
			levels.add(SUPPLIER);
		}
		if (country != null && !levels.isEmpty()) levels.add(country);
	}

	public boolean isSupplier() {
		return levels.size() >= 2 && levels.get(1).equals(SUPPLIER);
	}

	private String getCountryOfSupplier() {
		return levels.size() > 2 ? levels.get(levels.size() - 1) : null;
	}

	/** the supplier's country, or null */
	public String getCountryCode() {
		return isSupplier() ? getCountryOfSupplier() : getTopLevel();
	}

	public int numberOfLevels() {
		return levels.size();
	}

	/** the country, or null when there are no levels */
	public String getTopLevel() {
		return levels.isEmpty() ? null : levels.get(levels.size() - 1);
	}

	/** the most specific level (the supplier of a supplier domain), or null */
	public String getBottomLevel() {
		return levels.isEmpty() ? null : levels.get(0);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GCFDomain && ((GCFDomain) o).levels.equals(levels);
	}

	@Override
	public int hashCode() {
		return levels.hashCode();
	}

	@Override
	public String toString() {
		return String.join(".", levels);
	}
}
