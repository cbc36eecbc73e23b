/*
 * Lists rubrics as rows of an icon and a name, with one row marked selected. Icons come from a
 * fixed map from numeric rubric id to drawable, filled once in the constructor. Ids missing from
 * the map fall back to the entry under key 0. setObjects replaces the rows, and setSelectedPos
 * chooses which position getView marks as selected.
 */
package ru.vellavio.popmech.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import ru.vellavio.popmech.R;
import ru.vellavio.popmech.beans.RubricBean;

/*
 * 
 *  Адаптер рубрик 
 * 
 */
public class RubricAdapter extends BaseAdapter{
	
	/**
	 * Key 0 must stay in the map, because getView uses it for every id that has no icon of its
	 * own.
	 */
	private HashMap<Integer, Integer> images = new HashMap<Integer, Integer>();
	/**
	 * Starts at 0, so the first row is marked selected until setSelectedPos is called.
	 */
	private int selectPos = 0;
	
    private Context context;
    
    private ArrayList<RubricBean> objects;

    public RubricAdapter(Context context) {  
        this.context = context;
        objects = new ArrayList<RubricBean>(0);
        initImagesHashMap();
    }
    
    private void initImagesHashMap() {
    	images.put(7, R.drawable.ic_rub_adrenaline);//Адреналин
    	images.put(14, R.drawable.ic_rub_artefact);//Артефакт!
    	images.put(9, R.drawable.ic_rub_auto);//Автовыборы
    	images.put(23, R.drawable.ic_rub_eco);//Эко
    	images.put(0, R.drawable.ic_rub_empty);//Empty
    	images.put(10, R.drawable.ic_rub_gadgets);//Гаджеты
    	images.put(11, R.drawable.ic_rub_guide);//Клуб покупателей
    	images.put(6, R.drawable.ic_rub_history);//История
    	images.put(29, R.drawable.ic_rub_inacut);
    	images.put(28, R.drawable.ic_rub_instructions);// Инструкции
    	images.put(27, R.drawable.ic_rub_lection);//Лекторий
    	images.put(19, R.drawable.ic_rub_madeinussr);//Сделано в СССР
    	images.put(12, R.drawable.ic_rub_master);//Мастерская
    	images.put(30, R.drawable.ic_rub_person);//Персоны
    	images.put(13, R.drawable.ic_rub_promdis);//Промзона
    	images.put(4, R.drawable.ic_rub_sci);//Наука 
    	images.put(31, R.drawable.ic_rub_scifi);//Космоопера
    	images.put(3, R.drawable.ic_rub_tech);//Техника
    	images.put(8, R.drawable.ic_rub_testdrive);//Свободный ход
    	images.put(5, R.drawable.ic_rub_weapons);//Вооружение
	}
    
    /*
     * Update data list
     */
    public void setObjects(ArrayList<RubricBean> objects) {
        // A null or empty argument keeps the current rows; otherwise they are cleared and copied
        // in order.
        if ( objects != null && objects.size()>0) {
        
        	if (this.objects != null) this.objects.clear();
        	else this.objects = new ArrayList<RubricBean>(objects.size());
        	
        	for (RubricBean bean : objects) {
        		this.objects.add(bean);
        	}
        }
    }
    
    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<RubricBean> getObject(){
    	return objects;
    }
    
    @Override
    public int getCount() { 	
        return objects.size();
    }

    @Override
    public RubricBean getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	/**
	 * Only rows built by later getView calls reflect the new position.
	 */
	public void setSelectedPos(int pos) {
		this.selectPos = pos;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

		View newView;
		newView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rubric_row, null);

		RubricBean bean = getItem(position);
		
		// element containers
		ImageView image = (ImageView) newView.findViewById(R.id.rubric_image);
		TextView title = (TextView) newView.findViewById(R.id.rubric_title);
                
		// The bean id is a string here and must parse as a decimal integer, or parseInt throws
		// NumberFormatException.
		int id = Integer.parseInt(bean.getId());
		int loadRes;
		// For example, id "29" maps to ic_rub_inacut, while an id such as "15", absent from the
		// map, gets ic_rub_empty from key 0.
		if (images.containsKey(id)) loadRes = images.get(id);
		else loadRes = images.get(0);
		
		image.setImageResource(loadRes);
		// Only the row whose position equals selectPos has its icon put in the selected state.
		if (position == selectPos)	image.setSelected(true);
		else image.setSelected(false);
		
		title.setText(bean.getName());
		
		
		return newView;
    }    
}
