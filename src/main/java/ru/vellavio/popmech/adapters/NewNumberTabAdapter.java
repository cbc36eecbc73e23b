/*
 * Builds the new-issue tab from a fresh issue and the purchased issues, which are read from
 * DataBaseHandler once at construction. The constructor lays out mItems in order: the fresh issue,
 * then purchased issues, then null placeholders up to four rows. It records in mTitleNum the first
 * row after the fresh one. getView picks a layout per row: null gives an empty archive slot, a
 * bought issue gives an archive row with a read button, and anything else gives the fresh-issue
 * row. All buttons report to the one listener passed in.
 */
package ru.vellavio.popmech.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.vellavio.popmech.DataManagement.DataBaseHandler;
import ru.vellavio.popmech.ImageManager.ImageDownloader;
import ru.vellavio.popmech.R;
import ru.vellavio.popmech.beans.NumberBean;

public class NewNumberTabAdapter extends BaseAdapter {
	private Context mContext;

	// холдер для хранения всех элементов
	private ArrayList<NumberBean> mItems = new ArrayList<NumberBean>();
	/**
	 * Loaded only in the constructor, so issues bought later appear only in a new adapter.
	 */
	private ArrayList<NumberBean> mMyNumbers;
	private ImageDownloader mDownloader;
	private View.OnClickListener mButtonListener;
	private NumberBean mFreshNumber;
	
	// позиция первого элемента после свежего номера, у которого показывается
	// поясняющий текст; -1, пока такая позиция не определена
	private int mTitleNum = -1;
	
	private boolean mMarketFlag = false;
	
	public NewNumberTabAdapter(Context context, NumberBean nb, View.OnClickListener bl, boolean marketFlag) {
		mContext = context;
		mFreshNumber = nb;
		mMyNumbers = DataBaseHandler.getInstance(mContext).selectPurchasedNumbers();
		mDownloader = new ImageDownloader(mContext);
		mButtonListener = bl;
		mMarketFlag = marketFlag;

		// The fresh issue is added unless it is already among the purchased ones.
		if (null != mFreshNumber && (null == mMyNumbers || !mMyNumbers.contains(mFreshNumber))) {
			mItems.add(mFreshNumber);
		}
		if (null != mMyNumbers) {
			for (NumberBean nb0 : mMyNumbers) {
				if (mTitleNum == -1)
					mTitleNum = mItems.size();
				mItems.add(nb0);
			}
		}

		// выравниваем количество объектов, чтобы в листе всегда было не меньше 4
		while (mItems.size() < 4) {
			if (mTitleNum == -1)
				mTitleNum = mItems.size();
			mItems.add(null);
		}

	}

	private View getFreshView(NumberBean nb) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.fresh_number_new, null);

		TextView tv;
		TextView tvPrice;
		ImageView iv;
		Button btn;

		tv = (TextView) v.findViewById(R.id.txtFreshNumberDateTime);
		iv = (ImageView) v.findViewById(R.id.ivFreshNumberCover);
		tvPrice = (TextView) v.findViewById(R.id.txtFreshNumberPrice);

		btn = (Button) v.findViewById(R.id.btnFreshNumberAnounce);
		btn.setTag(nb);
		btn.setOnClickListener(mButtonListener);
		
		// The information button carries no tag, so the listener has to tell it apart by view id.
		btn = (Button) v.findViewById(R.id.btnFreshNumberInformation);
		btn.setOnClickListener(mButtonListener);
		btn = (Button) v.findViewById(R.id.btnFreshNumberBuy);
		btn.setTag(nb);
		btn.setOnClickListener(mButtonListener);	
		// если выключен флаг market'а, то скрываем также и цену
		if (!mMarketFlag) {
			((Button)v.findViewById(R.id.btnFreshNumberInformation)).setVisibility(View.INVISIBLE);
			((Button)v.findViewById(R.id.btnFreshNumberBuy)).setVisibility(View.INVISIBLE);
			tvPrice.setVisibility(View.INVISIBLE);
		}
		mDownloader.download(nb.getCoverPreview(), iv);
		// Date, month number and overall number; for example, monthId 3 and magNumber 137 end the
		// text with "№3 (137)".
		tv.setText(String.format("%s №%d (%d)",
				nb.getDate(), 
				nb.getMonthId(), 
				nb.getMagNumber()));
		
		return v;
	}

	private View getArchiveView(NumberBean nb, boolean text_visibility) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.fresh_number_archive, null);

		TextView tv;
		ImageView iv;
		Button btn;

		tv = (TextView) v.findViewById(R.id.txtFreshNumberDateTime);
		tv.setText(String.format("%s №%d (%d)",
				nb.getDate(), 
				nb.getMonthId(), 
				nb.getMagNumber()));
		
		tv = (TextView) v.findViewById(R.id.txtFreshNumberArchive);
		// GONE drops the caption and its space, so only the row at mTitleNum shows the explanatory
		// text.
		if (!text_visibility)
			tv.setVisibility(View.GONE);

		btn = (Button) v.findViewById(R.id.btnFreshNumberRead);
		btn.setTag(nb);
		btn.setOnClickListener(mButtonListener);
		iv = (ImageView) v.findViewById(R.id.ivFreshNumberCover);

		mDownloader.download(nb.getCoverPreview(), iv);

		return v;
	}

	private View getEmptyArchiveView(boolean text_visibility) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.fresh_number_empty_archive, null);

		TextView tv;
		tv = (TextView) v.findViewById(R.id.txtFreshNumberEmptyArchive);
		if (!text_visibility)
			tv.setVisibility(View.GONE);

		return v;
	}

	// переопределяем методы, отвечающие за взаимодействие с адаптером
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (mItems.get(position) == null) {
			return getEmptyArchiveView(position == mTitleNum);
		}

		NumberBean nb = mItems.get(position);
		// The layout follows the bought flag, not the position, so a fresh issue marked bought
		// would get the archive layout.
		if (nb.isBuyied()) {
			return getArchiveView(nb, position == mTitleNum);
		} else {
			return getFreshView(nb);
		}
	}
}
