/*
 * Backs a list of archived magazine issues (NumberBean rows). setObjects replaces the held list
 * and asks ImageDownloader for every cover up front. getView then builds one row per issue with
 * its cover, date, "№ n" label, HTML-rendered announcement and an alternating background. The list
 * starts empty in the constructor, so getCount is 0 until setObjects gets a non-empty list.
 */
package ru.vellavio.popmech.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.vellavio.popmech.ImageManager.ImageDownloader;
import ru.vellavio.popmech.R;
import ru.vellavio.popmech.beans.NumberBean;

public class ArchiveTabAdapter extends BaseAdapter {
	
	private Context context;
	private ImageDownloader imageLoader;
	private ArrayList<NumberBean> objects;
	
	public ArchiveTabAdapter(Context context) {
		this.context = context;
		this.objects = new ArrayList<NumberBean>(0);
		this.imageLoader =  new ImageDownloader(context);
	}
	
	/**
	 *  Записывает в адаптер список обьектов
	 * @param objects - список обьектов
	 */
	public void setObjects( ArrayList<NumberBean> objects ) {
		// A null or empty argument is ignored and the previous rows stay; emptying the adapter
		// goes through clearData instead.
		if ( objects != null && objects.size() > 0 ) {
			if ( this.objects != null ) {
				this.objects.clear();
			} else {
				this.objects = new ArrayList<NumberBean>( objects.size() );
			}
			for ( NumberBean item : objects ) {
				// заранее загружаем обложку, чтобы она попала в кеш
				imageLoader.download(item.getCoverPreview(), null);
				this.objects.add( item );
			}
		}
	}
	
	public void clearData() {
		this.objects.clear();
	}
	
	@Override
	public int getCount() {
		return this.objects.size();
	}

	@Override
	public NumberBean getItem(int position) {
		return this.objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay tied to an issue once the list is
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = ( LayoutInflater ) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.archive_tab_list_row, null);
		NumberBean item = this.getItem(position);
		
		ImageView rowImage = ( ImageView ) view.findViewById( R.id.archive_tab_list_row_image );
		TextView rowDate = ( TextView ) view.findViewById( R.id.archive_tab_list_row_date );
		TextView rowNumber = ( TextView ) view.findViewById( R.id.archive_tab_list_row_number );
		TextView rowDesc = ( TextView ) view.findViewById( R.id.archive_tab_list_row_desc );
		
		// The same downloader that prefetched covers in setObjects loads this cover into the row
		// image.
		imageLoader.download( item.getCoverPreview(), rowImage );
		rowDate.setText( item.getDate() );
		rowNumber.setText( "№ " +  String.valueOf( item.getMagNumber() ) );
		// Announcements hold HTML markup and are rendered through Html.fromHtml rather than shown
		// as raw tags.
		rowDesc.setText( Html.fromHtml( item.getAnnounces() )  );
		
		// закрашиваем фон через раз
		if ( position % 2 == 0 ) {
			view.setBackgroundResource( R.drawable.news_tab_list_row_background_gray );
		} else {
			view.setBackgroundResource( R.drawable.news_tab_list_row_background_white );
		}		
		return view;
	}

}
