/*
 * Bottom menu bar that runs in one of two modes chosen in XML. In the default mode it fills a
 * container with six BottomMenuItem children; in custom mode it uses five fixed buttons and labels
 * found in a layout named by an attribute. Construction first inflates the layout and sets
 * isCustom. initView then looks up or builds the buttons, and initAttr applies icons, titles and
 * click handling, with each step branching on isCustom. Clicks go by reflection to
 * onAbstractButtonClicked(View, String) on the hosting context, together with the action string
 * from XML. setButton and getBottomString change and read entries at run time.
 */
package com.seltara.view.sections;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BottomMenuView extends RelativeLayout implements View.OnClickListener {

	private static final int view_layout = R.layout.bottom_menu;
	/**
	 * Indices into this styleable array are hard-coded below: 0 is the action, 1 to 5 the icons, 7
	 * to 11 the titles, 13 the custom flag and 14 the custom layout; the sixth default item reads
	 * 6 and 12.
	 */
	private static final int[] view_styleable = R.styleable.BottomMenuView;

	private static final int button_action = 0;
	private static final int drawable_a = 1;
	private static final int drawable_b = 2;
	private static final int drawable_c = 3;
	private static final int drawable_d = 4;
	private static final int drawable_e = 5;
	private static final int rTitleA = 7;
	private static final int rTitleB = 8;
	private static final int rTitleC = 9;
	private static final int rTitleD = 10;
	private static final int rTitleE = 11;
	private static final int rIsCustomLayout = 13;
	private static final int rLayoutAttr = 14;
	
	/**
	 * Looked up only in custom mode, where each is shown or hidden together with the second (one)
	 * or fourth (three) button; every use is null-checked because a layout may omit them.
	 */
	private static final int rSpiterOne = R.id.spiter_one;
	private static final int rSpiterThree = R.id.spiter_three;
	
	private ImageButton buttonA;
	private ImageButton buttonB;
	private ImageButton buttonC;
	private ImageButton buttonD;
	private ImageButton buttonE;
	private TextView textViewA;
	private TextView textViewB;
	private TextView textViewC;
	private TextView textViewD;
	private TextView textViewE;
	
	/**
	 * Cached after the first click, so the reflective lookup runs only until it succeeds once.
	 */
	private Method onClick;
	/**
	 * One action string shared by every button; it is set only when the action attribute is
	 * present, and click handling is wired only in that case.
	 */
	private String action;
	/**
	 * Boxed flag defaulting to false; only switchInflatedLayout sets it, so the three-argument
	 * constructor always stays in the default mode.
	 */
	private Boolean isCustom = false;
	private int customLayoutResId;
	
    /**
     * Set only in the default mode; it stays null in custom mode.
     */
    private LinearLayout itemContainer;

    public BottomMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Must come first: it inflates the layout and sets isCustom, which both initView and
		// initAttr branch on.
		switchInflatedLayout(context, attrs);

		initView(context);
		initAttr(context, attrs);
	}

	public BottomMenuView(Context context, AttributeSet attrs, int defStyle) {
		// This path never reads the custom flag, so it always inflates the default layout and
		// builds six items even when XML asks for a custom one.
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		
		initView(context);
		initAttr(context, attrs);
	}
	
	private void switchInflatedLayout(Context context, AttributeSet attrs){

	    final TypedArray array = context.obtainStyledAttributes(attrs, view_styleable);
	    
	    if(array.hasValue(rIsCustomLayout)){
	    	isCustom = array.getBoolean(rIsCustomLayout, false);
	    	
	    	if(isCustom){
	    		
	    		// If the layout attribute is absent, the default layout resource is inflated
	    		// instead.
	    		customLayoutResId = array.getResourceId(rLayoutAttr, view_layout);
	    		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	inflater.inflate(customLayoutResId, this, true);
	    		
	    	}else{
	    		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(view_layout, this, true);
		    	
	    	}
		    	
		}else{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(view_layout, this, true);
		}
	    // Recycled only after both branches, because the custom branch still reads from the array.
	    array.recycle();

	}
	
    /**
     * Add 6 buttons to itemContainer
     * 
     * @param context
     */
    private void initView(Context context) {
    	
    	// Custom mode creates nothing; the buttons and labels come from the inflated layout by
    	// fixed ids.
    	if(isCustom){
    		
    		buttonA = (ImageButton) findViewById(R.id.bottom_menu_button_a);
    		buttonB = (ImageButton) findViewById(R.id.bottom_menu_button_b);
    		buttonC = (ImageButton) findViewById(R.id.bottom_menu_button_c);
    		buttonD = (ImageButton) findViewById(R.id.bottom_menu_button_d);
    		buttonE = (ImageButton) findViewById(R.id.bottom_menu_button_e);
    		textViewA = (TextView) findViewById(R.id.bottom_menu_text_a);
    		textViewB = (TextView) findViewById(R.id.bottom_menu_text_b);
    		textViewC = (TextView) findViewById(R.id.bottom_menu_text_c);
    		textViewD = (TextView) findViewById(R.id.bottom_menu_text_d);
    		textViewE = (TextView) findViewById(R.id.bottom_menu_text_e);
    		
    	}else{
	    	itemContainer = (LinearLayout) findViewById(R.id.bottom_menu_icon_container);
	        // Each item's button gets a string tag and an id so callers can tell them apart; for
	        // example the third item (i == 2) gets bottom_menu_three and bottom_menu_button_c.
	        for (int i = 0; i < 6; i++) {
	            BottomMenuItem item = new BottomMenuItem(context);
	            
	            String tagString = null;
	            int resId = 0;
	            if (i == 0) {
	            	item.getSpiter().setVisibility(GONE);
	            	tagString = getResources().getString(R.string.bottom_menu_one); 
	            	resId = R.id.bottom_menu_button_a; 
	            } else if (i == 1) {
	            	tagString = getResources().getString(R.string.bottom_menu_two); 
	            	resId = R.id.bottom_menu_button_b; 
	            } else if (i == 2) {
	            	tagString = getResources().getString(R.string.bottom_menu_three); 
	            	resId = R.id.bottom_menu_button_c; 
	            } else if (i == 3) {
	            	tagString = getResources().getString(R.string.bottom_menu_four); 
	            	resId = R.id.bottom_menu_button_d; 
	            } else if (i == 4) {
	            	tagString = getResources().getString(R.string.bottom_menu_five); 
	            	resId = R.id.bottom_menu_button_e; 
	            } else if (i == 5) {
	            	tagString = getResources().getString(R.string.bottom_menu_six); 
	            	resId = R.id.bottom_menu_button_f; 
	            }
	            // initAttr later copies this tag onto the item itself, so a click handler sees the
	            // same tag whether the item or its button was tapped.
	            item.getButton().setTag(tagString);
	            item.getButton().setId(resId);
	            itemContainer.addView(item);
	        }
        }
    }

    /**
     * Also a dynamic API can update button icon AND button title
     * 
     * @param buttonIndexWithinThree
     * @param resId
     * @param titleString
     */
    public void setButton(int buttonIndexWithinThree, int resId){
    	setButton( buttonIndexWithinThree, resId, "");
    }
    
    /**
     * In custom mode only indices 0 to 4 are handled and anything else is ignored. A resId of 0
     * clears the icon, still sets the title, and hides the button's parent.
     */
    public void setButton(int buttonIndexWithinThree, int resId, String titleString){
    	
    	if(isCustom){
    		
	    	switch (buttonIndexWithinThree) {
				case 0:
					buttonA.setImageResource(resId);
					textViewA.setText(titleString);
					if (resId != 0){
						((View)buttonA.getParent()).setVisibility(View.VISIBLE);
					}else{
						((View)buttonA.getParent()).setVisibility(View.GONE);
					}
					break;
				case 1:
					buttonB.setImageResource(resId);
					textViewB.setText(titleString);
					// The second and fourth buttons also toggle their neighbouring spiter, so each
					// spiter shows only while its button shows.
					ImageView spliter = (ImageView) findViewById(rSpiterOne);
					if (resId != 0){
						if(spliter !=null) spliter.setVisibility(View.VISIBLE);
						((View)buttonB.getParent()).setVisibility(View.VISIBLE);
					}else{
						if(spliter !=null) spliter.setVisibility(View.GONE);
						((View)buttonB.getParent()).setVisibility(View.GONE);
					}
					break;
				case 2:
					buttonC.setImageResource(resId);
					textViewC.setText(titleString);
					if (resId != 0){
						((View)buttonC.getParent()).setVisibility(View.VISIBLE);
					}else{
						((View)buttonC.getParent()).setVisibility(View.GONE);
					}
					break;
				case 3:
					buttonD.setImageResource(resId);
					textViewD.setText(titleString);
					ImageView spliter2 = (ImageView) findViewById(rSpiterThree);
					if (resId != 0)
					{
						if(spliter2 !=null) spliter2.setVisibility(View.VISIBLE);
						((View)buttonD.getParent()).setVisibility(View.VISIBLE);
					}
					else
					{
						if(spliter2 !=null) spliter2.setVisibility(View.GONE);
						((View)buttonD.getParent()).setVisibility(View.GONE);
					}
					break;
				case 4:
					buttonE.setImageResource(resId);
					textViewE.setText(titleString);
					if (resId != 0){
						((View)buttonE.getParent()).setVisibility(View.VISIBLE);
					}else{
						((View)buttonE.getParent()).setVisibility(View.GONE);
					}
					break;
					
			}
    		
    	}else{
        	// In the default mode, indices at or above the child count (six) are ignored. With
        	// resId 0 the item is hidden and its old icon and title stay; a later nonzero call
        	// shows it again with the new ones.
        	if(buttonIndexWithinThree < itemContainer.getChildCount()){
    	    	BottomMenuItem item = (BottomMenuItem)itemContainer.getChildAt(buttonIndexWithinThree);
    	    	if(resId != 0){
        	    	item.getButton().setImageResource(resId);
        	    	item.setText(titleString);
        	    	item.setVisibility(VISIBLE);
    	    	}else{
    	    		item.setVisibility(GONE);
    	    	}
        	}
    	}
    }
    
    private void initAttr(Context context, AttributeSet attrs) {
		final TypedArray array = context.obtainStyledAttributes(attrs, view_styleable);

		// In custom mode each absent icon hides its button's parent and each absent title sets
		// empty text; the literal hasValue indices 1 to 5 match drawable_a to drawable_e.
		if(isCustom){
			
			if (array.hasValue(1)) {
				Drawable drawable = array.getDrawable(drawable_a);
				buttonA.setImageDrawable(drawable);
			} else{
				((View)buttonA.getParent()).setVisibility(View.GONE);
			}
			if (array.hasValue(rTitleA)) {
				String text = array.getString(rTitleA);
			    textViewA.setText(text);
			} else{
			    textViewA.setText("");
			}
			if (array.hasValue(2)) {
				Drawable drawable = array.getDrawable(drawable_b);
				buttonB.setImageDrawable(drawable);
			} else{
				// Hiding the second button also hides spiter_one, matching what setButton does.
				ImageView spliter = (ImageView) findViewById(rSpiterOne);
				if(spliter !=null){
					spliter.setVisibility(View.GONE);
				}
				((View)buttonB.getParent()).setVisibility(View.GONE);
			}
			if (array.hasValue(rTitleB)) {
				String text = array.getString(rTitleB);
			    textViewB.setText(text);
			} else{
			    textViewB.setText("");
			}
			if (array.hasValue(3)) {
				Drawable drawable = array.getDrawable(drawable_c);
				buttonC.setImageDrawable(drawable);
			} else{
				((View)buttonC.getParent()).setVisibility(View.GONE);
			}
			if (array.hasValue(rTitleC)) {
				String text = array.getString(rTitleC);
			    textViewC.setText(text);
			} else{
			    textViewC.setText("");
			}
			if (array.hasValue(4)) {
				Drawable drawable = array.getDrawable(drawable_d);
				buttonD.setImageDrawable(drawable);
			} else{
				ImageView spliter = (ImageView) findViewById(rSpiterThree);
				if(spliter !=null){
					spliter.setVisibility(View.GONE);
				}
				((View)buttonD.getParent()).setVisibility(View.GONE);
			}
			if (array.hasValue(rTitleD)) {
				String text = array.getString(rTitleD);
			    textViewD.setText(text);
			} else{
			    textViewD.setText("");
			}
			if (array.hasValue(5)) {
				Drawable drawable = array.getDrawable(drawable_e);
				buttonE.setImageDrawable(drawable);
			} else{
				((View)buttonE.getParent()).setVisibility(View.GONE);
			}
			if (array.hasValue(rTitleE)) {
				String text = array.getString(rTitleE);
			    textViewE.setText(text);
			} else{
			    textViewE.setText("");
			}
			
			// Both each button and its parent get this view as listener, so a tap on either
			// reaches onClick. Without the action attribute no click handling is installed.
			if (array.hasValue(button_action)) {
				action = array.getString(button_action);

				View v = (View)buttonA.getParent();

					v.setOnClickListener(this);
				buttonA.setOnClickListener(this);
				
				v = (View)buttonB.getParent();

					v.setOnClickListener(this);
				buttonB.setOnClickListener(this);
				
				v = (View)buttonC.getParent();

					v.setOnClickListener(this);
				buttonC.setOnClickListener(this);
				
				v = (View)buttonD.getParent();
					v.setOnClickListener(this);
				buttonD.setOnClickListener(this);
				
				v = (View)buttonE.getParent();
					v.setOnClickListener(this);
				buttonE.setOnClickListener(this);
			} 
			
		}else{
			// In the default mode item i reads icon index i+1 and title index i+7; for example i
			// == 5 gives drawable_e + 1 = 6 and rTitleE + 1 = 12.
			for (int i = 0; i < itemContainer.getChildCount(); i++) {
			    int draw = 0;
			    int title = 0;
			    BottomMenuItem item = (BottomMenuItem) itemContainer.getChildAt(i);
			    if (i == 0) {
			    	draw = drawable_a;
			        title = rTitleA;
			    } else if (i == 1) {
			    	draw = drawable_b;
			        title = rTitleB;
			    } else if (i == 2) {
			    	draw = drawable_c;
			        title = rTitleC;
			    } else if (i == 3) {
			    	draw = drawable_d;
			        title = rTitleD;
			    } else if (i == 4) {
			    	draw = drawable_e;
			        title = rTitleE;
			    } else if (i == 5) {
			    	draw = drawable_e +1;
			        title = rTitleE +1;
			    }
			    if (array.hasValue(draw)) {
			        Drawable drawable = array.getDrawable(draw);
			        item.getButton().setImageDrawable(drawable);
			    } else{
			        // A hidden item still gets its title and click listener below, so a later
			        // setButton call can show it ready to use.
			        item.setVisibility(GONE);
			    }
			    if (array.hasValue(title)) {
			        String text = array.getString(title);
			        item.setText(text);
			    } else{
			        item.getTextView().setText("");
			    }
			    if (array.hasValue(button_action)) {
			        action = array.getString(button_action);
			        // Copies the button's tag to the item, so the view passed to the handler
			        // carries the same tag whichever of the two was tapped.
			        item.setTag(item.getButton().getTag());
			        item.setOnClickListener(this);
			        item.getButton().setOnClickListener(this);
			    } 
			}
		}
		
		array.recycle();
	}

	@Override
	public void onClick(View v) {
		try {
			if (onClick == null) {
				// getMethod finds only public methods, inherited ones included, on the hosting
				// context's class, so the host must declare onAbstractButtonClicked(View, String)
				// as public.
				onClick = getContext().getClass().getMethod("onAbstractButtonClicked", View.class, String.class);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		try {
			// Passes the clicked view (button, its parent, or item) and the shared action string;
			// the reflection exceptions named in the catch clauses are printed and not rethrown.
			onClick.invoke(getContext(), v, action);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the title text of the button at the given index, or null if there is none.
	 */
	public String getBottomString(int buttonIndex){
	    BottomMenuItem item = null;
	     // Custom mode answers indices 0 to 4 and returns the label text even while that button is
	     // hidden.
	     if(isCustom){
	         if(buttonIndex==0)
	             return textViewA.getText().toString();
	         else if(buttonIndex==1)
	             return textViewB.getText().toString();
	         else if(buttonIndex==2)
	             return textViewC.getText().toString();
	         else if(buttonIndex==3)
	             return textViewD.getText().toString();
	         else if(buttonIndex==4)
	             return textViewE.getText().toString();
	         else 
	             return null;
	     }
	     else {
                 // Default mode reads the item's label, which is empty for items that had no title
                 // attribute.
                 if(buttonIndex < itemContainer.getChildCount()){
                     item = (BottomMenuItem) itemContainer.getChildAt(buttonIndex);
                     return   item.getTextView().getText().toString();
                 }
                 return null;
	     }
	}
}
