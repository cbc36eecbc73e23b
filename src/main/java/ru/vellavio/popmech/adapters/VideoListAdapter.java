/*
 * Shows video rows from VideoListBean objects, using ArrayAdapter's own storage. The constructor
 * adds the given beans through addToList, then sets the context and the ImageDownloader that
 * getView uses to load each preview into its row. Each row gets title, formatted date,
 * HTML-rendered description and theme, with alternating backgrounds reused from the news row
 * drawables.
 */
package ru.vellavio.popmech.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.vellavio.popmech.ImageManager.ImageDownloader;
import ru.vellavio.popmech.R;
import ru.vellavio.popmech.beans.VideoListBean;

//
//Модуль отображения Video в списке, без учета ресайза окна
//
public class VideoListAdapter extends ArrayAdapter<VideoListBean> {

	private ImageDownloader imageLoader;
	private Context context;

    public VideoListAdapter(Context handler, int textViewResourceId, ArrayList<VideoListBean> messages) {
        
		// No list is passed to super, so ArrayAdapter starts with its own empty list, which
		// addToList fills.
		super(handler, textViewResourceId);
		addToList(messages);
		context		= handler;
		imageLoader = new ImageDownloader(handler);
		imageLoader.setRoundness(10);
    }
    
    /**
     * Appends after any existing items through add; a null list throws NullPointerException.
     */
    public void addToList(ArrayList<VideoListBean> messages) {
    	for (VideoListBean b : messages) this.add(b);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		// Relies on context, which the constructor sets before any row can be requested.
		View newView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.video_tab_list_row, null);
		VideoListBean message = getItem(position);	

		// image preview
		ImageView image = (ImageView)newView.findViewById(R.id.video_tab_list_image);
		imageLoader.download(message.getPreview_img(), image);
		
		// name
		TextView title = (TextView)newView.findViewById(R.id.video_tab_list_title);
		title.setText(message.getVideo_name());
		
		// date
		TextView date = (TextView)newView.findViewById(R.id.video_tab_list_date);
		date.setText(message.getFormattedData());	
		
		// desc
		TextView desc = (TextView)newView.findViewById(R.id.video_tab_list_desc);
		// A null description leaves the layout's own text in place; otherwise the HTML markup is
		// rendered.
		if (message.getVideo_desc() != null) desc.setText(Html.fromHtml(message.getVideo_desc()));
		
		// theme
		TextView theme = (TextView)newView.findViewById(R.id.video_tab_list_theme);
		theme.setText(message.getTheme_name());
		
        // adding bacground
        if (position % 2 == 0) newView.setBackgroundResource(R.drawable.news_tab_list_row_background_gray);
        else newView.setBackgroundResource(R.drawable.news_tab_list_row_background_white);
        return newView;
    }
    
}
