/*
 * Writes station headers to an XML file with StAX, one site element per header in collection order
 * and one empty channel element per channel. Newlines and indentation are written by hand as
 * character data, since the stream writer adds no formatting. An existing file is overwritten, and
 * any I/O or XML error is rethrown unchecked with the file name.
 */
package com.wellalin.traffic.common;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.function.BiConsumer;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes one site per station header:
 * <pre>
 * &lt;sites&gt;
 *   &lt;site id="S1" description="..." latitude="..." longitude="..."&gt;
 *     &lt;channel id="1" dir="1" lane="1"/&gt;
 *   &lt;/site&gt;
 * &lt;/sites&gt;
 * </pre>
 * dir and lane are the codes of the channel's to-direction and lane; description and the
 * coordinate only when the header has them.
 */
public class SiteXMLFromGCWriter implements BiConsumer<File, Collection<RawTrafficDataHeader>> {

	@Override
	public void accept(File file, Collection<RawTrafficDataHeader> stations) {
		// The try-with-resources block owns the stream; closing the XML writer does not close the
		// stream beneath it.
		try (OutputStream os = new FileOutputStream(file)) {
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(os, "UTF-8");
			w.writeStartDocument("UTF-8", "1.0");
			w.writeCharacters("\n");
			w.writeStartElement("sites");
			for (RawTrafficDataHeader h : stations) {
				RawTrafficDataStation S = h.S;
				w.writeCharacters("\n  ");
				w.writeStartElement("site");
				w.writeAttribute("id", S.SI.getValue());
				String description = S.SL.getStationLabel(StationLabelElementField.description);
				// Optional attributes come right after id, because attributes must be written
				// before any child or character content.
				if (description != null)
					w.writeAttribute("description", description);
				if (S.SG.isSet()) {
					w.writeAttribute("latitude", Double.toString(S.SG.point.getLatitude()));
					w.writeAttribute("longitude", Double.toString(S.SG.point.getLongitude()));
				}
				for (ChannelData cd : S.getAllChannels()) {
					w.writeCharacters("\n    ");
					// The channel's attributes must follow this call directly, before anything
					// else is written.
					w.writeEmptyElement("channel");
					w.writeAttribute("id", Integer.toString(cd.getChannelID()));
					w.writeAttribute("dir", Integer.toString(cd.getToDirID()));
					w.writeAttribute("lane", Integer.toString(cd.to1.lane.getCode()));
				}
				w.writeCharacters("\n  ");
				w.writeEndElement();
			}
			w.writeCharacters("\n");
			w.writeEndElement();
			// Ending the document also closes any elements that are still open.
			w.writeEndDocument();
			w.close();
		} catch (IOException | XMLStreamException e) {
			throw new RuntimeException("Cannot write " + file, e);
		}
	}
}
