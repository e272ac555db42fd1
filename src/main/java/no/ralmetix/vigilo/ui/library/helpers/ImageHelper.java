/*
 * Builds child icons as BitmapDrawables, desaturated when unselected, and uses a bundled child
 * image when no photo is given. Menu icons are squares of the menu_icon_size dimension. The
 * unselected menu variant goes through greyScaleBitmap, and the selected one layers a check image
 * over the photo. Selector icons keep the photo's own size and are greyed in place.
 */
package no.ralmetix.vigilo.ui.library.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import no.ralmetix.vigilo.ui.library.R;

public class ImageHelper {

    public static BitmapDrawable createMenuIconForChildren(Context context) {
        // getDimension returns pixels as a float; the cast drops any fraction.
        int menuIconSize = (int) context.getResources().getDimension(R.dimen.menu_icon_size);
        return greyScaleBitmap(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_child), menuIconSize);

    }

    public static BitmapDrawable createMenuIconForChild(Context context, Bitmap photo, boolean isSelected){
        int menuIconSize = (int) context.getResources().getDimension(R.dimen.menu_icon_size);
        if(photo == null) {
            photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_child);
        }
        BitmapDrawable drawable;
        if (!isSelected) {
            drawable = greyScaleBitmap(context,photo,menuIconSize);
        } else {
            Bitmap icon =  BitmapFactory.decodeResource(context.getResources(), R.drawable.bkg_check_child);
            // ARGB_8888 keeps an alpha channel, so transparent parts of the check image still show
            // the photo beneath.
            Bitmap bitmap = Bitmap.createBitmap(menuIconSize, menuIconSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable drawablePhoto = new BitmapDrawable(context.getResources(),photo);
            Drawable drawableIcon = new BitmapDrawable(context.getResources(), icon);
            // Both images are stretched to the same square, and the photo is drawn first so the
            // check image lies on top.
            drawablePhoto.setBounds(0, 0,menuIconSize,menuIconSize);
            drawableIcon.setBounds(0,0,menuIconSize,menuIconSize);
            drawablePhoto.draw(canvas);
            drawableIcon.draw(canvas);
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }
        return drawable;
    }

    /**
     * Desaturation happens at the original size and the result is only scaled to size at the end;
     * setSaturation(0) removes all color, leaving grey levels.
     */
    private static BitmapDrawable greyScaleBitmap(Context context, Bitmap original, int size){
        Bitmap bitmapGreyScale = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmapGreyScale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        canvas.drawBitmap(original, 0, 0, paint);
        // The final true enables filtering while scaling, which smooths the resized image.
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmapGreyScale,size,size,true));

    }

    /**
     * A null photo yields the default child image in color whatever isSelected is, and a selected
     * photo is wrapped as it is.
     */
    public static BitmapDrawable createSelectorIconForChild(Context context, Bitmap photo, boolean isSelected){
        BitmapDrawable drawable;

        if(photo == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_child);
            drawable = new BitmapDrawable(context.getResources(),bitmap);
        }else if (isSelected) {
            drawable  = new BitmapDrawable(context.getResources(),photo);
        }else {
            // The unselected photo is copied into a mutable ARGB_8888 bitmap, so the caller's
            // bitmap is left untouched; the copy is then redrawn onto itself through a
            // zero-saturation filter.
            Bitmap bitmap = photo.copy(Bitmap.Config.ARGB_8888, true);

            Canvas canvas = new Canvas(bitmap);
            ColorMatrix ma = new ColorMatrix();
            ma.setSaturation(0);

            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(ma));
            canvas.drawBitmap(bitmap, 0, 0, paint);

            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }

        return drawable;
    }

}
