/*
 * Builds a static section-title row: the given text in bold white on a grey background, with a
 * black shadow and 5 px of left padding.
 */
package ru.vellavio.popmech.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Статичный view для отображения строки-названия раздела в РитантовомАдаптере 
 *
 */
public class SeparateRowView extends TextView{

    public SeparateRowView(Context context, String section) {
        super(context);
        
        this.setText(section);
        
        this.setTextSize(16);
        this.setTextColor(Color.WHITE);
        // setTextSize(16) above already means sp, so this repeats the same 16 sp size with the
        // unit stated.
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        this.setBackgroundColor(Color.GRAY);
        this.setTypeface(Typeface.DEFAULT_BOLD);
        this.setPadding(5, 0, 0, 0);
        this.setShadowLayer(1, 1, 0.5f, Color.BLACK); 
        this.setFocusable(true);
    }        

}
