/*
 * Narrows AbstractParser so that its parsed result is an ArrayList of E.
 */
package ru.vellavio.popmech.parsers;

import java.util.ArrayList;

public abstract class AbstractListParser<E> extends AbstractParser<ArrayList<E>>{

	
	protected AbstractListParser(String feedUrl) {
		super(feedUrl);
	}
	
}
