/*
 * Chooses a server-side size variant for each image Glide loads and builds that image's URL. Glide
 * calls getUrl with the target width and height. The method adds the two and takes the first entry
 * in an ascending threshold table that is strictly larger than the sum. It maps that entry's index
 * to an ImageType and passes it, with the model's numeric id, to APIUtils.imageURL.
 */
package no.ralmetix.vigilo.ui.library.adapters.glide;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import no.ralmetix.vigilo.api.library.models.enums.ImageType;
import no.ralmetix.vigilo.api.library.utils.APIUtils;

public class ServerImageUrlLoader extends BaseGlideUrlLoader<ServerImage> {

    public ServerImageUrlLoader(Context context) {
        super(context);
    }

    @Override
    protected String getUrl(ServerImage model, int width, int height) {
        final int IMAGE_SIZE_INDEX_SMALL_THUMBNAIL = 0;
        final int IMAGE_SIZE_INDEX_BIG_THUMBNAIL = 1;
        final int IMAGE_SIZE_INDEX_SMALLER = 2;
        final int IMAGE_SIZE_INDEX_SMALL = 3;
        final int IMAGE_SIZE_INDEX_MEDIUM = 4;
        final int IMAGE_SIZE_INDEX_LARGE = 5;
        final int IMAGE_SIZE_INDEX_FULL = 6;

        // The thresholds ascend, and each position lines up with the IMAGE_SIZE_INDEX constant of
        // the same value, which the switch below relies on.
        int[] serverImageSizesSum = new int[]{
                150,
                262,
                555,
                1400,
                2048,
                3304,
                4800
        };

        int imageViewSizeSum = width + height;
        Log.d("IMAGE VIEW SUM", "SUM: " + imageViewSizeSum);

        // Select index automatically by image view size
        int selectedIndex = serverImageSizesSum.length - 1;

        // For example, 300 by 300 gives 600; the first entry above it is 1400 at index 3, which
        // selects IMAGE_SMALL. A sum equal to a threshold moves up one step, so 262 selects index
        // 2. A sum of 4800 or more matches nothing and keeps the full-size index.
        for (int index = 0; index < serverImageSizesSum.length; index++)
            if (serverImageSizesSum[index] > imageViewSizeSum) {
                selectedIndex = index;
                break;
            }

        Log.d("SELECTED INDEX", "INDEX: " + selectedIndex);

        ImageType imageType;

        switch (selectedIndex) {
            case IMAGE_SIZE_INDEX_SMALL_THUMBNAIL:
                imageType = ImageType.IMAGE_SMALL_THUMBNAIL;
                break;
            case IMAGE_SIZE_INDEX_BIG_THUMBNAIL:
                imageType = ImageType.IMAGE_BIG_THUMBNAIL;
                break;
            case IMAGE_SIZE_INDEX_SMALLER:
                imageType = ImageType.IMAGE_SMALLER;
                break;
            case IMAGE_SIZE_INDEX_SMALL:
                imageType = ImageType.IMAGE_SMALL;
                break;
            case IMAGE_SIZE_INDEX_MEDIUM:
                imageType = ImageType.IMAGE_MEDIUM;
                break;
            case IMAGE_SIZE_INDEX_LARGE:
                imageType = ImageType.IMAGE_LARGE;
                break;
            case IMAGE_SIZE_INDEX_FULL:
            default:
                imageType = ImageType.IMAGE_FULL;
        }

        // The server image id must be a decimal int string, or parseInt throws
        // NumberFormatException.
        return APIUtils.imageURL(Integer.parseInt(model.getServerImageId()), imageType);
    }
}
