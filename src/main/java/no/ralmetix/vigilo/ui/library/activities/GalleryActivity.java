/*
 * Shows a list of image metadata as a swipeable full-screen pager, starting at a given index, with
 * a caption bar and an "n of total" counter that follow the page being scrolled. A transparent
 * capture view feeds every touch both to a gesture detector and to the pager, so a confirmed
 * single tap hides or shows both overlay bars while swipes still change pages. Prev and next
 * buttons step the pager. The share button takes the bitmap already held by the current page's
 * fragment and opens an options dialog, which calls back here to save the image or build an email
 * intent.
 */
package no.ralmetix.vigilo.ui.library.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import java.io.File;
import java.util.ArrayList;

import no.ralmetix.vigilo.api.library.models.serializable.SerializableBitmap;
import no.ralmetix.vigilo.apilibrary.models.ChildImageMetadata;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.adapters.NewGalleryAdapter;
import no.ralmetix.vigilo.ui.library.extensions.RestoredStateActivity;
import no.ralmetix.vigilo.ui.library.fragments.FileOptionsDialogFragment;
import no.ralmetix.vigilo.ui.library.fragments.NewGalleryFragment;
import no.ralmetix.vigilo.ui.library.managers.FilesManager;
import no.ralmetix.vigilo.ui.library.models.enums.FileOptionType;

public class GalleryActivity extends RestoredStateActivity implements FileOptionsDialogFragment.OnFileOptionSelectedListener {

    /**
     * Extra keys a caller must put in the launching intent; onCreate reads both with getExtras(),
     * so an intent with no extras fails there.
     */
    public static final String ARG_IMAGES = "images_array_list";
    public static final String ARG_INDEX = "image_to_show_index";

    /**
     * Both bars are kept here so toggleCaptionLayouts can reach them from the tap listener after
     * onCreate.
     */
    protected RelativeLayout bottomLayout;
    protected RelativeLayout topLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity_layout);

        final ArrayList<ChildImageMetadata> images = getIntent().getExtras().getParcelableArrayList(ARG_IMAGES);
        // Bundle.getInt gives 0 when the key is absent, so the gallery then opens on the first
        // image.
        int index = getIntent().getExtras().getInt(ARG_INDEX);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.galleryPager);
        NewGalleryAdapter adapter = new NewGalleryAdapter(getSupportFragmentManager(), images);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);

        final TextView txtDesc = (TextView) findViewById(R.id.txtImageDescription);
        final TextView txtIndex = (TextView) findViewById(R.id.txtImageIndex);

        // The counter is one-based: index 0 in a list of 5 shows "1", the R.string.of text, then
        // "5".
        txtIndex.setText(String.valueOf(index + 1) + " " + getResources().getString(R.string.of) + " " + images.size());

        // Prepare to receive page changes to update description text
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
            }

            // Runs on every scroll frame; position is the first page visible, so caption and
            // counter follow the page being dragged, not only a settled page.
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Update the description text in lower view to match the page being scrolled to
                String caption = images.get(position).getCaption();

                // A null caption or the literal text "null" leaves the previous description in
                // place.
                if (caption != null && !caption.equals("null"))
                    txtDesc.setText(caption);

                // Update the paging view in upper layer
                txtIndex.setText(String.valueOf(position + 1) + " " + getResources().getString(R.string.of) + " " + images.size());
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

        this.bottomLayout = (RelativeLayout) findViewById(R.id.gallery_lowerLayout);
        this.topLayout = (RelativeLayout) findViewById(R.id.gallery_upperLayout);

        View gestureCaptureView = findViewById(R.id.gestureCaptureView);

        // PagerGestureDetector is an inner class, so its tap handler calls toggleCaptionLayouts on
        // this activity.
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(this, new PagerGestureDetector());

        gestureCaptureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The same event goes to both the detector and the pager; returning true keeps the
                // capture view receiving the rest of each gesture.
                gestureDetector.onTouchEvent(motionEvent);

                viewPager.dispatchTouchEvent(motionEvent);
                return true;
            }
        });


        ImageButton buttonLeft = (ImageButton) findViewById(R.id.btn_gallery_prev);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps out-of-range items, so pressing prev on the first page or next
                // on the last leaves the page unchanged.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });

        ImageButton buttonRight = (ImageButton) findViewById(R.id.btn_gallery_next);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        // With one image there is nowhere to step, so both arrows are removed; larger lists keep
        // them.
        if (images.size() == 1) {
            buttonLeft.setVisibility(View.GONE);
            buttonRight.setVisibility(View.GONE);
        }

        ImageButton shareButton = (ImageButton) findViewById(R.id.btn_gallery_share);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewGalleryAdapter adapter = (NewGalleryAdapter) viewPager.getAdapter();
                // Asks the adapter for the fragment at the current position and reads whatever
                // bitmap it has loaded.
                NewGalleryFragment fragment = (NewGalleryFragment) adapter.getFragment(viewPager.getCurrentItem());
                Bitmap bitmap = fragment.getDownloadedBitmap();

                // Without a bitmap a short toast is shown instead of the options dialog.
                if (bitmap != null) {
                    SerializableBitmap serializableBitmap = new SerializableBitmap();
                    serializableBitmap.setImage(bitmap);

                    FileOptionsDialogFragment fileOptionsDialogFragment = FileOptionsDialogFragment.newInstance(serializableBitmap);
                    fileOptionsDialogFragment.show(getFragmentManager(), "FileOptionsDialogFragment");

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.picture_not_saved), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onFileOptionSelected(FileOptionType fileOptionsSelected, SerializableBitmap bitmap) {
        switch (fileOptionsSelected) {
            case FILE_OPTION_TYPE_SAVE:
                // SAVE hands the plain bitmap to FilesManager; EMAIL passes the wrapper and opens
                // the intent its task returns.
                FilesManager.INSTANCE.saveFileOnGallery(bitmap.getImage());
                break;
            case FILE_OPTION_TYPE_EMAIL:
                FilesManager.INSTANCE.getIntentForSharingByEmail(bitmap)
                        .continueWith(new Continuation<Intent, Void>() {
                            @Override
                            public Void then(Task<Intent> task) throws Exception {
                                // The continuation runs on the UI thread executor, so
                                // startActivity is called on the main thread; a faulted task
                                // starts nothing.
                                if (!task.isFaulted())
                                    startActivity(task.getResult());
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                break;
        }
    }

    @Override
    public void onFileOptionSelected(FileOptionType fileOptionsSelected, File file) {

    }

    /**
     * Both bars take their next state from the top bar alone, so they are always shown or hidden
     * together.
     */
    public void toggleCaptionLayouts() {
        if (topLayout.getVisibility() == View.VISIBLE) {
            topLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    class PagerGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleCaptionLayouts();
            return super.onSingleTapConfirmed(e);
        }
    }
}
