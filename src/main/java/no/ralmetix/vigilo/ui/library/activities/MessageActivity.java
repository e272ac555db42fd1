/*
 * Lets the user write a message to the children currently selected and send it to the server. A
 * systems selector fragment sits in the layout, and this activity feeds it the child list from
 * VigiloAPIManager through SystemsSelectorSource. The Send button runs a chain of checks in a
 * fixed order. The first check that fails shows a toast, and nothing is sent. When every check
 * passes, the button builds ComposeMessageParams and hands them to MessageServiceClient. A
 * successful reply closes the screen. A failure or an expired session shows a toast and leaves the
 * typed text in place.
 */
package no.ralmetix.vigilo.ui.library.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.apilibrary.remoteservices.MessageServiceClient;
import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.OnRequestListener;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.ComposeMessageParams;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.definitions.SystemsSelectorSource;
import no.ralmetix.vigilo.ui.library.extensions.animations.DetailAnimatedChildSelectorActivity;
import no.ralmetix.vigilo.ui.library.fragments.ChildrenSelectorFragment;
import no.ralmetix.vigilo.ui.library.fragments.SystemsSelectorFragment;
import no.ralmetix.vigilo.ui.library.helpers.ChildSelectorHelper;
import no.ralmetix.vigilo.ui.library.helpers.MessagesHelper;
import no.ralmetix.vigilo.ui.library.models.enums.SystemSelectorFragmentType;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MessageActivity extends DetailAnimatedChildSelectorActivity implements SystemsSelectorSource,
		ChildrenSelectorFragment.OnChildSelectedListener{

	/**
	 * Tag passed to LogUtils so log lines from this screen can be told apart.
	 */
	private final String TAG = MessageActivity.class.getSimpleName(); // Debugging

	private Button btnSend;
    private SystemsSelectorFragment systemsSelectorFragment;
	/**
	 * Zero-padded year-month-day pattern, used for both the from and the to date of the request.
	 */
	private DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity_layout);

		LogUtils.info(getApplicationContext(), TAG, "you are on the New Message Screen");

		// Must run before the click listener, refreshContents or onChildSelected, because each of
		// them dereferences systemsSelectorFragment.
		setMessagesFragment();

		final EditText mTxtTitle = (EditText) findViewById(R.id.etNewMessageTitle);
		final EditText mTxtMessage = (EditText) findViewById(R.id.etMessage);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.info(getApplicationContext(), TAG, "creating a New Message");

				// The order of the checks decides which single toast the user sees. For example,
				// with no child selected and an empty title, only the child error is shown.
				if(!validateSelectedChildren()){
					Toast.makeText(MessageActivity.this, getString(R.string.messages_error_child), Toast.LENGTH_LONG).show();
				}else if(mTxtTitle.getText().toString().trim().equalsIgnoreCase("")){
					// messages_empty_error is a format string, and the name of the missing field
					// is inserted into it.
					String errorMessage = String.format(getString(R.string.messages_empty_error), getString(R.string.messages_title));
					Toast.makeText(MessageActivity.this, errorMessage, Toast.LENGTH_LONG).show();
				} else if(mTxtMessage.getText().toString().trim().equalsIgnoreCase("")){
					String errorMessage = String.format(getString(R.string.messages_empty_error), getString(R.string.messages_message));
					Toast.makeText(MessageActivity.this, errorMessage, Toast.LENGTH_LONG).show();
				}else if(!systemsSelectorFragment.validateSelection(getChildren())){
					Toast.makeText(MessageActivity.this, getString(R.string.messages_system_error), Toast.LENGTH_LONG).show();
				}else if((MessagesHelper.containsEmoji(mTxtTitle.getText().toString()) || MessagesHelper.containsEmoji(mTxtMessage.getText().toString()))) {
					Toast.makeText(MessageActivity.this, getString(R.string.messages_emoji_not_supported), Toast.LENGTH_LONG).show();
				} else {
					// Initialize request parameters
					final ComposeMessageParams params = new ComposeMessageParams();
					params.setPrivateKey(VigiloAPIManager.INSTANCE.getPrivateKey());
					final ArrayList<Integer> childrenIDs = ChildSelectorHelper.getSelectedChildrenIdentifiers(true);
					// The request takes an Integer array, so the list is copied into one of
					// exactly its size.
					params.setChildIds(childrenIDs.toArray(new Integer[childrenIDs.size()]));
					params.setTitle(mTxtTitle.getText().toString().trim());
					params.setMessage(mTxtMessage.getText().toString().trim());
					// Every message sent from this screen uses the same fixed type value.
					params.setMessageType("1");
					// A Joda LocalDate built with no arguments is today in the device's default
					// time zone. Using it for both from and to limits the message to a single day.
					LocalDate currentDate = new LocalDate();
					params.setFromDate(currentDate.toString(dateFormatter));
					params.setToDate(currentDate.toString(dateFormatter));

					final ArrayList<Integer> messageSystemIDs = systemsSelectorFragment.getSelectedSystemIdentifiers();
					// When no system is selected, setSystemIds is never called, and the params
					// keep whatever default they have.
					if(messageSystemIDs.size() != 0) {
						params.setSystemIds(messageSystemIDs.toArray(new Integer[messageSystemIDs.size()]));
					}

					// Make the request
					MessageServiceClient messageServiceClient = new MessageServiceClient(getApplicationContext(),
																						  VigiloAPIManager.INSTANCE.getServerName());
					// The button is disabled before the request, so a second tap cannot send the
					// message twice. Each callback below turns it back on.
					btnSend.setEnabled(false);
					// The options menu is redrawn after the loading flag changes, and it is
					// redrawn again in each callback once the flag is cleared.
					setLoading(true);
					invalidateOptionsMenu();
					messageServiceClient.composeMessage(params, new OnRequestListener() {
						@Override
						public void onServiceSuccess(BaseResponse response) {
							// All three callbacks undo the same three steps: the loading flag, the
							// menu and the button.
							setLoading(false);
							invalidateOptionsMenu();
							btnSend.setEnabled(true);
							// finish is called only on success, so after a failure or an expired
							// session the user can correct the text and send again.
							finish();
						}

						@Override
						public void onServiceFail(BaseResponse response) {
							setLoading(false);
							invalidateOptionsMenu();
							btnSend.setEnabled(true);
							// Prepending "" turns a null server message into the text "null"
							// instead of throwing an error.
							Toast.makeText(getApplicationContext(), "" + response.getMessage(), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSessionExpired() {
							setLoading(false);
							invalidateOptionsMenu();
							btnSend.setEnabled(true);
							Toast.makeText(getApplicationContext(), R.string.invalid_session, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	private void setMessagesFragment() {
		systemsSelectorFragment = SystemsSelectorFragment.newInstance(SystemSelectorFragmentType.SYSTEM_SELECTOR_FRAGMENT_TYPE_MESSAGES);
		// The fragment is placed in systemsSelectorFrame under a fixed tag. The field keeps the
		// reference even though commit runs asynchronously.
		getSupportFragmentManager().beginTransaction().replace(R.id.systemsSelectorFrame, systemsSelectorFragment, "SystemsSelectorFragment").commit();
	}



    /**
     * Returns true at the first selected child in the manager's temporal copy. An empty list gives
     * false, which blocks sending.
     */
    private boolean validateSelectedChildren(){

        boolean foundSelectedChild = false;
        for(Child child: VigiloAPIManager.INSTANCE.getCurrentChildrenTemporalCopy()){
            if(child.isSelected()){
                foundSelectedChild = true;
                break;
            }
        }
        return foundSelectedChild;
    }

	@Override
	protected void refreshContents() {
        // Rebuilds the system checkboxes so they match the current children.
        systemsSelectorFragment.reloadCheckboxes();
	}

	@Override
	public ArrayList<Child> getChildren() {
		// The same list that validateSelectedChildren scans and that the fragment validates
		// against.
		return VigiloAPIManager.INSTANCE.getCurrentChildrenTemporalCopy();
	}

	@Override
	public ArrayList<Child> getChildrenSource() {
		return getChildren();
	}

    @Override
    public void onChildSelected(Child child) {
        // Every change to the child selection rebuilds the system checkboxes.
        systemsSelectorFragment.reloadCheckboxes();
    }
}
