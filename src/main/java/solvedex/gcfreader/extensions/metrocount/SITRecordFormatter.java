/*
 * Base for formats that fill COPIED_SITRecord fields from a station header and print them as SIT
 * lines. Subclasses supply the header line, the station description and the two conversion
 * methods. Each conversion fills the record it is given and returns 0 on success or a nonzero
 * error code, which ReceiveFileForMTExecSIT relies on. toString is final, so every format shares
 * one column order; protected helpers map channel directions to MetroCount direction numbers.
 */
package solvedex.gcfreader.extensions.metrocount;

import solvedex.domod.DelimitedFieldAppender;
import solvedex.domod.NiceDelimOperator;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.util.List;

/** Converts from SolveDex to {@link COPIED_SITRecord} to SIT file record */
public abstract class SITRecordFormatter {
        /**
         * Printed once, as the first line of the file, by ReceiveFileForMTExecSIT.close.
         */
        public abstract String getHeader();
        /**
         * Human-readable description of channel
         *
         * @param S
         * @param locIndex
         *
         * @return Displayed descriptor
         */
        abstract protected String getStationDesc(RawTrafficDataStation S, int locIndex);

        /**
         * Called once per channel when the station has more than one counter.
         */
        public abstract int convertLocation(String projectID, String stationID, RawTrafficDataStation S, ChannelData lp, COPIED_SITRecord record) throws Exception;

        /**
         * Called once per station when the station has a single counter.
         */
        public abstract int convertStation(String projectID, String stationID, RawTrafficDataStation  S, COPIED_SITRecord record) throws Exception;
    
        /**
         * Convert to the SIT file format
         * @param record
         * @return row of comma-delineated text
         */
        public final String    toString(COPIED_SITRecord record){
            // Writes the literal "SITE" and then every field in a fixed order, comma-separated.
            // Only Site, Attrib and Desc go through NiceDelimOperator; the rest are appended as
            // they are. A null LatLng throws NullPointerException.
            NiceDelimOperator   niceDelim= new NiceDelimOperator();
            DelimitedFieldAppender result= DelimitedFieldAppender.newComma();
            result.append("SITE");
            result.append( niceDelim.apply(record.Site) );
            result.append( niceDelim.apply(record.Attrib) );
            result.append( record.Init );
            result.append( niceDelim.apply(record.Desc) );
            result.append( record.LnA );
            result.append( record.LnB );
            result.append( record.LnAX );
            result.append( record.LnBX );
            result.append( record.DirA );
            result.append( record.DirB );
            result.append( record.DirAX );
            result.append( record.DirBX );
            result.append( record.Mode );
            result.append( record.StateBits );
            result.append( record.Spac );
            result.append( record.Length );
            result.append( record.StrtTm );
            result.append( record.Lockout );
            result.append( record.LatLng.getLatitude() );
            result.append( record.LatLng.getLongitude() );
            result.append( record.RemoteURL );
            result.append( record.Offset  );
            result.append( record.ZoneName );
            result.append( record.ChannelMode );
            result.append( record.RsuName );
            return  result.toString();
        }

        /**
         * Skips null or blank values and adds the rest trimmed, so " A9 " is added as "A9".
         */
        protected void addIfNotNull(List<String> result, String value) {
            if (value == null) return;
            value= value.trim();
            if (value.length() == 0) return;
            result.add(value);
        }

        /**
         * Uses only the direction of lp.to1.
         */
        protected int convertDir(ChannelData lp) {
            return convertDir(lp.to1.getDir());
        }

        /**
         * Any exception, including one from a null dir, gives 0, the same value as an unrecognised
         * code.
         */
        protected int convertDir(ChannelDirEnum dir) {
            try{
                return getMCCompass(dir.getCode());
            }catch(Exception ex){
                return 0;
            }
        }

        protected int convertDir2Way(ChannelDirEnum dir) {
            try{
                return getMCCompass2Way(dir.getCode());
            }catch(Exception ex){
                return 0;
            }
        }
        /**
        * Get hard-coded MetroCount single-direction vehicle direction value from
        * compass code (number between 1 and 8)
        *
        * @param compassCode
        * @return MetroCount single-direction vehicle direction (0 = undefined)
        */
        protected int getMCCompass(int compassCode) {
            // Codes 1, 2 and 8 map to 1; 3 maps to 2; 4, 5 and 6 map to 3; 7 maps to 4; anything
            // else maps to 0. For example, code 5 gives 3.
            switch(compassCode){
                case 1:return 1;
                case 2:return 1;
                case 3:return 2;
                case 4:return 3;
                case 5:return 3;
                case 6:return 3;
                case 7:return 4;
                case 8:return 1;
                default: return 0;
            }
        }
        protected int getMCCompass2Way(int compassCode) {
            // Folds the single-direction result: 1 and 3 become 7, 2 and 4 become 8, and 0 stays
            // 0. For example, code 3 gives 2, which becomes 8.
            int mccompass= getMCCompass(compassCode);
            switch (mccompass) {
                case 1: return 7;
                case 2: return 8;
                case 3: return 7;
                case 4: return 8;
                default: return 0;
            }
        }
    }
