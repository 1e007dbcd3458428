package solvedex.formats.io;

import org.json.simple.JSONValue;

import java.util.function.Function;

/** A value as JSON text: null, a number, true/false, a quoted string, or a map/list in full. */
public class ToJSONValue implements Function<Object, String> {
	@Override
	public String apply(Object value) {
		return JSONValue.toJSONString(value);
	}
}
