/*
 * Builds one tab as a vertical stack of an icon over a small bold caption, drawn on the
 * tab_background drawable. The four-argument constructor makes a fixed 100 by 55 pixel tab with
 * side margins and uses the icon as the image view's background. The three-argument constructor
 * wraps its content and sets the icon as the image. Both give weight 1, so tabs in a horizontal
 * row share spare width equally, and setSelected restyles the caption.
 */
package ru.vellavio.popmech.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.vellavio.popmech.R;

/**
 * Вид вкладки
 * @param {TextView} tv - подпись на вкладке
 *
 */

public class TabView extends LinearLayout {
	
    /**
     * Kept so that setSelected can restyle the caption after construction.
     */
    private TextView tv;
    
    public static final int LEFT_MODE = 0;
    public static final int CENTER_MODE = 1;
    public static final int RIGHT_MODE = 2;
    /**
     * Конструктор класс TabView
     * 
     * @param context Контекст приложения
     * @param imageId Id ресурса PNG файла для отображения большой иконки на вкладке
     * @param tabName Текст на вкладке
     */
    public TabView(Context context, int mode, int imageId,String tabName) {
        super(context);
        
        // Size is in pixels; weight 1 then splits any leftover width of a horizontal parent among
        // the tabs, with 5 px of margin on each side.
        LayoutParams mainParams = new LayoutParams(100,55);
        mainParams.weight = 1.0f;
        mainParams.leftMargin = 5;
        mainParams.topMargin = 1;
        mainParams.rightMargin = 5;
        mainParams.bottomMargin = 1;
        
        LayoutParams ImageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImageParams.topMargin = 1;
        
        LayoutParams TextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        
        this.setLayoutParams(mainParams);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);
        this.setPadding(2, 2, 2, 2);
                
        ImageView iv = new ImageView(context);
        iv.setLayoutParams(ImageParams);
        // As a background the drawable is stretched to the image view's bounds, while
        // setImageResource in the other constructor draws it as content.
        iv.setBackgroundResource(imageId);
        
        tv = new TextView(context);
        tv.setLayoutParams(TextParams);
        tv.setText(tabName);
        // Grey at 10 sp matches the else branch of setSelected, so a new tab starts in the
        // unselected look.
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(10);
        tv.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        
        this.addView(iv);
        this.addView(tv);
        this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tab_background));
        
    }
    /**
     * Конструктор класс TabView
     * 
     * @param context Контекст приложения
     * @param imageId Id ресурса PNG файла для отображения большой иконки на вкладке
     * @param tabName Текст на вкладке
     */
    public TabView(Context context, int imageId,String tabName) {
        super(context);
        
        LayoutParams mainParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        mainParams.weight = 1.0f;
        
        LayoutParams ImageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImageParams.topMargin = 1;
        
        LayoutParams TextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        
        this.setLayoutParams(mainParams);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);
        this.setPadding(2, 2, 2, 2);
                
        ImageView iv = new ImageView(context);
        iv.setLayoutParams(ImageParams);
        iv.setImageResource(imageId);
        
        tv = new TextView(context);
        tv.setLayoutParams(TextParams);
        tv.setText(tabName);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(10);
        tv.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        
        this.addView(iv);
        this.addView(tv);
        this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tab_background));
        
    }
    
    /**
     * Calls super first so the view's own selected state stays in step, then switches the caption
     * to white 11 sp when selected and back to grey 10 sp otherwise.
     */
    @Override
    public void setSelected(boolean isSelected) {
    	super.setSelected(isSelected);
    	if (isSelected) {
    		tv.setTextColor(Color.WHITE);
            tv.setTextSize(11);
    	} else {
    		tv.setTextColor(Color.GRAY);
            tv.setTextSize(10);
    	}
    }

}
