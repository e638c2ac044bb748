/*
 * Shows the .jpg images in a storage folder whose names start with a given prefix, as a grid of
 * thumbnails plus one large image. The prefix, an optional caption and the folder name arrive as
 * intent extras. The matching files are sorted oldest first into FilePathStrings, which both the
 * GalleryAdapter and SetImage index by grid position. If nothing matches, a message is shown and
 * the activity finishes.
 */
package com.zalrorix.ptransport.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.adapter.GalleryAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

public class GalleryActivity extends BaseActivity {

	public static Bitmap bmp;
	GridView grid;
	GalleryAdapter adapter;
	ImageView imageview;
	File imageDirectory;
	private String galleryPhotoLabel;
	private String imageNamePrefix;
	private File[] listFile;
	TextView vi_item_text_txt;
    /**
     * Intent extra keys a caller must set before starting this activity.
     */
    public static final String IMAGE_NAME_PREFIX = "com.zalrorix.ptransport.IMAGE_NAME_PREFIX";
	public static final String GALLERY_PHOTO_LABEL = "com.zalrorix.ptransport.GALLERY_PHOTO_LABEL";
	public static final String GALLERY_IMAGE_DIRECTORY_NAME = "com.zalrorix.ptransport.GALLERY_IMAGE_DIRECTORY_NAME";


	public GalleryActivity(){
		super(R.string.fuel_entry_title, false, false, false);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_gridview);

		imageNamePrefix = getIntent().getStringExtra(IMAGE_NAME_PREFIX);
		galleryPhotoLabel = getIntent().getStringExtra(GALLERY_PHOTO_LABEL);

		String imageDirectoryName = getIntent().getStringExtra(GALLERY_IMAGE_DIRECTORY_NAME);

		boolean isImageDirectoryName = false;

		// Missing external storage only shows a message. The folder lookup below still runs.
		boolean isSDPresent = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		
		if (!isSDPresent) {
			displayUserMessage("Error! No SDCARD Found!", true);
		} 
		 
			// The folder is resolved only when a non-empty name is passed. Otherwise
			// imageDirectory stays null and the activity ends with "Photo does not exists!".
			if(imageDirectoryName != null && !imageDirectoryName.equals("")){
				imageDirectory = new File(PdaApp.STORAGE_ROOT_FILE, imageDirectoryName.toString());
				isImageDirectoryName = true;
			}
					

			// Collect the matching images, oldest first
			if (imageDirectory != null && imageDirectory.isDirectory()) {
				if(isImageDirectoryName){
					// Get the images from the folder location. 
					
					listFile = imageDirectory.listFiles(new FilenameFilter() {
						public boolean accept(File dir, String name) {
							// The file name is lowercased but the prefix is not, so a prefix
							// containing uppercase letters never matches.
							return name.toLowerCase().startsWith(imageNamePrefix) && name.toLowerCase().endsWith(".jpg");
						}					
					});
					if (null != listFile && listFile.length > 1) {
						// Ascending lastModified puts the oldest photo at grid position 0.
						Arrays.sort(listFile,new Comparator<File>() {
							public int compare(File f1, File f2) {
								return Long.compare(f1.lastModified(), f2.lastModified());
							}
						});
					}
				}
				// Create a String array for FilePathStrings
				FilePathStrings = new String[listFile.length];
	
				for (int i = 0; i < listFile.length; i++) {
					// Get the path of the image file
					FilePathStrings[i] = listFile[i].getAbsolutePath(); 
				}
			}
		
		// The caption view is hidden when no label extra was given.
		if ( listFile != null && listFile.length > 0) {
		vi_item_text_txt = (TextView) findViewById(R.id.vi_item_text_txt);
		if (!TextUtils.isEmpty(galleryPhotoLabel)) {
			vi_item_text_txt.setText(galleryPhotoLabel);
		} else {
			vi_item_text_txt.setVisibility(View.GONE);
		}

		imageview = (ImageView) findViewById(R.id.imageView1);
		
		grid = (GridView) findViewById(R.id.gridview);
		adapter = new GalleryAdapter(this, FilePathStrings);
		grid.setAdapter(adapter);
		// The large view starts on the oldest image.
		if(!adapter.isEmpty()){
			SetImage(0);
		}		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
                SetImage(position);

			}
		});
		} else {
			displayUserMessage("Photo does not exists!", true);
			finish();
		}

	}

	/**
	 * Recycles the bitmap currently shown before loading the next file, to free its memory.
	 * Exceptions, such as a drawable that is not a BitmapDrawable, are ignored. The drawable is
	 * cleared before the new URI is set, so the view never draws the recycled bitmap.
	 */
	private void SetImage(int position) {
		if(imageview != null){
			// Free the previously shown bitmap before loading the next one
			try{
				BitmapDrawable d = (BitmapDrawable) imageview.getDrawable();
				if(d != null && !d.getBitmap().isRecycled()){
					d.getBitmap().recycle();
				}				
			} catch (Exception e){		
			}
			imageview.setImageDrawable(null);
			imageview.setImageURI(Uri.fromFile(new File(FilePathStrings[position])));
		}
		
	}

	/**
	 * Absolute paths in the same order as listFile, so a grid position maps directly to an index
	 * here.
	 */
	private String[] FilePathStrings;

	@Override
	protected void onNextButtonClicked() {

	}

	@Override
	protected void onPreviousButtonClicked() {

	}

}
