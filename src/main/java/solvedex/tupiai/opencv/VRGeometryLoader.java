/*
 * Loads a scene's geometry and camera settings from a directory holding geo.kml and camera.svg,
 * and writes the camera settings back to the SVG. initGeometry reads the KML placemarks, maps each
 * one to a model element through PlacemarkToVRModelEnum and adds it to the SceneGeometry. It then
 * reads the SVG's size and camera metadata into the scene's camera. storeSVG works the other way
 * for the camera and reuses an existing SVG so that its other content is kept. The two
 * setCameraData overloads read and write the same attribute names.
 */
package solvedex.tupiai.opencv;

import com.google.kml.KMLDecoder;
import com.google.kml.Placemark;

import solvedex.tupiai.vrmodel.CameraConfiguration;
import solvedex.tupiai.vrmodel.SceneGeometry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.svg.SVG;
import org.w3c.svg.SVGCircle;
import org.w3c.svg.SVGMetadata;
import org.w3c.svg.SVGObject;
import org.w3c.svg.SVGParser;
import org.w3c.svg.SVGPrinter;

public class VRGeometryLoader {

	public final File cameraSVGFile;
	public final File kml;

	private void debug(Object s){
		System.out.println(s);
	}

	/**
	 * Only builds the two file paths; nothing is read until initGeometry or loadSVG runs.
	 */
	VRGeometryLoader(File dir){
		this.cameraSVGFile = new File(dir,"camera.svg");
		this.kml = new File(dir,"geo.kml");
	}

	public boolean isValid() {
		return this.cameraSVGFile.exists() && this.kml.exists();
	}

	public static boolean isValid(File dir) {
		VRGeometryLoader loader = new VRGeometryLoader(dir);
		return loader.isValid();
	}

	public static VRGeometryLoader load(File dir,SceneGeometry target) throws Exception {
		VRGeometryLoader loader = new VRGeometryLoader(dir);
		loader.initGeometry(target);
		return loader;
	}

	/**
	 * Does no null check on the mapping, so its callers pass only placemarks that initGeometry has
	 * already matched.
	 */
	private void doPlacemarks(List<Placemark>placemarks,SceneGeometry target) {
		for(Placemark pm:placemarks){
			PlacemarkToVRModelEnum f=PlacemarkToVRModelEnum.get(pm);
			f.add(pm, target);
		}
	}

	public void initGeometry(SceneGeometry target)throws  Exception{
		List<Placemark>placemarks=new ArrayList<>();
		// A missing or unreadable KML file is not fatal: the error is printed and loading
		// continues with no placemarks.
		try{
			if(this.kml.exists()){
				placemarks=KMLDecoder.readPlacemarks(this.kml);
			}
		}catch(Exception	e){
			debug(e);
		}

		List<Placemark>allExceptStopLines=new ArrayList<>();
		List<Placemark>stopLines=new ArrayList<>();
		for(Placemark pm:placemarks){
			PlacemarkToVRModelEnum f=PlacemarkToVRModelEnum.get(pm);
			if(f!=null){
				if(f==PlacemarkToVRModelEnum.STOP) {
					stopLines.add(pm);
				}else {
					allExceptStopLines.add(pm);
				}
			}else{
				// Placemarks with no mapping are skipped, and only their name is printed.
				debug(pm.name);
			}
		}

		// Stop-line placemarks are added only after all other placemarks.
		this.doPlacemarks(allExceptStopLines, target);

		this.doPlacemarks(stopLines, target);

		this.loadSVG(target);
	}

	private void loadSVG(SceneGeometry target)throws Exception{
		if(!this.cameraSVGFile.exists()){
			return;
		}
		SVG svg = SVGParser.parseSVG(this.cameraSVGFile);
		// The SVG's width and height become the camera's pixel dimensions.
		target.getCamera().dimensions.x=svg.width;
		target.getCamera().dimensions.y=svg.height;
		this.setCameraData(svg.metadata.getItem("camera"),target.getCamera());
		for(SVGObject svgObj:svg){

			if(svgObj instanceof SVGCircle){
				SVGCircle circle=(SVGCircle)svgObj;

			}
		}
	}

	private void setCameraData(SVGMetadata.SVGMetadataItem metadata, CameraConfiguration target){
		if(metadata==null){
			return;
		}
		// Missing attributes fall back to 30 fps, a 90-degree field of view and a barrel
		// distortion of 1.00.
		target.FPS=metadata.getAttributeAsDouble("fps",30);
		target.FOV=metadata.getAttributeAsDouble("fov",90);
		target.barrelDistortion = metadata.getAttributeAsDouble("barreldistortion", 1.00);
		double angle_horizontal_degrees = metadata.getAttributeAsDouble("angle_horizontal_degrees", 0.00);
		// A horizontal angle of 0, whether given or defaulted, keeps the camera's current heading
		// instead of setting it to 0.
		if(angle_horizontal_degrees==0.00) {
			angle_horizontal_degrees = target.getHorizontalDirDegrees();
		}
		target.setFacingDir(
			angle_horizontal_degrees,
			metadata.getAttributeAsDouble("angle_vertical_degrees", 0.00),
			metadata.getAttributeAsDouble("angle_roll_degrees", 0.00)
		);
		target.xyAdjust.x = metadata.getAttributeAsDouble("pixel_adjust_x", 0.00);
		target.xyAdjust.y = metadata.getAttributeAsDouble("pixel_adjust_y", 0.00);
	}

	private void setCameraData(CameraConfiguration camera,SVGMetadata.SVGMetadataItem target){
		// FPS is written only when it is positive; on load, a missing fps attribute becomes 30.
		if(camera.FPS>0) {
			target.addAttribute("fps", camera.FPS);
		}
		target.addAttribute("fov",camera.FOV);
		target.addAttribute("barreldistortion", camera.barrelDistortion);
		target.addAttribute("angle_horizontal_degrees", camera.getHorizontalDirDegrees());
		target.addAttribute("angle_vertical_degrees", camera.getVerticalDirDegrees());
		target.addAttribute("angle_roll_degrees", camera.getRollDirDegrees());
		target.addAttribute("pixel_adjust_x", camera.xyAdjust.x);
		target.addAttribute("pixel_adjust_y", camera.xyAdjust.y);
	}

	public static void storeSVG(File dir,SceneGeometry geometry )throws Exception {
		VRGeometryLoader loader = new VRGeometryLoader(dir);
		loader.storeSVG(geometry);
	}

	private void storeSVG(SceneGeometry target)throws Exception{
		SVG svg=null;
		if(this.cameraSVGFile.exists()){
			svg = SVGParser.parseSVG(this.cameraSVGFile);
		}else{
			svg=new SVG();
		}
		// Existing SVG content is kept; only the width, the height and the camera metadata item
		// are overwritten before the file is rewritten.
		svg.width=target.getCamera().dimensions.getXAsInt();
		svg.height=target.getCamera().dimensions.getYAsInt();
		this.setCameraData(target.getCamera(), svg.metadata.getOrAdd("camera"));
		SVGPrinter.print(svg, this.cameraSVGFile);
	}
}
