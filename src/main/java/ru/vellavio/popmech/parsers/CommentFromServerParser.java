/*
 * Parses an XML response already held as a string into one CommentFromServerBean. An error element
 * directly under root sets the error text, and the children of root/user fill the success text,
 * ids, names, profile text, score counters and dates. Listeners write into the shared bean as each
 * element closes, so the result holds whichever of these parts the response contained. Any XML
 * error, or a numeric field that fails Integer.parseInt or Float.parseFloat, gives null instead of
 * a bean.
 */
package ru.vellavio.popmech.parsers;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import ru.vellavio.popmech.beans.CommentFromServerBean;

public class CommentFromServerParser {

	/**
	 * Error logging switch; while false, caught exceptions are not logged.
	 */
	private boolean D = false;
	
    private final String feed;
    private CommentFromServerBean bean;

    public CommentFromServerParser(String feed){
        // new String throws NullPointerException when feed is null, so a null feed fails here,
        // before any parsing.
        this.feed = new String(feed);
    }
    
    public CommentFromServerBean parse() {
        // A new bean per call; if the response has both an error and a user part, both end up on
        // the same bean.
        bean = new CommentFromServerBean();
        
        
        RootElement root = new RootElement("root");
        Element mainElement = root.getChild("user");
        // error is a sibling of user, not its child, so an error element inside user is not read.
        Element error = root.getChild("error");
        error.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setError(body);
			}
		});
        
        // success is passed on as text, with no numeric or boolean conversion here.
        mainElement.getChild("success").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setSuccess(body);
			}
		});
        
        mainElement.getChild("id").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setId(Integer.parseInt(body));
			}
		});
        
        mainElement.getChild("rights_id").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setRights_id(Integer.parseInt(body));
			}
		});
        
        mainElement.getChild("group_id").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setGroup_id(Integer.parseInt(body));
			}
		});
        
        mainElement.getChild("login").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setLogin(body);
			}
		});
        
        mainElement.getChild("nick").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setNick(body);
			}
		});
        
        mainElement.getChild("avatar_img").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setAvatar_img(body);
			}
		});
        
        mainElement.getChild("from_where").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setFrom_where(body);
			}
		});
        
        mainElement.getChild("interested_in").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setInterested_in(body);
			}
		});
        
        mainElement.getChild("job_title").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setJob_title(body);
			}
		});
        
        // Float.parseFloat accepts "12.5" as well as "12", so score_total and score_spend may be
        // fractional, while score below must be a whole number for Integer.parseInt.
        mainElement.getChild("score_total").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setScore_total(Float.parseFloat(body));
			}
		});
            
        mainElement.getChild("score_spend").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setScore_spend(Float.parseFloat(body));
			}
		});
            
        mainElement.getChild("score").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setScore(Integer.parseInt(body));
			}
		});
            
        mainElement.getChild("messages").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setMessages(Integer.parseInt(body));
			}
		});
            
        mainElement.getChild("comments").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setComments(Integer.parseInt(body));
			}
		});
            
        mainElement.getChild("comments_order").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setComments_order(Integer.parseInt(body));
			}
		});
        
        // The four date fields are kept as raw strings, unlike date_add in the article and
        // comments parsers, which is parsed to a long.
        mainElement.getChild("date_birth").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setDate_birth(body);
			}
		});
        
        mainElement.getChild("date_prev_enter").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setDate_prev_enter(body);
			}
		});
        
        mainElement.getChild("date_last_enter").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setDate_last_enter(body);
			}
		});
        
        mainElement.getChild("date_add").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setDate_add(body);
			}
		});

        /** Запускаем парсинг */
        try {
            // Xml.parse on a String takes no encoding because the text is already decoded, and no
            // stream or connection is opened here.
            Xml.parse(this.feed, root.getContentHandler());
        } catch (Exception e) {
        	if(D) Log.e("Parser:CommentFromServer", e.getMessage());
            bean = null;
        }

        return bean;
    }
}
