package ru.vellavio.popmech.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Кнопка на верхней панели
 * @param {Button} mButton - кнопка
 *
 */
public class HeaderButton extends LinearLayout {
	private Button mButton;

	public HeaderButton(Context context) {
		super(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		
		mButton = new Button(context);
		mButton.setLayoutParams(params);
		mButton.setTextColor(Color.BLACK);
		addView(mButton);
	}

	/**
	 * Метод для установки фона кнопки
	 * 
	 * @param id
	 *            Id ресурса, где захранен фон кнопки
	 */
	public void setBackground(int id) {
		mButton.setBackgroundResource(id);
	}

	/**
	 * Метод устанавливает текст кнопки
	 * 
	 * @param buttonText
	 *            Текст для кноки
	 */
	public void setText(String buttonText) {
		mButton.setText(buttonText);
	}

	/**
	 * Метод устанавливает размер текста надкнопкой
	 * 
	 * @param size
	 *            Размер
	 */
	public void setTextSize(int size) {
		mButton.setTextSize(size);
	}

	/**
	 * Метод позволяет задать событие на нажатие на кнопку
	 * 
	 * @param listener
	 *            Событие нажатия
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		mButton.setOnClickListener(listener);
	}
}
