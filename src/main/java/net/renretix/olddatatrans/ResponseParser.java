/*
 * Turns response text into ResponseData for ResponseHandler.
 */
package net.renretix.olddatatrans;

public interface ResponseParser {
	public ResponseData parse(String text);
}
