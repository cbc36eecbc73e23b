/*
 * Builds view animations by collecting alpha and translate steps into an inner AnimationSet. That
 * set is then applied to a single view or, through a LayoutAnimationController, to each row of a
 * ListView. The no-argument constructor preloads a fade-in and a slide down into place. Later add
 * calls append to the same set, and the animation field holds the step added last.
 */
package ru.vellavio.popmech.widget;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

/**
 * @file  Anim
 * @brief Класс для создания и настройки анимации
 */
public class Anim extends AnimationSet{	
	
	/**
	 * The add methods, ElementAnim and both apply methods use this set, not the AnimationSet that
	 * this class extends.
	 */
	private AnimationSet set;
	private Animation animation;
	private LayoutAnimationController controller;
	
	/* ------------------------------------------------------ */
	/*                   CONSTRUCTOR	       		          */
	/* ------------------------------------------------------ */	
	public Anim(boolean shareInterpolator) {
		super(shareInterpolator);
		set = new AnimationSet(shareInterpolator);
	}
	
	public Anim(){
		
		super(true);
		set = new AnimationSet(true);
		animation = new AlphaAnimation(0.0f , 1.0f) ;
		animation.setDuration(500);
		set.addAnimation(animation);
		// Y moves from minus one own height to zero, so the view slides down from just above its
		// place.
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(400);
		set.addAnimation(animation);
	}
	

	/* ------------------------------------------------------ */
	/*                Animation changing	              	  */
	/* ------------------------------------------------------ */
	public AnimationSet ElementAnim(){
		// Adds a 200 ms fade-out and a 300 ms slide right by the view's own width to the steps
		// already in the set.
		addAlphaAnim(1, 0, 200);
		addTranslateAnim(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f,
						 Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,300);
		return set;
	}
	public Animation getCurrentAnimation(){
		return animation;			
	}
	
	public void addAlphaAnim(float fromAlpha, float toAlpha,int duration){
		animation = new AlphaAnimation(fromAlpha,toAlpha);
		animation.setDuration(duration);
		set.addAnimation(animation);
	}
	
	public void addTranslateAnim(int fromXType, float fromXValue,int toXType, 
								float toXValue,int fromYType, float fromYValue,
								int toYType, float toYValue,int duration){
		animation = new TranslateAnimation(fromXType,fromXValue,toXType,toXValue,fromYType,fromYValue,toYType,toYValue);
		animation.setDuration(duration);
		set.addAnimation(animation);
	}
	
	/**
	 * indexDelay is a fraction of the animation duration; 0.5 starts each row half a duration
	 * after the row before it.
	 */
	public void setLayoutAnim(ListView list, float indexDelay){
		controller =
            new LayoutAnimationController(set, indexDelay);
        list.setLayoutAnimation(controller);
	}
	
	public void setAnim(View v){
		v.setAnimation(set);
	}
}
