/*
 * Holds an HTTP status code with the server's error text or the exception's text.
 */
package com.taltanor.xiangyue.client.models;

public class XYError
{
	public int statusCode;
	public String message;

	public XYError(int statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}
}
