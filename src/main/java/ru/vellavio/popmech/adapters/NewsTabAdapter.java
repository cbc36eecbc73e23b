/*
 * Feeds a list view with news rows built from NewsTabBean objects. setObjects replaces the held
 * list and hands each preview image to an ImageDownloader without a target view. getView later
 * asks the same downloader to fill each row's ImageView. Each row gets theme, date, header and
 * brief text on alternating gray and white backgrounds.
 */
package ru.vellavio.popmech.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import ru.vellavio.popmech.ImageManager.ImageDownloader;
import ru.vellavio.popmech.R;
import ru.vellavio.popmech.beans.NewsTabBean;

//
//Модуль отображения News в списке, без учета ресайза окна
//

public class NewsTabAdapter extends BaseAdapter {
	

	/**
	 * Two-digit day, month and year separated by dots, used for the date column of each row.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy", Locale.ENGLISH);
	
	private ImageDownloader imageLoader;
	
    private Context context;
    /**
     * Starts empty and is never null after construction; getCount and getItem read it directly.
     */
    private ArrayList<NewsTabBean> objects;
    

    public NewsTabAdapter(Context context) {  
        this.context = context;
        objects = new ArrayList<NewsTabBean>(0);
        imageLoader = new ImageDownloader(context);
        imageLoader.setRoundness(10);
    }

    /*
     * Update data list
     */
    public void setObjects(ArrayList<NewsTabBean> objects) {
        // A null or empty argument leaves the current rows untouched; otherwise the list is
        // cleared and refilled in the argument's order.
        if ( objects != null && objects.size()>0) {
        
        	if (this.objects != null) this.objects.clear();
        	else this.objects = new ArrayList<NewsTabBean>(objects.size());
        	
        	for (NewsTabBean bean : objects) {
        		// The download is started with a null view before any row asks for this image.
        		imageLoader.download(bean.getPreview_img(), null);
        		this.objects.add(bean);
        	}
        }
    }
    
    /**
     * Returns the adapter's own list, so changes made by the caller change what the adapter shows.
     */
    public ArrayList<NewsTabBean> getObject(){
    	return objects;
    }
    
    @Override
    public int getCount() { 	
        return objects.size();
    }

    @Override
    public NewsTabBean getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

		View newView;
		// A fresh row is inflated on every call; convertView is not used.
		newView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.news_tab_list_row, null);

		NewsTabBean bean = getItem(position);
		
		// element containers
		ImageView image = (ImageView) newView.findViewById(R.id.news_tab_list_row_image);
		TextView theme_name = (TextView) newView.findViewById(R.id.news_tab_list_row_theme_name);
		TextView date_add = (TextView) newView.findViewById(R.id.news_tab_list_row_date_add);
		TextView title = (TextView) newView.findViewById(R.id.news_tab_list_row_title);
		TextView brief = (TextView) newView.findViewById(R.id.news_tab_list_row_brief);
                
		// downloading image
		imageLoader.download(bean.getPreview_img(), image);
		// setting news data
		theme_name.setText(bean.getTheme_name());
		date_add.setText(dateFormat.format(bean.getDate_add()));
		title.setText(bean.getHeader());
		brief.setText(bean.getBrief());

		// adding bacground
		if (position % 2 == 0) newView.setBackgroundResource(R.drawable.news_tab_list_row_background_gray);
		else newView.setBackgroundResource(R.drawable.news_tab_list_row_background_white);
		return newView;
    }      
 }
