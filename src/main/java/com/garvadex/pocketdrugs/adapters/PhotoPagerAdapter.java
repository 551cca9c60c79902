/*
 * Shows each file in a photo directory as a pager page holding the image, its file name and a
 * delete icon. The file list is re-read from the directory on every notifyDataSetChanged, so the
 * page count follows whatever files exist. Deleting removes the file and asks PhotoActivity to
 * refresh its list. upload sends one file as multipart data to the shop API.
 */
package com.garvadex.pocketdrugs.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvadex.pocketdrugs.PhotoActivity;
import com.garvadex.pocketdrugs.R;
import com.garvadex.utils.WebMultipartSvcTask;
import com.ralrovio.pocketdrugs.helpers.PhotoRemoveRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoPagerAdapter extends PagerAdapter {
	PhotoActivity mCtx;
	File mPhotoOrderDir;
	File[] mFiles;
	WebMultipartSvcTask wmst;
	
	public PhotoPagerAdapter(PhotoActivity ctx, File fPhotoOrderDir) {
		mCtx = ctx;
		setPhotoDir(fPhotoOrderDir);
	}
	
	public void setPhotoDir(File fPhotoOrderDir) {
		mPhotoOrderDir = fPhotoOrderDir;
		// Setting the directory re-lists its files straight away through the override below.
		notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		// A null directory keeps the previous list and skips the base notification. listFiles
		// returns null for a non-directory or on an I/O error, which makes getCount 0.
		if (mPhotoOrderDir != null) {
			mFiles = mPhotoOrderDir.listFiles();
			super.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return mFiles == null ? 0 : mFiles.length;
	}

	@Override
	public Object instantiateItem(ViewGroup parent, int iPosition) {
		View v= null;
		if (mFiles != null && iPosition >= 0 && iPosition < mFiles.length) {
			v = LayoutInflater.from(mCtx).inflate(R.layout.photo_viewpager, parent, false);
			// The page's tag is its File, which is non-null, so destroyItem later sees the view as
			// attached and removes it.
			v.setTag(mFiles[iPosition]);
			// decodeFile returns null for a file it cannot decode, and the image view then shows
			// nothing.
			Bitmap mBitmap = BitmapFactory.decodeFile(mFiles[iPosition].getAbsolutePath());
			// landscape photos are rotated to portrait
			if (mBitmap != null && mBitmap.getWidth() > mBitmap.getHeight()) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
			    mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
			}
			((ImageView)v.findViewById(R.id.ivPhotoSelectedImages)).setImageBitmap(mBitmap);
			((TextView)v.findViewById(R.id.tvPhotoSelectedName)).setText(mFiles[iPosition].getName());
			((ImageView)v.findViewById(R.id.ivPhotoDeleteImage)).setTag(mFiles[iPosition]);
			((ImageView)v.findViewById(R.id.ivPhotoDeleteImage)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Posting runs the delete after the click handling has returned, through the
					// view's message queue.
					v.post(new PhotoRemoveRunnable(v) {
						@Override
						public void run() {
							File f = (File)mView.getTag();
							f.delete();
							mCtx.refreshPhotoList();
						}
					});
				}
			});
			parent.addView(v);
		}
		return v;
	}

	private void upload(int postion) {
		wmst = new WebMultipartSvcTask(null, "http://pharmacy-shop.example/Api.php?method=rx_upload") {
			@Override
			protected void onCancelled() {
				Toast.makeText(mCtx, "Upload cancelled", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			protected void onPostExecute(String sResult) {
				Toast.makeText(mCtx, "result=" + hasSucceeded() + " " + sResult, Toast.LENGTH_SHORT).show();
				Toast.makeText(mCtx, "response=" + getText(), Toast.LENGTH_SHORT).show();
			}
		};
		try {
			// Every upload sends customer_id "1" under the file name "h.jpg". If the file cannot
			// be opened, the task is never executed and nothing is shown.
			WebMultipartSvcTask task = wmst.download().addParam("customer_id", "1");
			InputStream is = new FileInputStream(mFiles[postion]);
			task.addParam("file[]", "h.jpg", is);
			task.execute();
		} catch (IOException e) {
			
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg1.equals(arg0);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object oKey) {
		View v = (View)oKey;
		// This uses the same tag rule as instantiateItem: only a view whose tag is set is removed,
		// and its tag is then cleared.
		if (v.getTag() != null) {		
			container.removeView(v);
			v.setTag(null);
		}
	}
}
