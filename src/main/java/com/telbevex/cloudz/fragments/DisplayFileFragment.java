/*
 * Shows the file currently held in UserDataCache, choosing an opener from the file extension, the
 * user's external-opener choice and the API level. Depending on the choice, displayFile hands the
 * file to an external app, plays it in the VideoView, lists its text, shows a scaled image,
 * renders HTML in a WebView, or loads the bundled PDF viewer. openerId is set there and is read
 * again by onPause and releaseBitmap. The video position is kept across pauses and recreation
 * through videoPosition and the saved bundle. Failures go through showError, and showError ends by
 * calling the host activity's onDisplayFinish, so onAttach requires the activity to implement that
 * interface.
 */
package com.telbevex.cloudz.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.adapters.TextViewAdapter;
import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.util.Constants;
import com.telbevex.cloudz.util.CustomWebView;
import com.telbevex.cloudz.util.ExtensionOpenMap;
import com.telbevex.cloudz.util.FileChooser;
import com.telbevex.cloudz.util.TouchImageView;
import com.telbevex.cloudz.util.UserDataCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayFileWebViewClient;

public class DisplayFileFragment extends Fragment {
  	
	public static final String TAG = DisplayFileFragment.class.getSimpleName();
	
	private int position = -1;
	/**
	 * Set in displayFile from the extension and later overrides. It stays 0 until a file with an
	 * extension has been shown.
	 */
	private int openerId;
	private VideoView videoView;
	private ImageView imageView;
	private Bitmap bitmap;
	/**
	 * Keeps the external chooser from opening again on each later onStart, such as when the user
	 * comes back from the other app.
	 */
	private boolean externalOpenerLaunched = false;
	private OnDisplayFileFinishListener listener;
	/**
	 * Milliseconds into the video. It is set in onPause and in the saved bundle, and 0 means start
	 * from the beginning.
	 */
	private int videoPosition = 0;
	
	public interface OnDisplayFileFinishListener {
	  	public void onDisplayFinish();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	    
	    try {
	    	// A failed cast is thrown again with a message naming the activity, so a host that
	    	// does not implement the interface fails at attach time instead of in showError.
	    	this.listener = (OnDisplayFileFinishListener)activity;
	    } catch (ClassCastException e) {
	      	throw new ClassCastException(activity.toString() + " must implement OnDisplayFileFinishListener");
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (savedInstanceState != null) {
   			position = savedInstanceState.getInt("position");
   			videoPosition = savedInstanceState.getInt("video_position");
   		}
		
		return inflater.inflate(R.layout.fragment_display_file, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		this.videoView = (VideoView)getActivity().findViewById(R.id.videoView);
		this.imageView = (ImageView)getActivity().findViewById(R.id.imageFileView);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		displayFile();
	}
	
	@Override
	public void onPause() {
		// Only a video opener keeps playback state. The file is marked in use while paused and
		// released again in onDestroy.
		if (videoView != null && openerId == Constants.VIDEO_VIEW) {
			videoPosition = videoView.getCurrentPosition();
			videoView.pause();
			UserDataCache.getInstance().setFileInUse(true);
		}
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", position);
		outState.putInt("video_position", videoPosition);
	}
	
	@Override
	public void onDestroy() {
		UserDataCache.getInstance().setFileInUse(false);
		releaseBitmap();
		super.onDestroy();
	}
	
	/**
	 * Only the image opener holds a bitmap, and releasing it here means dropping the field's
	 * reference to it.
	 */
	private void releaseBitmap() {
		switch (openerId) {
			// image opener
			case Constants.IMAGE_VIEW:
				if (bitmap != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						bitmap = null;
					} else {
						bitmap = null;
					}
				}
				break;
		}
	}
	
	private void displayFile() {
		
		byte[] content = null;
		File file = null;
		String filePath = null;
		String fileExtension = null;
		
		// Decrypted bytes are used only for a logged-in user. Otherwise content stays null and
		// each opener falls back to the file or its path.
		if (StorageManager.getInstance(getActivity()).isUserSuccessfullyLogged()) {
			content = UserDataCache.getInstance().getDecryptedByteArray();
		}
		
		file = UserDataCache.getInstance().getFile();
		filePath = UserDataCache.getInstance().getFilePath();
		fileExtension = UserDataCache.getInstance().getFileExtension();
		
		try {
			// With no extension nothing is shown, and onDisplayFinish is not called either.
			if (fileExtension != null) {
				openerId = ExtensionOpenMap.getInstance().getExtensionOpenerId(fileExtension);
				
				// The external-opener choice overrides the extension mapping, but the API check
				// below can still force the external opener.
				if (UserDataCache.getInstance().getExternalOpener()) {
					openerId = Constants.EXTERNAL_VIEW;
				}
				
				// The PDF viewer needs API 11, otherwise open externally
				if (openerId == Constants.PDF_VIEW && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					openerId = Constants.EXTERNAL_VIEW;
				}
				
				switch (openerId) {
					// external application
					case Constants.EXTERNAL_VIEW:
						imageView.setVisibility(View.VISIBLE);
						if (!externalOpenerLaunched) {
							externalOpenerLaunched = true;
							// The chooser is offered only when the cache reports a created file
							// path. If it reports none, nothing opens and no error is shown.
							String createdFilePath = UserDataCache.getInstance().getCreatedFilePath(getActivity(), TAG);
							if (createdFilePath != null) {
								Uri uri = Uri.fromFile(new File(UserDataCache.getInstance().getFilePath()));
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(uri, FileChooser.getTypeForFileChooser(UserDataCache.getInstance().getFileExtension()));
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								Intent shareIntent = Intent.createChooser(intent, getString(R.string.select_application_chooser_dialog));
								try {
									startActivity(shareIntent);
									// Code 0 shows no dialog but still calls onDisplayFinish, so
									// the fragment hands control back once the chooser is up.
									showError(0);
								} catch (ActivityNotFoundException e) {
									new AlertManager(getActivity()).showNotificationDialog(getString(R.string.errOpenFileTitle), null, null);
								}
							}
						}
						break;
					// video
					case Constants.VIDEO_VIEW:
						// A missing VideoView is reported with code 0, so the display just
						// finishes without a dialog.
						if (videoView != null) {
							// A position above zero on a shown view means playback is resuming after
							// onPause. The view already holds its URI, so it only seeks and restarts.
							// A view rebuilt from the saved state loads the video and seeks to it.
							if (videoPosition > 0 && videoView.getVisibility() == View.VISIBLE) {
								videoView.seekTo(videoPosition);
								videoView.start();
							} else {
								imageView.setVisibility(View.GONE);
								videoView.setVisibility(View.VISIBLE);
								String createdFilePath = UserDataCache.getInstance().getCreatedFilePath(getActivity(), TAG);
								if (createdFilePath != null) {
									videoView.setVideoURI(Uri.parse(createdFilePath));
									videoView.setMediaController(new MediaController(getActivity()));
									videoView.requestFocus();
									videoView.seekTo(videoPosition);
									videoView.start();
								} else {
									showError(3);
								}
							}
						} else {
							showError(0);
						}
						break;
					// text
					case Constants.TEXT_VIEW:
						showText(content, filePath);
						break;
					// image
					case Constants.IMAGE_VIEW:
						// scaleBitmap passes null through, so a failed decode reaches the null
						// check and shows error 2.
						bitmap = decodeBitmap(content, filePath);
						bitmap = scaleBitmap(bitmap);
						if (bitmap != null) {
							showImage(bitmap);
						} else {
							showError(2);
						}
						break;
					// web page
					case Constants.WEB_VIEW:
						imageView.setVisibility(View.GONE);
						WebView webView = (WebView)getActivity().findViewById(R.id.webView);
						webView.setVisibility(View.VISIBLE);
						webView.getSettings().setSupportZoom(true);
						webView.getSettings().setBuiltInZoomControls(true);
						webView.getSettings().setUseWideViewPort(true);
						webView.getSettings().setLoadWithOverviewMode(true);
						webView.setWebViewClient(new DisplayFileWebViewClient(this));
						// Decrypted bytes win over the file. A file without bytes is loaded by its
						// file URI, and with neither, error 3 is shown.
						if (content != null) {
							String contentStr = new String(content);
							try {
								// '%' becomes "&#37" first so that loadData cannot read it as an
								// escape. URLEncoder turns spaces into '+', which are put back.
								// "50% off" becomes "50%26%2337 off", while a literal '+' survives
								// as %2B.
								webView.loadData(URLEncoder.encode(contentStr.replaceAll("\\%","&#37"),
								"utf-8").replaceAll("\\+", " "), "text/html", "utf-8");
							} catch (UnsupportedEncodingException e) {
								Log.d(TAG, "encoding error " + e.getMessage());
								showError(2);
							}
						} else if (file != null) {
							webView.loadUrl(Uri.fromFile(file).toString());
						} else {
							showError(3);
						}
						break;
					// PDF
					case Constants.PDF_VIEW:
						showPdf();
						break;
				} 
			}
		} catch (OutOfMemoryError e) {
			if (e.getMessage() != null) {
				Log.d(TAG, e.getMessage());
			}
			showError(1);
		}
	}
	
	/**
	 * The viewer page comes from the app's assets, with the created file's path as its file query
	 * parameter. Script and file access from file URLs let that page read the local file, while
	 * universal access stays off. If there is no created path, the view is shown empty and no
	 * error is raised.
	 */
	private void showPdf() {
		imageView.setVisibility(View.GONE);
		CustomWebView webView = (CustomWebView) getActivity().findViewById(R.id.pdfWebView);
		webView.setVisibility(View.VISIBLE);
		String createdFilePath = UserDataCache.getInstance().getCreatedFilePath(getActivity(), TAG);
		if (createdFilePath != null) {
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				webSettings.setAllowFileAccessFromFileURLs(true);
				webSettings.setAllowUniversalAccessFromFileURLs(false);
			}
			webSettings.setBuiltInZoomControls(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webView.setWebChromeClient(new WebChromeClient());
			webView.loadUrl("file:///android_asset/pdfviewer/index.html?file=" + Uri.parse(createdFilePath));
		}
	}

	private Bitmap decodeBitmap(byte[] content, String filePath) {
		
		Bitmap newBitmap = null;
		
		// Bytes in memory are tried first. An exception while decoding them falls back to the file
		// path, but only when the security level is not maximum and the cache reports a created
		// file.
		if (content != null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				newBitmap = BitmapFactory.decodeByteArray(content, 0, content.length, options);
			} catch (Exception e) {
				Log.d(TAG, "decode error " + e.getMessage());
				if (!StorageManager.getInstance(getActivity()).isSecurityLevelMaximum()) {
					if (UserDataCache.getInstance().getCreatedFilePath(getActivity(), TAG) != null) {
						newBitmap = BitmapFactory.decodeFile(filePath);
					}
				}
			}
		} else if (filePath != null) {
			newBitmap = BitmapFactory.decodeFile(filePath);
		}
		
		return newBitmap;
	}
	
	private Bitmap scaleBitmap(Bitmap origin) {
		
		Bitmap newBitmap = null;
		
		if (origin != null) {
			// Scale the image down so it fits the screen
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			// The smaller of the two ratios is used only when the image is larger than the screen
			// in some dimension, and images are never enlarged. For example, on a 1080x1920 screen
			// a 2160x1920 image gives ratios 1.0 and 0.5, so the scale is 0.5 and the result is
			// 1080x960.
			float heightRatio = ((float)metrics.heightPixels)/origin.getHeight();
			float widthRatio = ((float)metrics.widthPixels)/origin.getWidth();
			float scale = 1;
			if (heightRatio < 1 || widthRatio < 1) {
				if (heightRatio < widthRatio) {
					scale = heightRatio;
				} else {
					scale = widthRatio;
				}
			}
			if (scale != 1) {
				newBitmap = Bitmap.createScaledBitmap(origin,
				(int)(origin.getWidth()*scale), (int)(origin.getHeight()*scale), false);
			} else {
				newBitmap = origin;
			}
		}

		return newBitmap;
	}
	
	private void showImage(Bitmap bitmap) {
		// Without a TouchImageView in the layout the image is not shown, and no error is raised.
		TouchImageView touchImageView = (TouchImageView) getActivity().findViewById(R.id.touchImageView);
		if (touchImageView != null) {
			imageView.setVisibility(View.GONE);
			touchImageView.setVisibility(View.VISIBLE);
			touchImageView.setImageBitmap(bitmap);
		}
	}
	
	private void showText(byte[] content, String filePath) {
		List<String> lines = new ArrayList<String>();

		// The bytes are split into 1000-byte list items, and the last item takes the remainder.
		// For example, 2500 bytes give items of 1000, 1000 and 500, while exactly 2000 bytes give
		// two items of 1000, since the loop stops while a full chunk is still left. Empty content
		// gives one empty item.
		if (content != null) {
			// Split the content into chunks of 1000 bytes
			int prev = 0;
			if (content.length > 1000) {
				for (int i=0; i<content.length-1000; i+=1000) {
					lines.add(new String(content, i, 1000));
					prev = i+1000;
				}
			}
			lines.add(new String(content, prev, content.length-prev));
		} else if (filePath != null) {
			StringBuilder text = new StringBuilder();
			try {
				BufferedReader br = new BufferedReader(new FileReader(filePath));
				String line;
				// The whole file becomes one list item, with each line ended by '\n'. An empty
				// file adds no item.
				while ((line = br.readLine()) != null) {
					text.append(line);
					text.append('\n');
				}
				if (text.length() > 0) {
					lines.add(text.toString());
					text.setLength(0);
				}
				br.close();
			}
			catch (IOException e) {
				Log.d(TAG, "read error " + e.getMessage());
				// After a read error or missing input, the error path still finishes the display,
				// and the list below is set with whatever was gathered.
				showError(2);
			}
		} else {
			showError(3);
		}
		
		ListView textListView = (ListView) getActivity().findViewById(R.id.textListView);
		if (textListView != null) {
			imageView.setVisibility(View.GONE);
			textListView.setVisibility(View.VISIBLE);
			textListView.setAdapter(new TextViewAdapter(getActivity(), lines));
		}
	}
	
	/**
	 * Codes 1 to 3 show the same open-file error dialog, and any other code shows none. Every code
	 * then calls onDisplayFinish.
	 */
	private void showError(int errorCode) {
	    
		switch (errorCode) {
			case 1:
			case 2:
			case 3:
				new AlertManager(getActivity()).showNotificationDialog(getString(R.string.errOpenFileTitle), null, null);
				break;
			default:
				break;
		}
		
		this.listener.onDisplayFinish();
	}
}
