/*
 * Downloads one article's XML and fills a single ArticleBean from the children of root/item,
 * passing each root/item/images/image to it through setImage as an ImageBean. Text listeners write
 * into the shared bean and imageBean fields as each child element closes. The image's end listener
 * hands the filled imageBean on and starts a new one. Numeric fields go through Integer.parseInt
 * or Long.parseLong, so a bad number ends the parse like any read or XML error.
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

import ru.vellavio.popmech.beans.ArticleBean;
import ru.vellavio.popmech.beans.ImageBean;

/**
 * Класс парсера xml для просмотра читаемой статьи
 *
 */

public class ArticleViewerParser {
	/**
	 * Error logging switch; while false, caught exceptions are not logged.
	 */
	private boolean D = false;
	
    private final URL feedUrl;

    private ArticleBean bean;
    /**
     * Image under construction; it is replaced by a new object each time an image element closes.
     */
    private ImageBean imageBean;

    /**
     * @param url (ссылка на xml страницы со статьей)
     */
    public ArticleViewerParser(String url){
        try {
            this.feedUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads a single article from "root/item"; returns null if the stream or any field fails, or
     * if no item came.
     */
    public ArticleBean parse() {
        // Fresh objects on each call keep a second parse on the same instance from carrying over
        // fields from the first.
        bean = new ArticleBean();
        imageBean = new ImageBean();
        
        
        RootElement root = new RootElement("root");
        // android.sax matches exact paths, so only an item directly under root is read and deeper
        // ones are ignored.
        Element mainElement = root.getChild("item");
        Element images = mainElement.getChild("images");
        Element image = images.getChild("image");
        
        // The check after parsing treats id 0 as no article, so an item whose id is 0 is dropped
        // as well.
        mainElement.getChild("id").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setId(Integer.parseInt(body));
			}
		});
        
        mainElement.getChild("type").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setType(Integer.parseInt(body));
			}
		});
            
        mainElement.getChild("mag_id").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setMagId(Integer.parseInt(body));
			}
		});
            
        mainElement.getChild("mag_str").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setMagStr(body);
			}
		});
            
        mainElement.getChild("author").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setAuthor(body);
			}
		});
            
        mainElement.getChild("theme_id").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setThemeId(Integer.parseInt(body));
			}
		});
            
        mainElement.getChild("theme_name").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setThemeStr(body);
			}
		});
            
        mainElement.getChild("h1").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setH1(body);
			}
		});
            
        mainElement.getChild("h2").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setH2(body);
			}
		});
            
        mainElement.getChild("brief").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setBrief(body);
			}
		});
            
        mainElement.getChild("full").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setFull(body);
			}
		});
            
        mainElement.getChild("preview_img").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setPreviewImg(body);
			}
		});
            
        // Read with Long.parseLong; a value with a decimal point or letters fails the whole parse.
        mainElement.getChild("date_add").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setDataAdd(Long.parseLong(body));
			}
		});
            
        mainElement.getChild("views").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setViews(Integer.parseInt(body));
			}
		});
            
        mainElement.getChild("comments").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				bean.setComments(Integer.parseInt(body));
			}
		});
        
        // Child listeners fire before their parent's end, so preview, full, name and description
        // are all set before the ImageBean is handed over and replaced.
        image.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				bean.setImage(imageBean);
				imageBean = new ImageBean();
			}
		});
        
        image.getChild("preview").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				imageBean.setPreview(body);
			}
		});
        // Only image/full reaches this listener; item/full, the article text, has its own listener
        // above, so the two do not clash.
        image.getChild("full").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				imageBean.setFull(body);
			}
		});
        
        image.getChild("name").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				imageBean.setName(body);
			}
		});
        image.getChild("description").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				imageBean.setDesc(body);
			}
		});
        
        

        /** Запускаем парсинг */
        try (InputStream in = this.feedUrl.openStream()) {
            // try-with-resources closes the connection stream whether parsing succeeds or throws.
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
        	if(D) Log.e("Parser:Article", e.getMessage());
            bean = null;
        }

        // An answer with no item, as for an id the site does not have, holds no article.
        if (bean != null && bean.getId() == 0) {
            bean = null;
        }
        return bean;
    }
}
