package com.paypal.android.b;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Layout for a single entry which can be expanded to reveal sub-entries
 */
public class c extends h implements View.OnClickListener, e
{
	// Header row and the detail area it expands to reveal
    protected LinearLayout c_3;
    protected LinearLayout d;
    protected d e_2;
        
    /**
     * Constructor
     *
     * @param context An instance of the activity which is drawing this UI
     */
    public c(Context context)
    {
    	super(context);
    	
    	this.setOnClickListener(this);
    	this.setOnFocusChangeListener(this);
    	
    	int padding = 5;
    	
        c_3 = new LinearLayout(context);
        c_3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        c_3.setOrientation(LinearLayout.HORIZONTAL);
        c_3.setGravity(Gravity.RIGHT);
        c_3.setPadding(padding, padding, padding, padding);
        
        d = new LinearLayout(context);
        LinearLayout.LayoutParams detailLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        detailLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        d.setLayoutParams(detailLayoutParams);
        d.setPadding(padding, 0, padding, padding);

        // The header row is added before the detail area, so the header always comes first.
        this.addView(c_3);
        this.addView(d);

        // By default, hide the detail layout
        d.setVisibility(View.GONE);
        
        // Instantiate and initialize the expand-toggle button
        e_2 = new d(context);
        e_2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        e_2.a(this);
        e_2.setGravity(Gravity.CENTER_VERTICAL);
        // It stays hidden until b(true) marks the row expandable.
        e_2.setVisibility(View.GONE);
        // The button takes no clicks or focus of its own. A click on the row reaches it through
        // onClick below.
        e_2.setClickable(false);
        e_2.setFocusable(false);        
        c_3.addView(e_2);
    } // Constructor

        
    /**
     * a()
     *
     * Sets the expanded state: 1 expands the row, anything else collapses it.
     *
     * @param expanded 1 for expanded, 0 for collapsed
     */
    @Override
    public void a(int expanded)
    {
    	super.a(expanded);
    	
    	// Only exactly 1 expands. Every other value, negative ones included, hides d and passes 0
    	// to the button.
    	if(expanded == 1)
    	{
            d.setVisibility(View.VISIBLE);
            e_2.a(1);
    	}
    	else
    	{
            d.setVisibility(View.GONE);    
            e_2.a(0);
    	}
    } // a()


    /**
     * a()
     * 
     * @param drawable A Drawable showing an "expanded" button icon
     */
    public final void a(Drawable drawable)
    {
    	if(e_2 != null)
    	{
    		// This uses the same squared factor as the checkbox. A factor of 2.25 turns a 20 by 10
    		// minimum size into 45 by 22.
    		float scale = (float) Math.pow(com.paypal.android.MEP.e.a().C(), 2.0);
    		int width = (int)(drawable.getMinimumWidth() * scale);
    		int height = (int)(scale * drawable.getMinimumHeight());
    		
    		// State 1 pairs with e_2.a(1) in a(int), which is the expanded state. b() uses 0 for
    		// collapsed.
    		e_2.a(1, drawable);
    		
    		// The new layout params replace the wrap-content size set in the constructor. The size
    		// from whichever drawable was set last wins.
    		e_2.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    	}
    } // a()


    /**
     * b()
     * 
     * @param drawable A Drawable showing a "collapsed" button icon
     */    
    public final void b(Drawable drawable)
    {
    	if(e_2 != null)
    	{
    		float scale = (float) Math.pow(com.paypal.android.MEP.e.a().C(), 2.0);
    		int width = (int)(drawable.getMinimumWidth() * scale);
    		int height = (int)(scale * drawable.getMinimumHeight());    		
    		
    		e_2.a(0, drawable);
    		
    		e_2.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    	}
    } // b()
    
    
    /**
     * b()
     * 
     * If true, a click on the main button will expand the row and reveal sub-views.
     * 
     * @param isActive
     */
    public final void b(boolean isActive)
    {
    	if(isActive)
    	{
    		this.setClickable(true);
    		this.setFocusable(true);
    		
    		/* 
    		 * By having the row expandable, we must show the expand button so it's not confusing
    		 */
    		
    		e_2.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		this.setClickable(false);
    		this.setFocusable(false);
    		
    		/* 
    		 * By having the row NOT expandable, we must HIDE the expand button so it's not confusing
    		 */
    		
    		e_2.setVisibility(View.GONE);
    		
    		/*
    		 * If the row is expanded and we mark the row not-expandable, the sub-views 
    		 * may still be visible. hide them so the row can be collapsed.
    		 */
    		
    		d.setVisibility(View.GONE);
    	}
    } // b()
    
    
    /**
     * d()
     *
     * Toggles between expanded and collapsed.
     */
    @Override
    public final void d()
    {
        // Any value of f_2 other than 1 counts as collapsed, so the toggle expands.
        a(f_2 == 1 ? 0 : 1);
    } // d()

    
    /**
     * onClick()
     * 
     * A click on the row is handled as a click on the expand button
     */
    @Override
    public void onClick(View view)
    {		
    	e_2.onClick(e_2);
    } // onClick()

} // c
