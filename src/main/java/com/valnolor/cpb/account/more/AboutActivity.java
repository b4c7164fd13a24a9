/*
 * Shows the download QR-code screen with a version label and lets the user save the QR image to
 * the gallery. The title's right button toggles the saveCode panel, and a tap on the background
 * hides it. Saving downloads the image from qr_code_url through NetworkRequestManager.
 * AboutQrCallback hands the raw result to saveQrCode, which decodes it into a Bitmap, inserts it
 * into MediaStore and shows a toast with the outcome.
 */
package com.valnolor.cpb.account.more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.customview.CTitle;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.UiUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener,
		CTitle.TitleClick {

	/**
	 * Read once, when the activity object is constructed, from the application's string resources.
	 */
	private String qrCodeUrl = App.instance().getString(R.string.qr_code_url);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		CTitle cTitle=(CTitle) findViewById(R.id.titleL);
		TextView versionTxt=(TextView) findViewById(R.id.version);
		 // When UiUtil.pendingText gives non-empty text through nullToEmpty, it is shown instead
		 // of the bundled version resource.
		 if (!UiUtil.nullToEmpty(UiUtil.pendingText).equals("")) {
			 versionTxt.setText("扫二维码下载操盘宝APP "
						+ UiUtil.pendingText + "版");   
		 } else {
			 versionTxt.setText("扫二维码下载操盘宝APP "
						+ getResources().getString(R.string.version) + "版");  
		 }
		
		cTitle.setTitleClick(this);
		findViewById(R.id.celcalBg).setOnClickListener(this);
	}

	@Override
	public void leftClick(View v) {
		this.finish();
	}
	
	@Override
	public void rightClick(View v) {
		if (findViewById(R.id.saveCode).getVisibility() == View.VISIBLE) {
			findViewById(R.id.saveCode).setVisibility(View.GONE);
		} else {
			findViewById(R.id.saveCode).setVisibility(View.VISIBLE);
		}
	
		
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.celcalBg:
			findViewById(R.id.saveCode).setVisibility(View.GONE);
			break;
		// The panel is hidden at once while the download runs behind the wait dialog.
		case R.id.buttonSaveBg:
			downloadQrCode(new AboutQrCallback());
			findViewById(R.id.saveCode).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs from the network callback with the raw response; a null or undecodable body shows a
	 * failure toast. Exceptions while inserting into the gallery also show a failure toast.
	 */
	private void saveQrCode(Object result) {
		hideWaitDialog();
		 // Expects the network result to be a byte array.
		 byte[] img = (byte[]) result;
	      
		  if (null != img) {
			  Bitmap b = decodeBytes(img);
		      if (b!=null) {
		    	    try {
						// insertImage returns the new entry's URI string, or null when the image
						// could not be stored.
						String savedUrl = MediaStore.Images.Media.insertImage(getContentResolver(), b, "操盘宝官方二维码", "");
					    Toast.makeText(getApplicationContext(), getString(R.string.save_success), Toast.LENGTH_LONG).show();
					    // Media-scanner broadcast for the inserted image, so gallery apps pick up
					    // the new image.
					    if (savedUrl != null) {
					    	sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(savedUrl)));
					    }
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_LONG).show();
					}
		      }  else {
	    	  	Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_LONG).show();
	      }
		} else {
			Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_LONG).show();
		}
	}

	public Bitmap decodeBytes(byte[] raw) { 
        // An empty array returns null without decoding; decodeStream also returns null for bytes
        // that are not a decodable image, which saveQrCode reports as a failure.
        if (raw.length != 0) { 
            return BitmapFactory.decodeStream(new ByteArrayInputStream(raw));
        } else { 
            return null; 
        } 
    } 
	
	
	public void downloadQrCode(NetworkRequestManager.Callback callback) {
		showWaitDialog("");
		NetworkRequestManager requestManager = new NetworkRequestManager(callback);
		// The app's common parameter map is sent as request headers, with an Accept header added
		// that asks for an image.
		HashMap<String, String> headers = App.instance().postParams();
		headers.put("Accept", "image/*");
		// The reply arrives later through the callback, and saveQrCode closes the wait dialog
		// shown above.
		requestManager.requestMap(qrCodeUrl, "", headers, null);
	}

	/**
	 * An inner class so the callback can reach this activity's saveQrCode; the result code and
	 * message are ignored.
	 */
	public class AboutQrCallback implements NetworkRequestManager.Callback {
		@Override
		public void callBack(String operationId, Object result, int resultCode, String resultInfo) {
			saveQrCode(result);
		}
	}
}
