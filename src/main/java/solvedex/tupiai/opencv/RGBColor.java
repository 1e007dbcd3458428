/*
 * Holds an RGB color with 0–255 channels and converts it between CSS-style hex text, packed
 * integers and CIE 1931 XYZ coordinates.
 */
package solvedex.tupiai.opencv;

import solvedex.traffic.formats.XYZPoint;

public class RGBColor{

	public int R;
	public int G;
	public int B;

	public RGBColor(){
		
	}
	
	public RGBColor(int R,int G,int B){
		this.R=R;
		this.G=G;
		this.B=B;
	}
	
	/**
	 * Skips the first character and reads two hex digits per channel, so "#ff8000" gives R=255,
	 * G=128 and B=0.
	 */
	public void setFromCSS(String CSS_Color_RGB){
		R = Integer.parseInt(CSS_Color_RGB.substring(1,3), 16);
		G = Integer.parseInt(CSS_Color_RGB.substring(3,5), 16);
		B = Integer.parseInt(CSS_Color_RGB.substring(5,7), 16);
	}

	public static RGBColor fromCSS(String value7){
		RGBColor result=new RGBColor();
		result.setFromCSS(value7);
		return result;
	}

	/**
	 * Packs alpha and the channels into one int as AARRGGBB, each shift making room for the next
	 * byte; toInt(255,10,20,30) is 0xFF0A141E, which is negative as a Java int.
	 */
	public static int toInt(int ALPHA,int r,int g,int b){
		int result=ALPHA;
		result=(result<<8)+r;
		result=(result<<8)+g;
		result=(result<<8)+b;
		return result;
	}
	
	public long toInt(){
		return toInt(1,	R,G,B);
	}
	
	/**
	 * Reads only the low three bytes, so any alpha byte is dropped.
	 */
	public void setFromInt(int value){
		B = (value & 0x0000FF);
		G = (value & 0x00FF00) >> 8;
		R = (value & 0xFF0000) >> 16;
	}

	public String toCSS(){
		StringBuilder result=new StringBuilder();
		result.append(Integer.toString(R, 16));
		result.append(Integer.toString(G, 16));
		result.append(Integer.toString(B, 16));
		return result.toString();
	}
	
	/**
	 * Converts to CIE 1931 XYZ using the sRGB (D65) matrix.
	 */
	public XYZPoint toCIE1931(){
		XYZPoint result=new XYZPoint();

		// Channels are scaled to 0..1 and multiplied by the matrix directly; white (255,255,255)
		// gives x≈0.9505, y≈1.0000 and z≈1.0888.
		double _R = (double) this.R / 255.0;
		double _G = (double) this.G / 255.0;
		double _B = (double) this.B / 255.0;

		result.x =(0.4124564 * _R + 0.3575761 * _G + 0.1804375 * _B);
		result.y =( 0.2126729 * _R + 0.7151522 * _G + 0.0721750 * _B);
		result.z = (0.0193339 * _R + 0.1191920 * _G + 0.9503041 * _B);

		return result;
	}

	public static int BLACK(){
		return GRAYSCALE(0);
	}
	
	public static int WHITE(){
		return GRAYSCALE(255);
	}
	
	public static int GRAYSCALE(int value255){
		return toInt(255, value255,value255,value255);
	}
}
