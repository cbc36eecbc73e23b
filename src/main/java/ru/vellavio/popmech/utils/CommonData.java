/*
 * Holds app-wide constants: the site host name, the log directory and file name, a debug switch,
 * and the Russian "Search ..." and "Loading ..." waiting messages.
 */
package ru.vellavio.popmech.utils;

public class CommonData {
	final static public String siteInetAddress = "mobile.magazine.example";
	final static public String LogDirectory = ".devstudio/log/magazine";
	final static public String LogFileName = "magazine.txt";
	final static public boolean DEBUG = false;
	final static public String SearchWaitingMessage = "Поиск ...";
	final static public String LoadWaitingMessage = "Загрузка ...";
}
