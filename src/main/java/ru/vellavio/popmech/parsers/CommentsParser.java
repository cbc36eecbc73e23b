/*
 * Downloads a comments feed and builds one CommentsBean per root/item, in document order. Field
 * listeners write into the shared bean as each child closes. The item's end listener appends that
 * bean to the list and starts a new one. Read, XML or number-format failures return null instead
 * of a partial list, and a feed with no items gives an empty list.
 */
package ru.vellavio.popmech.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ru.vellavio.popmech.beans.CommentsBean;

/**
 * Класс парсера для комментариев к статье
 *
 */

public class CommentsParser {
	/**
	 * Error logging switch; while false, caught exceptions are not logged.
	 */
	private boolean D = false;
	
    private final URL feedUrl;
    private CommentsBean bean;
    private ArrayList <CommentsBean> beans;

    /**
     * @param url (ссылка на xml страницу с комментариями)
     */
    public CommentsParser(String url){
        try {
            this.feedUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Resets bean and list on each call, so two parses running at once on one instance would mix
     * their results.
     */
    public  ArrayList <CommentsBean> parse() {
        bean = new CommentsBean();
        beans = new ArrayList<CommentsBean>();
        
        RootElement root = new RootElement("root");
        Element mainElement = root.getChild("item");
        
        mainElement.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				// Appends the bean even if none of its fields appeared, so an empty item still
				// yields a CommentsBean holding its default values.
				beans.add(bean);
				bean = new CommentsBean();
			}
		});
        
        mainElement.getChild("id").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setId(Integer.parseInt(body));
			}
		});
        
        mainElement.getChild("date_add").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				// Read as a long, so a value beyond the int range is still accepted; a non-numeric
				// value fails the whole parse.
				bean.setDateAdd(Long.parseLong(body));
			}
		});
        
        mainElement.getChild("user_id").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setUserId(Integer.parseInt(body));
			}
		});
        
        mainElement.getChild("user_nick").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setUserNick(body);
			}
		});
        
        mainElement.getChild("rating").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				// Integer.parseInt accepts a leading minus, so a rating of "-3" is read as -3.
				bean.setRating(Integer.parseInt(body));
			}
		});
        
        mainElement.getChild("source_id").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setSourceId(Integer.parseInt(body));
			}
		});
        
        mainElement.getChild("source_type").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setSourceType(Integer.parseInt(body));
			}
		});
            
        mainElement.getChild("comment").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setComment(body);
			}
		});

        /** Запускаем парсинг */
        try (InputStream in = this.feedUrl.openStream()) {
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
        	if(D) Log.e("Parser:Article", e.getMessage());
            beans = null;
        }
        return beans;
    }
    
}
