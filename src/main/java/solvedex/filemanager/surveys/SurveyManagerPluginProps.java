/*
 * Each constant describes one survey plugin setting. newPluginProjectProperty builds a property
 * keyed by the constant's name and lets that constant's setupProp fill in the title, details,
 * default and examples. getValue reads the setting back from a property list by name, and its int
 * overload falls back to a caller default.
 */
package solvedex.filemanager.surveys;

import solvedex.filemanager.plugins.PluginProjectProperty;
import solvedex.relayapi.WKRelayServiceEnum;
import solvedex.traffic.formats.IdDesc;

public enum SurveyManagerPluginProps implements IdDesc {

    transfer_dir("Transfer directory or relay server") {
		@Override protected void setupProp(PluginProjectProperty prop) {
			prop.title = getDescription();
			prop.setDetails("Transfer path (directory or HTTPS address) to automatically copy files to a server");
			prop.required = true;
			// Lists every relay service name as an example; these are the values that the plugin's
			// getTransferPath turns into relay URLs.
			for(WKRelayServiceEnum r : WKRelayServiceEnum.values()) {
				prop.examples.add(r.name());		
			}
			prop.examples.add("R:\\vic.au");
			
		}		
	}, transfer_days("Transfer days") {
		@Override protected void setupProp(PluginProjectProperty prop) {
			prop.title = getDescription();
			prop.setDetails("Number of days to consider as part of transfer");
			// The same default that getTransferDays uses when the value is missing.
			prop.value = 7;	
			
		}
	}, tmp_url("URL to TMP") {
		@Override protected void setupProp(PluginProjectProperty prop) {
			prop.title = getDescription();
			prop.setDetails("Link to Traffic Management Plans");
			prop.value = "https://plans.example/fieldteam/workplans/region/";	
		}
	}, online_schedule("URL to schedule") {
		@Override protected void setupProp(PluginProjectProperty prop) {
			prop.title = getDescription();
			prop.setDetails("Link to Team schedule");
			prop.value = "https://docs.google.com/spreadsheets/d/SPREADSHEET_ID/edit?usp=sharing";				
		}
	}, transfer_chainid("Chain ID") {
		@Override protected void setupProp(PluginProjectProperty prop) {
			prop.title = getDescription();
			prop.setDetails("Identifier for the supply chain when transferring to a RELAY");
			prop.value = null;				
		}
	};
	
	private final String title;
	SurveyManagerPluginProps(String title) {
		this.title = title;
	}	
	
	
	protected abstract void setupProp(PluginProjectProperty prop);
	
	public final PluginProjectProperty newPluginProjectProperty() {
		PluginProjectProperty result = new PluginProjectProperty(false);
		// Set before setupProp so getValue can later find the property by this name.
		result.key = name();
		setupProp(result);
		return result;		
	}
	
	public String getValue(Iterable<PluginProjectProperty> props) {
		for(PluginProjectProperty p : props) {
			// Keys are matched ignoring case, and a match with a null value is skipped, so a later
			// duplicate key can still supply the value.
			if (p.key.equalsIgnoreCase(name())) {
				String v = p.getValueAsString();
				if (v != null) { 
					return v; }
			}
		}
		return null;
	}
	
	public int getValue(Iterable<PluginProjectProperty> props, int defaultValue) {
		try {
			String result = getValue(props);
			if (result == null) {
				return defaultValue; }
			// Non-numeric text throws here and is caught below, so the default is returned rather
			// than the error.
			return Integer.parseInt(result);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public String getId() {
		return name();
	}
	@Override
	public String getDescription() {
		return title;
	}
}
