/*
 * An activity with two image buttons that start PhotoPicker for a result: the camera action with
 * request code 1 and the photo selection action with code 0. When a successful result arrives, it
 * reads the "MEDIA_ITEM_LIST" parcelable list and logs the assetUrl of each selected item.
 * onCreate also fills DeviceUtil's screen metrics.
 */
package com.seltara.sections.journal.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.seltara.sections.journal.photo.entity.MediaItem;
import com.seltara.sections.journal.photo.util.DeviceUtil;
import com.seltara.sections.journal.photo.util.Log;

import java.util.List;

public class TestSample extends Activity {

    private static final String TAG             		= "TestSample";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	
        
    	// The layout and both listeners are set up before super.onCreate is called below.
    	setContentView(R.layout.menu);
        
        final ImageView btnTakePhoto = (ImageView) findViewById(R.id.btn_take_photo);        
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TestSample.this, PhotoPicker.class);
                intent.setAction("ACTION_OPEN_CAMERA");
            	// Request code 1 marks the camera launch, but onActivityResult does not read
            	// requestCode.
            	startActivityForResult(intent, 1);
            }
        });
        
        final ImageView btnPhotoPicker = (ImageView) findViewById(R.id.btn_photo_picker);        
        btnPhotoPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TestSample.this, PhotoPicker.class);
                intent.setAction("ACTION_SELECT_PHOTO");
            	startActivityForResult(intent, 0);
            }
        });
        
        // DeviceUtil.init runs after this call, so its static screen size and scale factor are set
        // on every creation of this activity.
        super.onCreate(savedInstanceState);
        
        DeviceUtil.init(this);
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both launches are handled the same way. Cancelled results, a null Intent or a missing
        // list all lead to nothing being logged.
        if (resultCode == RESULT_OK) {
        	Log.d(TAG, "result ok");
        	if (data != null) {
        		List<MediaItem> itemList = data.getParcelableArrayListExtra("MEDIA_ITEM_LIST");
        		
        		if (itemList != null) {
            		for (MediaItem mediaItem : itemList) {
            			// Items the picker returns unselected are skipped.
            			if (mediaItem.isSelected) {
            				Log.d(TAG, mediaItem.assetUrl);
            			}
            		}
        		}
        	}
        }
    }
    
    
           
}
