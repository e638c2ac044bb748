/*
 * Loads, shrinks and rewrites image files while keeping EXIF orientation, position and timestamps.
 * compressImageFile is the write path. It decodes the file and reads its EXIF through
 * getFileExifInfo, which replaces the GPS position with the device's last known location when one
 * exists. It then scales and rotates the pixels with getResizedBitmap to fit 1920x1080, overwrites
 * the file as JPEG at quality 90, and calls setExifInfo to copy position and timestamps into the
 * rewritten file. The EXIF has to be read before the overwrite, because Bitmap.compress writes
 * pixel data only. getBitmapFromFile is a separate read path that downsamples by a power of two
 * and applies the EXIF rotation.
 */
package com.zalrorix.ptransport.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.location.LocationUpdateReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ImageUtils {
	
	/**
	 * The bounds apply before rotation, so a rotated image can end up taller than 1080.
	 */
	private static final int MAX_HORIZONTAL_RESOLUTION = 1920;
	private static final int MAX_VERTICAL_RESOLUTION = 1080;
	/**
	 * JPEG quality on the 0–100 scale of Bitmap.compress.
	 */
	private static final int MAX_QUALITY = 90;
	
	/**
	 * Scales the bitmap to fit within the given bounds and applies the EXIF rotation.
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight
			,int imgOrientation, boolean logInfo)
	{
	    int origWidth = bitmap.getWidth();
	    int origHeight = bitmap.getHeight();
	    
	    // Example: 4000x3000 within 1920x1080. The first step gives 1920x1440, which is still too
	    // tall. The second step takes the width from the original ratio, 1080*4000/3000 = 1440,
	    // giving 1440x1080 and a scale of 0.36 on both axes.
	    int baseWidth;
	    int baseHeight;
	    
	    //1st  Scalling - Horizontal
	    if(origWidth > newWidth) {
	    	//WxH
	    	baseHeight = newWidth * origHeight / origWidth;
	    	baseWidth = newWidth;
	    } else {
	    	baseWidth = origWidth;
	    	baseHeight = origHeight;
	    }
	    
	    //2nd Scalling - Vertical (ratio taken from the original size)
	    if(baseHeight > newHeight){
	    	//WxH
	    	baseWidth = newHeight * origWidth / origHeight;
	    } else {
	    	// When the height already fits, newHeight is overwritten so that the next line keeps
	    	// it; a 1000x800 image stays 1000x800 with scale 1.
	    	newHeight = baseHeight;
	    }
	    baseHeight = newHeight;
	    
	    // calculate the scale
	    float scaleWidth = ((float) baseWidth) / origWidth;
	    // Both scales come from the original size, so the aspect ratio is kept apart from integer
	    // rounding.
	    float scaleHeight = ((float) baseHeight) / origHeight;
	    
	    if(logInfo) {
	    	PdaApp.logToLogFile("Image resized: " 
		    		+ origWidth + "x" + origHeight 
		    		+ " --> " + baseWidth + "x" + baseHeight
		    		+ " | Scale:" +scaleWidth);
	    }
	    
	    // createa matrix for the manipulation
	    Matrix matrix = new Matrix();
	    // resize the bit map
	    matrix.postScale(scaleWidth, scaleHeight);
		// Rotation is applied after scaling, so 90 and 270 swap the output dimensions, e.g.
		// 1440x1080 becomes 1080x1440. Other orientation values, including mirrored ones, add no
		// rotation.
		if (imgOrientation == ExifInterface.ORIENTATION_ROTATE_90)
	      matrix.postRotate(90);
	    else if (imgOrientation == ExifInterface.ORIENTATION_ROTATE_180)
	      matrix.postRotate(180);
	    else if (imgOrientation == ExifInterface.ORIENTATION_ROTATE_270)
	      matrix.postRotate(270);
	    
	    // recreate the new Bitmap
	    Bitmap resizedBitmap =  Bitmap.createBitmap(bitmap, 0, 0, origWidth, origHeight, matrix, false);
	    
	    // Bitmap.createBitmap can return the source itself when the matrix changes nothing, so the
	    // input is recycled only when a new bitmap was made. Callers must not use the input
	    // afterwards unless it was returned.
	    if(resizedBitmap != bitmap){
	    	//recycle original.
	    	if(!bitmap.isRecycled()) {
	    		bitmap.recycle();
	    	}
		}
	    
	    return resizedBitmap;
	}

	/**
	 * Reads the whole file into an array sized by file.length() cast to int; open or read failures
	 * print a stack trace and return null.
	 */
	public static byte[] getByteArrayForFile(File file) {
		try {
			RandomAccessFile f = new RandomAccessFile(file, "r");
			byte[] b = new byte[(int)file.length()];
			f.readFully(b);
			f.close();
			return  b;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		 return null ;
}
	
	/**
	 * Swallows close errors so that a finished decode is still returned.
	 */
	private static void closeQuietly(FileInputStream in) {
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	public static Bitmap getBitmapFromFile(String file, int reqWidth, int reqHeight)
	{
		try 
		{  
			Matrix mat = new Matrix();
			File f = new File(file);
			
			//Apply Exif orientation (if available)
			try{
				// Any failure reading EXIF leaves the identity matrix, and the image is returned
				// unrotated.
				ExifInterface exif = new ExifInterface(f.getAbsolutePath());
		 		int exifOrientation = exif.getAttributeInt(
		 		        ExifInterface.TAG_ORIENTATION,
		 		        ExifInterface.ORIENTATION_NORMAL);
		 
		 		mat = new Matrix();
		 		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
		 		      mat.postRotate(90);
		 		}else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
		 		      mat.postRotate(180);
		 		    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
		 		      mat.postRotate(270);
		 		   }
			}catch(Exception ex){
				
			}
			
			//decode image size only (decode real boundaries);
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // The first pass reads only the dimensions and allocates no pixels. A fresh stream is
	        // opened for the second pass because this one has been consumed.
	        options.inJustDecodeBounds = true;
	        FileInputStream boundsIn = new FileInputStream(f);
	        BitmapFactory.decodeStream(boundsIn,null,options);
	        closeQuietly(boundsIn);
	        int width = options.outWidth;
	        int height = options.outHeight;
			
			/* Find the correct scale value. It should be the power of 2. */
			int bufferedHeight = height;
			int bufferedWidth = width;
			int scale = 1; 
	        // Example: 4000x3000 with a request of 1000x750. Scale goes 1→2 (2000≥1000, 1500≥750),
	        // then 2→4 (1000≥1000, 750≥750), then stops (500<1000), so the image decodes at about
	        // 1000x750.
	        while (bufferedWidth/scale/2  >= reqWidth
	               && bufferedHeight/scale/2 >= reqHeight) 
	        {
	            scale *= 2;
	        }
			
	        //Scalled to using recalculated bouduaries using scale.
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        // The decoder shrinks each dimension by this factor, which keeps memory down before
	        // the full bitmap exists.
	        o2.inSampleSize = scale;
	        o2.inJustDecodeBounds=false;
	        FileInputStream in = new FileInputStream(f);
	        Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
	        closeQuietly(in);
	        if (bitmap == null) {
	        	return null;
	        }
	        
	        
	        // Applies the EXIF rotation with filtering; the decoded bitmap is not recycled here.
	        return Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(),bitmap.getHeight(), mat, true);
			
			
		} 
		catch (FileNotFoundException e) 
		{
			PdaApp.logToLogFile("getBitmapFromFile() - file not exists: " + file);
		}
		return null;	
	}
	
	/**
	 * Returns the file's EXIF with the GPS position overridden in memory; it returns null only
	 * when the EXIF cannot be opened.
	 */
	private static ExifInterface getFileExifInfo(File imgFile)
	{
		 ExifInterface exif = null;
		 
		 try 
		  {
		   exif = new ExifInterface(imgFile.getAbsolutePath());
		   double[] latlong = exif.getLatLong();
		     
		   Location location = null;
		   // A position already stored in the image is used unless the device has a last known
		   // location.
		   if(latlong != null ) 
		   {
			   //Set location from image exif.
			   location = new Location("");
			   location.setLatitude(latlong[0]);
			   location.setLongitude(latlong[1]);
		   }

		  //Prefer the device's last known location if available
		  Location newLocation = LocationUpdateReceiver.GetLastKnownLocation();
		  if(newLocation != null)
		  {
			  PdaApp.logToLogFile("Last known location set image exif info. File:" +imgFile.getPath());

			  location = newLocation;
		  }
		  // Changes only the in-memory object; saveAttributes is not called here. setExifInfo
		  // later reads this position back through getLatLong.
		  exif.setGpsInfo(location);

		 } 
		 catch (IOException e) 
		 {
		    PdaApp.logToLogFile("Exception getFileExifInfo() - " + Log.getStackTraceString(e));
		 }
		
		return exif; 
	}
	
	/**
	 * Copies position and the two timestamps from the previously read EXIF into the rewritten
	 * file. The orientation tag is not copied because the pixels were already rotated.
	 */
	private static void setExifInfo(File imgFile, ExifInterface oldExif)
	{
		  try {
			   ExifInterface newExif = new ExifInterface(imgFile.getAbsolutePath());
			   double[] latlong = oldExif.getLatLong();
			     
			   if(latlong != null ){
			    Location location = new Location("");
			    location.setLatitude(latlong[0]);
			    location.setLongitude(latlong[1]);
			    newExif.setGpsInfo(location);
			   }
			   newExif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, oldExif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
			   newExif.setAttribute(ExifInterface.TAG_DATETIME, oldExif.getAttribute(ExifInterface.TAG_DATETIME));
			   
			   // Writes the collected attributes into imgFile itself.
			   newExif.saveAttributes();
			    
			  } catch (IOException e) {
			   PdaApp.logToLogFile("Exception setExifInfo() - " + Log.getStackTraceString(e));
			  }  
	}
	
	/**
	 * Rewrites the image in place at reduced size. A missing file is only logged, and other
	 * failures are logged instead of thrown.
	 */
	public static void compressImageFile(File outFile)
	{	
		if (!outFile.exists()) 
		{
			PdaApp.logToLogFile("Image File does not exist-" + outFile.getPath());return;
		}

		Bitmap originalBitmap = null;
		 
		try 
		{	
			FileInputStream in = new FileInputStream(outFile);
			// Decodes at full resolution, which is where large photos can raise the
			// OutOfMemoryError caught below.
			originalBitmap = BitmapFactory.decodeStream(in);
			in.close();
			
			int imageOrientation = ExifInterface.ORIENTATION_NORMAL;
			
			// Read before the file is overwritten, since the JPEG written below carries no EXIF.
			ExifInterface oldExif = getFileExifInfo(outFile);
			if(oldExif != null){
				imageOrientation = oldExif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
			}
		
			Bitmap newBitmap = getResizedBitmap(originalBitmap
					, MAX_HORIZONTAL_RESOLUTION , MAX_VERTICAL_RESOLUTION
					, imageOrientation, true);
			
			
			// Writes to the same path, replacing the original image.
			FileOutputStream out = new FileOutputStream(outFile.getPath());
			newBitmap.compress(Bitmap.CompressFormat.JPEG, MAX_QUALITY, out);
			out.close();
			
			//Close original image.
			if(!originalBitmap.isRecycled()) {
				// getResizedBitmap has usually recycled this bitmap already, so the check avoids
				// recycling it twice.
				originalBitmap.recycle();
			}
			
			//reformat exif info.
			setExifInfo(outFile, oldExif);
			
		} 
		catch (Exception e) 
		{
			PdaApp.logToLogFile("Exception compressImageFile() - " + Log.getStackTraceString(e));
		}
		
		catch (OutOfMemoryError e) 
		{
	        //Image too large
			PdaApp.logToLogFile("An out of memory (OOM) error occurred compressing photo - " + Log.getStackTraceString(e));
			
			// Requests garbage collection after the out-of-memory failure has been logged.
			System.gc();
		}
	}
}
