/*
 * Shows a list of comments as one inflated row per CommentsBean, with nickname, date, rating and
 * text. setObjects copies the given comments into the adapter's own list. getView reads them by
 * position, formats the stored timestamp with a shared date pattern and alternates row
 * backgrounds.
 */
package ru.vellavio.popmech.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.vellavio.popmech.R;
import ru.vellavio.popmech.beans.CommentsBean;

public class CommentsViewerAdapter extends BaseAdapter {
		
	private Context context;
	private ArrayList<CommentsBean> objects;
	/**
	 * Two-digit day, month and year; for example, a timestamp of 0 milliseconds gives "01.01.70"
	 * in a UTC time zone, since no zone is set and the device default applies.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy", Locale.ENGLISH);
	
	public CommentsViewerAdapter(Context context) {
		this.context = context;
		this.objects = new ArrayList<CommentsBean>(0);
	}
	
	/**
	 *  Записывает в адаптер список обьектов
	 * @param objects - список обьектов
	 */
	public void setObjects( ArrayList<CommentsBean> objects ) {
		// Null or empty input leaves the current comments in place. Items are copied one by one,
		// so later changes to the caller's list are not seen here.
		if ( objects != null && objects.size() > 0 ) {
			if ( this.objects != null ) {
				this.objects.clear();
			} else {
				this.objects = new ArrayList<CommentsBean>( objects.size() );
			}
			for ( CommentsBean item : objects ) {
				this.objects.add( item );
			}
		}
	}
		
	@Override
	public int getCount() {
		return this.objects.size();
	}

	@Override
	public CommentsBean getItem(int position) {
		return this.objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = ( LayoutInflater ) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.comments_viewer_list_row, null);
		CommentsBean item = this.getItem(position);
		
		TextView rowNick = ( TextView ) view.findViewById( R.id.comments_viewer_list_row_nick );
		TextView rowDate = ( TextView ) view.findViewById( R.id.comments_viewer_list_row_date );
		TextView rowRating = ( TextView ) view.findViewById( R.id.comments_viewer_list_row_rating );
		TextView rowComment = ( TextView ) view.findViewById( R.id.comments_viewer_list_row_comment );
				
		rowNick.setText( item.getUserNick() );
		// getDateAdd is taken as milliseconds since the epoch, which is what Date(long) expects.
		rowDate.setText( dateFormat.format( new Date( item.getDateAdd() ) ) );
		rowRating.setText( String.valueOf( item.getRating() ) );
		rowComment.setText( item.getComment() );
		
		// закрашиваем фон через раз
		if ( position % 2 == 0 ) {
			view.setBackgroundResource( R.drawable.comments_list_row_background_gray );
		} else {
			view.setBackgroundResource( R.drawable.comments_list_row_background_white );
		}		
		return view;
	}

}
