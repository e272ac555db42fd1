/*
 * Shows one server image in a zoomable view and can return what is currently displayed as a
 * bitmap. newInstance stores the image metadata in the arguments. onCreateView reads it back and
 * has Glide fetch the file by its server id through ServerImageUrlLoader, with a placeholder shown
 * while loading and on error. The progress bar is hidden when the load ends either way, and zoom
 * is attached only after a successful load.
 */
package no.ralmetix.vigilo.ui.library.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import no.ralmetix.vigilo.apilibrary.models.ChildImageMetadata;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.adapters.glide.ServerImage;
import no.ralmetix.vigilo.ui.library.adapters.glide.ServerImageUrlLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

public class NewGalleryFragment extends Fragment {

    public static final String TAG = "NewGalleryFragment";
    /**
     * Assigned in onCreateView; getDownloadedBitmap reads it, so that method must only be called
     * once the view exists.
     */
    private ImageView imgViewGallery;


    public static NewGalleryFragment newInstance(ChildImageMetadata image) {
        NewGalleryFragment fragment = new NewGalleryFragment();
        Bundle args = new Bundle();
        // This key must match the one read back in onCreateView.
        args.putParcelable("Image", image);
        fragment.setArguments(args);

        return fragment;
    }

    public NewGalleryFragment() {
    }

    /**
     * Draws whatever the view currently holds into a new ARGB_8888 bitmap at the drawable's
     * intrinsic size. Before the load finishes, or after an error, that is the placeholder.
     * Returns null when the view has no drawable.
     */
    public Bitmap getDownloadedBitmap() {

        Bitmap bitmap = null;

        Drawable drawable = imgViewGallery.getDrawable();
        if (drawable == null) {
            return null;
        }

        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ChildImageMetadata image = getArguments().getParcelable("Image");
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.gallery_fragment_layout, container, false);

        imgViewGallery = (ImageView) rootView.findViewById(R.id.imgViewGallery);
        final ProgressBar pgbGallery = (ProgressBar) rootView.findViewById(R.id.pgbGallery);

        Glide.with(getActivity())
                .using(new ServerImageUrlLoader(getContext()))
                .load(new ServerImage(image.getServerFileId()))
                .placeholder(R.drawable.news_cell_placeholder)
                .error(R.drawable.news_cell_placeholder)
                .dontAnimate()
                .listener(new RequestListener<ServerImage, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, ServerImage model, Target<GlideDrawable> target, boolean isFirstResource) {
                        pgbGallery.setVisibility(View.GONE);
                        // Returning false lets Glide carry on normally, so the error placeholder
                        // is still applied to the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, ServerImage model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        pgbGallery.setVisibility(View.GONE);
                        // Enables pinch-to-zoom on the loaded image
                        new PhotoViewAttacher(imgViewGallery);
                        // Returning false lets Glide put the loaded image into the view itself.
                        return false;
                    }
                })
                .into(imgViewGallery);
        return rootView;

    }
}
