/*
 * Shows the reports linked to the currently selected children, using a local database that mirrors
 * the server's report list. On resume it reads the database and only calls the server when the
 * database is empty or a refresh was requested. A swipe runs the same server call but keeps the
 * list on screen. A server response is written to the database on a background thread, and the
 * list is then reread from the database on the thread that ran the callback, so cached and fresh
 * data pass through the same child filter and sort. The DAOs are built in onActivityCreated, which
 * runs before the first onResume reads from them. Both database methods are synchronized on the
 * fragment, so a read waits for any rewrite that is in progress.
 */
package no.ralmetix.vigilo.ui.library.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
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
import no.ralmetix.vigilo.apilibrary.daos.ReportDao;
import no.ralmetix.vigilo.apilibrary.models.Report;
import no.ralmetix.vigilo.apilibrary.remoteservices.ReportServiceClient;
import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.GetReportListAsyncTask;
import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.OnRequestListener;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.GetReportListResponse;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.activities.ReportDetailsActivity;
import no.ralmetix.vigilo.ui.library.adapters.NewReportsAdapter;
import no.ralmetix.vigilo.ui.library.definitions.ChildFilterableFragment;
import no.ralmetix.vigilo.ui.library.helpers.ChildSelectorHelper;

/**
 * Fragment that contains the list of reports.
 */
public class ReportsFragment
        extends Fragment
        implements ChildFilterableFragment, SwipeRefreshLayout.OnRefreshListener
{
    private static final String TAG = ReportsFragment.class.getSimpleName();

    /**
     * These views are bound in initComponents during onCreateView, and every callback in this
     * class relies on them being set.
     */
    private SwipeRefreshLayout swpRefreshReports;
    private ListView lvReports;
    private ScrollView llWarningMessage;
    private ProgressBar pgLoadReports;

    /**
     * Holds exactly the rows on screen, and updateAdapter replaces them all at once.
     */
    private NewReportsAdapter adapter;

    /**
     * There is one DAO per table, all keyed by the server report id. They are used from the main
     * thread when reading and from the background writer thread in updateDatabase.
     */
    private ReportDao reportDao;
    private ReportDao.ReportChildDao reportChildDao;
    private ReportDao.ReportImageMetadataDao reportImageMetadataDao;
    private ReportDao.ReportLikeDao reportLikeDao;

    /**
     * onResume reads this flag and clears it, so a requested refresh happens on the next resume
     * only. Later resumes show the cached data unless the database is empty.
     */
    public boolean shouldRefresh = false;

    /**
     * Set whether the list should be refreshed from the server on resume.
     *
     * @param _shouldRefresh The new value.
     */
    public void setShouldRefresh(boolean _shouldRefresh) {
        shouldRefresh = _shouldRefresh;
    }

    /**
     * Create a new instance with a given flag to trigger or not a refresh.
     *
     * @param refreshContent true if an update is needed before showing the data.
     * @return the new instance.
     */
    public static ReportsFragment newInstance(boolean refreshContent) {

        ReportsFragment fragment = new ReportsFragment();
        // The flag is set before the fragment is attached, so the first onResume sees it.
        fragment.setShouldRefresh(refreshContent);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.reports_fragment_layout, container, false);

        initComponents(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        reportDao = new ReportDao(getActivity());
        reportChildDao = new ReportDao.ReportChildDao(getActivity());
        reportImageMetadataDao = new ReportDao.ReportImageMetadataDao(getActivity());
        reportLikeDao = new ReportDao.ReportLikeDao(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The database is read even when a server refresh follows, because an empty result is one
        // of the two triggers for that refresh.
        ArrayList<GetReportListAsyncTask.Report> reportList = readListFromDatabase();

        // List does not have elements or a refresh was requested.
        if ((0 == reportList.size() || shouldRefresh)) {
            // From now on, change the flag to false, so it really shows what it has
            shouldRefresh = false;
            // Passing true hides the list and shows the full-screen progress bar until the server
            // answers.
            refreshLocalListFromServer(true);
        } else {
            updateAdapter(reportList);
            // Cached data needs no request, so any swipe indicator is turned off here.
            swpRefreshReports.setRefreshing(false);
        }
    }

    /**
     * Initialize all graphic components
     */
    private void initComponents(View view) {

        swpRefreshReports = (SwipeRefreshLayout) view.findViewById(R.id.swp_refresh_reports);
        swpRefreshReports.setColorSchemeResources(
                R.color.refresh_indicator_light,
                R.color.refresh_indicator_dark,
                R.color.refresh_indicator_light,
                R.color.refresh_indicator_dark
        );
        swpRefreshReports.setOnRefreshListener(this);

        lvReports = (ListView) view.findViewById(R.id.lv_reports);
        // Pull-to-refresh is enabled only while the list is at its very top, so a downward swipe
        // in the middle of the list scrolls it instead of refreshing.
        lvReports.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // void
            }

            @Override
            public void onScroll(
                    AbsListView absListView,
                    int firstVisibleItem,
                    int visibleItemCount,
                    int totalItemCount)
            {
                // This is the top edge of the first visible row, taken as 0 when the list has no
                // rows. For example, if item 0 is visible with its top at -12 px, the list is
                // partly scrolled and refresh is disabled. At 0 px, refresh is enabled.
                int topRowVerticalPosition =
                        (lvReports == null || lvReports.getChildCount() == 0) ?
                        0 : lvReports.getChildAt(0).getTop();

                swpRefreshReports.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        llWarningMessage = (ScrollView) view.findViewById(R.id.ll_warning_message);
        // The warning and the progress bar start hidden. startRefreshAnimation and the request
        // callbacks switch them later.
        llWarningMessage.setVisibility(View.GONE);

        pgLoadReports = (ProgressBar) view.findViewById(R.id.pg_load_reports);
        pgLoadReports.setVisibility(View.GONE);

        adapter = new NewReportsAdapter(getActivity(), R.layout.report_row_layout);
        lvReports.setAdapter(adapter);
        lvReports.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter holds the same report objects that readListFromDatabase rebuilt,
                // with their children, likes and images filled in.
                GetReportListAsyncTask.Report report = adapter.getItem(position);

                Intent detailsIntent = new Intent(getActivity(), ReportDetailsActivity.class);
                // putExtra accepts this object, so the report type is Serializable or Parcelable,
                // and the details screen reads it back under the key "Report".
                detailsIntent.putExtra("Report", report);

                getActivity().startActivity(detailsIntent);
            }
        });
    }

    @Override
    public void onFilter() {
        // A change of child selection only re-filters the cached database, with no server call.
        updateAdapter(readListFromDatabase());
    }

    @Override
    public void onRefresh() {
        // Passing false leaves the current list visible, so only the swipe indicator shows
        // progress.
        refreshLocalListFromServer(false);
    }

    @Override
    public void onPause() {
        if (null != swpRefreshReports) {
            // Stopping the indicator on pause keeps it from still spinning when the fragment is
            // shown again.
            swpRefreshReports.setRefreshing(false);
            swpRefreshReports.destroyDrawingCache();
            swpRefreshReports.clearAnimation();
        }

        super.onPause();
    }

    /**
     * Refresh local list of elements getting changes from server.
     */
    private void refreshLocalListFromServer(final boolean showProgressAnimation)
    {
        // The animation starts before the request, so any earlier warning is hidden while it runs.
        startRefreshAnimation(showProgressAnimation);
        ReportServiceClient client = new ReportServiceClient(
                getActivity(),
                VigiloAPIManager.INSTANCE.getServerName());

        client.getReportList(
                20,
                VigiloAPIManager.INSTANCE.getToken(),
                VigiloAPIManager.INSTANCE.getPrivateKey(),
                new OnRequestListener()
                {
                    @Override
                    public void onServiceSuccess(BaseResponse baseResponse) {
                        // Switch the progress sign for the list. The list is shown on a swipe
                        // too, as a failed load before it may have hidden it.
                        lvReports.setVisibility(View.VISIBLE);
                        if (showProgressAnimation) {
                            pgLoadReports.setVisibility(View.GONE);
                        }

                        // The cast assumes the wrapped server response is a GetReportListResponse,
                        // and any other type throws ClassCastException.
                        GetReportListResponse response = (GetReportListResponse)baseResponse.getServerResponse();
                        GetReportListAsyncTask.Report[] result = response.getReports();
                        // A null array shows the warning. The list was just made visible, so it
                        // still shows the previous cached rows.
                        if (null == result) {
                            swpRefreshReports.setRefreshing(false);
                            llWarningMessage.setVisibility(View.VISIBLE);

                        } else {
                            final List<GetReportListAsyncTask.Report> reportList = Arrays.asList(result);
                            // This Handler is bound to the looper of the thread running this
                            // callback, which is the thread that just changed view visibility. The
                            // adapter update posted below therefore returns to that thread after
                            // the background write.
                            final Handler handler = new Handler();

                            // The four-table rewrite runs off the calling thread. The synchronized
                            // methods make any read from the database wait until it finishes.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    updateDatabase(reportList);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Read from local database to use the same code
                                            // for filtering.
                                            updateAdapter(readListFromDatabase());
                                            // The indicator stops only after the rewritten data is
                                            // on screen.
                                            swpRefreshReports.setRefreshing(false);
                                        }
                                    });
                                }
                            }).start();
                        }
                    }

                    // On the full-screen path the warning takes the place of the list. On a swipe,
                    // the old list stays and the warning is shown as well.
                    @Override
                    public void onServiceFail(BaseResponse baseResponse) {
                        // Switch the progress sign for the warning sign.
                        if (showProgressAnimation) {
                            lvReports.setVisibility(View.GONE);
                            pgLoadReports.setVisibility(View.GONE);
                        }
                        swpRefreshReports.setRefreshing(false);
                        llWarningMessage.setVisibility(View.VISIBLE);
                    }

                    // An expired session is handled exactly like a failed request, with no logout
                    // started here.
                    @Override
                    public void onSessionExpired() {
                        // Switch the progress sign for the warning sign.
                        if (showProgressAnimation) {
                            lvReports.setVisibility(View.GONE);
                            pgLoadReports.setVisibility(View.GONE);
                        }
                        swpRefreshReports.setRefreshing(false);
                        llWarningMessage.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    /**
     * Clean up and start animation
     */
    private void startRefreshAnimation(boolean showProgressAnimation) {
        // Any previous warning is hidden at the start of each attempt, and the callbacks show it
        // again if needed.
        swpRefreshReports.setRefreshing(true);
        llWarningMessage.setVisibility(View.GONE);
        if (showProgressAnimation) {
            lvReports.setVisibility(View.GONE);
            pgLoadReports.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delete everything in DB and store new list of elements
     * @param reportList List of elements to be stored in the database. This list internally
     *                   is converted to report, with its corresponding childs, images metadata
     *                   and likes.
     */
    private synchronized void updateDatabase(List<GetReportListAsyncTask.Report> reportList) {
        // Delete old data from database
        reportDao.clearTable();
        // All four tables are emptied before any insert, so the database afterwards holds only
        // this response. A report that is missing from the response disappears locally. Because
        // the method is synchronized, a reader never sees the tables half rewritten.
        reportChildDao.clearTable();
        reportImageMetadataDao.clearTable();
        reportLikeDao.clearTable();

        // Each server report becomes one report row plus one row per child id, image and like, all
        // linked by the server report id. For example, a report with 2 children, 1 image and 3
        // likes writes 1 + 2 + 1 + 3 = 7 rows.
        for (GetReportListAsyncTask.Report report : reportList) {
            Report reportDto = new Report();
            reportDto.setServerReportId(report.getServerId());
            reportDto.setLike(report.isLike());
            reportDto.setCategory(report.getCategory());
            reportDto.setCreationDate(report.getCreationDate());
            reportDto.setDescription(report.getDescription());
            reportDto.setTitle(report.getTitle());
            reportDto.setMainImageFileId(report.getMainImageFileId());
            reportDao.createEntry(reportDto);

            // Insert report children
            for (String childId : report.getChildIds()) {
                Report.ReportChild reportChildDto = new Report.ReportChild();
                reportChildDto.setServerReportId(report.getServerId());
                reportChildDto.setServerChildId(childId);
                reportChildDao.createEntry(reportChildDto);
            }

            // Insert report images metadata
            for (GetReportListAsyncTask.Report.ImageMetadata imageMetadata : report.getImages()) {
                Report.ReportImageMetadata reportImageMetadataDto = new Report.ReportImageMetadata();
                reportImageMetadataDto.setServerReportId(report.getServerId());
                reportImageMetadataDto.setCaption(imageMetadata.getCaption());
                reportImageMetadataDto.setServerFileId(imageMetadata.getServerId());
                reportImageMetadataDao.createEntry(reportImageMetadataDto);
            }

            // Insert report likes
            for (String likeId : report.getLikeIds()) {
                Report.ReportLike reportLikeDto = new Report.ReportLike();
                reportLikeDto.setServerReportId(report.getServerId());
                reportLikeDto.setServerLikeId(likeId);
                reportLikeDao.createEntry(reportLikeDto);
            }
        }
    }

    /**
     * Update local adapter to show
     * @param reportsToShow list of {@link no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.GetReportListAsyncTask.Report}
     *                      elements.
     */
    private void updateAdapter(List<GetReportListAsyncTask.Report> reportsToShow) {
        // Clearing first means the adapter shows exactly the given list, and an empty list empties
        // the screen.
        adapter.clear();
        adapter.addAll(reportsToShow);
        adapter.notifyDataSetChanged();
    }

    /**
     * Return a list of {@link no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.GetReportListAsyncTask.Report}
     * reading from local database and with filtering options applied.
     * @return The result list, ordered by creation date, newest first.
     */
    private synchronized ArrayList<GetReportListAsyncTask.Report> readListFromDatabase() {
        // This method is synchronized with updateDatabase, so the read waits out any rewrite
        // running on the background thread.
        ArrayList<GetReportListAsyncTask.Report> reports = new ArrayList<GetReportListAsyncTask.Report>();

        // Get the list of selected children server identifiers.
        ArrayList<Integer> childIds = ChildSelectorHelper.getSelectedChildrenIdentifiers(false);
        // The ids keep the order in which they were first found and contain no duplicates. For
        // example, child 5 linked to reports A and B, and child 7 linked to B and C, give [A, B,
        // C], so B is shown once.
        List<String> reportsToBeRetrieved = new ArrayList<String>();

        // Retrieve from database the list of report connection entries related with the children ids,
        // as a user can have more than one child and the filtering is based on the child, the intended
        // result is a list of report ids that are related to the children list.
        for (Integer childId : childIds) {
            // Child ids are stored as strings, so each Integer is converted before the lookup. No
            // selected children gives an empty result.
            List<Report.ReportChild> reportChildList =
                    reportChildDao.getByServerChildId(String.valueOf(childId));

            for (Report.ReportChild reportChildEntry : reportChildList) {
                // Add if not added yet.
                String reportServerId = reportChildEntry.getServerReportId();
                if (!reportsToBeRetrieved.contains(reportServerId)) {
                    reportsToBeRetrieved.add(reportServerId);
                }
            }
        }

        // Having a list of report identifiers, retrieve them all from the local database and
        // place them in a new list of type GetReportListAsyncTask.Report. Those are the objects
        // used by the adapter.
        for (String reportServerId : reportsToBeRetrieved) {
            // This relies on every child link having a report row with the same server id.
            // updateDatabase writes both from the same server report, and an empty lookup would
            // throw here.
            Report reportDto = reportDao.getByServerId(reportServerId).get(0);

            String serverId = reportDto.getServerReportId();
            String category = reportDto.getCategory();
            String date = reportDto.getCreationDate();
            String description = reportDto.getDescription();
            String title = reportDto.getTitle();
            String mainImageFileId = reportDto.getMainImageFileId();
            boolean like = reportDto.isLike();

            // The report is rebuilt as the network model type, so the adapter and the details
            // screen get the same type whether the data came from the server or from the cache.
            GetReportListAsyncTask.Report report = new GetReportListAsyncTask.Report();
            report.setServerId(serverId);
            report.setCategory(category);
            report.setCreationDate(date);
            report.setDescription(description);
            report.setTitle(title);
            report.setMainImageFileId(mainImageFileId);
            report.setLike(like);

            // The child, like and image lists are read back by report id. These are the same rows
            // that updateDatabase wrote for this report.
            List<String> reportChildIds = new ArrayList<String>();
            List<Report.ReportChild> reportChildList = reportChildDao.getByReportServerId(reportServerId);
            for (Report.ReportChild reportChild : reportChildList) {
                reportChildIds.add(reportChild.getServerChildId());
            }
            report.setChildIds(reportChildIds);

            List<String> reportLikeIds = new ArrayList<String>();
            List<Report.ReportLike> reportLikes = reportLikeDao.getByReportServerId(reportServerId);
            for (Report.ReportLike reportLike : reportLikes) {
                reportLikeIds.add(reportLike.getServerLikeId());
            }
            report.setLikeIds(reportLikeIds);

            List<GetReportListAsyncTask.Report.ImageMetadata> reportImagesMetadata =
                    new ArrayList<GetReportListAsyncTask.Report.ImageMetadata>();
            List<Report.ReportImageMetadata> reportImages =
                    reportImageMetadataDao.getByReportServerId(reportServerId);

            for (Report.ReportImageMetadata reportImageMetadata : reportImages) {
                GetReportListAsyncTask.Report.ImageMetadata imageMetadata =
                        new GetReportListAsyncTask.Report.ImageMetadata();
                imageMetadata.setCaption(reportImageMetadata.getCaption());
                imageMetadata.setServerId(reportImageMetadata.getServerFileId());
                reportImagesMetadata.add(imageMetadata);
            }
            report.setImages(reportImagesMetadata);

            reports.add(report);
        }

        // Sort list based on creation date, newest first.
        Collections.sort(reports, new Comparator<GetReportListAsyncTask.Report>() {
            @Override
            public int compare(GetReportListAsyncTask.Report lhs, GetReportListAsyncTask.Report rhs) {
                // The comparator returns 1 when the left date is earlier, which places later dates
                // first. Equal dates, or a date that fails to parse, give 0. Collections.sort is
                // stable, so those pairs keep the order they were found in.
                int comparisonResult = 0;
                // A new formatter is made for each comparison. Both dates are parsed with the same
                // default time zone, so their relative order is unaffected.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date lhsDate = dateFormat.parse(lhs.getCreationDate());
                    Date rhsDate = dateFormat.parse(rhs.getCreationDate());
                    if (lhsDate.before(rhsDate)) {
                        comparisonResult = 1;
                    } else if(lhsDate.after(rhsDate)) {
                        comparisonResult = -1;
                    }
                } catch (ParseException e) {
                    // A string that does not match the pattern is only logged. The pair then
                    // counts as equal.
                    e.printStackTrace();
                }

                return comparisonResult;
            }
        });

        return reports;
    }
}
