package nortetec.ffmpeg;

import java.io.File;

/**
 <pre>
Examples
ffmpeg -i input.flv -i watermark.png -filter_complex "[0:v][1:v] overlay=25:25 [output]" -map "[output]" output.flv

Overlay an image file, images/watermark.png, onto an input. 
To do this we give png file as second input (-i images/watermark.png), and tell overlay filter to use first video stream from first file (0:v) as first input, and first video stream from second file (1:v) as second input. for overlay filter.

This example also shows use of '-filter_complex' argument. It can be used instead of simple '-vf' (or '-af') arguments when: a)filter graph has more than one input, b)filter graph has more than one output.

Syntax for filter string is a "graph" (net) of filters, where filters are separated by comma and label pads with square brackets. "Input pad" is a concept of filter input (on the left side of filter), and "output pad" is a concept of filter output (on the right side of filter). Output from internal pads of complex graph need to be mapped using '-map' parameter.
 </pre>
 * https://ffmpeg.org/ffmpeg-filters.html
 * 
 * ffmpeg -i DSC_3286.MOV -i logo.png -filter_complex "[0:v][0:a][1:v] overlay=0:0:enable='between(t,0,17)' [v]" -map "[v]" output.mp4
 */
public class OverlayImage extends FFMPEGOperation{

    /**
     * The body is empty, so this call currently does nothing with its arguments.
     */
    public void exec( File inputVideo, File inputPNG, int x, int y, int fromSec, int toSec,boolean blocking) throws Exception {
        
    }
    
}
