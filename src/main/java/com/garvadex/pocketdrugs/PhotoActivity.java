/*
 * Collects the camera photos for the order being placed in a subfolder of the app cache. The pager
 * adapter is built on that folder. Each camera result is written there as a JPEG, and the pager is
 * then refreshed so the new file appears. Next moves on to UploadActivity. deleteDirectory empties
 * and removes such a folder.
 */
package com.garvadex.pocketdrugs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garvadex.pocketdrugs.adapters.PhotoPagerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The prescription photos of the order being placed, kept in the cache folder
 * Review_order.PHOTO_ITEMDIR until the order is uploaded
 */
public class PhotoActivity extends Activity {
	static final int PHOTO_CAPTURE_REQCODE = 1;
	File mPhotoOrderDir;
	ViewPager mPager;
	PhotoPagerAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		mPhotoOrderDir = new File(getCacheDir(), Review_order.PHOTO_ITEMDIR);
		// The folder is created before the adapter is built on it.
		mPhotoOrderDir.mkdirs();
		mPager = (ViewPager) findViewById(R.id.vpPhotoSelected);
		mAdapter = new PhotoPagerAdapter(this, mPhotoOrderDir);
		mPager.setAdapter(mAdapter);

		findViewById(R.id.btnPhotoTake).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an output URI, the camera app returns only a small bitmap in the result
				// extras under "data".
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTO_CAPTURE_REQCODE);
			}
		});
		findViewById(R.id.btnPhotoNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PhotoActivity.this, UploadActivity.class));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_CAPTURE_REQCODE && resultCode == RESULT_OK && data != null) {
			Bitmap bmp = (Bitmap) data.getExtras().get("data");
			// The folder is recreated in case it was removed after onCreate, so the write can
			// still succeed.
			mPhotoOrderDir.mkdirs();
			try {
				// The milliseconds suffix gives each capture its own name, so new photos never
				// overwrite earlier ones.
				FileOutputStream fos = new FileOutputStream(new File(mPhotoOrderDir, "photo" + System.currentTimeMillis() + ".jpg"));
				// This is JPEG at quality 90 out of 100.
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
			} catch (IOException e) {
				// Even after a failed write the list is refreshed, and it then simply shows no new
				// photo.
				e.printStackTrace();
			}
			refreshPhotoList();
		}
	}

	public void refreshPhotoList() {
		// Re-setting the same adapter makes the pager rebuild its pages from the current folder
		// contents.
		mAdapter.notifyDataSetChanged();
		mPager.setAdapter(mAdapter);
	}

	/**
	 * Deletes only the files directly inside dir. dir itself goes only if that leaves it empty,
	 * because File.delete fails on a non-empty folder.
	 */
	public static void deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files)
				f.delete();
		}
		dir.delete();
	}
}
