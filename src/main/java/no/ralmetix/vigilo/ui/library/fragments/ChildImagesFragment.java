/*
 * Shows a grid of image metadata for the selected children, reading it from a local database table
 * and refreshing that table from a remote image service. onResume chooses between the cached rows
 * and a server fetch. A successful fetch rewrites the whole table on a background thread, then
 * rereads and re-sorts it on the callback's thread through a Handler before handing the rows to
 * the adapter. Tapping an image opens GalleryActivity with the adapter's list and the tapped
 * index, asking first for write-storage permission on API 23 and later. onFilter rebuilds the grid
 * from the table without a network call.
 */
package no.ralmetix.vigilo.ui.library.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.api.library.models.PushCounter;
import no.ralmetix.vigilo.apilibrary.daos.ChildImageMetadataDao;
import no.ralmetix.vigilo.apilibrary.models.ChildImageMetadata;
import no.ralmetix.vigilo.apilibrary.remoteservices.ChildImageServiceClient;
import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.OnRequestListener;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.GetChildImageListResponse;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.activities.GalleryActivity;
import no.ralmetix.vigilo.ui.library.adapters.NewChildImagesAdapter;
import no.ralmetix.vigilo.ui.library.definitions.ChildFilterableFragment;
import no.ralmetix.vigilo.ui.library.helpers.ChildSelectorHelper;
import no.ralmetix.vigilo.ui.library.helpers.PreferencesHelper;
import no.ralmetix.vigilo.ui.library.models.enums.MenuSelectionType;

public class ChildImagesFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, ChildFilterableFragment {

    private GridView gvChildPhotos;
    private ProgressBar pgLoadChildPhotos;
    private SwipeRefreshLayout swpRefreshChildPhotos;
    private NewChildImagesAdapter adapter;
    private ScrollView svWarningMessage;
    /**
     * Index of the last tapped cell, kept in a field so the gallery can still be opened with it
     * when the asynchronous permission result arrives.
     */
    private int imageSelected;
    /**
     * Request code matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_WRITE_EXTERNAL_STORAGE = 10;
    /**
     * When true, the next onResume fetches from the server even if cached rows exist; onResume
     * sets it back to false.
     */
    public boolean shouldRefresh = false;
    private ChildImageMetadataDao childImageMetadataDao;
    /**
     * Upper limit on image count, passed to the server with each list request.
     */
    private static final int MAX_DISPLAYED_CHILD_IMAGES = 120;


    public void setShouldRefresh(boolean shouldRefresh) {
        this.shouldRefresh = shouldRefresh;
    }

    /**
     * The flag is set as a plain field, not through the arguments Bundle.
     */
    public static ChildImagesFragment newInstance(boolean shouldRefresh) {
        ChildImagesFragment childImagesFragment = new ChildImagesFragment();
        childImagesFragment.setShouldRefresh(shouldRefresh);
        return childImagesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.child_images_fragment_layout, container, false);
        initComponents(view);
        // Opening the screen clears the stored new-images push counter.
        resetNewImagesCounter();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        childImageMetadataDao = new ChildImageMetadataDao(getActivity());
        ArrayList<ChildImageMetadata> childImageMetadataList = readListFromDatabase();

        // Cached rows are shown only if a refresh was not requested and the table has rows; on a
        // first launch the table is empty, size is 0, and the full progress-bar fetch runs
        // instead.
        if (!shouldRefresh && childImageMetadataList.size() != 0) {
            updateAdapter(childImageMetadataList);
            swpRefreshChildPhotos.setRefreshing(false);
        } else {
            shouldRefresh = false;
            refreshLocalListFromServer(true);
        }
    }

    /**
     * The stored counter is deleted only when its count is above zero.
     */
    private void resetNewImagesCounter() {
        PushCounter imagesPushCounter = PreferencesHelper.getPushCounter(getContext(), MenuSelectionType.MENU_SELECTION_TYPE_IMAGES);
        if (imagesPushCounter.getCount() > 0) {
            PreferencesHelper.deletePushCounter(getContext(), MenuSelectionType.MENU_SELECTION_TYPE_IMAGES);
        }
    }

    private void initComponents(View view) {
        swpRefreshChildPhotos = (SwipeRefreshLayout) view.findViewById(R.id.swp_refresh_child_photos);
        swpRefreshChildPhotos.setOnRefreshListener(this);
        swpRefreshChildPhotos.setColorSchemeResources(R.color.refresh_indicator_light, R.color.refresh_indicator_dark,
                R.color.refresh_indicator_light, R.color.refresh_indicator_dark);
        // The spinner starts visible; onResume stops it when cached rows are used, otherwise the
        // server callbacks stop it.
        swpRefreshChildPhotos.setRefreshing(true);

        gvChildPhotos = (GridView) view.findViewById(R.id.gv_child_photos);
        adapter = new NewChildImagesAdapter(getActivity(), R.layout.child_image_item_layout);
        gvChildPhotos.setAdapter(adapter);
        gvChildPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                imageSelected = position;
                // Runtime permission checks apply from API 23; older versions open the gallery
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        showFullSizedImagesInGallery();
                    } else {
                        // The answer arrives in onRequestPermissionsResult, which opens the
                        // gallery with imageSelected.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                } else {
                    showFullSizedImagesInGallery();
                }
            }
        });

        gvChildPhotos.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Top edge of the first attached cell, or 0 when the grid has no child views yet.
                int top = ((gvChildPhotos == null || gvChildPhotos.getChildCount() == 0) ?
                        0 : gvChildPhotos.getChildAt(0).getTop());
                // Pull-to-refresh is enabled only when the first item is visible and not scrolled
                // above the edge; firstVisibleItem 0 with top -12 disables it, so a downward drag
                // scrolls the grid instead of refreshing.
                boolean enable = (firstVisibleItem == 0) && (top >= 0);
                swpRefreshChildPhotos.setEnabled(enable);
            }
        });

        svWarningMessage = (ScrollView) view.findViewById(R.id.ll_warning_message);
        svWarningMessage.setVisibility(View.GONE);
        pgLoadChildPhotos = (ProgressBar) view.findViewById(R.id.pg_load_child_photos);
        pgLoadChildPhotos.setVisibility(View.GONE);
    }

    private void showFullSizedImagesInGallery() {
        Intent intent = new Intent(getActivity(), GalleryActivity.class);
        // The index is a position in this same adapter list, so the gallery opens on the tapped
        // image.
        intent.putExtra("images_array_list", adapter.getChildImageMetadataList());
        intent.putExtra("image_to_show_index", imageSelected);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                // The gallery opens only when the first result is a grant; a denial or an empty
                // result array (cancelled request) does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showFullSizedImagesInGallery();
                }
                break;
        }
    }

    /**
     * Gathers rows for each selected child id, skipping null lookups, then sorts them newest
     * first. It shares the fragment's lock with updateDatabase, so a read on the main thread waits
     * until a background table rewrite has finished.
     */
    private synchronized ArrayList<ChildImageMetadata> readListFromDatabase() {
        childImageMetadataDao = new ChildImageMetadataDao(getActivity());
        ArrayList<Integer> childIds = ChildSelectorHelper.getSelectedChildrenIdentifiers(false);
        ArrayList<ChildImageMetadata> images = new ArrayList<>();
        for (Integer childId : childIds) {
            ArrayList<ChildImageMetadata> childImageMetadataList = childImageMetadataDao.getByChildServerId(String.valueOf(childId));
            if (childImageMetadataList != null) {
                images.addAll(childImageMetadataList);
            }
        }

        // Sorts by serverCreationDate in descending order: of two rows the later timestamp comes
        // first. If either value fails to parse, compare returns 0 and the pair is treated as
        // equal.
        Collections.sort(images, new Comparator<ChildImageMetadata>() {
            @Override
            public int compare(ChildImageMetadata o1, ChildImageMetadata o2) {
                int res = 0;
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date1 = dateFormatter.parse(o1.getServerCreationDate());
                    Date date2 = dateFormatter.parse(o2.getServerCreationDate());
                    if (date1.before(date2)) {
                        res = 1;
                    } else if (date1.after(date2)) {
                        res = -1;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return res;
            }
        });

        return images;
    }

    /**
     * Replaces the table's contents by clearing it and inserting each row in list order; called
     * from the background thread started in the success callback.
     */
    private synchronized void updateDatabase(List<ChildImageMetadata> childImageMetadataList) {
        childImageMetadataDao.clearTable();

        for (ChildImageMetadata childImageMetadata : childImageMetadataList) {
            childImageMetadataDao.createEntry(childImageMetadata);
        }
    }

    /**
     * The adapter is emptied first, so the grid shows exactly the given list.
     */
    private void updateAdapter(List<ChildImageMetadata> childImageMetadataList) {
        adapter.clear();
        adapter.addAll(childImageMetadataList);
        adapter.notifyDataSetChanged();
    }

    /**
     * showProgressAnimation true (from onResume) hides the grid behind the progress bar; false
     * (pull-to-refresh) leaves the grid visible and relies on the swipe spinner.
     */
    private void refreshLocalListFromServer(final boolean showProgressAnimation) {
        swpRefreshChildPhotos.setRefreshing(true);
        svWarningMessage.setVisibility(View.GONE);

        if (showProgressAnimation) {
            gvChildPhotos.setVisibility(View.GONE);
            pgLoadChildPhotos.setVisibility(View.VISIBLE);
        }
        ChildImageServiceClient childImageServiceClient = new ChildImageServiceClient(getContext(),
                VigiloAPIManager.INSTANCE.getServerName());
        // The request covers all current children from the API manager; narrowing to the selected
        // children happens when the table is read back.
        ArrayList<Child> children = VigiloAPIManager.INSTANCE.getCurrentChildren();
        ArrayList<Integer> childIds = new ArrayList<>();
        for (Child child : children) {
            childIds.add(Integer.valueOf(child.getId()));
        }
        childImageServiceClient.getImageListOfChildren(
                childIds,
                MAX_DISPLAYED_CHILD_IMAGES,
                VigiloAPIManager.INSTANCE.getToken(),
                VigiloAPIManager.INSTANCE.getPrivateKey(),
                new OnRequestListener() {
                    @Override
                    public void onServiceSuccess(BaseResponse response) {
                        if (showProgressAnimation) {
                            gvChildPhotos.setVisibility(View.VISIBLE);
                            pgLoadChildPhotos.setVisibility(View.GONE);
                        }
                        swpRefreshChildPhotos.setRefreshing(false);

                        GetChildImageListResponse serverResponse = (GetChildImageListResponse) response.getServerResponse();
                        ChildImageMetadata[] imageMetadataList = serverResponse.getChildImageMetadataList();

                        // A null list shows the warning and leaves both the table and the grid as
                        // they were.
                        if (imageMetadataList == null) {
                            svWarningMessage.setVisibility(View.VISIBLE);
                        } else {
                            final List<ChildImageMetadata> childImageMetadataList = Arrays.asList(imageMetadataList);
                            // The Handler is bound to the thread running this callback, where the
                            // views above are updated, so the posted reread touches the adapter on
                            // that thread.
                            final Handler handler = new Handler();
                            Thread updateThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The reread is posted only after the rewrite completes, so
                                    // the adapter receives the new rows, filtered to the selected
                                    // children and sorted.
                                    updateDatabase(childImageMetadataList);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateAdapter(readListFromDatabase());
                                        }
                                    });
                                }
                            });
                            updateThread.start();
                        }
                    }

                    @Override
                    public void onServiceFail(BaseResponse response) {
                        if (showProgressAnimation) {
                            gvChildPhotos.setVisibility(View.VISIBLE);
                            pgLoadChildPhotos.setVisibility(View.GONE);
                        }
                        swpRefreshChildPhotos.setRefreshing(false);
                        svWarningMessage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSessionExpired() {
                        if (showProgressAnimation) {
                            gvChildPhotos.setVisibility(View.VISIBLE);
                            pgLoadChildPhotos.setVisibility(View.GONE);
                        }
                        swpRefreshChildPhotos.setRefreshing(false);
                        svWarningMessage.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    @Override
    public void onRefresh() {
        // Swipe gesture path: refreshes without hiding the grid.
        refreshLocalListFromServer(false);
    }

    @Override
    public void onFilter() {
        // A selection change is served from the table alone, with no network request.
        updateAdapter(readListFromDatabase());
    }

    @Override
    public void onPause() {
        // Stops the spinner and its animation so it is not left running while the fragment is
        // paused.
        if(swpRefreshChildPhotos != null) {
            swpRefreshChildPhotos.setRefreshing(false);
            swpRefreshChildPhotos.destroyDrawingCache();
            swpRefreshChildPhotos.clearAnimation();
        }

        super.onPause();
    }
}
