package solvedex.filemanager.plugins.tsuplink;

import solvedex.domod.ImageFileEnum;

/**
 * File kinds recognised by the uplink; all but gcf are matched by extension on an upper-case name.
 */
public enum RecognizedFileTypeEnum {
    unknown,
    gcf {
        
    },
    image {
        @Override
        public boolean matchExtension(String fileNameUpperCase){
            return ImageFileEnum.get(fileNameUpperCase) != null;
        }
    }
    ,xls {
        @Override
        public boolean matchExtension(String fileNameUpperCase){
            // Only the ending is checked, so a name ending in XLS with no dot also matches.
            if(fileNameUpperCase.endsWith("XLS")){
                return true;
            }
            if(fileNameUpperCase.endsWith("XLSX")){
                return true;
            }
            return false;
        }
    }
    ,pdf {
        @Override
        public boolean matchExtension(String fileNameUpperCase){
            if(fileNameUpperCase.endsWith("PDF")){
                return true;
            }
            return false;
        }
    }
    ;
    
    /**
     * 
     * @param fileNameUpperCase
     * @return true if the filename matches this enum
     */
    public boolean matchExtension(String fileNameUpperCase){
        // Default for unknown and gcf: gcf is found by its name format, not by extension.
        return false;
        // gcf uses a file name format and not a match with extension
    }
    
}
