/*
 * Routes hotseat centering and drag handling to one of two helpers, a portrait one and a landscape
 * one, both built over the same hotseat. Every public method re-reads the orientation through
 * isPortrait and forwards to the matching helper. So the helper that handles a call depends on the
 * orientation at the moment of that call, not on when a drag began. Query methods return false
 * when the chosen helper is null, and action methods then do nothing.
 */
package com.android.launcher3.util;

import android.content.Context;

import com.android.launcher3.ColorHotseat;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.oppo.launcher.DebugLog;

public class HotseatCenterLayoutStrategy {
	public static final String TAG = "HotseatCenterLayoutStrategy";
    private HotseatPortraitCenterLayoutHelper mHotseatPortraitCenterLayoutHelper;
    private HotseatLandscapeCenterLayoutHelper mHotseatLandscapeCenterLayoutHelper;

    protected Context mContext = null;
    private ColorHotseat mHotseat;

    /**
     * Both helpers are created here, so dispatch can move between them whenever the hotseat
     * switches between horizontal and vertical, with no rebuilding.
     */
    public HotseatCenterLayoutStrategy(Context context, ColorHotseat hotseat){
        mContext = context;
        mHotseatPortraitCenterLayoutHelper = new HotseatPortraitCenterLayoutHelper(context, hotseat);
        mHotseatLandscapeCenterLayoutHelper = new HotseatLandscapeCenterLayoutHelper(context, hotseat);
        mHotseat = hotseat;
    }
    
    /**
     * A horizontal hotseat counts as portrait; a vertical hotseat sends every dispatch below to
     * the landscape helper.
     */
    public boolean isPortrait() {
    	return !mHotseat.hasVerticalHotseat();
    }
    
    public boolean isMoving() {
    	boolean isPortrait = isPortrait();
        if(isPortrait) {
        	if(mHotseatPortraitCenterLayoutHelper != null)
        		return mHotseatPortraitCenterLayoutHelper.isMoving();
        } else {
        	if(mHotseatLandscapeCenterLayoutHelper != null)
        		return mHotseatLandscapeCenterLayoutHelper.isMoving();
        }
        return false;
    }
    
    public boolean isDragging() {
    	boolean isPortrait = isPortrait();
        if(isPortrait) {
        	if(mHotseatPortraitCenterLayoutHelper != null) 
        		return mHotseatPortraitCenterLayoutHelper.isDragging();
        } else {
        	if(mHotseatLandscapeCenterLayoutHelper != null)
        		return mHotseatLandscapeCenterLayoutHelper.isDragging();
        }
        return false;
    }
    
	public void updateGridSize() {
    	boolean isPortrait = isPortrait();
        if(isPortrait) {
        	if(mHotseatPortraitCenterLayoutHelper == null) 
        		return;
        	mHotseatPortraitCenterLayoutHelper.updateGridSize();
        } else {
        	if(mHotseatLandscapeCenterLayoutHelper == null)
        		return;
        	mHotseatLandscapeCenterLayoutHelper.updateGridSize();
        }
    }
	
	public void dealErrorState() {
    	boolean isPortrait = isPortrait();
    	DebugLog.d(TAG, "dealErrorState isPortrait: "+isPortrait+", isVerticalBarLayout(): "+Launcher.getLauncher(mContext).getDeviceProfile().isVerticalBarLayout());
    	// Equal values mean the hotseat and the device profile disagree: for example, a horizontal
    	// hotseat (isPortrait true) while the profile reports a vertical bar (true). In that case
    	// the method only logs the hotseat children through the portrait helper, whatever the
    	// orientation, and skips any correction.
    	if(isPortrait == Launcher.getLauncher(mContext).getDeviceProfile().isVerticalBarLayout()){
    		mHotseatPortraitCenterLayoutHelper.printHotseatDataState(mHotseat.getShortcutsAndWidgets(), "dealErrorState");
    		return;
    	}
        if(isPortrait) {
        	if(mHotseatPortraitCenterLayoutHelper == null)
        		return;
    		// Here the orientations agree, so the matching helper's own error handling runs with
    		// both flags false.
    		mHotseatPortraitCenterLayoutHelper.dealErrorState(false, false);
        } else {
        	if(mHotseatLandscapeCenterLayoutHelper == null)
        		return;
        	mHotseatLandscapeCenterLayoutHelper.dealErrorState(false, false);
        }
    }
	
	/**
	 * Unlike dealErrorState, this does not consult the device profile. It runs the helper's error
	 * handling only when that helper reports it can check, and passes true as the second flag.
	 */
	public void checkSize() {
    	boolean isPortrait = isPortrait();
        if(isPortrait) {
			if(mHotseatPortraitCenterLayoutHelper == null)
    			return;
    		if (mHotseatPortraitCenterLayoutHelper.canCheckErrorState())
    			mHotseatPortraitCenterLayoutHelper.dealErrorState(false, true);
        } else {
        	if(mHotseatLandscapeCenterLayoutHelper == null)
    			return;
    		if(mHotseatLandscapeCenterLayoutHelper.canCheckErrorState())
    			mHotseatLandscapeCenterLayoutHelper.dealErrorState(false, true);
        }
    }
	
	/**
	 * Each drag callback chooses its helper on its own, so initDragState and the later enter,
	 * over, exit and end calls reach the same helper only while the orientation stays unchanged.
	 */
	public void initDragState(DropTarget.DragObject d) {
		boolean isPortrait = isPortrait();
		if(isPortrait){
			if(mHotseatPortraitCenterLayoutHelper != null) 
        		mHotseatPortraitCenterLayoutHelper.initDragState(d);
		} else {
			if(mHotseatLandscapeCenterLayoutHelper != null) 
        		mHotseatLandscapeCenterLayoutHelper.initDragState(d);
		}
	}
	
	/**
	 * Returns the chosen helper's result for this drag position, or false when that helper is
	 * null.
	 */
	public boolean onDragOver(DropTarget.DragObject d) {
		boolean isPortrait = isPortrait();
		if(isPortrait) {
			if(mHotseatPortraitCenterLayoutHelper != null)
        		return mHotseatPortraitCenterLayoutHelper.onDragOver(d);
		} else {
			if(mHotseatLandscapeCenterLayoutHelper != null)
        		return mHotseatLandscapeCenterLayoutHelper.onDragOver(d);
		}
		return false;
	}
	
	public void onDragEnter(DropTarget.DragObject d) {
		boolean isPortrait = isPortrait();
		if(isPortrait) {
			if(mHotseatPortraitCenterLayoutHelper != null) 
        		mHotseatPortraitCenterLayoutHelper.onDragEnter(d);
		} else {
			if(mHotseatLandscapeCenterLayoutHelper != null) 
        		mHotseatLandscapeCenterLayoutHelper.onDragEnter(d);
		}
	}
	
	public void onDragExit(DropTarget.DragObject d) {
		boolean isPortrait = isPortrait();
		if(isPortrait) {
			if(mHotseatPortraitCenterLayoutHelper != null) 
        		mHotseatPortraitCenterLayoutHelper.onDragExit(d);
		} else {
			if(mHotseatLandscapeCenterLayoutHelper != null) 
        		mHotseatLandscapeCenterLayoutHelper.onDragExit(d);
		}
	}
	
	
	/**
	 * No drag object is passed on here; the helper's onDragEnd always receives false.
	 */
	public void onDragEnd() {
		boolean isPortrait = isPortrait();
		if(isPortrait) {
			if(mHotseatPortraitCenterLayoutHelper != null) 
        		mHotseatPortraitCenterLayoutHelper.onDragEnd(false);
		} else {
			if(mHotseatLandscapeCenterLayoutHelper != null) 
        		mHotseatLandscapeCenterLayoutHelper.onDragEnd(false);
		}
	}
	
	public void resetLayout() {
		boolean isPortrait = isPortrait();
		if(isPortrait) {
			if(mHotseatPortraitCenterLayoutHelper != null) 
        		mHotseatPortraitCenterLayoutHelper.resetLayout();
		} else {
			if(mHotseatLandscapeCenterLayoutHelper != null) 
        		mHotseatLandscapeCenterLayoutHelper.resetLayout();
		}
	}
	
	/**
	 * Only the helper for the current orientation is told to finish; the other helper's animation
	 * is not touched by this call.
	 */
	public void finishAnimation() {
		boolean isPortrait = isPortrait();
		if(isPortrait){
			if(mHotseatPortraitCenterLayoutHelper != null)
        		mHotseatPortraitCenterLayoutHelper.finishAnimation();
		} else {
			if(mHotseatLandscapeCenterLayoutHelper != null) 
        		mHotseatLandscapeCenterLayoutHelper.finishAnimation();
		}
	}
}
