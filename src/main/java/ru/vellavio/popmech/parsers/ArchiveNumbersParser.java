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

import ru.vellavio.popmech.beans.NumberBean;

/**
 * Reads a list of issues from "root/item" elements, one NumberBean per item.
 */
public class ArchiveNumbersParser {
	private boolean D = false;
	
    private final URL feedUrl;
    private NumberBean bean;
    private ArrayList <NumberBean> beans;

    public ArchiveNumbersParser(String url){
        try {
            this.feedUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    public  ArrayList <NumberBean> parse() {
        // Fresh state on every call, so the same parser can be run again without mixing results.
        bean = new NumberBean();
        beans = new ArrayList<NumberBean>();
        
        RootElement root = new RootElement("root");
        Element mainElement = root.getChild("item");
        Element announces = mainElement.getChild("announces");
        
        // The item end hands the current bean to the list and starts a new one, so child fields of
        // the next item never touch an already stored bean.
        mainElement.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				beans.add(bean);
				bean = new NumberBean();
			}
		});
        
        mainElement.getChild("id").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				// A missing or non-numeric value throws here, which aborts the whole parse and
				// makes it return null.
				bean.setId(Integer.parseInt(body));
			}
		});
        
        mainElement.getChild("mag_number").setEndTextElementListener(new EndTextElementListener() {
        	
			@Override
			public void end(String body) {
				bean.setMagNumber(Integer.parseInt(body));
			}
		});
        
        mainElement.getChild("date").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setDate(body);
			}
		});
        
        mainElement.getChild("year_digit").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setYearDigit(Integer.parseInt(body));
			}
		});
        
        mainElement.getChild("month_id").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setMonthId(Integer.parseInt(body));
			}
		});
        
        mainElement.getChild("cover_preview").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setCoverPreview(body);
			}
		});
            
        mainElement.getChild("cover_full").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setCoverFull(body);
			}
		});
        
        // Every announce inside announces is added to the announce as one part.
        announces.getChild("announce").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.addAnnounce(body);
			}
		});

        /** Запускаем парсинг */
        try (InputStream in = this.feedUrl.openStream()) {
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
        	if(D) Log.e("Parser:Archive", e.getMessage());
            // Any failure, including a bad number in one item, discards all items read so far.
            beans = null;
        }
        return beans;
    }
    
}
