/*
 * Turns text messages from the map web page into actions on the file manager. A message is a
 * command name, a '|', then a parameter string. parse splits it and finds the matching
 * MapCommandEnum constant. handle then runs that constant's handler with the owning GCFileManager
 * and the page's WebEngine. Some handlers answer the page by running script calls such as
 * ShowPopup. Every exception raised while parsing or handling goes to the manager's
 * handleException together with the raw message, so one bad message never escapes to the caller.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.json.GeoJSONAbstractType;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.gcfuri.protocol.GCFUri;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.util.List;
import java.util.function.Function;

import javafx.scene.web.WebEngine;

import org.ogc.wms.WMSApi;
import org.ogc.wms.WMSServiceException;

public class MapProtocolHandler
{

    /**
     * Owning file manager; every command handler reaches the map controller, project, config and
     * popups through it.
     */
    private final GCFileManager parent;

    public MapProtocolHandler(GCFileManager p)
    {
        this.parent = p;
    }

    public final GCFileManager getGCFileManager()
    {
        return parent;
    }

    /**
     * Parsed form of one page message; command and params are filled by parse and never left
     * half-set on a returned object.
     */
    public static class MapProtocolMessage
    {

        /**
         * Lowercased, trimmed command text; kept private because only parse sets it, just before
         * looking up the enum.
         */
        private String cmdLwrCase;
        public String params;
        public MapCommandEnum command;

        /**
         * Renders the command name, then a space and the params when present, e.g. "clickedmap
         * 51.5,-0.1"; null parts are skipped.
         */
        @Override
        public String toString()
        {
            StringBuilder result = new StringBuilder();
            if (command != null)
            {
                result.append(command.name());
            }
            if (params != null)
            {
                result.append(' ');
                result.append(params);
            }
            return result.toString();
        }

    }

    /**
     * Splits at the first '|' only, so params may themselves contain '|'; returns null when there
     * is no '|' at all. Example: "ClickedMap | 51.5,-0.1" gives command clickedmap and params "
     * 51.5,-0.1", whose leading space is kept. An unknown command name makes valueOf throw
     * IllegalArgumentException.
     */
    public MapProtocolMessage parse(String msg) throws Exception
    {
        int pos = msg.indexOf('|');
        if (pos == -1)
        {
            return null;
        }

        MapProtocolMessage result = new MapProtocolMessage();
        result.cmdLwrCase = msg.substring(0, pos).trim().toLowerCase();
        result.params = msg.substring(pos + 1);
        // Lowercasing is what lets mixed-case input match the all-lowercase constant names.
        result.command = MapCommandEnum.valueOf(result.cmdLwrCase);
        return result;

    }

    /**
     * Returns the parsed message, or null when the text has no '|' or parsing threw; a null from
     * parse means nothing is dispatched.
     */
    public MapProtocolMessage handle(String msg, WebEngine webEngine)
    {
        MapProtocolMessage result = null;
        try
        {
            result = parse(msg);
            if (result != null)
            {
                // The handler receives only the text after the '|'; how it reads that text depends
                // on the command.
                result.command.handle(result.params, parent, webEngine);
            }
        } catch (Exception ex)
        {
            parent.handleException(ex, msg);
        }
        return result;
    }

    /**
     * One constant per page command; each constant's name is the exact lowercase word the page
     * sends before the '|'.
     */
    public enum MapCommandEnum
    {

        changestationid
        {

            @Override
            public void handle(String filename, GCFileManager gcfm, WebEngine webEngine) throws Exception
            {
                gcfm.projectMap.controller.handleChangeStationID(filename);
            }
        },
        changetag
        {

            @Override
            public void handle(String filename, GCFileManager gcfm, WebEngine webEngine) throws Exception
            {
                gcfm.projectMap.controller.handleChangeTag(filename);
            }
        },
        deletestation
        {

            @Override
            public void handle(String stationID, GCFileManager gcfm, WebEngine webEngine) throws Exception
            {
                // The map is redrawn only when removeStation reports that a station was actually
                // removed.
                if (gcfm.removeStation(stationID))
                {
                    gcfm.showProjectMap(true);
                }
            }
        },
        clickedmap
        {
            @Override
            public void handle(String latLng, GCFileManager gcfm, WebEngine webEngine) throws Exception
            {
                // Expects at least two comma-separated parts; fewer makes the index lookup throw,
                // which handle passes to handleException.
                String[] latlng = latLng.split(",");
                gcfm.projectMap.controller.handleMapClicked(latlng[0], latlng[1]);
            }
        },
        /**
         * Fetches the URL to a temporary file and shows the HTML between its body tags in a page
         * popup.
         */
        getwms
        {
            @Override
            public void handle(String url, GCFileManager gcfm, WebEngine webEngine) throws Exception
            {
               
                File htmlFile = gcfm.getCurrentProject().getTempDir().newFile("html");
                gcfm.engine.getWebLoader().download(url, htmlFile);
                
                String value = CopyUtils.copyToString(htmlFile, null);
                // The temporary file is deleted as soon as its text is read, before any parsing.
                htmlFile.delete();
                gcfm.debug(value);
                
                // An empty body is the "nothing found" answer and is reported without extracting
                // anything.
                if (value.contains("<body></body>"))
                {
                    webEngine.executeScript("ShowPopup('No points found')");
                }
                else
                {
                    int pos1, pos2;
                    
                    pos1 = value.indexOf("<body>");
                    // The search for "</body>" starts at the "<body>" position, so the end tag
                    // found is the one after the opening tag.
                    pos2 = value.indexOf("</body>", pos1);
                    if ((pos1 > -1) && (pos2 > -1))
                    {
                       // The 6 skips the six characters of "<body>", leaving only the inner
                       // markup.
                       String first = value.substring(pos1+6, pos2);
                       // Single quotes are blanked because the text is placed inside a
                       // single-quoted argument of the ShowPopup call.
                       String htmlTable = first.replace('\'', ' ');
                       
                       webEngine.executeScript("ShowPopup('"+htmlTable+"')");
                    }
                    else
                    {
                        webEngine.executeScript("ShowPopup('Unexpected result')");
                    }
                }
            }
        },
        /**
         * Downloads GeoJSON from the URL, builds an HTML table of the returned features, and shows
         * it in a page popup.
         */
        getwmsjson
        {
            @Override
            public void handle(String url, GCFileManager gcfm, WebEngine webEngine) throws Exception
            {
                File jsonFile  = gcfm.getCurrentProject().getTempDir().newFile("json");
                GeoJSONAbstractType g = null;
                try
                {
                    gcfm.engine.getWebLoader().download(url, jsonFile);
                    GeoJSONParser p = new GeoJSONParser();
                    
                    // A parse failure can mean the server sent an XML service error instead of
                    // JSON; that error is thrown when it can be read, otherwise the parse
                    // exception is.
                    try
                    {
                        g = p.parse(jsonFile);
                    }
                    catch(Exception e)
                    {
                        WMSServiceException error = WMSApi.getXMLErrorMsg(jsonFile);
                        if (error != null)
                        {
                            throw error;
                        }
                        else
                        {
                            throw e;
                        }
                    }
                } finally
                {
                    // Runs on every path, so the temporary file is removed even when the download
                    // or parse throws.
                    jsonFile.delete();
                }
                // quotes would end the script's string literal
                String htmlTable = toHTMLTable((GeoJSONFeatureCollection)(Object)g).replace('\'', ' ');
                webEngine.executeScript("ShowPopup('"+htmlTable+"')");
            }

            
            // An empty feature list yields a plain message instead of a table; otherwise the
            // result is a header row plus one body row per feature.
            private String  toHTMLTable(GeoJSONFeatureCollection geojsonFeatures)
            {
                if (geojsonFeatures.features.size() == 0)
                {
                    return "No point selected";
                }
                else
                {
                    final StringBuilder sb = new StringBuilder("<table class=\"featureInfo\">");
                    addHeader(sb);
                    sb.append("<tbody>");
                    
                    for(GeoJSONFeature f : geojsonFeatures)
                    {
                        toTR(f, sb);
                    }

                    sb.append("</tbody>");
                    sb.append("</table>");
                    
                    return sb.toString();
                }
            }
            
            // Writes ten header cells; toTR writes ten data cells in the same order, so any column
            // added or moved must change both methods together.
            private void  addHeader(StringBuilder thead)
            {
                thead.append("<thead>");
                     thead.append("<tr>");
                    appendTH("ID", thead);
                    appendTH("Station ID", thead);
                    appendTH("dsc", thead);
                    appendTH("dev", thead);
                    appendTH("meas", thead);
                    appendTH("dirn", thead);
                    appendTH("region", thead);
                    appendTH("pathid", thead);
                    appendTH("pathname", thead);
                    appendTH("description", thead);

                    thead.append("</tr>");
                thead.append("</thead>");
            }
            
            // Extracts a feature's station ID; a null result leaves that row's Station ID cell
            // empty and without a button.
            private Function<GeoJSONFeature, String> getterStationID = GeoJSONFeatureStationIDFactory.tsStationID;
            
          
            // Builds one table row: feature id, station cell, then eight property values read by
            // key, each escaped and written as a cell, with an empty cell where the value is null.
            private void toTR(GeoJSONFeature f, StringBuilder tr)
            {
                String stationID = getterStationID.apply(f);
                
                tr.append("<tr>");
                    appendTD(escapeHtml(f.id), tr);

                    if (stationID != null)
                    {
                       String openWMSObject = "openWMSObject(this)";                 

                        // The cell shows the escaped ID followed by a button. The button carries
                        // the same ID in its data-stationid attribute. Its onclick passes the
                        // button itself, so the ID never appears inside script text.
                        StringBuilder a = new StringBuilder(escapeHtml(stationID));
                        a.append(" <button data-stationid=\"");
                        a.append(escapeHtml(stationID));
                        a.append("\" onclick=\"");
                        a.append(openWMSObject);
                        a.append("\">...</button>");
                        
                        appendTD(a, tr);
                    }
                    else
                    {
                        appendTD(null, tr);
                    }
                    appendTD(escapeHtml(f.properties.getAny("dsc")), tr);
                    appendTD(escapeHtml(f.properties.getAny("devtype")), tr);
                    appendTD(escapeHtml(f.properties.getAny("meastype")), tr);
                    appendTD(escapeHtml(f.properties.getAny("dirntype")), tr);
                    appendTD(escapeHtml(f.properties.getAny("regionname")), tr);
                    appendTD(escapeHtml(f.properties.getAny("pathid")), tr);
                    appendTD(escapeHtml(f.properties.getAny("pathname")), tr);
                    appendTD(escapeHtml(f.properties.getAny("description")), tr);
                tr.append("</tr>");
            }

            // Returns null for null so appendTD writes an empty cell; otherwise replaces markup
            // characters with entities, e.g. A<B becomes A&lt;B. Backslash, quote and line-break
            // characters also become entities, so they cannot break the single-quoted script
            // string that the table is later placed in.
            private String escapeHtml(Object value)
            {
                if (value == null)
                {
                    return null;
                }
                String s = value.toString();
                StringBuilder sb = new StringBuilder(s.length());
                for (int i = 0; i < s.length(); i++)
                {
                    char c = s.charAt(i);
                    switch (c)
                    {
                        case '&': sb.append("&amp;"); break;
                        case '<': sb.append("&lt;"); break;
                        case '>': sb.append("&gt;"); break;
                        case '"': sb.append("&quot;"); break;
                        case '\'': sb.append("&#39;"); break;
                        case '\\': sb.append("&#92;"); break;
                        case '\n': sb.append("&#10;"); break;
                        case '\r': sb.append("&#13;"); break;
                        default: sb.append(c);
                    }
                }
                return sb.toString();
            }

            // Takes Object so both Strings and StringBuilders can be appended; null gives an empty
            // <td></td>.
            private void  appendTD(Object value, StringBuilder result)
            {
                result.append("<td>");
                
                if (value != null)
                {
                    result.append(value);
                }
                
                result.append("</td>");
            }
            
            private void  appendTH(Object value, StringBuilder result)
            {
                result.append("<th>");
                
                if (value != null)
                {
                    result.append(value);
                }
                
                result.append("</th>");
            }


        },
        clickedstation
        {

            @Override
            public void handle(String stationID, GCFileManager gcfm, WebEngine webEngine) throws Exception
            {
                gcfm.projectMap.controller.handleStationSelected(stationID);
            }
        },
        openstation
        {

            @Override
            public void handle(String stationID, GCFileManager gcfm, WebEngine webEngine) throws Exception
            {
                // A null URI means GC Traffic has no import address set up; the user is told so
                // and sent to tool configuration instead.
                GCFUri gcf_uri_address = gcfm.engine.config.getGCTraffic().getGCFUriForImportFromMap(stationID);
                
                if (gcf_uri_address == null)
                {
                     //show configure tools
                     gcfm.popup.alert("Cannot complete operation", "You must first configure GC Traffic");
                     gcfm.showProgramOptions_ConfigureTools();
                     return;
                }
                
                // The URI is shown in a dialog, where the user may change it; a null result skips
                // the import.
                String uri = gcfm.popupWindows.showGCURI(gcf_uri_address.toString());
                
                if (uri != null)
                {
                    importOne(uri, gcfm);
                }

            }

            // Imports one URI and selects the new file only when exactly one file came back.
            // Failures are shown in an alert here, so they do not reach handle's exception
            // handler.
            private void importOne(String uri, GCFileManager gcfm)
            {
                try
                {
                    List<File> files = gcfm.createFileImportHelper().importOneGCFUri(uri, true);  

                    if (files.size() == 1)
                    {
                        gcfm.selectFile(files.get(0).getName());
                    }
                } catch (Exception e)
                {
                    gcfm.popup.alert("Error Importing Data", e.getMessage(), "Please check your input");

                }
            }
        },
        showstreetview
        {

            @Override
            public void handle(String latLng, GCFileManager gcfm, WebEngine webEngine) throws Exception
            {
                // Uses the first two comma-separated numbers as the arguments to showStreetView.
                double[] latlng = RawFmtUtils.splitDouble(latLng, ',');
                gcfm.showStreetView(latlng[0], latlng[1]);
            }
        },
        clickedimg
        {

            @Override
            public void handle(String params, GCFileManager gcfm, WebEngine webEngine) throws Exception
            {
                // The image address is the relay service post URL plus "/" plus params, e.g.
                // params img1.jpg gives postUrl/img1.jpg.
                String src = gcfm.engine.config.getRelayService().postUrl() + "/" + params;

                webEngine.executeScript("showImgInInfo2('" + params + "', '" + src + "')");

            }
        },
        setimggeoid
        {

            @Override
            public void handle(String params, GCFileManager gcfm, WebEngine webEngine) throws Exception
            {
                // Params are "stationID,uri": the first part becomes the existing ID and the
                // second the image URI.
                String[] stationID_gcuri = RawFmtUtils.split(params, ',');
                handleImageSetGeoID(gcfm, stationID_gcuri[0], stationID_gcuri[1]);
            }

            private void handleImageSetGeoID(GCFileManager gcfm, String existingStationID, String imggcuri)
            {
                // Prompts with the current ID filled in; a cancelled prompt (null) or an unchanged
                // ID does nothing, and a change is written to the debug log.
                String newStationID = gcfm.popup.promptString("Change Station ID", null, existingStationID, true, null);
                if (newStationID != null)
                {
                    if (!newStationID.equals(existingStationID))
                    {
                        gcfm.debug(existingStationID + " -> " + newStationID);
                    }
                }
            }
        },
        showdailysequence
        {

            @Override
            public void handle(String params, GCFileManager gcfm, WebEngine webEngine) throws Exception
            {
                // Params are two comma-separated values passed in order to
                // showProjectMapAsSequence.
                String[] veh_seqid = RawFmtUtils.split(params, ',');
                gcfm.getCurrentProject().showProjectMapAsSequence(veh_seqid[0], veh_seqid[1]);
            }
        };

        /**
         * Each constant's handler gets the raw text after the '|'; exceptions it throws are caught
         * and reported by MapProtocolHandler.handle.
         */
        public abstract void handle(String params, GCFileManager gcfm, WebEngine webEngine) throws Exception;

    }

    

}
