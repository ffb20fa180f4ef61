/*
 * Photo record whose field names match the photo keys in profile JSON.
 */
package com.taltanor.xiangyue.client.models;

public class XYPhoto
{
	public long id;
	public String path;
	public int width;
	public int height;
	public boolean avatar;
	public boolean active;
	public boolean varified;
}
