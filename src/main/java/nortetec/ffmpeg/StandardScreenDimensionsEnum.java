/*
 * Common screen sizes whose names hold a label plus width and height, parsed on demand.
 */
package nortetec.ffmpeg;

import solvedex.traffic.formats.XYPoint;

public enum StandardScreenDimensionsEnum {

    QQVGA_160x120,
    NINTENDODS_256x192,
    CGA_320x200,         //MS DOS
    QVGA_320x240,
    HVGA_480x320,
    VGA_640x480,
    SVGA_800x600,
    HD720p_1280x720,    //16/9
    SXGAM_1280x960,     //4/3
    SXGA_1280x1024,
    FullHD_1920x1080;
    
    public XYPoint toXYPoint(){
        int pos_=name().indexOf('_');
        int posx=name().indexOf('x');
        
        XYPoint result =new XYPoint();
        // For VGA_640x480, '_' is at 3 and 'x' at 7, giving 640 and 480; getCommonName returns
        // VGA.
        result.x=Integer.parseInt(name().substring(pos_+1, posx));
        result.y=Integer.parseInt(name().substring(posx+1));
        
        return result;
    }
    
    public String getCommonName(){
        int p=name().indexOf('_');
        return name().substring(0,p);
    }
    
    
}
