/*
 * Shows a strip of five text tabs for widget, wallpaper, olab, effect and theme, and marks the
 * selected tab by disabling its view. A click re-enables all tabs, disables the clicked one,
 * enlarges its text and passes the matching Launcher.Tog_title to Launcher.handleOnClick.
 * initState sets the same disabled state without text sizing or a launcher call. Click listeners
 * are attached only once setLauncher has given a non-null Launcher.
 */
package com.oppo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.launcher.expdev.ExpRegionHandler;

public class TogTitle extends LinearLayout
{
	// debug
	private static final boolean DEBUG = false;
	private static final String TAG = "TogTitle";
	
    private final LayoutInflater mInflater;
	private Launcher mLauncher;
	private TextView mTitleWidget;
	private TextView mTitleWallpapar;
	private TextView mTitleEffect;
	private TextView mTitleTheme;
	/**
	 * The five tab views; each is used without a null check, so the inflated layout must contain
	 * all five ids.
	 */
	private TextView mTitleOLab;
	
    public TogTitle(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        // Picks the export-region layout or the default one; either layout must define tog_title_0
        // to tog_title_3 and tog_title_olab.
        if (!ExpRegionHandler.isExportRegion()) {
            mInflater.inflate(R.layout.tog_title, this, true);
        } else {
            mInflater.inflate(R.layout.tog_title_exp, this, true);
        }
        mTitleWidget = (TextView) findViewById(R.id.tog_title_0);
        mTitleWallpapar = (TextView) findViewById(R.id.tog_title_1);
        mTitleOLab = (TextView) findViewById(R.id.tog_title_olab);
        mTitleEffect = (TextView) findViewById(R.id.tog_title_2);
        mTitleTheme = (TextView) findViewById(R.id.tog_title_3);
        // At this point mLauncher is still null, so this call attaches nothing; listeners come
        // from setLauncher.
        startListenClick();
    }
    
    public void setLauncher(Launcher launcher)
    {
    	mLauncher = launcher;
    	// Each call sets a fresh listener on every tab, replacing any earlier one, as long as the
    	// launcher is not null.
    	startListenClick();
    }
    
    /**
     * Local tab keys used only by the listeners; each one is mapped to the Launcher.Tog_title
     * constant of the same name when a tab is clicked.
     */
    enum Tog_title
    {
    	WIDGET, WALLPAPER, OLAB, EFFECT, THEME
    }
    
    /* set initial state */
    public void initState(Launcher.Tog_title tog_title)
    {
    	// back to default state
    	if (true != mTitleWidget.isEnabled())
    		mTitleWidget.setEnabled(true);
    	if (true != mTitleWallpapar.isEnabled())
    		mTitleWallpapar.setEnabled(true);
    	if (true != mTitleOLab.isEnabled())
    		mTitleOLab.setEnabled(true);
    	if (true != mTitleEffect.isEnabled())
    		mTitleEffect.setEnabled(true);
    	if (true != mTitleTheme.isEnabled())
    		mTitleTheme.setEnabled(true);
    	
    	// For each listed value, only that tab ends up disabled, e.g. OLAB leaves the other four
    	// enabled. A null argument throws here, because switching on a null enum throws.
    	switch (tog_title)
    	{
    	case WIDGET:
    		if (mTitleWidget.isEnabled())
        		mTitleWidget.setEnabled(false);
    		break;
    	case WALLPAPER:
        	if (mTitleWallpapar.isEnabled())
        		mTitleWallpapar.setEnabled(false);
        	break;
    	case OLAB:
        	if (mTitleOLab.isEnabled())
        		mTitleOLab.setEnabled(false);
        	break;
    	case EFFECT:
        	if (mTitleEffect.isEnabled())
        		mTitleEffect.setEnabled(false);
        	break;
    	case THEME:
        	if (mTitleTheme.isEnabled())
        		mTitleTheme.setEnabled(false);
        	break;
    	}
    }
    
    private void startListenClick()
    {
    	// Without a launcher, clicks would have nowhere to go, so the tabs stay without listeners.
    	if (mLauncher != null)
    	{
    		mTitleWidget.setOnClickListener(new TogTitleOnClickListener(Tog_title.WIDGET));
    		mTitleWallpapar.setOnClickListener(new TogTitleOnClickListener(Tog_title.WALLPAPER));
    		mTitleOLab.setOnClickListener(new TogTitleOnClickListener(Tog_title.OLAB));
    		mTitleEffect.setOnClickListener(new TogTitleOnClickListener(Tog_title.EFFECT));
    		mTitleTheme.setOnClickListener(new TogTitleOnClickListener(Tog_title.THEME));    		
    	}
    }
	
	/**
	 * One instance per tab, each holding the key of the tab it is attached to.
	 */
	private class TogTitleOnClickListener implements View.OnClickListener
	{
		private Tog_title mTogTitle;
		public TogTitleOnClickListener(Tog_title tog)
		{
			mTogTitle = tog;
		}

		public void onClick(View view)
		{
            if (mLauncher != null) {
                // Stops any app-widget animation on the workspace before the view changes.
                mLauncher.getWorkspace().clearAppWidgetAnimation();
            }
			if (true != mTitleWidget.isEnabled())
				mTitleWidget.setEnabled(true);
			if (true != mTitleWallpapar.isEnabled())
				mTitleWallpapar.setEnabled(true);
			if (true != mTitleOLab.isEnabled())
				mTitleOLab.setEnabled(true);
			if (true != mTitleEffect.isEnabled())
				mTitleEffect.setEnabled(true);
			if (true != mTitleTheme.isEnabled())
				mTitleTheme.setEnabled(true);
			
			// Resets four tabs to 16sp. The OLAB tab is left out here and in the switch, so its
			// size stays as the layout sets it.
			mTitleWidget.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mTitleEffect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mTitleTheme.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mTitleWallpapar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);			
			// Size of the selected tab: clicking THEME leaves widget, wallpaper and effect at 16sp
			// and THEME at 18sp.
			int fontSize = 18;
			switch (mTogTitle)
			{
			case WIDGET:
				if (mTitleWidget.isEnabled())
	        		mTitleWidget.setEnabled(false);
				mTitleWidget.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
				mLauncher.handleOnClick(Launcher.Tog_title.WIDGET);
				break;
			case WALLPAPER:
	        	if (mTitleWallpapar.isEnabled())
	        		mTitleWallpapar.setEnabled(false);
	        	mTitleWallpapar.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
				mLauncher.handleOnClick(Launcher.Tog_title.WALLPAPER);
	        	break;
	        // Only the enabled state and the launcher call apply here; no text size is set.
	        case OLAB:
	        	if (mTitleOLab.isEnabled())
	        		mTitleOLab.setEnabled(false);
	        	mLauncher.handleOnClick(Launcher.Tog_title.OLAB);
	        	break;
			case EFFECT:
	        	if (mTitleEffect.isEnabled())
	        		mTitleEffect.setEnabled(false);
	        	mTitleEffect.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
				mLauncher.handleOnClick(Launcher.Tog_title.EFFECT);
	        	break;
			case THEME:
	        	if (mTitleTheme.isEnabled())
	        		mTitleTheme.setEnabled(false);
	        	mTitleTheme.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
				mLauncher.handleOnClick(Launcher.Tog_title.THEME);
	        	break;
			}
		}
	}

}
