/*
 * Maps each item under root in a rubric feed to a RubricBean and collects them in the inherited
 * parsedData list. The constructor hands the URL to the base class and gives parsedData an empty
 * list. initParser only builds and returns the listener tree and reads no input itself. Every
 * child value is stored as raw text, with no number conversion.
 */
package ru.vellavio.popmech.parsers;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import java.util.ArrayList;

import org.xml.sax.Attributes;

import ru.vellavio.popmech.beans.RubricBean;

public class RubricParser extends AbstractListParser<RubricBean> {
	RubricBean current;

	public RubricParser(String feedUrl) {
		super(feedUrl);
		// The list is created once here, and initParser never clears it.
		parsedData = new ArrayList<RubricBean>();
	}

	@Override
	protected RootElement initParser() {
		RootElement root = new RootElement("root");
        Element main_element = root.getChild("item");
        
        // start makes a new bean when each item opens, and end appends it when the item closes.
        // Child listeners fire only inside an item, so current is always set by the time they run.
        // Current stays null until the first item starts.
        main_element.setElementListener(new ElementListener(){
        	public void end() {
        		parsedData.add(current);
        	}
        	public void start(Attributes attrs) {
        		current = new RubricBean();
        	}
        });
        
        Element id = main_element.getChild("id");
        id.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
            	// Stored as the raw string, so empty or non-numeric text cannot throw here.
            	current.setId(body);
            }
        });
        
        Element sort_number = main_element.getChild("sort_number");
        sort_number.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
            	current.setSort_number(body);
            }
        });
        
        Element name = main_element.getChild("name");
        name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
            	current.setName(body);
            }
        });
        
        Element in_articles_total = main_element.getChild("in_articles_total");
        in_articles_total.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
            	current.setIn_articles_total(body);
            }
        });
        
        Element in_blogs_total = main_element.getChild("in_blogs_total");
        in_blogs_total.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
            	current.setIn_blogs_total(body);
            }
        });
        
        Element in_community_total = main_element.getChild("in_community_total");
        in_community_total.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
            	current.setIn_community_total(body);
            }
        });
        
        Element in_video_total = main_element.getChild("in_video_total");
        in_video_total.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
            	current.setIn_video_total(body);
            }
        });
		return root;
	}

}
