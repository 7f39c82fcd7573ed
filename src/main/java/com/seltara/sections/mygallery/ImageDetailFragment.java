/*
 * Builds a full-screen ImageView for the photo path held in the fragment's arguments. It starts a
 * BitmapWorkerTask to load that photo and shows a placeholder drawable tied to the task until
 * then.
 */
package com.seltara.sections.mygallery;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.seltara.sections.journal.photo.util.AsyncDrawable;
import com.seltara.sections.journal.photo.util.BitmapWorkerTask;
import com.seltara.sections.journal.photo.util.DeviceUtil;

/**
 * One page of FullImageActivity: the photo at the given path, fitted to the screen.
 */
public class ImageDetailFragment extends Fragment {

	private static final String IMAGE_DATA_EXTRA = "extra_image_data";

	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment fragment = new ImageDetailFragment();
		final Bundle args = new Bundle();
		// Kept in the arguments bundle rather than a field, so the path is still there when the
		// system recreates the fragment.
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		BitmapWorkerTask task = new BitmapWorkerTask(imageView);
		// The placeholder links the view to this task, so MediaUtil can find the running task from
		// the view.
		imageView.setImageDrawable(new AsyncDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo), task));
		// Passed to the task as three strings, in this order: the path, the screen width and the
		// screen height.
		task.execute(getArguments().getString(IMAGE_DATA_EXTRA),
				String.valueOf(DeviceUtil.getScreenWidth()), String.valueOf(DeviceUtil.getScreenHeight()));
		return imageView;
	}
}
