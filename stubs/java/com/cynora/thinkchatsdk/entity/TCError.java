package com.cynora.thinkchatsdk.entity;

/**
 * Stands in for the ThinkChat SDK: why a message could not be sent.
 */
public class TCError
{
	private final int Code;
	private final String Msg;

	public TCError(int Code, String Msg)
	{
		this.Code = Code;
		this.Msg = Msg;
	}

	@Override
	public String toString()
	{
		return "TCError " + Code + ": " + Msg;
	}
}
