/*
 * Holds one error record read from a parsed JSON map (severity, heading, details and advice);
 * getSeverity gives 0 when severity is absent.
 */
package solvedex.gcfreader.extensions.wellalin;

import java.util.Map;

public class TrafficServerError {
public Number severity;
public String heading;
public String details;
public String advice;

public int getSeverity() {
	return severity!=null?severity.intValue():0;
}
@SuppressWarnings({ "rawtypes", "unchecked" })
public static TrafficServerError createFromJSON(Map json) {
	TrafficServerError e=new TrafficServerError();
	e.severity=(Number) json.get("severity");
	e.heading =(String) json.get("heading");
	e.details =(String) json.get("details");
	e.advice  =(String) json.get("advice");
	return e;
}

}
