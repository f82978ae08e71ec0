/*
 * Text view that can draw its text a second time with an outline: a stroke pass under a fill pass,
 * using colours, width and stroke alpha from XML attributes. The outline is drawn at all times, or
 * only while a touch is held down when needColorChange is set. onTouchEvent tracks that pressed
 * flag and redraws.
 */
package com.zaltatro.fm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zaltatro.modulefm.R;

/**
 * Use to make text with stroke.
 */
public class KGTextView extends TextView {

    private int strokeWidth;
    private int strokeColor;  
    private int fillColor;
    /**
     * Stroke alpha in the range 0 to 255; the default of 77 gives about 30% opacity.
     */
    private int strokeAlpha;
    
    private Paint strokePaint;
    private Paint fillPaint;
    
    /**
     * false draws the outline at all times; true draws it only while pressed.
     */
    private boolean colorChangeEnabled; 
    
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; it is only read when
     * colorChangeEnabled is true.
     */
    boolean pressed=false;
    
    public KGTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray tArray=context.obtainStyledAttributes(attrs,R.styleable.KGText);
        strokeColor=tArray.getColor(R.styleable.KGText_textStrokeColor,Color.BLACK);
        fillColor=tArray.getColor(R.styleable.KGText_textFillColor, Color.WHITE);
        strokeWidth=tArray.getInteger(R.styleable.KGText_textStrokeWidth,6);
        strokeAlpha=tArray.getInteger(R.styleable.KGText_textStrokeAlpha,77);
        colorChangeEnabled=tArray.getBoolean(R.styleable.KGText_needColorChange,false);
        
        tArray.recycle();
        
        
        strokePaint=new Paint();
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setAlpha(strokeAlpha);
        strokePaint.setAntiAlias(true);
        strokePaint.setSubpixelText(true);
        
        fillPaint=new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);
        
    }
    @Override
    public void draw(Canvas canvas) {
    	// The normal text is drawn first, so the outlined copy lands on top of it.
    	super.draw(canvas);
    	if(!colorChangeEnabled){
    		drawText(canvas);
    	}else{
    	    if (pressed&&colorChangeEnabled){
    	        drawText(canvas);
    	    }
    	}
    }
    
    private void drawText(Canvas canvas) {
    	String text=this.getText().toString();
        float size=getTextSize();
        
        strokePaint.setTextSize(size);            
        // Stroke first, fill second: the stroke is centred on the glyph edges, so the fill covers
        // its inner half and about strokeWidth/2 shows outside, 3 px for the default 6. Both
        // passes start at x 0 on the view's baseline.
        canvas.drawText(text, 0, getBaseline(), strokePaint);            
        
        fillPaint.setTextSize(size);
        canvas.drawText(text, 0,getBaseline(), fillPaint);	
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean res=true;
    	// ACTION_DOWN is passed to super, and returning true keeps later
    	// events of the gesture coming.
    	if (event.getAction()==MotionEvent.ACTION_DOWN){
    		pressed=true;
    		invalidate();
    		super.onTouchEvent(event);
    	}else {
    		// Up or cancel ends the pressed overlay. Every other event is passed to super as well.
    		if (event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
    			pressed=false;
    			invalidate();
    		}
    		res=super.onTouchEvent(event);
    	}
		return res;
    	
    }
    

    public int getStrokeWidth() {
        return strokeWidth;
    }
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }
    public int getStrokeColor() {
        return strokeColor;
    }
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        strokePaint.setColor(strokeColor);
        // setColor also replaces the paint's alpha, so the stored stroke alpha has to be set again
        // after it.
        strokePaint.setAlpha(strokeAlpha);
        invalidate();
    }
    public int getStrokeAlpha() {
        return strokeAlpha;
    }
    public void setStrokeAlpha(int strokeAlpha) {
        this.strokeAlpha = strokeAlpha;
        strokePaint.setAlpha(strokeAlpha);
        invalidate();
    }
    public int getFillColor() {
        return fillColor;
    }
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        fillPaint.setColor(fillColor);
        invalidate();
    }
}
