/*
 * Interface languages, each with a display name, a completion flag and an optional translation
 * code.
 */
package solvedex.gcfreader.config;

import solvedex.traffic.formats.IdDesc;

public enum SupportedLanguageEnum implements IdDesc {
	en("English"),
	en_US("English (US)"),
	es("Spanish", null, false),
	hi("Hindi", null, false),
	ur("Urdu", null, false),
	zh("Chinese", "zh-CN", false),
	
	;
	public final boolean completed;
	public final String description;
	private final String gtID;
	
	SupportedLanguageEnum(String description) {
		// The one-argument form marks a language complete and gives it no separate translation
		// code.
		this(description, null, true);
	}
	
	SupportedLanguageEnum(String description, String translateID, boolean completed) {
		this.description = description;
		this.completed = completed;
		this.gtID = translateID;
	}

	@Override
	public String getId() {
		return this.name();
	}

	@Override
	public String getDescription() {
		if (completed) {
			return description;
		} else {
			// Incomplete languages get a suffix, as in "Spanish (incomplete)".
			return description + " (incomplete)";
		}
	}
	
	public String getGoogleTranslateID() {
		// Falls back to the constant name, so es gives "es" while zh gives "zh-CN".
		return gtID!=null ? gtID : this.name();
	}
}
