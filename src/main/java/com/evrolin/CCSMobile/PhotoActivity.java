/*
 * Shows a crew member's photo described by the CREW extra, using the cached file when possible and
 * downloading it otherwise. Field 2 keys both the cache and the URL, and field 3 gives the name
 * for the title. A cached file that fails to decode is deleted, and control falls through to the
 * download path. With no network, or outside the CCS variant, the activity just finishes. A
 * download shows a placeholder image and a spinner while PhotoDownloadThread runs.
 */
package com.evrolin.CCSMobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

// ====================================================
public class PhotoActivity extends Activity {
	
	// ----------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Extract crew info
		Bundle extras = getIntent().getExtras();
		String [] fld = Utils.splitWithLimit(
			extras.getString("CREW"), '~', 10);
		
		PhotoStore photoStore = new PhotoStore();
		// iff cache works
		if (photoStore.hasCacheDir(this)) {
			// Check if crew photo is in cache
			if (photoStore.photoExists(fld[2])) {
				Bitmap bm = BitmapFactory.decodeFile(photoStore.photoPath(fld[2]));
				// Bad photo? Delete it!
				if (bm == null) {
					// There is no return here, so control continues to the network check and
					// download below.
					photoStore.deletePhoto(fld[2]);
								
					Toast.makeText(PhotoActivity.this, "Stored photo " +
							"is invalid - deleting it.", 
							Toast.LENGTH_SHORT).show();
				} else {
					// "LAST, FIRST" becomes "FIRST LAST"; a name without a comma is used
					// unchanged.
					int ix = fld[3].indexOf(',');
					String crewName = fld[3];
					if (ix != -1)
						crewName = fld[3].substring(ix+1).trim() + " " + 
							fld[3].substring(0, ix).trim();
					
					setTitle(crewName + " " + fld[2]);
					
					setContentView(new PhotoView(this, bm));
					
					/* done */
					return;
				}
			}
		}
		
		if (!Utils.isNetworkConnected(this) || !Utils.isCcsMobile(this)) {
			Log.i("CCS", "photo not avail=" + fld[2]);
			finish();
		} else {
			String url = PhotoStore.buildPhotoUrl(fld[2], true);
			
			int ix = fld[3].indexOf(',');
			String crewName = fld[3];
			if (ix != -1)
				crewName = fld[3].substring(ix+1).trim() + " " + 
					fld[3].substring(0, ix).trim();
			
			setTitle(crewName + " " + fld[2]);
			// Must come before setContentView; on this path setContentView has not yet run, even
			// after a failed cache decode.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.black_dot);
			setContentView(new PhotoView(this, bm));
			
		    setProgressBarIndeterminateVisibility(true);
		    
			// Download the photo...
			try {
				PhotoDownloadThread thread = 
					new PhotoDownloadThread(this, url, photoStore.hasCacheDir(this) ? photoStore.photoPath(fld[2]) : null);
				thread.start();
			} catch (Exception e) {
				Log.e("CCS", e.getClass().getName() + " " + e.getMessage());
			}
		}
	}
}
