/*
 * Robolectric tests that drive the Absences form of MainMaterialActivity against the demo server.
 * Each test logs in, opens the drawer section and picks system, children, reason and dates through
 * the same dialogs a user taps. It then saves and checks the toast or snackbar text and the
 * absences the server's data holds. Helpers find dialogs through ShadowDialog.getLatestDialog, so
 * each relies on the dialog it just opened being the latest. Some tests change demo() data before
 * or during a run to make the server refuse or drop requests.
 */
package no.ralmetix.vigilo;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.activities.MainMaterialActivity;
import no.ralmetix.vigilo.ui.library.fragments.SystemsSelectorFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AbsencesTest extends JobTestBase {

    /**
     * Date pattern of the app's messages, used to build the expected last day for registering a
     * vacation.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /**
     * JUnit builds a new instance for each test, so each test reads the date once and all of its
     * steps share it.
     */
    private final LocalDate today = LocalDate.now();

    /**
     * Both fields are set by openAbsences, which every test calls first. form is the fragment
     * tagged currentFragment, and its child fragment manager holds the selectors.
     */
    private MainMaterialActivity main;
    private Fragment form;

    /** Logs in and opens Absences from the drawer, waiting for its form to show. */
    private void openAbsences(String user, String password) throws Exception {
        main = loginToMain(user, password);
        openSection(main, R.id.drawer_absences);
        // The wait needs both the container and its visibility, so a container that exists but is
        // hidden does not count.
        waitFor(() -> main.findViewById(R.id.absent_layout_container) != null
                && main.findViewById(R.id.absent_layout_container).getVisibility() == View.VISIBLE);
        form = main.getSupportFragmentManager().findFragmentByTag("currentFragment");
    }

    private String text(int id) {
        return text(main, id);
    }

    /**
     * Names in on-screen order; chooseSystem relies on this order matching the group's child
     * indexes.
     */
    private List<String> systems() {
        RadioGroup group = main.findViewById(R.id.radioGroup);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(((RadioButton) group.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private void chooseSystem(String name) {
        RadioGroup group = main.findViewById(R.id.radioGroup);
        // A name that is not listed gives index -1, getChildAt returns null, and the click throws.
        group.getChildAt(systems().indexOf(name)).performClick();
    }

    /** Taps the entries of a dialog's list that show these names. */
    private static void tap(ListView list, String... names) {
        for (String name : names) {
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                // Items in the children list are Child objects matched on first name; other lists
                // hold strings compared as they are. A name with no match clicks nothing.
                // performItemClick gets no view and uses the position as the id.
                if (name.equals(item instanceof Child ? ((Child) item).getFirstName() : item)) {
                    list.performItemClick(null, i, i);
                }
            }
        }
    }

    private void chooseChildren(String... names) {
        click(main, R.id.ll_child);
        // The click adds the selector through a pending transaction, and executing it now lets
        // findFragmentByTag find the dialog.
        form.getChildFragmentManager().executePendingTransactions();
        DialogFragment selector = (DialogFragment) form.getChildFragmentManager().findFragmentByTag("ChildrenSelectorFragment");
        tap(selector.getDialog().findViewById(R.id.lv_children), names);
        // The dialog is dismissed only after all taps, so one call can choose several children.
        selector.dismiss();
    }

    /** The reasons the reason dialog offers. */
    private List<String> reasons() {
        click(main, R.id.ll_reason);
        // The latest dialog is the reason dialog the click just opened. It is closed without a
        // choice, so calling this inside waitFor only reads the list on each try.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            names.add((String) dialog.getListView().getItemAtPosition(i));
        }
        dialog.dismiss();
        return names;
    }

    private void chooseReason(String name) {
        click(main, R.id.ll_reason);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), name);
    }

    private void chooseDate(int row, LocalDate date) {
        click(main, row);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run 0–11, so a March date is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued work lets the app handle the picked date before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Save in the action bar. */
    private void save() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // performIdentifierAction returns false when the toolbar menu has no Save item, and the
        // test fails here.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_save, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Save and returns the message the registration ends with. */
    private String saveForMessage() throws Exception {
        // Counting toasts before saving makes the wait pass only on a toast shown after this save,
        // not one left by an earlier step.
        int shown = ShadowToast.shownToastCount();
        save();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private JsonArray heldAbsences() {
        // Reads the demo data's live array on each call, so counts taken before and after a save
        // can be compared.
        return demo().getAsJsonArray("absences");
    }

    @Test
    public void registersAnAbsenceThatTheServerHolds() throws Exception {
        openAbsences("anne", "anne123");
        chooseChildren("Kari");
        chooseReason("Sykdom");
        chooseDate(R.id.ll_initial_date, today.plusDays(1));
        chooseDate(R.id.ll_end_date, today.plusDays(2));

        assertEquals("Kari Hansen: " + main.getString(R.string.absent_alert_message), saveForMessage());
        // The new absence is the last one the server holds, and its dates come back in LocalDate's
        // ISO form.
        JsonObject held = heldAbsences().get(heldAbsences().size() - 1).getAsJsonObject();
        assertEquals("12", held.get("childId").getAsString());
        assertEquals("1", held.get("absenceCode").getAsString());
        assertEquals("1", held.get("systemIds").getAsString());
        assertEquals(today.plusDays(1).toString(), held.get("fromDate").getAsString());
        assertEquals(today.plusDays(2).toString(), held.get("toDate").getAsString());
    }

    @Test
    public void refusesAMissingChildDateOrAPastDayBeforeSending() throws Exception {
        openAbsences("anne", "anne123");
        // The count is taken before any save, so the last check proves that none of the three
        // attempts was sent.
        int held = heldAbsences().size();
        save();
        assertEquals(main.getString(R.string.absent_error_no_child), ShadowToast.getTextOfLatestToast());

        chooseChildren("Ola");
        chooseReason("Sykdom");
        // With a child and a reason but no start date, the refusal names the start field through
        // absent_fill_field.
        save();
        assertEquals(main.getString(R.string.absent_fill_field, main.getString(R.string.absences_start_hint)), ShadowToast.getTextOfLatestToast());

        chooseDate(R.id.ll_initial_date, today.minusDays(1));
        save();
        // A past start day is reported in a snackbar, not a toast.
        assertEquals(main.getString(R.string.messages_date_before_today), text(main, R.id.snackbar_text));
        assertEquals(held, heldAbsences().size());
    }

    @Test
    public void tellsEachChildWhyTheServerRefusedTheAbsence() throws Exception {
        // Ola was checked in this morning; Kari is already registered absent tomorrow
        demo().getAsJsonArray("incidents").add(JsonParser.parseString(String.format(
                "{id: 699, child_id: 11, type: 1, title: 'Sjekket inn', description: '', created: '%s 08:00:00'}", today)));
        // Both entries are added before login, so the server's answers in this run already include
        // them.
        heldAbsences().add(JsonParser.parseString(String.format(
                "{childId: '12', fromDate: '%1$s', toDate: '%1$s', absenceCode: '1', account: 501}", today.plusDays(1))));
        openAbsences("anne", "anne123");
        chooseChildren("Ola", "Kari");
        chooseReason("Sykdom");
        chooseDate(R.id.ll_initial_date, today);
        chooseDate(R.id.ll_end_date, today.plusDays(1));
        // Each child gets its own line, prefixed with the full name, and the lines are joined by a
        // newline.
        assertEquals("Ola Hansen: " + main.getString(R.string.absent_error_already_checkin)
                + "\nKari Hansen: " + main.getString(R.string.absent_error_already_absence), saveForMessage());

        // Nordby's vacation runs from 20 June to 15 August
        LocalDate january = LocalDate.of(today.getYear() + 1, 1, 10);
        chooseReason("Ferie");
        chooseDate(R.id.ll_initial_date, january);
        String year = String.valueOf(january.getYear());
        // The expected text joins the two formatted refusals with nothing between them and trims
        // its ends.
        assertEquals((main.getString(R.string.absent_error_fail_vacation, "Ola Hansen", "20.06." + year, "15.08." + year)
                + main.getString(R.string.absent_error_fail_vacation, "Kari Hansen", "20.06." + year, "15.08." + year)).trim(), saveForMessage());
    }

    @Test
    public void offersTheChildrenAndReasonsOfTheChosenSystem() throws Exception {
        // The chosen system's child shows at once, while its reasons arrive later and have to be
        // waited for.
        openAbsences("per", "per123");
        assertEquals(Arrays.asList("Sørby ungdomsskole", "Nordby ungdomsskole"), systems());
        chooseSystem("Nordby ungdomsskole");
        assertEquals("Nils", text(R.id.tv_child));
        waitFor(() -> reasons().equals(Arrays.asList("Sykdom", "Ferie")));

        chooseSystem("Sørby ungdomsskole");
        assertEquals("Siri", text(R.id.tv_child));
        waitFor(() -> reasons().equals(Arrays.asList("Sykdom", "Permisjon", "Ferie")));

        // Sørby takes vacations all year, with three weeks' notice
        chooseReason("Ferie");
        chooseDate(R.id.ll_initial_date, today.plusDays(1));
        // Three weeks' notice puts the last day to register 21 days before the start; for a start
        // tomorrow that is 20 days ago, written in SHOWN's pattern.
        assertEquals(main.getString(R.string.absent_error_register_vacation_before, "Siri Berg",
                today.plusDays(1).minusDays(21).format(SHOWN)).trim(), saveForMessage());
    }

    @Test
    public void aReasonPickedBeforeTheSystemsReasonsCameIsClearedAndARefusalWithoutTextIsReported() throws Exception {
        openAbsences("per", "per123");
        // The host lists the systems again
        ((SystemsSelectorFragment) form.getChildFragmentManager().findFragmentByTag("SystemsSelectorFragment")).reloadCheckboxes();
        assertEquals(Arrays.asList("Sørby ungdomsskole", "Nordby ungdomsskole"), systems());

        // Permisjon, picked from every system's reasons before Nordby's came, is not one of Nordby's
        chooseSystem("Nordby ungdomsskole");
        chooseReason("Permisjon");
        // The wait reopens the reason dialog until Nordby's two reasons show; by then the earlier
        // Permisjon pick is dropped and the field reads empty.
        waitFor(() -> reasons().equals(Arrays.asList("Sykdom", "Ferie")));
        assertEquals("", text(R.id.tv_reason));

        // Nordby withdraws Sykdom before the absence is sent
        chooseReason("Sykdom");
        chooseDate(R.id.ll_initial_date, today.plusDays(1));
        // This changes only the server's data, after the form has already loaded Nordby's reasons.
        demo().getAsJsonArray("systems").get(0).getAsJsonObject().getAsJsonArray("absence_codes").remove(0);
        save();
        waitFor(() -> main.getString(R.string.request_error).equals(ShadowToast.getTextOfLatestToast()));

        // Offline, the absence is not registered and the user is told so
        ShadowToast.reset();
        // Toasts are reset first so the wait cannot pass on the request_error toast already shown.
        // With the server stopped, the save fails with the same text.
        server.stop();
        save();
        waitFor(() -> main.getString(R.string.request_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
