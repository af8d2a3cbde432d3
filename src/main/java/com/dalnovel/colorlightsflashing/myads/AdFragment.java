/*
 * Shows one promotion page image, taken either from a drawable id or from a downloaded file, and
 * scales it down while decoding to about 480 by 600 to limit memory. The setters return the
 * fragment so a page can be built in one expression before it is attached. onCreateView inflates
 * the layout, then onActivityCreated finds the image view and decodes the chosen source. Both
 * decoders read the bounds in a first pass and decode pixels in a second, and they return null
 * when decoding throws.
 */
package com.dalnovel.colorlightsflashing.myads;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnovel.colorlightsshake.R;

import java.io.File;

public class AdFragment extends Fragment {
    int resId = 0;
    File imageFile = null;
    ImageView imageView = null;

    /**
     * The factor doubles while halving once more still leaves both sides at or above the request,
     * so the result is a power of two. Example: a 1600 by 2000 image with 480 by 600 requested has
     * halves of 800 and 1000. Factor 1 passes the test and becomes 2, then 500 < 600 stops the
     * loop, so the result is 2.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        //If the Height or Width is more than the required Height or Width.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the inSampleSize
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;

            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        Bitmap bmp = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel
            // memory is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeResource(res, resId, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    public static Bitmap decodeSampledFile(String fileName, int reqWidth, int reqHeight) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            // Calculate inSampleSize
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            int inSampleSize = 1;
            // This uses the rounded ratio rather than a power of two, and the width check replaces
            // the height factor instead of combining with it. Example: a 1000 by 1800 image
            // against 480 by 600 gives factor 3, and the expected width of 333 fits. With a width
            // of 2000 the expected width is 666, so the factor becomes round(4.17) = 4.
            if (imageHeight > reqHeight) {
                inSampleSize = Math.round((float) imageHeight / (float) reqHeight);
            }
            int expectedWidth = imageWidth / inSampleSize;
            if (expectedWidth > reqWidth) {
                inSampleSize = Math.round((float) imageWidth / (float) reqWidth);
            }
            options.inSampleSize = inSampleSize;
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(fileName, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    public AdFragment setResId(int resId) {
        this.resId = resId;
        return this;
    }

    public AdFragment setImageFile(File file) {
        this.imageFile = file;
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (getView() == null)
                return;

            imageView = (ImageView) getView().findViewById(R.id.imageAd);
            // A resource id wins when both sources are set; with neither, nothing is shown and
            // only an error is logged.
            if (resId != 0)
                imageView.setImageBitmap(decodeSampledResource(getResources(), resId, 480, 600));
            else if (imageFile != null)
                imageView.setImageBitmap(decodeSampledFile(imageFile.getAbsolutePath(), 480, 600));
            else
                Log.e("FragmentMyAds", "No resource File nem file to load imageAd");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myads, container, false);
    }
}
