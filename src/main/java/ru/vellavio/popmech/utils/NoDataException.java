/*
 * Checked exception whose message is always "NoDataInCache", with no cause or detail attached.
 */
package ru.vellavio.popmech.utils;

@SuppressWarnings("serial")
public class NoDataException extends Exception {
	public NoDataException(){
		super("NoDataInCache");
	}
}
