/*
 * Arranges the positive, negative and neutral dialog buttons inside a LinearLayout, either side by
 * side with thin dividers or stacked in a column. Each measure pass first measures normally to
 * learn the width. On first use it finds the buttons, dividers and sibling panels by id. It then
 * checks whether every visible button's text fits its equal share of the width. If the text fits
 * and a column is not forced, the children are reset to a weighted row; otherwise they are reset
 * to a column, and each button's padding and minimum height are tuned to which buttons and panels
 * are visible. The pass ends with another measure so the changed params take effect.
 */
package color.support.v7.internal.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import color.support.v7.appcompat.R;

/**
 * A {@link android.widget.LinearLayout} holding the alert dialog buttons. The buttons are laid out
 * horizontally with dividers between them, and are stacked vertically when a button's text does not
 * fit into its share of the width or when vertical layout is forced.
 */
public class ButtonBarLayout extends LinearLayout {

    private Context mContext;
    
    /**
     * Dialog buttons, looked up by the standard button1, button2 and button3 ids during the first
     * measure pass rather than in a constructor.
     */
    private Button         mPosButton;
    private Button         mNegButton;
    private Button         mNeuButton;
    
    /**
     * Divider views placed between buttons; their size, margins and visibility are rewritten on
     * orientation switches and on every measure.
     */
    private View           dividerView1;
    private View           dividerView2;
    
    /**
     * The parent view and the three panels found inside it; in a forced column their visibility
     * decides the extra padding, corner background and divider choice.
     */
    private View           parentPanel;
    private View           customPanel;
    private View           contentPanel;
    private View		   mTopPanel;
    
    /**
     * Pixel sizes read once from dimension resources in the three-argument constructor.
     */
    private int mHorButHorPadding;
    private int mVerButHorPadding;
    private int mVerButVerPadding;
    private int mButDividerSize;
    private int mVerButMinHeight;
    /**
     * Extra padding added to the top or bottom edge of a stacked button, and also to its minimum
     * height once per padded edge, so two padded edges add it twice.
     */
    private int mVerButPaddingOffset;
    private int mHorButPanelMinHeight;

    private int verButDividerHorMargin;
    private int mVerButDividerVerMargin;
	private int horButDividerVerMargin;
	
	/**
	 * When set, the buttons always stack, and the panel-aware padding, corner-background and
	 * divider rules below apply instead of the overflow rules.
	 */
	private boolean forceVertical;

    public ButtonBarLayout(Context context) {
        super(context, null);
    }

    public ButtonBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * getDimensionPixelSize converts each dimension to whole pixels, so all spacing math below is
     * integer.
     */
    public ButtonBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        mHorButHorPadding = context.getResources().getDimensionPixelSize(R.dimen.color_alert_dialog_button_horizontal_padding);
        mVerButHorPadding = context.getResources().getDimensionPixelSize(R.dimen.color_alert_dialog_button_vertical_padding);
        mButDividerSize = context.getResources().getDimensionPixelSize(R.dimen.color_delete_alert_dialog_divider_height);
        mVerButMinHeight = context.getResources().getDimensionPixelSize(R.dimen.color_delete_alert_dialog_button_height);
        mVerButPaddingOffset = context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_item_padding_offset);
        mVerButVerPadding = context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_list_item_padding_top);

        verButDividerHorMargin = context.getResources().getDimensionPixelSize(R.dimen.color_alert_dialog_vertical_button_divider_horizontal_margin);
        mVerButDividerVerMargin = context.getResources().getDimensionPixelSize(R.dimen.color_alert_dialog_vertical_button_divider_vertical_margin);
        horButDividerVerMargin = context.getResources().getDimensionPixelSize(R.dimen.color_alert_dialog_horizontal_button_divider_vertical_margin);
        mHorButPanelMinHeight = context.getResources().getDimensionPixelSize(R.dimen.color_alert_dialog_button_height);
    }
    
    /**
     * Only stores the flag; nothing here requests a layout, so the change shows at the next
     * measure pass.
     */
    public void setForceVertical(boolean flag) {
    	forceVertical = flag;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first measure gives getMeasuredWidth a value for the fit check below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Any missing reference triggers a fresh lookup of all of them. The panels are searched in
        // the parent, so the layout must already have a View parent, and every id must resolve
        // because isVisible dereferences each view.
        if (mPosButton == null || mNegButton == null || mNeuButton == null  
                || dividerView1 == null || dividerView2 == null  
                || parentPanel == null || mTopPanel == null || contentPanel == null || customPanel == null) {
            mPosButton = (Button)findViewById(android.R.id.button1);
            mNegButton = (Button)findViewById(android.R.id.button2);
            mNeuButton = (Button)findViewById(android.R.id.button3);

            dividerView1 = findViewById(R.id.color_dialog_button_divider_1);
            dividerView2 = findViewById(R.id.color_dialog_button_divider_2);

            parentPanel =  (View) getParent();
        	mTopPanel = parentPanel.findViewById(R.id.topPanel);
        	contentPanel = parentPanel.findViewById(R.id.contentPanel);
        	customPanel = parentPanel.findViewById(R.id.customPanel);
        }

        // A local copy, so overflowing text can force a column for this pass only without changing
        // the stored flag.
        boolean force = forceVertical;
        
        if (!force) {
            int totalWidth = getMeasuredWidth();

            int buttonCount = getButtonCount();

            // With no visible button no fit check runs, and the row layout is kept.
            if (buttonCount != 0) {
                // Example: width 900, three visible buttons and divider 3 give (900 - 2 * 3) / 3 =
                // 298 per button; with horizontal padding 24, the text may use 298 - 48 = 250
                // pixels. Integer division truncates.
                int buttonWidth = (totalWidth - (buttonCount - 1) * mButDividerSize) / buttonCount;
                int allowanceWidth = buttonWidth - mHorButHorPadding * 2;
                // Hidden buttons report zero width, so they never force a column.
                int posNeededWidth = getButtonTextWidth(mPosButton);
                int negNeededWidth = getButtonTextWidth(mNegButton);
                int neuNeededWidth = getButtonTextWidth(mNeuButton);

                // Stack the buttons vertically if any text does not fit its horizontal share
                if (posNeededWidth > allowanceWidth || negNeededWidth > allowanceWidth
                        || neuNeededWidth > allowanceWidth) {
                    force = true;
                }
            }

            if (!force) {
                // Params are rebuilt only when switching from a column to a row; while the layout
                // is already horizontal they are left as previously set.
                if (isVertical()) {
                    setOrientation(LinearLayout.HORIZONTAL);

                    // The row's height floor comes from the layout itself. Buttons use
                    // MATCH_PARENT height, so their own minimum heights are cleared below.
                    setMinimumHeight(mHorButPanelMinHeight);

                    LayoutParams paras = (LayoutParams) dividerView1.getLayoutParams();
                    paras.width = mButDividerSize;
                    paras.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    paras.setMarginStart(0);
                    paras.setMarginEnd(0);
                    paras.bottomMargin = horButDividerVerMargin;
                    paras.topMargin = horButDividerVerMargin;
                    dividerView1.setLayoutParams(paras);
                    // bringChildToFront moves a child to the end of the child list. This sequence
                    // leaves divider1, neutral, divider2 and positive last, in that order, with
                    // the negative button ahead of all four.
                    bringChildToFront(dividerView1);

                    paras = (LayoutParams) mNeuButton.getLayoutParams();
                    // Zero width with weight 1 splits the width left after the dividers equally
                    // among the visible buttons.
                    paras.weight = 1;
                    paras.width = 0;
                    paras.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mNeuButton.setLayoutParams(paras);
                    mNeuButton.setPaddingRelative(mHorButHorPadding, 0, mHorButHorPadding, 0);
                    mNeuButton.setMinHeight(0);
                    bringChildToFront(mNeuButton);

                    paras = (LayoutParams) dividerView2.getLayoutParams();
                    paras.width = mButDividerSize;
                    paras.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    paras.setMarginStart(0);
                    paras.setMarginEnd(0);
                    paras.bottomMargin = horButDividerVerMargin;
                    paras.topMargin = horButDividerVerMargin;
                    dividerView2.setLayoutParams(paras);
                    bringChildToFront(dividerView2);

                    paras = (LayoutParams) mPosButton.getLayoutParams();
                    paras.weight = 1;
                    paras.width = 0;
                    paras.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mPosButton.setLayoutParams(paras);
                    mPosButton.setPaddingRelative(mHorButHorPadding, 0, mHorButHorPadding, 0);
                    mPosButton.setMinHeight(0);
                    bringChildToFront(mPosButton);

                    paras = (LayoutParams) mNegButton.getLayoutParams();
                    paras.weight = 1;
                    paras.width = 0;
                    paras.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mNegButton.setLayoutParams(paras);
                    mNegButton.setPaddingRelative(mHorButHorPadding, 0, mHorButHorPadding, 0);
                    mNegButton.setMinHeight(0);
                }

                // In the row order negative, divider1, neutral, divider2, positive, divider2 sits
                // next to the positive button when it is one of two. Otherwise the pair is
                // negative and neutral, which divider1 separates.
                if (getButtonCount() == 2) {
                    if (isVisible(mPosButton)) {
                        dividerView1.setVisibility(GONE);
                        dividerView2.setVisibility(VISIBLE);
                    } else {
                        dividerView1.setVisibility(VISIBLE);
                        dividerView2.setVisibility(GONE);
                    }
                } else if (getButtonCount() == 3) {
                    dividerView1.setVisibility(VISIBLE);
                    dividerView2.setVisibility(VISIBLE);
                } else {
                    dividerView1.setVisibility(GONE);
                    dividerView2.setVisibility(GONE);
                }
                
                // Measure again so the new orientation, weights and divider visibility apply;
                // returning skips all the column rules below.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                return;
            }
        }

        // Column params are rebuilt only when switching from a row. bringChildToFront moves
        // neutral, divider2 and negative to the end in that order, leaving divider1 and positive
        // ahead of them.
        if (!isVertical()) {
            setOrientation(LinearLayout.VERTICAL);

            // Clears the row's height floor, so the column's height is the sum of its children.
            setMinimumHeight(0);

            LayoutParams paras = (LayoutParams) mNeuButton.getLayoutParams();
            paras.weight = 0;
            // Full width with zero weight makes each stacked button span the column and wrap its
            // own height.
            paras.width = ViewGroup.LayoutParams.MATCH_PARENT;
            paras.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mNeuButton.setLayoutParams(paras);
            
            mNeuButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding, mVerButHorPadding, mVerButVerPadding);
            mNeuButton.setMinHeight(mVerButMinHeight);
            
            bringChildToFront(mNeuButton);

            paras = (LayoutParams) dividerView2.getLayoutParams();
            paras.width = ViewGroup.LayoutParams.MATCH_PARENT;
            paras.height = mButDividerSize;
            // Column dividers become full-width lines inset by the horizontal margin.
            paras.setMarginStart(verButDividerHorMargin);
            paras.setMarginEnd(verButDividerHorMargin);
            paras.topMargin = 0;
            paras.bottomMargin = 0;
            dividerView2.setLayoutParams(paras);
            bringChildToFront(dividerView2);

            paras = (LayoutParams) mNegButton.getLayoutParams();
            paras.weight = 0;
            paras.width = ViewGroup.LayoutParams.MATCH_PARENT;
            paras.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mNegButton.setLayoutParams(paras);
            // Negative gets the offset on its bottom padding and on its minimum height; positive
            // gets it on its top edge instead.
            mNegButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding, mVerButHorPadding, mVerButVerPadding + mVerButPaddingOffset);
            mNegButton.setMinHeight(mVerButMinHeight + mVerButPaddingOffset);
            bringChildToFront(mNegButton);

            paras = (LayoutParams) dividerView1.getLayoutParams();
            paras.width = ViewGroup.LayoutParams.MATCH_PARENT;
            paras.height = mButDividerSize;
            paras.setMarginStart(verButDividerHorMargin);
            paras.setMarginEnd(verButDividerHorMargin);
            paras.topMargin = mVerButDividerVerMargin;
            paras.bottomMargin = 0;
            dividerView1.setLayoutParams(paras);

            paras = (LayoutParams) mPosButton.getLayoutParams();
            paras.weight = 0;
            paras.width = ViewGroup.LayoutParams.MATCH_PARENT;
            paras.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mPosButton.setLayoutParams(paras);

            mPosButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding + mVerButPaddingOffset, mVerButHorPadding, mVerButVerPadding);
            mPosButton.setMinHeight(mVerButMinHeight + mVerButPaddingOffset);
        }

        // These padding rules run on every column measure, so they overwrite the padding just set
        // during a switch. Each padded edge adds mVerButPaddingOffset to that edge and once to the
        // minimum height.
        if (forceVertical) {
            // Negative keeps plain padding when anything else is shown with it. It gets an extra
            // top offset only when it is the sole visible button and all three panels are hidden.
            if (isVisible(mNegButton)) {
                if (isVisible(mPosButton) || isVisible(mNeuButton) 
                        || isVisible(mTopPanel) || isVisible(contentPanel) || isVisible(customPanel)) {
                    mNegButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding, mVerButHorPadding, mVerButVerPadding);
                    mNegButton.setMinHeight(mVerButMinHeight);
                } else {
                    mNegButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding + mVerButPaddingOffset, mVerButHorPadding, mVerButVerPadding);
                    mNegButton.setMinHeight(mVerButMinHeight + mVerButPaddingOffset);
                }
            }

            // Example: neutral and negative shown, positive and all panels hidden, minimum 48 and
            // offset 8. Both edges get the offset, and the minimum height becomes 48 + 2 * 8 = 64.
            if (isVisible(mNeuButton)) {
                if (isVisible(mNegButton)) {
                    if (isVisible(mPosButton) 
                            || isVisible(mTopPanel) || isVisible(contentPanel) || isVisible(customPanel)) {
                        mNeuButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding, mVerButHorPadding, mVerButVerPadding + mVerButPaddingOffset);
                        mNeuButton.setMinHeight(mVerButMinHeight + mVerButPaddingOffset);
                    } else {
                        mNeuButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding + mVerButPaddingOffset, mVerButHorPadding, mVerButVerPadding + mVerButPaddingOffset);
                        mNeuButton.setMinHeight(mVerButMinHeight + mVerButPaddingOffset * 2);
                    }
                } else {
                    if (isVisible(mPosButton) 
                            || isVisible(mTopPanel) || isVisible(contentPanel) || isVisible(customPanel)) {
                        mNeuButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding, mVerButHorPadding, mVerButVerPadding);
                        mNeuButton.setMinHeight(mVerButMinHeight);
                    } else {
                        mNeuButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding + mVerButPaddingOffset, mVerButHorPadding, mVerButVerPadding);
                        mNeuButton.setMinHeight(mVerButMinHeight + mVerButPaddingOffset);
                    }
                }
            }

            // Positive's padding depends on the panels first. With a panel shown, the top stays
            // plain and the bottom gets the offset only when exactly one other button is shown.
            // With no panel, the top always gets the offset, and the bottom also does when exactly
            // one other button is shown.
            if (isVisible(mPosButton)) {
                if (isVisible(mTopPanel) || isVisible(contentPanel) || isVisible(customPanel)) {
                    if (isVisible(mNegButton)) {
                        if (isVisible(mNeuButton)) {
                            mPosButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding, mVerButHorPadding, mVerButVerPadding);
                            mPosButton.setMinHeight(mVerButMinHeight);
                        } else {
                            mPosButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding, mVerButHorPadding, mVerButVerPadding + mVerButPaddingOffset);
                            mPosButton.setMinHeight(mVerButMinHeight + mVerButPaddingOffset);
                        }
                    } else {
                        if (isVisible(mNeuButton)) {
                            mPosButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding, mVerButHorPadding, mVerButVerPadding + mVerButPaddingOffset);
                            mPosButton.setMinHeight(mVerButMinHeight + mVerButPaddingOffset);
                        } else {
                            mPosButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding, mVerButHorPadding, mVerButVerPadding);
                            mPosButton.setMinHeight(mVerButMinHeight);
                        }
                    }
                } else {
                    if (isVisible(mNegButton)) {
                        if (isVisible(mNeuButton)) {
                            mPosButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding + mVerButPaddingOffset, mVerButHorPadding, mVerButVerPadding);
                            mPosButton.setMinHeight(mVerButMinHeight + mVerButPaddingOffset);
                        } else {
                            mPosButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding + mVerButPaddingOffset, mVerButHorPadding, mVerButVerPadding + mVerButPaddingOffset);
                            mPosButton.setMinHeight(mVerButMinHeight + mVerButPaddingOffset * 2);
                        }
                    } else {
                        if (isVisible(mNeuButton)) {
                            mPosButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding + mVerButPaddingOffset, mVerButHorPadding, mVerButVerPadding + mVerButPaddingOffset);
                            mPosButton.setMinHeight(mVerButMinHeight + mVerButPaddingOffset * 2);
                        }else{
                            mPosButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding + mVerButPaddingOffset, mVerButHorPadding, mVerButVerPadding);
                            mPosButton.setMinHeight(mVerButMinHeight + mVerButPaddingOffset);
                        }
                    }
                }
            }

        } else {
            // In a column caused by overflowing text, the panels are ignored. The offset goes only
            // on the bottom edge of the last visible button in the order positive, neutral,
            // negative.
            if (isVisible(mPosButton)) {
                if (isVisible(mNeuButton) || isVisible(mNegButton)) {
                    mPosButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding, mVerButHorPadding, mVerButVerPadding);
                    mPosButton.setMinHeight(mVerButMinHeight);
                } else {
                    mPosButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding, mVerButHorPadding, mVerButVerPadding + mVerButPaddingOffset);
                    mPosButton.setMinHeight(mVerButMinHeight + mVerButPaddingOffset);
                }
            }

            if (isVisible(mNeuButton)) {
                if (isVisible(mPosButton)) {
                    if (isVisible(mNegButton)) {
                        mNeuButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding, mVerButHorPadding, mVerButVerPadding);
                        mNeuButton.setMinHeight(mVerButMinHeight);
                    } else {
                        mNeuButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding, mVerButHorPadding, mVerButVerPadding + mVerButPaddingOffset);
                        mNeuButton.setMinHeight(mVerButMinHeight + mVerButPaddingOffset);
                    }
                } else {
                    if (isVisible(mNegButton)) {
                        mNeuButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding, mVerButHorPadding, mVerButVerPadding);
                        mNeuButton.setMinHeight(mVerButMinHeight);
                    } else {
                        mNeuButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding, mVerButHorPadding, mVerButVerPadding + mVerButPaddingOffset);
                        mNeuButton.setMinHeight(mVerButMinHeight + mVerButPaddingOffset);
                    }
                }
            }

            if (isVisible(mNegButton)) {
                mNegButton.setPaddingRelative(mVerButHorPadding, mVerButVerPadding, mVerButHorPadding, mVerButVerPadding + mVerButPaddingOffset);
                mNegButton.setMinHeight(mVerButMinHeight + mVerButPaddingOffset);
            }
        }

        // In a forced column with no panel shown, one button receives the corner background. With
        // one button shown it is that button; with two it is positive if shown, else neutral; with
        // three it is positive.
        if (forceVertical && 
                !isVisible(mTopPanel)
                && !isVisible(contentPanel)
                && !isVisible(customPanel)) {
            if (getButtonCount() == 1) {
                if (isVisible(mPosButton)) {
                    mPosButton.setBackgroundResource(R.drawable.color_alert_bottom_dialog_corner_button_background);
                } else if (isVisible(mNeuButton)) {
                    mNeuButton.setBackgroundResource(R.drawable.color_alert_bottom_dialog_corner_button_background);
                } else {
                    mNegButton.setBackgroundResource(R.drawable.color_alert_bottom_dialog_corner_button_background);
                }
            } else if (getButtonCount() == 2) {
                if (isVisible(mPosButton)) {
                    mPosButton.setBackgroundResource(R.drawable.color_alert_bottom_dialog_corner_button_background);
                } else {
                    mNeuButton.setBackgroundResource(R.drawable.color_alert_bottom_dialog_corner_button_background);
                }
            } else if (getButtonCount() == 3) {
                mPosButton.setBackgroundResource(R.drawable.color_alert_bottom_dialog_corner_button_background);
            }
        }

        // In a forced column divider1 is always hidden. divider2 shows only when the negative
        // button is visible together with another button or a panel.
        if (forceVertical) {
            if (getButtonCount() != 0) {
                if (isVisible(mNegButton)) {
                    if (isVisible(mNeuButton) || isVisible(mPosButton) 
                            || isVisible(mTopPanel) || isVisible(contentPanel) || isVisible(customPanel)) {
                        dividerView1.setVisibility(GONE);
                        dividerView2.setVisibility(VISIBLE);
                    } else {
                        dividerView1.setVisibility(GONE);
                        dividerView2.setVisibility(GONE);
                    }
                } else {
                    dividerView1.setVisibility(GONE);
                    dividerView2.setVisibility(GONE);
                }
            } else {
                dividerView1.setVisibility(GONE);
                dividerView2.setVisibility(GONE);
            }
		} else {
        	// An overflow column hides divider1 with INVISIBLE, which keeps its height and top
        	// margin in the layout as spacing, while divider2 is GONE and takes no space.
        	if (getButtonCount() != 0) {
                dividerView1.setVisibility(INVISIBLE);
                dividerView2.setVisibility(GONE);
            } else {
                dividerView1.setVisibility(GONE);
                dividerView2.setVisibility(GONE);
            }
        }

        // Measure once more so the changed padding, params, backgrounds and visibility take
        // effect.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns the pixel width of the label alone, without padding, truncated to int. Null or
     * non-VISIBLE buttons return 0.
     */
    private static int getButtonTextWidth(Button button) {
        if (button == null || button.getVisibility() != VISIBLE) {
            return 0;
        } else {
        	int textWidth;
                // isAllCaps exists on TextView from API 28, and the short-circuit keeps older
                // versions from calling it; those measure the text as stored. toUpperCase uses the
                // default locale.
                if (Build.VERSION.SDK_INT >= 28 && button.isAllCaps()) {
                	String text = button.getText().toString();
                    textWidth = (int)button.getPaint().measureText(text.toUpperCase());
                } else {
                	String text = button.getText().toString();
                    textWidth = (int)button.getPaint().measureText(text);
                }
	            return textWidth;
        }
    }

    /**
     * Counts only VISIBLE buttons; INVISIBLE and GONE buttons are both left out. All three
     * references must be non-null here.
     */
    private int getButtonCount() {
        int count = 0;

        if (isVisible(mPosButton))
        	++count;
        if (isVisible(mNegButton))
        	++count;
        if (isVisible(mNeuButton))
        	++count;

        return count;
    }

    private boolean isVertical() {
        return (getOrientation() == LinearLayout.VERTICAL);
    }

    /**
     * Dereferences its argument, so a null view throws NullPointerException. INVISIBLE counts as
     * not visible.
     */
    private static boolean isVisible(View button) {
        return (button.getVisibility() == VISIBLE);
    }
}
