/*
 * Shows an image whose Uri arrives in the fragment arguments under "image_path" in a zoomable
 * view, with an optional save control. Saving copies the underlying file into the public DCIM
 * folder on a background thread, then posts a toast back to the UI thread and asks the media
 * scanner to index the copy.
 */
package cn.udesk.saas.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.udesk.saas.sdk.utils.FileUtils.FileCopier;
import cn.udesk.saas.sdk.view.UdeskZoomImageView;

import java.io.File;

@SuppressLint("NewApi")
public class UdeskZoomImageViewFragment extends UdeskMainFragment implements View.OnClickListener
{
	private UdeskZoomImageView imageView;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(mResIDLoader.getResLayoutID("udesk_zoom_imageview"), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{

		super.onViewCreated(view, savedInstanceState);
		imageView = (UdeskZoomImageView) view.findViewById(mResIDLoader.getResIdID("udesk_zoom_imageview"));
		initViews();
		imageView.setImageURI((Uri) getArguments().getParcelable("image_path"));
		int saveId = mResIDLoader.getResIdID("udesk_zoom_save");
		// A zero id means the layout offers no save control, so no listener is attached.
		if (saveId != 0)
		{
			view.findViewById(saveId).setOnClickListener(this);
		}
	}

	private void initViews()
	{

	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == mResIDLoader.getResIdID("udesk_zoom_save"))
		{
			// The file copy runs off the main thread so large images do not block the UI; results
			// are posted back with runOnUiThread.
			new Thread()
			{
				public void run()
				{
					saveImageToGallery();
				}
			}.start();

		}
	}

	public void saveImageToGallery()
	{
		if (getArguments() != null)
		{
			String path = ((Uri) getArguments().getParcelable("image_path")).getPath();
			File sourceFile = new File(path);
			String targetName = sourceFile.getName();
			// Strip the cache suffixes to get the original file name
			targetName = targetName.replaceAll("_download", "").replaceAll("_thumbnail", "").replaceAll("_upload", "");
			final File galleryFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File targetFile = new File(galleryFolder, targetName);
			boolean successCopy = FileCopier.copyFile(sourceFile, targetFile);
			if (successCopy)
			{
				// getActivity can be null if the fragment was detached while the copy ran, in
				// which case no toast or scan happens.
				final Activity activity = getActivity();
				if (activity != null)
				{
					activity.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							// Any exception raised while building or showing the toast is
							// swallowed so it cannot crash the UI thread.
							try
							{
								Toast.makeText(
										activity,
										activity.getString(mResIDLoader.getResStringID("udesk_success_save_image"))
												+ galleryFolder.getAbsolutePath(), Toast.LENGTH_LONG).show();
							}
							catch (Exception e)
							{

							}
						}
					});
					Uri scannedUri = Uri.fromFile(targetFile);
					// The scan broadcast makes the copied file show up in gallery apps.
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scannedUri);
					activity.sendBroadcast(mediaScanIntent);
				}

			}
			else
			{
				final Activity activity = getActivity();
				if (activity != null)
				{
					activity.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							try
							{
								// This uses the Toast.makeText overload that takes a string
								// resource id.
								Toast.makeText(activity,
										mResIDLoader.getResStringID("udesk_fail_save_image"), Toast.LENGTH_LONG)
										.show();
							}
							catch (Exception e)
							{

							}
						}
					});
				}

			}

		}
	}

}
