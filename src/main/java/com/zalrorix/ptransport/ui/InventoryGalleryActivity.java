/*
 * Shows the photos stored for one item of a vehicle inventory check as a grid with one larger
 * preview. onCreate reads the check id, item id and item name from the intent and gets the image
 * folder from a VehicleInventoryCheckEntity built from the check id. It keeps only .jpg files
 * whose names start with the item id and an underscore. If external storage isn't mounted or no
 * file matches, it shows a message and finishes. Otherwise the first photo is previewed, and
 * tapping a grid cell previews that photo through SetImage.
 */
package com.zalrorix.ptransport.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.adapter.GalleryAdapter;
import com.zalrorix.ptransport.dbentities.VehicleInventoryCheckEntity;

import java.io.File;
import java.io.FilenameFilter;

public class InventoryGalleryActivity extends BaseActivity {

    public static final String INV_CHECK_ID = "com.zalrorix.ptransport.INV_CHECK_ID";
    public static final String INV_CHECKITEM_ID = "com.zalrorix.ptransport.INV_CHECKITEM_ID";
    public static String INVENTORY_ITEM_NAME = "com.zalrorix.ptransport.INVENTORY_ITEM_NAME";

    // Store the required check
    private Integer currentCheckId = null;
    // Current checkItem selected
    private Integer currentCheckItemId = null;
    private String inventoryItemName;

    // Misc
    public static Bitmap bmp;

    // File handling
    File file;
    private File[] listFile;
    private String[] FilePathStrings;
    // Misc UI
    TextView vi_item_text_txt;
    GalleryAdapter adapter;
    GridView grid;
    ImageView imageview;


    @Override
    protected void onNextButtonClicked() {
    }

    @Override
    protected void onPreviousButtonClicked() {
    }

    public InventoryGalleryActivity(){
        super(R.string.general_no_title, false, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_gridview);

        // Attempt to get the individual vehicle inventory check
        currentCheckId = getIntent().getIntExtra(INV_CHECK_ID, -1);
        // getIntExtra falls back to -1, so a missing item id makes the filter look for names
        // starting "-1_".
        currentCheckItemId = getIntent().getIntExtra(INV_CHECKITEM_ID, -1);
        // Get the name of the item
        inventoryItemName =  getIntent().getStringExtra(INVENTORY_ITEM_NAME);

        VehicleInventoryCheckEntity currentCheck = new VehicleInventoryCheckEntity(currentCheckId);

        // When external storage isn't mounted, file stays null, the listing below is skipped and
        // the no-photos branch finishes the activity.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            displayUserMessage("Error! No SDCARD Found!", true);
        } else {
            file = currentCheck.getImageStorageFolder();
        }

        // Collect the stored images of this check item
        if (file != null && file.isDirectory()) {
            // Match file names case-insensitively
            listFile = currentCheck.getImageStorageFolder().listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // The name is lowercased before matching. For item 12, "12_1.JPG" and
                    // "12_front.jpg" match, but "120_1.jpg" doesn't, because of the underscore.
                    return name.toLowerCase().startsWith(currentCheckItemId.toString() + "_") && name.toLowerCase().endsWith(".jpg");
                }
            });
            // FilePathStrings keeps the order that listFiles returned, and grid positions index
            // into it.
            FilePathStrings = new String[listFile.length];
            for (int i = 0; i < listFile.length; i++) {
                FilePathStrings[i] = listFile[i].getAbsolutePath();
            }
        }

        // Also reached when the folder is missing, since listFile then stays null.
        if (listFile == null || listFile.length <= 0) {
            // Tell user no images taken and exit
            displayUserMessage("No photos have been taken for this Inventory check!", true);
            finish();
            return;
        }


        vi_item_text_txt = (TextView) findViewById(R.id.vi_item_text_txt);
        vi_item_text_txt.setText(getIntent().getStringExtra(inventoryItemName));
        imageview = (ImageView) findViewById(R.id.imageView1);
        grid = (GridView) findViewById(R.id.gridview);
        adapter = new GalleryAdapter(this, FilePathStrings);
        grid.setAdapter(adapter);

        if (!adapter.isEmpty())
            SetImage(0);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                SetImage(position);
            }
        });
    }

    /**
     * The first decode reads only the image bounds and allocates no pixels. A sample size chosen
     * from those bounds and the screen size then decodes a reduced image.
     */
    private void SetImage(int position){

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(FilePathStrings[position], options);

        int reqWidth = getResources().getDisplayMetrics().widthPixels;
        int reqHeight = getResources().getDisplayMetrics().heightPixels;
        int sampleSize = 1;
        // Doubles the sample size while halving once more would still leave the image at least
        // screen-sized in width or height. For a 4000x3000 photo on a 1080x1920 screen:
        // 4000/2=2000 is at least 1080, so the size becomes 2. Then 4000/4=1000 and 3000/4=750 are
        // both below the screen, so the photo decodes at 2000x1500.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                || options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;

        InventoryGalleryActivity.bmp = BitmapFactory.decodeFile(FilePathStrings[position], options);

        imageview.setImageBitmap(InventoryGalleryActivity.bmp);
        // The static field is cleared once the view holds the bitmap, so it keeps no reference
        // between calls.
        InventoryGalleryActivity.bmp = null;

        // The header shows the item id, a dot and the name, for example "12.Torch".
        vi_item_text_txt.setText(currentCheckItemId + "." + inventoryItemName);

    }
}
