/*
 * Builds a text file of SQL INSERT statements, one per distinct station group name found in the
 * exported files' headers. doExport first buckets each header under its normalised group label in
 * a map, filling in an unset station ID from the file name along the way. It then renders one
 * polling_sched row per map key and writes all lines out through newFile and
 * CopyUtils.storeStrings.
 */
package solvedex.gcfreader.exports.multi;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates SQL that inserts one polling group record per station group name.
 */
public class TUPIStations_Multi extends MultiFileExport
{

   @Override
   public String getId()
   {
      return "tupi_stations_multi_sql";
   }

   @Override
   public String getDescription()
   {
      return "TUPI Station Import SQL";
   }

   @Override
   public String getOrigin()
   {
      return WKExportOriginEnum.Wellalin.name();
   }

   @Override
   public String getExt()
   {
      return WKFileExportFormatEnum.txt.name();

   }

   @Override
   public String getDefaultTemplateFilename()
   {
      return null;
   }

   @Override
   public FileExportMainDataEnum getMainData()
   {
      return FileExportMainDataEnum.header;
   }

   @Override
   protected File doExport(
      FileExportContext context,
      Iterable<MultiFileExportData> data,
      File toDir,
      MultiFileExportCallback callback) throws Exception
   {

      // Placeholders {0} to {3} are swapped by literal text replacement in replace, not by
      // MessageFormat, so the single quotes around them stay in the output as SQL string quotes.
      final String insert_group = "INSERT INTO polling_sched (pg_id, pg_name, schedule, starttime, client_id, pg_desc) VALUES ({0}, '{1}', 'X', NULL, '{2}', '{3}')";
      final String CLIENT_ID = "rmsnsw";

      // Collect headers by group name
      final Map<String, List<RawTrafficDataHeader>> sqlByGroup = new HashMap<String, List<RawTrafficDataHeader>>();

      for (MultiFileExportData d : data)
      {
         String groupName = d.header().S.SL.getStationLabel(StationLabelElementField.groupname);
         // Files without a group label add nothing to the output.
         if (groupName == null)
         {
            continue;
         }
         // Upper-casing and trimming first means labels such as "north " and "NORTH" share one
         // bucket and yield a single INSERT.
         groupName = groupName.toUpperCase().trim();

         List<RawTrafficDataHeader> byGroup = sqlByGroup.get(groupName);
         if (byGroup == null)
         {
            byGroup = new ArrayList<RawTrafficDataHeader>();
            sqlByGroup.put(groupName, byGroup);
         }

         RawTrafficDataHeader header = d.header();

         if (!header.S.SI.isSet())
         {
            header.S.SI.set(d.fileName.getStationID());
         }
         byGroup.add(d.header());
      }

      final List<String> sql = new ArrayList<String>();

      // Iteration follows the HashMap's order, so statement order is not tied to input order.
      for (String groupname : sqlByGroup.keySet())
      {
         // Create the group record
         String sqlGroupname = groupname.replace("'", "''");
         // Doubling single quotes keeps the name a valid SQL literal: O'NEIL becomes O''NEIL,
         // which fills both pg_name ({1}) and pg_desc ({3}), while pg_id ({0}) is always 0.
         String insert_group_sql = replace(insert_group, 0, "0");
         insert_group_sql = replace(insert_group_sql, 1, sqlGroupname);
         insert_group_sql = replace(insert_group_sql, 2, CLIENT_ID);
         insert_group_sql = replace(insert_group_sql, 3, sqlGroupname);
         sql.add(insert_group_sql);
      }

      for (String groupname : sqlByGroup.keySet())
      {
         for (RawTrafficDataHeader header : sqlByGroup.get(groupname))
         {
         }
      }

      File result = super.newFile(toDir);
      CopyUtils.storeStrings(sql, result);
      return result;
   }

   /**
    * Replaces every occurrence of "{param}"; for example, param 2 turns each "{2}" into newValue,
    * matched as plain text rather than as a regex.
    */
   private String replace(String original, int param, String newValue)
   {
      String seek = "{" + param + "}";
      return original.replace(seek, newValue);
   }

}
