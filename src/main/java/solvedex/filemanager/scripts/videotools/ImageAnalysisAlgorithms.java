package solvedex.filemanager.scripts.videotools;

import javafx.scene.image.Image;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelReader;

public class ImageAnalysisAlgorithms 
{
	public static double getAverageBrightness(Image source)
	{
        int width = (int) source.getWidth();
        int height = (int) source.getHeight();

        // Empty images give 0 rather than dividing by zero below.
        if (width==0 || height==0) return 0.0;
        
        byte[] bgra = new byte[width * height * 4];
        PixelReader pixelReader = source.getPixelReader();
        // Byte BGRA puts blue first, so each pixel is read as b, g, r from consecutive bytes.
        pixelReader.getPixels(0, 0, width, height, PixelFormat.getByteBgraInstance(), bgra, 0, width * 4);

        double result = 0.0;
        for(int w=0; w < width; w++)
        for(int h=0; h < height; h++)
        {
        	int index = (h*width + w)*4;
        	
        	int b=bgra[index] & 0xFF;
        	int g=bgra[index+1] & 0xFF;
        	int r=bgra[index+2] & 0xFF;
        	
        	double hsv[] = rgb_to_hsv(r,g,b);
        	result += hsv[2];
        }
        
        // Result is the mean HSV value in 0..100; for example, a fully white image gives 100.
        result /= width*height;        
		return result;
	}
		
	/**
	 * Inputs are 0..255; returns hue in degrees 0..360 and saturation and value in 0..100.
	 */
	public static double[] rgb_to_hsv(double r, double g, double b)
	{
	    // R, G, B values are divided by 255
	    // to change the range from 0..255 to 0..1:
	    r = r / 255.0;
	    g = g / 255.0;
	    b = b / 255.0;

	    // h, s, v = hue, saturation, value
	    double cmax = Math.max(r, Math.max(g, b)); // maximum of r, g, b
	    double cmin = Math.min(r, Math.min(g, b)); // minimum of r, g, b
	    double diff = cmax - cmin; // diff of cmax and cmin.
	    double h = -1, s = -1;

	    // if cmax and cmin are equal then h = 0
	    if (cmax == cmin) h = 0;
	    // if cmax equal r then compute h
	    else if (cmax == r) h = (60 * ((g - b) / diff) + 360) % 360;
	    else if (cmax == g) h = (60 * ((b - r) / diff) + 120) % 360;
	    else if (cmax == b) h = (60 * ((r - g) / diff) + 240) % 360;

	    // Black (cmax 0) has no defined saturation, so it is set to 0 to avoid dividing by zero.
	    if (cmax == 0) s = 0;
	    else s = (diff / cmax) * 100;    
	    double v = cmax * 100;
	    
	    return new double[]{h,s,v};
	}

}
