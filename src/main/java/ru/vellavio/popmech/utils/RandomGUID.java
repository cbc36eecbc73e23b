package ru.vellavio.popmech.utils;

import java.util.UUID;

/**
 * A random device id, made once when the database is created and sent as udid.
 */
public class RandomGUID {
	public String getRandomGUID() {
		return UUID.randomUUID().toString().toUpperCase();
	}
}
