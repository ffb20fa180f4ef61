/*
 * Holder for the profile that Session stores and restores as JSON.
 */
package com.taltanor.xiangyue.client.models;

/** The signed-in user. */
public class XYUser
{
	public XYUserProfile profile;
}
