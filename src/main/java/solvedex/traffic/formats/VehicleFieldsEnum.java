package solvedex.traffic.formats;

public enum VehicleFieldsEnum {
	vclass, speed, wbase, naxles, mass, qc, length, vehicleid, ngroups, idtag, vclass1, tempsurf, headway, wearinghelmet, vclassl, overhang, hod, esal, chassiscode, age, width, masstare, masslegal, mac, lat, height, gpattern, delay, channelid;
}
