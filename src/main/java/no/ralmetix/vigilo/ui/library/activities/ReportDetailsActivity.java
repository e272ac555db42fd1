/*
 * Shows one report passed as a parcelable: its date, title, children, HTML description and image
 * strip, plus a like toggle. Inline images in the description are replaced asynchronously with
 * scaled drawables once Glide loads them. Tapping a strip image opens GalleryActivity at that
 * position; from Android M on, this happens only after write-storage permission is granted. Like
 * state lives in liked and totalLikes, and each toggle updates the server, the report object, the
 * local ReportDao and the view together.
 */
package no.ralmetix.vigilo.ui.library.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.apilibrary.daos.ReportDao;
import no.ralmetix.vigilo.apilibrary.models.ChildImageMetadata;
import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.GetReportListAsyncTask;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.adapters.ReportImagesAdapter;
import no.ralmetix.vigilo.ui.library.extensions.animations.DetailAnimatedActivity;
import no.ralmetix.vigilo.ui.library.helpers.FormatHelper;
import no.ralmetix.vigilo.ui.library.helpers.ViewHelper;

public class ReportDetailsActivity extends DetailAnimatedActivity {
    /**
     * Request code matched in onRequestPermissionsResult to resume opening the gallery.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 200;

    public static final String REPORT_ITEM = "Report";
    private ReportDao reportDao;
    private GetReportListAsyncTask.Report report;
    private TextView txtLike;
    private ImageButton btnLike;
    private Boolean liked;
    private Integer totalLikes;
    /**
     * Stored before a permission prompt, so the gallery can still open at the tapped image after
     * the user grants access.
     */
    private int imageSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_details_activity_layout);

        reportDao = new ReportDao(this);
        report = getIntent().getExtras().getParcelable(REPORT_ITEM);

        TextView tvDate = (TextView) findViewById(R.id.txtNewsDate);
        TextView tvContent = (TextView) findViewById(R.id.txtNewsContent);
        TextView tvDescription = (TextView) findViewById(R.id.txtNewsDescription);
        btnLike = (ImageButton) findViewById(R.id.btnLike);
        txtLike = (TextView) findViewById(R.id.txtLike);
        // Defaults are applied before the first updateLikeView call, so the view has values to
        // draw; the report's real figures are applied further down.
        liked = false;
        totalLikes = 0;
        updateLikeView();

        LinearLayout llChildren = (LinearLayout) findViewById(R.id.ll_children);
        ArrayList<Integer> childIds = new ArrayList<>();
        // Child ids arrive as strings. Integer.valueOf throws NumberFormatException on any id that
        // is not numeric.
        for (String childId : report.getChildIds()) {
            childIds.add(Integer.valueOf(childId));
        }
        ViewHelper.showChildren(this, llChildren, childIds);

        // The pattern must match the report's creation date text. If parsing fails, the stack
        // trace is printed and the date view keeps its previous text. Parsing uses the device's
        // default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            tvDate.setText(FormatHelper.formatDate(simpleDateFormat.parse(report.getCreationDate())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        tvContent.setText(report.getTitle());

        // Html.fromHtml returns a Spanned, but showEmoticons needs a mutable Spannable to swap
        // image spans. The result is cast when it is already a SpannableStringBuilder and copied
        // otherwise.
        Spanned spanned = Html.fromHtml(report.getDescription());
        SpannableStringBuilder htmlSpannable;

        if (spanned instanceof SpannableStringBuilder) {
            htmlSpannable = (SpannableStringBuilder) spanned;
        } else {
            htmlSpannable = new SpannableStringBuilder(spanned);
        }

        tvDescription.setText(htmlSpannable);

        // Runs after the first setText. Each image that finishes loading sets the text again with
        // the updated spans.
        showEmoticons(htmlSpannable, tvDescription);

        HListView listView = (HListView) findViewById(R.id.news_images_list);
        final ReportImagesAdapter adapter = new ReportImagesAdapter(this, R.layout.report_image_row_layout);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                imageSelected = position;
                // Runtime permission checks only exist from API 23 on. Earlier versions grant the
                // permission at install, so the gallery opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = ContextCompat.checkSelfPermission(ReportDetailsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        goImageViewList();
                    } else {
                        ActivityCompat.requestPermissions(
                                ReportDetailsActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                } else {
                    goImageViewList();
                }
            }
        });

        adapter.addAll(report.getImages());

        // The like count is the number of ids in the report's like list.
        totalLikes = report.getLikeIds().size();

        if (report.isLike()) {
            liked = true;
            updateLikeView();
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // Only one permission is requested, so only the first result is checked. A denial
                // or an empty result leaves the user on this screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goImageViewList();
                }
                return;
            }
        }
    }

    /**
     * Converts each report image into a ChildImageMetadata holding the server id as a string and
     * the caption, then starts the gallery at the stored position.
     */
    private void goImageViewList() {
        Intent intent = new Intent(this, GalleryActivity.class);
        ArrayList<ChildImageMetadata> images = new ArrayList<>();
        for (GetReportListAsyncTask.Report.ImageMetadata image : report.getImages()) {
            ChildImageMetadata childImageMetadata = new ChildImageMetadata();
            childImageMetadata.setServerFileId(String.valueOf(image.getServerId()));
            childImageMetadata.setCaption(image.getCaption());
            images.add(childImageMetadata);
        }
        intent.putExtra("images_array_list", images);
        intent.putExtra("image_to_show_index", imageSelected);

        startActivity(intent);
    }

    /**
     * Example: liked with three likes shows the liked label, then " (3 ", the likes label and ")".
     * With zero likes no count is appended.
     */
    public void updateLikeView() {
        if (liked) {
            btnLike.setBackgroundResource(R.drawable.ic_liked);
            txtLike.setText(getResources().getString(R.string.liked));
        } else {
            btnLike.setBackgroundResource(R.drawable.ic_like);
            txtLike.setText(getResources().getString(R.string.like));
        }

        if (totalLikes > 0) {
            txtLike.append(" (" + totalLikes + " " + getResources().getString(R.string.likes) + ")");
        }
    }

    /**
     * Each tap flips the state. The value returned by the API call is not used, and the report,
     * the DAO row and the counters change immediately.
     */
    public void like(View v) {
        if (!liked) {
            VigiloAPIManager.INSTANCE.addLikeExperienceArea(report.getServerId());
            report.setLike(true);
            reportDao.updateLike(report.getServerId(), true);
            liked = true;
            totalLikes++;
        } else {
            VigiloAPIManager.INSTANCE.removeLikeExperienceArea(report.getServerId());
            report.setLike(false);
            reportDao.updateLike(report.getServerId(), false);
            liked = false;
            totalLikes--;
        }
        updateLikeView();
    }

    /**
     * Each image span produced by the HTML parser is reloaded from its source through Glide and
     * replaced by a span holding the scaled drawable.
     */
    private void showEmoticons(final Spannable htmlSpannable, final TextView textViewToUpdate) {
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        for (final ImageSpan img : htmlSpannable.getSpans(0, htmlSpannable.length(), ImageSpan.class)) {

            Glide.with(this).load(img.getSource()).into(new SimpleTarget<GlideDrawable>() {

                @Override
                public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    // Scales the intrinsic size by screen density and clamps it to the screen
                    // width. Example: 400×200 at density 2 on a 720 px screen gives 800 px, which
                    // is wider than 720, so height becomes 200*720/400 = 360 and width becomes
                    // 720.
                    int width = (int) (drawable.getIntrinsicWidth() * metrics.density);
                    int height = (int) (drawable.getIntrinsicHeight() * metrics.density);

                    if (width > metrics.widthPixels) {
                        height = drawable.getIntrinsicHeight() * metrics.widthPixels / drawable.getIntrinsicWidth();
                        width = metrics.widthPixels;
                    }

                    drawable.setBounds(0, 0, width, height);
                    ImageSpan newImg = new ImageSpan(drawable, img.getSource());
                    // Start and end are read before removeSpan, because a span that is no longer
                    // attached reports -1.
                    int start = htmlSpannable.getSpanStart(img);
                    int end = htmlSpannable.getSpanEnd(img);
                    htmlSpannable.removeSpan(img);
                    htmlSpannable.setSpan(newImg, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Setting the text again makes the TextView lay out the new drawable size.
                    textViewToUpdate.setText(htmlSpannable);
                }
            });
        }
    }
}
