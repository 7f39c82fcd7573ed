/*
 * Shows a splash screen: it starts crash reporting, hides the action bar and plays a bundled
 * video, then opens CoreActivity when the video completes and finishes itself.
 */
package com.elrevik.core;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.VideoView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class SplashScreenActivity extends Activity{

	
	private static final int rContentLayout = R.layout.tb_splash_screen;
	private static final int rVideoView = R.id.background_view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(rContentLayout);
		getActionBar().hide();
		playSplashVideo();
	}
	
	
	private void playSplashVideo(){
		AudioManager am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		// Unmutes the music stream so the video's sound can be heard.
		am.setStreamMute(AudioManager.STREAM_MUSIC, false);

        VideoView videoView = (VideoView) findViewById(rVideoView);
        // An android.resource URI pointing at the raw resource named splashscreen in this package.
        String path = "android.resource://" + this.getPackageName() + "/raw/splashscreen";
        Log.i("AbstractFragment", "Path:"+path);
        videoView.setSoundEffectsEnabled(false);
        videoView.setVideoURI(Uri.parse(path));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Intent nextActivityIntent = new Intent();
				nextActivityIntent.setClass(SplashScreenActivity.this, CoreActivity.class);
				startActivity(nextActivityIntent);
				// finish removes the splash from the back stack, so pressing back in CoreActivity
				// does not return here.
				finish();
			}
		});
        videoView.start();
	}

}
