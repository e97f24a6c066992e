/*
 * Builds one page of an introduction sequence. newInstance stores a page index in the arguments,
 * and onCreateView uses it to pick a drawable from imageIds. Only the last page shows the
 * experience button, whose GuideClickListener is built with this fragment. The host activity must
 * implement OnGuideActionListener, which onAttach checks.
 */
package com.pelsabex.yiwifi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.pelsabex.yiwifi.R;

public class GuideFragment extends Fragment {
	OnGuideActionListener listener;

	private static final int imageIds[] = { R.drawable.guide_1, R.drawable.guide_1,
			R.drawable.guide_1, R.drawable.guide_1 };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 确定容器Activity已实现回调接口
		try {
			listener = (OnGuideActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onStartExperienceListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The fragment must be made through newInstance, because without arguments getArguments
		// returns null. An index outside 0–3 throws ArrayIndexOutOfBoundsException at the lookup
		// below.
		final int imageId = args.getInt("com.pelsabex.yiwifi.fragment.IMAGE_ID");

		View rootView = inflater.inflate(R.layout.fragment_guide, container,
				false);
		ImageView guideImageView = (ImageView) rootView
				.findViewById(R.id.guide_imageview);
		guideImageView.setImageResource(imageIds[imageId]);
		// With four images, only index 3 shows the button.
		if (imageId == imageIds.length - 1) {
			Button guideExperienceButton = (Button) rootView
					.findViewById(R.id.guide_experience_button);
			guideExperienceButton.setVisibility(View.VISIBLE);
			guideExperienceButton
					.setOnClickListener(new GuideClickListener(this));
		}
		return rootView;
	}

	public static Fragment newInstance(int imageId) {
		GuideFragment fragment = new GuideFragment();
		Bundle args = new Bundle(1);
		args.putInt("com.pelsabex.yiwifi.fragment.IMAGE_ID", imageId);
		fragment.setArguments(args);
		return fragment;
	}

}
