/*
 * Maps each item under root in a video feed to a VideoListBean, collected in the inherited
 * parsedData list. The constructor passes the URL to the base class and starts parsedData empty.
 * initParser only wires the android.sax listener tree and returns its root. An ElementListener on
 * item creates a fresh bean at each start and appends it at each end, and child listeners fill
 * that current bean in between. Every field except date_add is kept as the raw string.
 */
package ru.vellavio.popmech.parsers;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import java.util.ArrayList;

import org.xml.sax.Attributes;

import ru.vellavio.popmech.beans.VideoListBean;

public class VideoListParser extends AbstractListParser<VideoListBean> {
	VideoListBean current;
	
	public VideoListParser(String feedUrl) {
		super(feedUrl);
		// Created once here; initParser never empties it, so anything added stays in the list.
		parsedData=new ArrayList<VideoListBean>();
	}

	@Override
	protected RootElement initParser() {
		RootElement root = new RootElement("root");
		Element mainElement = root.getChild("item");
		// Creating the bean in start rather than in end means every item, including the first,
		// gets its own object before its children are read.
		mainElement.setElementListener(new ElementListener() {

			@Override
			public void end() {
				parsedData.add(current);
			}

			@Override
			public void start(Attributes attributes) {
				current = new VideoListBean();
			}
		});

		Element id = mainElement.getChild("id");
		id.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current.setId(body);
			}
		});

		Element theme_id = mainElement.getChild("theme_id");
		theme_id.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current.setTheme_id(body);
			}
		});

		Element theme_name = mainElement.getChild("theme_name");
		theme_name.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current.setTheme_name(body);
			}
		});

		Element source_h1 = mainElement.getChild("source_h1");
		source_h1.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current.setSource_h1(body);
			}
		});

		Element source_id = mainElement.getChild("source_id");
		source_id.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current.setSource_id(body);
			}
		});

		Element source_type = mainElement.getChild("source_type");
		source_type.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current.setSource_type(body);
			}
		});

		Element video_name = mainElement.getChild("video_name");
		video_name.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current.setVideo_name(body);
			}
		});

		Element video_desc = mainElement.getChild("video_desc");
		video_desc.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current.setVideo_desc(body);
			}
		});

		Element video_file = mainElement.getChild("video_file");
		video_file.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// video_file and video_file_low are separate children, and a missing one simply
				// leaves that setter uncalled.
				current.setVideo_file(body);
			}
		});
		
		Element video_file_low = mainElement.getChild("video_file_low");
		video_file_low.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current.setVideo_file_low(body);
			}
		});

		Element video_duration = mainElement.getChild("video_duration");
		video_duration.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current.setVideo_duration(body);
			}
		});

		Element preview_img = mainElement.getChild("preview_img");
		preview_img.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current.setPreview_img(body);
			}
		});

		Element rating = mainElement.getChild("rating");
		rating.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// Rating and views stay strings even when they look numeric, so odd text is stored
				// as is instead of throwing.
				current.setRating(body);
			}
		});

		Element views = mainElement.getChild("views");
		views.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current.setViews(body);
			}
		});

		Element date_add = mainElement.getChild("date_add");
		date_add.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// This is the only conversion in this parser: Long.parseLong throws
				// NumberFormatException on empty or non-numeric text, and that exception
				// propagates out of this listener.
				current.setDate_add(Long.parseLong(body));
			}
		});

		return root;
	}

}
