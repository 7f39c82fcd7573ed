/*
 * A full-screen swipe viewer for a list of MediaItem entries passed in the intent ("image" for the
 * list, "id" for the start index). A ViewPager shows one ImageDetailFragment per item, and the
 * custom action bar tracks the position as "n of total". A bottom menu offers previous, next, edit
 * and share. The action bar and bottom menu are hidden together: after a delay on resume, when a
 * drag starts, or when the low-profile system UI flag is set. A single tap toggles them. A single
 * Timer field holds the pending hide; it is replaced on each schedule and cancelled on pause and
 * on tap.
 */
package com.seltara.sections.mygallery;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.seltara.sections.journal.photo.EditPhotoActivity;
import com.seltara.sections.journal.photo.entity.MediaItem;
import com.seltara.sections.journal.photo.util.DeviceUtil;
import com.seltara.sections.journal.photo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FullImageActivity extends FragmentActivity implements OnClickListener {

	// ui configuration
	private static int rBottomMenu 						= R.id.full_image_bottom_menu;
	private static int rBtnBack 						= R.id.full_image_btn_left;
	private static int rBtnNext 						= R.id.full_image_btn_right;
	private static int rBtnShare 						= R.id.full_image_btn_share;
	private static int rBtnEdit 						= R.id.full_image_btn_edit;
	
	/**
	 * 30 multiplied by DeviceUtil.scaleFactor and truncated to an int, used as the gap between
	 * pager pages.
	 */
	private final int PAGER_MARGIN = (int)(30 * DeviceUtil.scaleFactor);
	
	private ImagePagerAdapter mAdapter;
	private GalleryViewPager mPager;
	private List<MediaItem> uris;
	private ActionBar actionBar;
	private TextView totalTextView;
	private GestureDetector mGuestureListener;
	private Timer timer;
	
	//Bottom menu variables
	private LinearLayout bottomMenuLayout;
	private ImageView btnNext, btnBack, btnEdit, btnShare;
	/**
	 * The last requested bottom menu state. It starts null, so the first showHideBottomView call
	 * always animates.
	 */
	private Boolean isShowBottom;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("CameraFlow", "Activity Result:" + resultCode );
		// When EditPhotoActivity returns RESULT_FIRST_USER, the same code is passed on to this
		// activity's caller and the viewer closes. Other result codes leave the viewer open.
		if( resultCode == RESULT_FIRST_USER ) {
			setResult(resultCode);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		// getExtras() must be non-null. "id" is the start index, and "image" must be a serialized
		// List of MediaItem.
		int position = i.getExtras().getInt("id");
		uris = (List<MediaItem>) i.getExtras().getSerializable("image");
		setContentView(R.layout.fulll_image_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mGuestureListener = new GestureDetector(this, new GuestureListener());
		// The custom action bar is inflated without a parent. Its count label is filled by
		// setActionBarTitle but starts hidden (GONE), and its back button is routed to this
		// activity's onClick.
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.gallery_action_bar, null);
        totalTextView = (TextView) actionBarLayout.findViewById(R.id.total);
        totalTextView.setTextColor(Color.WHITE);
        totalTextView.setVisibility(View.GONE);
        actionBarLayout.findViewById(R.id.back).setOnClickListener(this);
        actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(actionBarLayout);
        // This only needs uris and totalTextView, so it can run before the pager exists.
        setActionBarTitle(position);
        
        bottomMenuLayout = (LinearLayout) findViewById(rBottomMenu);
        btnNext = (ImageView) findViewById(rBtnNext);
        btnBack = (ImageView) findViewById(rBtnBack);
        btnEdit = (ImageView) findViewById(rBtnEdit);
        btnShare= (ImageView) findViewById(rBtnShare);
        
        btnNext.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next only moves while a later index exists, so on the last page it does nothing.
				// Back below is guarded the same way at index 0.
				if( (mPager.getCurrentItem() + 1) < uris.size() ) {
					mPager.setCurrentItem(mPager.getCurrentItem() + 1);
				}
			}
		});
        
        btnBack.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( (mPager.getCurrentItem() - 1) >= 0  ) {
					mPager.setCurrentItem(mPager.getCurrentItem() - 1);
				}
			}
		});
        
        btnEdit.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				//Open Edit menu
				ArrayList<String> stickerPaths 				= getIntent().getStringArrayListExtra( "STICKER_PARAM" );
				ArrayList<String> stickerNewArrayList 	= getIntent().getStringArrayListExtra( "IS_NEW_STICKER" );
				MediaItem item 	= uris.get(mPager.getCurrentItem());
				Intent i = new Intent(FullImageActivity.this, EditPhotoActivity.class);
				i.putExtra( "ImagePath" , item.assetUrl );
				i.putStringArrayListExtra("STICKER_PARAM", stickerPaths);
				i.putStringArrayListExtra("IS_NEW_STICKER", stickerNewArrayList);
				i.putExtra("initWithAction", 1);
				startActivityForResult(i, 1);							//waiting onActivityResult
			}
		});	
        
        btnShare.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The file is shared as a content URI from the FileProvider whose authority is the
				// package name plus ".fileprovider", with a temporary read grant for the receiving
				// app. If the file is missing, the click only logs.
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("image/jpeg");
				MediaItem item = uris.get(mPager.getCurrentItem());
				File sImageFile = new File (item.assetUrl);
				if (sImageFile.exists()) {
					Log.d("CameraFlow", "Get image sucess:"+sImageFile.getName() );
					sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(FullImageActivity.this, getPackageName() + ".fileprovider", sImageFile) );
					sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(sharingIntent, "Share via"));
				}else{
					Log.d("CameraFlow", "Get image fail");
				}
			}
		});
        
		
		mPager = (GalleryViewPager) findViewById(R.id.pager);
		// The adapter's page count is fixed to the list size at this point. An offscreen limit of
		// 2 keeps two pages on each side of the current one alive.
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
				uris.size());
		mPager.setAdapter(mAdapter);	
		mPager.setPageMargin(PAGER_MARGIN);
		mPager.setOffscreenPageLimit(2);

		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				// State 1 equals ViewPager.SCROLL_STATE_DRAGGING, so the menus slide away as soon
				// as the user starts a swipe, but only if the action bar is showing.
				if( state == 1 ) {	//Scroll Start
					if( actionBar.isShowing() ) {
						actionBar.hide();
						showHideBottomView(false); //Hide bottom menu
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setActionBarTitle(position);
			}
		
		});

		// This mirrors the low-profile flag into the menus: when the flag is set they hide, and
		// when it clears they show.
		mPager.setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
			
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				if( (visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0 ){
			       actionBar.hide();
			       showHideBottomView(false);	//Hide bottom menu
			   } else {   
			       actionBar.show();
			       showHideBottomView(true);	//Show bottom menu
			   }
			}
		});

		// The start page is set only after the adapter is attached, so the pager opens on the
		// tapped image.
		mPager.setCurrentItem(position);
	}

	/**
	 * Each call cancels any earlier Timer and keeps only the newest one in timer, so at most one
	 * hide is pending.
	 */
	private void hideActionBarByTime(int delayTime) {
		if( timer != null ) {
			timer.cancel();
		}
		// A new Timer is needed each time, because a cancelled Timer cannot schedule further
		// tasks.
		timer = new Timer();
		hideTimerTask timerTask = new hideTimerTask();
		timer.schedule(timerTask, delayTime);
	}

	class hideTimerTask extends TimerTask{
		@Override
		public void run() {
			// TimerTask runs on the Timer's background thread, so the view changes are posted to
			// the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					actionBar.hide();
					showHideBottomView( false );	//Hide bottom menu
					// Setting low profile also fires the system UI listener above, which hides the
					// same views again without effect.
					mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				}
			});
		}
	}
	
	/**
	 * Bottom view animation
	 * @param isShow whether the bottom menu is shown or hidden
	 */
	private void showHideBottomView( Boolean isShow ) {
		// Repeated requests for the state already shown are ignored, so the slide does not
		// restart.
		if( isShow != isShowBottom ) {
			/**
			 * Remember the bottom menu visibility
			 */
			isShowBottom = isShow;
			TranslateAnimation anim;

			/**
			 * Slide the bottom menu in or out
			 */
			if( isShow ) 	{	anim = new TranslateAnimation(0, 0, bottomMenuLayout.getHeight() * 2 , 0 );	
			}else 			{	anim = new TranslateAnimation(0, 0, 0, bottomMenuLayout.getHeight() * 2 );		}
			anim.setDuration(100);
			
			anim.setAnimationListener( new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The menu is made visible at the start of either slide, so sliding in can be
					// seen. It is set to GONE only when a hide finishes.
					bottomMenuLayout.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					if( isShow ) { 	bottomMenuLayout.setVisibility( View.VISIBLE );
					}else 		 { 	bottomMenuLayout.setVisibility( View.GONE );}
				}
			});

			// fillAfter keeps the end translation after the 100 ms animation.
			anim.setFillAfter(true);
			bottomMenuLayout.startAnimation(anim);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume schedules a hide 2000 ms later; onPause cancels it.
		hideActionBarByTime(2000);
	}

	@Override
	protected void onPause() {
		// Clearing the timer on pause stops a hide from firing while the activity is in the
		// background.
		if( timer != null ) {
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private final int mSize;

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is built for each requested position from that item's asset path.
			// FragmentStatePagerAdapter may destroy pages and ask again.
			return ImageDetailFragment
					.newInstance(uris.get(position).assetUrl);
		}
	}

	private void setActionBarTitle(int position) {
        	if (totalTextView != null) {
        		// The position is zero-based, so position 0 of 5 items shows "1 of 5".
        		totalTextView.setText(String.format("%d of %d", position + 1, uris.size()));
        	}
    }
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		Log.d("pager", "on click");
		// Only the action bar back button is handled. It runs the normal back behaviour and then
		// applies the slide-out-to-right animation.
		if (v.getId() == R.id.back) {
            onBackPressed();
            DCGlobal.FragmentActivityUtils.setActivityAnimation(this, DCGlobal.FragmentActivityUtils.AnimationType.SlideoutToRight);
        }
	}
	
	private class GuestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A tap first cancels any pending hide. If the menus are hidden (low profile), they
			// are shown and a new hide is scheduled for 2500 ms later. Otherwise they are hidden
			// at once.
			if( timer != null ) {
				timer.cancel();
			}
			int vis = mPager.getSystemUiVisibility();
			if( (vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0 ){
				mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		       	actionBar.show();
		       	showHideBottomView(true);	//Show bottom menu
		       	hideActionBarByTime(2500);
			} else {   
			   	mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		       	actionBar.hide();
		       	showHideBottomView(false);	//Hide bottom menu
			}
			return super.onSingleTapConfirmed(e);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector first and then to normal dispatch, so taps are
		// detected while the pager still receives its swipes. The detector's result is ignored.
		mGuestureListener.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
}
