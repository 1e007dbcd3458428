package solvedex.traffic.formats;

/** A vehicle classification header (TC, TL). */
public class ClassifiedVehTypeDef extends ClassifiedDef {

	/** Counter of the classes of the given type, null when the system is not well known or lacks the type. */
	public SpecialClassificationCounter getWKTypeClass(WKTypeClass type) {
		return WKID != null ? WKID.getWKTypeClassifier(type) : null;
	}
}
