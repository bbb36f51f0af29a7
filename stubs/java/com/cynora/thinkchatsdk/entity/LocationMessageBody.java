package com.cynora.thinkchatsdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the ThinkChat SDK: a position part (the getter names keep the SDK's spelling).
 */
public class LocationMessageBody extends MessageBody
{
	private final double Lng;
	private final double Lat;

	LocationMessageBody(double Lng, double Lat)
	{
		this.Lng = Lng;
		this.Lat = Lat;
	}

	public double getLocaitonLng()
	{
		return Lng;
	}

	public double getLocaitonLat()
	{
		return Lat;
	}

	@Override
	JSONObject toJson() throws JSONException
	{
		return new JSONObject().put("kind", "location").put("lng", Lng).put("lat", Lat);
	}
}
