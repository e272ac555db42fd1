package no.ralmetix.vigilo.ui.library.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;

import no.ralmetix.vigilo.api.library.helpers.SystemsHelper;
import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.api.library.models.PushCounter;
import no.ralmetix.vigilo.api.library.models.PushSetting;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.application.VigiloApplication;
import no.ralmetix.vigilo.ui.library.definitions.AbsenceFieldUpdateEnabledFragment;
import no.ralmetix.vigilo.ui.library.definitions.ActionSaveEnabledFragment;
import no.ralmetix.vigilo.ui.library.definitions.ActionTodayEnabledFragment;
import no.ralmetix.vigilo.ui.library.definitions.ChildFilterableFragment;
import no.ralmetix.vigilo.ui.library.definitions.SystemsSelectorSource;
import no.ralmetix.vigilo.ui.library.extensions.ChildSelectorActivity;
import no.ralmetix.vigilo.ui.library.fragments.AbsencesFragment;
import no.ralmetix.vigilo.ui.library.fragments.ChildImagesFragment;
import no.ralmetix.vigilo.ui.library.fragments.ChildrenSelectorFragment;
import no.ralmetix.vigilo.ui.library.fragments.EventsFragment;
import no.ralmetix.vigilo.ui.library.fragments.MessagesFragment;
import no.ralmetix.vigilo.ui.library.fragments.PlannerFragment;
import no.ralmetix.vigilo.ui.library.fragments.ReportsFragment;
import no.ralmetix.vigilo.ui.library.fragments.SettingsFragment;
import no.ralmetix.vigilo.ui.library.fragments.SystemsSelectorFragment;
import no.ralmetix.vigilo.ui.library.helpers.FormatHelper;
import no.ralmetix.vigilo.ui.library.helpers.PreferencesHelper;
import no.ralmetix.vigilo.ui.library.helpers.PushCounterHelper;
import no.ralmetix.vigilo.ui.library.helpers.PushNotificationHelper;
import no.ralmetix.vigilo.ui.library.helpers.PushSettingsHelper;
import no.ralmetix.vigilo.ui.library.models.enums.AbsenceFieldType;
import no.ralmetix.vigilo.ui.library.models.enums.MenuSelectionType;
import no.ralmetix.vigilo.ui.library.models.enums.PlannerType;

/**
 * MainMaterialActivity class that supports children and systems functionality
 */

public class MainMaterialActivity extends ChildSelectorActivity implements NavigationView.OnNavigationItemSelectedListener, ChildrenSelectorFragment.OnChildSelectedListener, SystemsSelectorFragment.OnSystemSelectedListener, SystemsSelectorSource
{
    private final static String TAG = MainMaterialActivity.class.getSimpleName();
    private DrawerLayout dlMainMenu;
    private NavigationView nvMainMenu;
    private FloatingActionButton fabNewMessage;
    private Spinner spWeekPlanOption;
    private MenuSelectionType currentSelection;
    private final int REQUEST_WRITE_CALENDAR = 1;
    private final int REQUEST_READ_CALENDAR = 2;
    /**
     * Planner opens in agenda view until the user picks another view.
     */
    private PlannerType lastPlannerType = PlannerType.PLANNER_TYPE_AGENDA;

    private void initComponents() {
        fabNewMessage = (FloatingActionButton) findViewById(R.id.fab_new_message);
        fabNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The temporal copy is rebuilt before the message screen opens. A sole child is
                // preselected.
                VigiloAPIManager.INSTANCE.setupCurrentChildrenTemporalCopy();
                if(VigiloAPIManager.INSTANCE.getCurrentChildrenTemporalCopy().size() == 1)
                {
                    Child singleChild = VigiloAPIManager.INSTANCE.getCurrentChildrenTemporalCopy().get(0);
                    singleChild.setSelected(true);
                }

                Intent intent = new Intent(MainMaterialActivity.this, MessageActivity.class);
                startActivity(intent);
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ArrayAdapter<CharSequence> mAdapter = ArrayAdapter.createFromResource(this, R.array.planner_options, R.layout.planner_fragment_layout_drop_title);
        mAdapter.setDropDownViewResource(R.layout.planner_fragment_layout_drop_list);

        spWeekPlanOption = (Spinner) findViewById(R.id.sp_weekplan);
        if (spWeekPlanOption != null) {
            spWeekPlanOption.setAdapter(mAdapter);
            spWeekPlanOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    Fragment fragment;

                    // Position 0 is agenda and any other position is calendar. This must match the
                    // order of R.array.planner_options and the mapping in selectItem.
                    if (position == 0) {
                        lastPlannerType = PlannerType.PLANNER_TYPE_AGENDA;
                        fragment = PlannerFragment.newInstance(lastPlannerType);
                    }
                    else {
                        lastPlannerType = PlannerType.PLANNER_TYPE_CALENDAR;
                        fragment = PlannerFragment.newInstance(lastPlannerType);
                    }
                    // The new fragment uses the same tag, so later lookups find the replaced
                    // planner.
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "currentFragment").commit();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_toolbar_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        dlMainMenu = (DrawerLayout) findViewById(R.id.dl_main_menu);

        nvMainMenu = (NavigationView) findViewById(R.id.nv_main_menu);
        nvMainMenu.setNavigationItemSelectedListener(this);
    }

    private void setActionView(MenuSelectionType menuSelectionType, ArrayList<PushCounter> pushCounters, int resourceId) {

        MenuItem menuItem = nvMainMenu.getMenu().findItem(resourceId);
        int counter = PushCounterHelper.getCounter(menuSelectionType, pushCounters);
        LogUtils.info(getApplicationContext(), TAG, "counter: " + counter);
        View actionViewLayout = menuItem.getActionView();
        // The selection type is stored on the action view so onNavigationItemSelected can tell
        // which section an item opens.
        actionViewLayout.setTag(menuSelectionType);

        // A zero count hides the badge with INVISIBLE rather than GONE. Any other count is shown
        // as its number.
        if (counter != 0) {
            TextView tvCounter = (TextView) actionViewLayout.findViewById(R.id.tv_counter);
            tvCounter.setText(String.valueOf(counter));
            actionViewLayout.setVisibility(View.VISIBLE);
        } else {
            actionViewLayout.setVisibility(View.INVISIBLE);
        }
        // Only the types returned by getAvailableSelectionTypes reach this point, so only those
        // items are made visible here.
        menuItem.setVisible(true);

    }

    private void refreshMainMenuItems() {

        LogUtils.info(getApplicationContext(), TAG, "refreshMainMenuItems called");
        ArrayList<PushCounter> pushCounters = PreferencesHelper.getPushCounters(getApplicationContext());
        MenuSelectionType[] selectionTypes = VigiloApplication.getInstance().getAvailableSelectionTypes();
        for (MenuSelectionType menuSelectionType : selectionTypes) {

            if (menuSelectionType == MenuSelectionType.MENU_SELECTION_TYPE_REPORTS) {
                setActionView(menuSelectionType, pushCounters, R.id.drawer_reports);
            } else if (menuSelectionType == MenuSelectionType.MENU_SELECTION_TYPE_EVENTS) {
                setActionView(menuSelectionType, pushCounters, R.id.drawer_events);
            } else if (menuSelectionType == MenuSelectionType.MENU_SELECTION_TYPE_MESSAGES) {
                setActionView(menuSelectionType, pushCounters, R.id.drawer_messages);
            } else if (menuSelectionType == MenuSelectionType.MENU_SELECTION_TYPE_IMAGES) {
                setActionView(menuSelectionType, pushCounters, R.id.drawer_image);
            } else if (menuSelectionType == MenuSelectionType.MENU_SELECTION_TYPE_ABSENCES) {
                setActionView(menuSelectionType, pushCounters, R.id.drawer_absences);
            } else if (menuSelectionType == MenuSelectionType.MENU_SELECTION_TYPE_PLANNER) {
                setActionView(menuSelectionType, pushCounters, R.id.drawer_planner);
            } else if (menuSelectionType == MenuSelectionType.MENU_SELECTION_TYPE_SETTINGS) {
                setActionView(menuSelectionType, pushCounters, R.id.drawer_settings);
            }
        }
        // Rebuilds the options menu after the badges change.
        supportInvalidateOptionsMenu();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action name is built from the package name. For package "a.b" it becomes
        // "a.b.ACTION_LOGIN". It is sent as a system broadcast, not a local one.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(getApplicationContext().getPackageName() + ".ACTION_LOGIN");
        sendBroadcast(broadcastIntent);

        // Registered for the whole lifetime of the activity and unregistered in onDestroy. The two
        // calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushMessage, new IntentFilter("no.ralmetix.vigilo.PUSH_RECEIVED"));

        setContentView(R.layout.activity_main_material);
        // Must follow setContentView because it looks up views in that layout. selectItem needs
        // the spinner and FAB it sets, so it must come after.
        initComponents();
        selectItem(MenuSelectionType.MENU_SELECTION_TYPE_REPORTS, false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badge counts are reloaded from preferences on every resume.
        refreshMainMenuItems();

        if(PreferencesHelper.getShouldRetryDeviceRegistration(getApplicationContext()))
        {
            // The retry flag is cleared only after both steps succeed. Any failure leaves it set,
            // so registration is tried again on the next resume.
            PushNotificationHelper.getRegistrationId(this).continueWithTask(new Continuation<String, Task<Boolean>>() {
                @Override
                public Task<Boolean> then(Task<String> pushRegistrationTask) throws Exception
                {
                    if(pushRegistrationTask.isFaulted())
                    {
                        // Rethrowing faults the chained task, so the next continuation sees
                        // isFaulted instead of calling registerDevice with no token.
                        throw pushRegistrationTask.getError();
                    }

                    return VigiloAPIManager.INSTANCE.registerDevice(pushRegistrationTask.getResult());
                }
            })
            .continueWith(new Continuation<Boolean, Void>() {
                @Override
                public Void then(Task<Boolean> deviceRegistrationTask) throws Exception {

                    if(!deviceRegistrationTask.isFaulted())
                    {
                        // The device was registered successfully.
                        Toast.makeText(MainMaterialActivity.this, R.string.push_succeed, Toast.LENGTH_LONG).show();
                        PreferencesHelper.storeShouldRetryDeviceRegistration(getApplicationContext(), false);
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }

        // The initial settings sync follows the same pattern. The flag is cleared only when both
        // the fetch and the register step succeed.
        if(PreferencesHelper.getShouldRetrySettingsInitialSync(getApplicationContext()))
        {
            VigiloAPIManager.INSTANCE.getNotificationPreferences().continueWithTask(new Continuation<PushSetting[], Task<Void>>() {
                @Override
                public Task<Void> then(Task<PushSetting[]> getSettingsTask) throws Exception {

                    if(getSettingsTask.isFaulted())
                    {
                        throw getSettingsTask.getError();
                    }

                    ArrayList<PushSetting> appSettings = PushSettingsHelper.filterAvailablePushSettings(getSettingsTask.getResult(), true);

                    // The list is converted to an array of exactly its size before it is sent.
                    return VigiloAPIManager.INSTANCE.registerNotificationPreferences(appSettings.toArray(new PushSetting[appSettings.size()]), false);
                }
            })
            .continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> registerSettingsTask) throws Exception {

                    if(registerSettingsTask.isFaulted())
                    {
                        // This error only faults the returned task, which nothing waits on. The
                        // flag is left set, so the sync is retried on the next resume.
                        throw registerSettingsTask.getError();
                    }

                    PreferencesHelper.storeShouldRetrySettingsInitialSync(MainMaterialActivity.this.getApplicationContext(), false);

                    return null;
                }
            });
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        menuItem.setChecked(true);
        dlMainMenu.closeDrawers();
        // The tag is set only by setActionView, so it is null for items that refreshMainMenuItems
        // never set up. For those, the tap only checks the item and closes the drawer.
        MenuSelectionType menuSelectedType = (MenuSelectionType) menuItem.getActionView().getTag();

        if (menuSelectedType != null) {
            LogUtils.info(getApplicationContext(), TAG, "el menu es " + menuSelectedType.name());
            PushCounter pushCounter = PreferencesHelper.getPushCounter(getApplicationContext(), menuSelectedType);
            int counter = pushCounter != null ? pushCounter.getCount() : 0;
            Log.d(TAG, "Push count: " + counter);
            // The counter is read before deletePushCounter runs, so pushReceived reflects the
            // pushes that were pending when the item was tapped. Swapping the two steps would
            // always give false.
            boolean pushReceived = counter > 0 ? true : false;

            PreferencesHelper.deletePushCounter(getApplicationContext(), menuSelectedType);
            ArrayList<PushCounter> pushCounters = PreferencesHelper.getPushCounters(getApplicationContext());
            // The counter was just deleted, so the badge for this item is now hidden.
            setActionView(menuSelectedType, pushCounters, menuItem.getItemId());
            invalidateOptionsMenu();

            // From Android 6.0 on, the planner opens only after READ_CALENDAR and then
            // WRITE_CALENDAR are granted at runtime. The request chain resumes in
            // onRequestPermissionsResult. Earlier versions grant both at install and go straight
            // to selectItem.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (menuSelectedType == MenuSelectionType.MENU_SELECTION_TYPE_PLANNER) {
                    int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALENDAR);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        validateWriteCalendarPermission();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CALENDAR}, REQUEST_READ_CALENDAR);
                    }
                } else {
                    selectItem(menuSelectedType, pushReceived);
                }
            } else {
                selectItem(menuSelectedType, pushReceived);
            }
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean gotIt = true;
        LogUtils.info(getApplicationContext(), TAG, "Im creating the options menu");

        // Settings adds nothing and still returns true. Absences shows Save only when not loading,
        // and adds the parent's items only when there are no systems. Planner adds a Today action
        // to the parent's items.
        if (currentSelection != MenuSelectionType.MENU_SELECTION_TYPE_SETTINGS) {
            if (currentSelection == MenuSelectionType.MENU_SELECTION_TYPE_ABSENCES && !isLoading()) {
                if(SystemsHelper.availableSystems().size() == 0)
                {
                    super.onCreateOptionsMenu(menu);
                }

                menu.add(Menu.NONE, R.id.action_save, Menu.NONE, getString(R.string.save)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else if (currentSelection == MenuSelectionType.MENU_SELECTION_TYPE_PLANNER) {
                super.onCreateOptionsMenu(menu);
                menu.add(Menu.NONE, R.id.action_today, Menu.NONE, getString(R.string.today)).setIcon(getResources().getDrawable(R.drawable.ic_action_collections_go_to_today)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                gotIt = super.onCreateOptionsMenu(menu);
            }
        }

        return gotIt;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean gotIt = true;
        int id = item.getItemId();

        // The home indicator is set to the menu icon in initComponents, so tapping it opens the
        // drawer.
        if (id == android.R.id.home) {
            dlMainMenu.openDrawer(Gravity.START);
        } else if (id == R.id.action_save) {
            // action_save is added only while absences is current, so the current fragment is
            // expected to implement ActionSaveEnabledFragment.
            ActionSaveEnabledFragment actionSaveEnabledFragment = (ActionSaveEnabledFragment) getSupportFragmentManager().findFragmentByTag("currentFragment");
            actionSaveEnabledFragment.onSave();
        } else if (id == R.id.action_today) {
            // action_today is added only while the planner is current.
            ActionTodayEnabledFragment actionTodayEnabledFragment = (ActionTodayEnabledFragment) getSupportFragmentManager().findFragmentByTag("currentFragment");
            actionTodayEnabledFragment.onToday();
        } else {
            gotIt = super.onOptionsItemSelected(item);
        }

        return gotIt;
    }

    private void selectItem(MenuSelectionType menuSelectedType, boolean pushReceived) {

        // Captured before currentSelection is overwritten below, so the outgoing planner's
        // agenda/calendar choice is kept and reused when the planner is opened again. This relies
        // on the fragment tagged "currentFragment" being a PlannerFragment whenever the planner is
        // current.
        if (currentSelection == MenuSelectionType.MENU_SELECTION_TYPE_PLANNER) {
            PlannerFragment plannerFragment = (PlannerFragment) getSupportFragmentManager().findFragmentByTag("currentFragment");
            lastPlannerType = plannerFragment.getCurrentPlannerType();
        }

        currentSelection = menuSelectedType;
        Fragment fragment = getFragment(menuSelectedType, pushReceived);

        // Absences with no systems uses the temporal copy of the children. A sole child is
        // preselected so the user does not have to pick it.
        if((menuSelectedType == MenuSelectionType.MENU_SELECTION_TYPE_ABSENCES) && (SystemsHelper.availableSystems().size() == 0))
        {
            VigiloAPIManager.INSTANCE.setupCurrentChildrenTemporalCopy();
            if(VigiloAPIManager.INSTANCE.getCurrentChildrenTemporalCopy().size() == 1)
            {
                Child singleChild = VigiloAPIManager.INSTANCE.getCurrentChildrenTemporalCopy().get(0);
                singleChild.setSelected(true);
            }
        }

        ActionBar actionBar = getSupportActionBar();

        // Only the planner picks a single child; every other section may pick several.
        setSingleChoiceEnabled(false);
        // Planner works on a single child. The first child of the temporal copy is preselected, so
        // the copy is expected to hold at least one child.
        if (menuSelectedType == MenuSelectionType.MENU_SELECTION_TYPE_PLANNER) {
            VigiloAPIManager.INSTANCE.setupCurrentChildrenTemporalCopy();
            Child singleChild = VigiloAPIManager.INSTANCE.getCurrentChildrenTemporalCopy().get(0);
            singleChild.setSelected(true);
            setSingleChoiceEnabled(true);
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                // The spinner replaces the title bar text while the planner is shown. Its
                // selection is restored from lastPlannerType.
                spWeekPlanOption.setVisibility(View.VISIBLE);
                if(lastPlannerType == PlannerType.PLANNER_TYPE_AGENDA)
                {
                    spWeekPlanOption.setSelection(0);
                }
                else
                {
                    spWeekPlanOption.setSelection(1);
                }
            }
        }
        else if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            spWeekPlanOption.setVisibility(View.GONE);
        }

        if (menuSelectedType == MenuSelectionType.MENU_SELECTION_TYPE_MESSAGES) {
            fabNewMessage.setVisibility(View.VISIBLE);
        } else {
            fabNewMessage.setVisibility(View.INVISIBLE);
        }

        // Every fragment lookup in this class uses the "currentFragment" tag and casts the result
        // to the interface that the current selection implies. A fragment put in content_frame
        // under another tag would break those casts.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "currentFragment").commit();
        setTitle(FormatHelper.getTitle(this, menuSelectedType));
        setLoading(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getSupportFragmentManager().beginTransaction().commitAllowingStateLoss();
    }

    /**
     * pushReceived is used only by reports, events, messages and images. Planner uses
     * lastPlannerType instead. Any other type yields null.
     */
    private Fragment getFragment(MenuSelectionType menuSelectedType, boolean pushReceived) {
        Fragment fragment;
        switch (menuSelectedType) {
            case MENU_SELECTION_TYPE_REPORTS:
                fragment = ReportsFragment.newInstance(pushReceived);
                break;
            case MENU_SELECTION_TYPE_EVENTS:
                fragment = EventsFragment.newInstance(pushReceived);
                break;
            case MENU_SELECTION_TYPE_MESSAGES:
                fragment = MessagesFragment.newInstance(pushReceived);
                break;
            case MENU_SELECTION_TYPE_IMAGES:
                fragment = ChildImagesFragment.newInstance(pushReceived);
                break;
            case MENU_SELECTION_TYPE_ABSENCES:
                fragment = new AbsencesFragment();
                break;
            case MENU_SELECTION_TYPE_PLANNER:
                fragment = PlannerFragment.newInstance(lastPlannerType);
                break;
            case MENU_SELECTION_TYPE_SETTINGS:
                fragment = new SettingsFragment();
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    private void validateWriteCalendarPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CALENDAR);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // Reached only after READ_CALENDAR is granted. pushReceived is always true on this
            // path, but the planner ignores it.
            selectItem(MenuSelectionType.MENU_SELECTION_TYPE_PLANNER, true);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_CALENDAR}, REQUEST_WRITE_CALENDAR);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_READ_CALENDAR) {

            // An empty grantResults array, as when the request is cancelled, counts as a denial. A
            // denial leaves the current content unchanged, although the drawer item was already
            // checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                validateWriteCalendarPermission();
            }
        } else if (requestCode == REQUEST_WRITE_CALENDAR) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectItem(MenuSelectionType.MENU_SELECTION_TYPE_PLANNER, true);
            }
        }
    }

    @Override
    public void onChildSelected(Child child) {

        // Absences refreshes its child field only when systems exist. With no systems nothing
        // happens. Every other section refreshes its contents.
        if(currentSelection == MenuSelectionType.MENU_SELECTION_TYPE_ABSENCES)
        {
            if(SystemsHelper.availableSystems().size() > 0)
            {
                AbsenceFieldUpdateEnabledFragment absenceFieldUpdateEnabledFragment = (AbsenceFieldUpdateEnabledFragment) getSupportFragmentManager().findFragmentByTag("currentFragment");
                absenceFieldUpdateEnabledFragment.onUpdate(AbsenceFieldType.ABSENCE_FIELD_TYPE_CHILD);
            }
        }
        else
        {
            refreshContents();
        }
    }

    @Override
    protected void refreshContents()
    {
        // Only these five sections implement ChildFilterableFragment. Absences and settings are
        // not filtered.
        if (currentSelection == MenuSelectionType.MENU_SELECTION_TYPE_REPORTS || currentSelection == MenuSelectionType.MENU_SELECTION_TYPE_MESSAGES || currentSelection == MenuSelectionType.MENU_SELECTION_TYPE_IMAGES || currentSelection == MenuSelectionType.MENU_SELECTION_TYPE_EVENTS || currentSelection == MenuSelectionType.MENU_SELECTION_TYPE_PLANNER)
        {
            ChildFilterableFragment childFilterableFragment = (ChildFilterableFragment) getSupportFragmentManager().findFragmentByTag("currentFragment");
            childFilterableFragment.onFilter();
        }
    }

    @Override
    public ArrayList<Child> getChildren()
    {
        // Absences and planner select children on the temporal copy. Other sections use the
        // current children.
        return (currentSelection == MenuSelectionType.MENU_SELECTION_TYPE_ABSENCES || currentSelection == MenuSelectionType.MENU_SELECTION_TYPE_PLANNER) ? VigiloAPIManager.INSTANCE.getCurrentChildrenTemporalCopy() : VigiloAPIManager.INSTANCE.getCurrentChildren();
    }

    @Override
    public void onSystemSelected(no.ralmetix.vigilo.api.library.models.System system)
    {
        // System selection matters only on the absences screen.
        if(currentSelection == MenuSelectionType.MENU_SELECTION_TYPE_ABSENCES)
        {
            AbsenceFieldUpdateEnabledFragment absenceFieldUpdateEnabledFragment = (AbsenceFieldUpdateEnabledFragment) getSupportFragmentManager().findFragmentByTag("currentFragment");
            absenceFieldUpdateEnabledFragment.onUpdate(AbsenceFieldType.ABSENCE_FIELD_TYPE_SYSTEM);
        }
    }

    private BroadcastReceiver pushMessage = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A local push broadcast only redraws the badges from the stored counters.
            refreshMainMenuItems();
            LogUtils.info(getApplicationContext(), TAG, "Push action received");
        }
    };

    @Override
    public ArrayList<Child> getChildrenSource() {

        return getChildren();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushMessage);
    }
}
