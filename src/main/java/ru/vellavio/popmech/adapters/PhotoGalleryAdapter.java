/*
 * Supplies gallery pages, one per ImageBean, each showing the full-size image and its description.
 * The constructor starts a download of every full image with no target view. getView repeats the
 * request for the page's ImageView through the same downloader. Each page is stretched to at least
 * the width and height given at construction.
 */
package ru.vellavio.popmech.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.vellavio.popmech.ImageManager.ImageDownloader;
import ru.vellavio.popmech.R;
import ru.vellavio.popmech.beans.ImageBean;

/**
 * 
 * Photogallery adapter + ImageDown loader
 *
 */
public class PhotoGalleryAdapter extends BaseAdapter {
	
    private Context mContext;	
    /**
     * Replaced in the constructor by the caller's list itself, so later changes to that list show
     * up here.
     */
    private ArrayList<ImageBean> message = new ArrayList<ImageBean>();
	private ImageDownloader imageLoader;
	private int w;
	private int h;
    
    public PhotoGalleryAdapter(Context c, ArrayList<ImageBean> messagesPhoto, int width, int height) {
        mContext = c;       
        w = width;
        h = height;
        message = messagesPhoto;
        imageLoader = new ImageDownloader(c);
        // Walks the list from its last item to its first; for three images the indexes are 2, 1,
        // 0.
        for (int i = message.size()-1; i>= 0; i--) {
        	imageLoader.download(message.get(i).getFull(), null);
        }
        
    }

    public int getCount() {
        return message.size();
    }

    public ImageBean getItem(int position) {
        return message.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	View v = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.photo_gallery_view_row, null);
        ImageBean msg = getItem(position);
        FrameLayout mainLayout = (FrameLayout) v.findViewById(R.id.photo_gallery_view_frame1);
        ImageView imageLayout = (ImageView) v.findViewById(R.id.photo_gallery_main_view);
        TextView title = (TextView) v.findViewById(R.id.photo_gallery_view_comment);
        FrameLayout fl = (FrameLayout) v.findViewById(R.id.framel1);

        mainLayout.setMinimumWidth(w);
        mainLayout.setMinimumHeight(h);

        imageLayout.setMinimumWidth(w);
        imageLayout.setMinimumHeight(h);

        title.setText(msg.getDesc());
        // getDesc must not return null, since equals is called on it; an empty description hides
        // the caption frame.
        if (msg.getDesc().equals("")) {
        	fl.setVisibility(View.GONE);
        }
        imageLoader.download(msg.getFull(), imageLayout);
        
    	return v;
    }
}
