package solvedex.gcconvert.nsw;

import solvedex.gcconvert.KMLToStationConverter;

/** An implementation of {@link KMLToStationConverter.KMLPlacemarkReader} for maps of Sydney Roads.
 *
 * This reader looks for untyped_ prefixes in specific fields in order to
 * determine the raw data
 */
public class PaulsPlacemarkReader extends KMLToStationConverter.DefaultPlacemarkReader
{
    public PaulsPlacemarkReader()
    {
        // The arguments are field readers passed positionally to the parent; their order must
        // match the parent constructor's parameters.
        super(
                KMLToStationConverter.createFieldReader("name"),
                KMLToStationConverter.createFieldReader("untyped_description 2"),
                KMLToStationConverter.createFieldReader("region"),
                KMLToStationConverter.createFieldReader("untyped_description"),
                KMLToStationConverter.createFieldReader("route"),
                KMLToStationConverter.createFieldReader("foldername"),
                KMLToStationConverter.createFieldReader("untyped_location")
        );
    }
}
