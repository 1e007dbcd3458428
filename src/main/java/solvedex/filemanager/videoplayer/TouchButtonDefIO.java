/*
 * Converts TouchButtonDef objects to and from two stores: one JSON file per button, and
 * per-channel labels in a RawTrafficDataStation's SL. write puts the id, name, colour, an optional
 * click object, the vertex string and a nested channel object into a map for SimpleJSONWriter.
 * parse reads a file back through toButton and toRecData. parseGC and setGC share one label key
 * per button field, keyed by channel ID. Defaults fill in missing values on both read paths.
 */
package solvedex.filemanager.videoplayer;

import com.vaultagemedia.io.json.JSONObjectFacade;
import com.vaultagemedia.io.json.SimpleJSONParser;
import com.vaultagemedia.io.json.SimpleJSONWriter;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TouchButtonDefIO 
{
	public void write(File file, TouchButtonDef button) throws Exception {
		// Creates the parent directories so the first button of a camera can be written into a
		// buttons directory that does not exist yet.
		file.getParentFile().mkdirs();
		
		Map<String,Object> json = new HashMap<String,Object>();
		json.put("id", button.buttonID);
		json.put("name", button.label);
		json.put("color", button.color);
		
		Map<String,Object> click = new HashMap<>();
		// Class code is written only when above zero and hotkey only when non-zero, and the click
		// object only when it holds one of them.
		if (button.classcode>0)click.put("classcode",button.classcode);
		if (button.click_hotkey!=0)click.put("hotkey",String.valueOf(button.click_hotkey));
		
		if (click.size()>0) json.put("click", click);
		// Vertices go out as one space-separated string built by toPolyCoordinates, so the outline
		// must be set before writing.
		json.put("vertices", button.toPolyCoordinates());
		
		Map<String,Object> json_channel = new HashMap<String,Object>();
		json_channel.put("channelid", button.getChannelID());
		json.put("channel", json_channel);	
		
		SimpleJSONWriter.saveToFile(json, file);
	}
	
	public TouchButtonDef parse(File f) throws Exception {
		Map m = SimpleJSONParser.parseObject(f, null);
		return toButton(new JSONObjectFacade(m));
	}

	/**
	 * Appends a button for each channel whose touchcounterbutton label holds a number; a channel
	 * with an ID but no coords label is skipped.
	 */
	public void parseGC(RawTrafficDataStation S, List<TouchButtonDef> result) {
		for (ChannelData cd : S.getAllChannels()) {
			// The typed null and zero locals select the Double or String overload of
			// getOtherSystemChannelLabel and act as defaults: no label, no hotkey, colour green,
			// class code 0.
			Double doubleNull = null;
			Double doubleZero = Double.valueOf(0.0); 
			String stringNull = null;
			Double value = 
					S.SL.getOtherSystemChannelLabel("touchcounterbutton", cd.getChannelID(), doubleNull);
			if (value!=null) {
				TouchButtonDef btn = new TouchButtonDef();
				// The stored ID comes back as a Double, so it is truncated to a long.
				btn.buttonID = value.longValue();
				btn.channelID = cd.getChannelID();
				btn.label = S.SL.getOtherSystemChannelLabel("touchcounterbuttonlabel", cd.getChannelID(), stringNull);
				btn.color = S.SL.getOtherSystemChannelLabel("touchcounterbuttoncolor", cd.getChannelID(), "green");
				btn.setHotkey(S.SL.getOtherSystemChannelLabel("touchcounterbuttonhotkey", cd.getChannelID(), stringNull));
				btn.classcode = S.SL.getOtherSystemChannelLabel("touchcounterbuttonclasscode", cd.getChannelID(), doubleZero).intValue();
				String coords = S.SL.getOtherSystemChannelLabel("touchcounterbuttoncoords", cd.getChannelID(), stringNull);
				if (coords == null) continue;
				
				btn.fromPolyCoordinates(coords);
				result.add(btn);
			}
		}
	}
	
	/**
	 * Stores each button field as a channel label under the button's channel ID, plus the camera
	 * ID, which parseGC does not read back.
	 */
	public void setGC(TouchButtonDef btn, String cameraID, RawTrafficDataStation target) {
		target.SL.addOtherSystemChannelLabel("touchcounterbutton", 
				btn.getChannelID(), btn.buttonID);					
		target.SL.addOtherSystemChannelLabel("touchcounterbuttoncolor", 
				btn.getChannelID(), btn.color);			
		target.SL.addOtherSystemChannelLabel("touchcounterbuttonlabel", 
				btn.getChannelID(), btn.label);						
		target.SL.addOtherSystemChannelLabel("touchcounterbuttonhotkey", 
				btn.getChannelID(), btn.click_hotkey);	
		target.SL.addOtherSystemChannelLabel("touchcounterbuttonclasscode", 
				btn.getChannelID(), btn.classcode);	
		target.SL.addOtherSystemChannelLabel("touchcounterbuttoncoords", 
				btn.getChannelID(), btn.toPolyCoordinates());							
		target.SL.addOtherSystemChannelLabel("touchcounterbuttoncamid", 
				btn.getChannelID(), cameraID);												
	}

	private TouchButtonDef toButton(JSONObjectFacade json) {
		TouchButtonDef result = new TouchButtonDef();
		
		// A missing click object leaves class code 0 and no hotkey.
		JSONObjectFacade click = json.getObject("click");
		if (click!=null) {
			result.classcode = click.getInt("classcode", 0);
			result.setHotkey(click.getString("hotkey"));
		}
		
		// Takes the channel ID from the nested channel object that write produces, falling back to
		// a top-level channelid field and then to 0.
		JSONObjectFacade json_channel = json.getObject("channel");
		if (json_channel!=null) {
			result.channelID = json_channel.getInt("channelid");
		} else {
			result.channelID = json.getInt("channelid", 0);
		}
		
		// A missing id yields 0.
		result.buttonID = json.getLong("id", 0L);
		toRecData(json, "name", result);

		json.getObject("arrow");
		return result;
	}
	
	
	private void toRecData(JSONObjectFacade json, String labelField, TouchButtonDef result) {
		result.label = json.getString(labelField);
		result.color = json.getString("color");		
		String verts = json.getString("vertices");
		// Prefers the vertices string; otherwise builds a rectangle from top, left, width and
		// height, but only when top is present and not negative, since -1 marks a missing field.
		// With neither, the outline stays null.
		if (verts!=null) {
			result.fromPolyCoordinates(verts);
		} else {		
			int topPx = json.getInt("top", -1);
			int leftPx = json.getInt("left", -1);
			int widthPx = json.getInt("width", -1);
			int heightPx = json.getInt("height", -1);
			if (topPx > -1) {
				result.fromRectangle(topPx, leftPx, widthPx, heightPx);
			}
		}
	}
}
