/*
 * Shows one message as a comment thread, lets a parent reply to it and lets them open its
 * attachments. onCreate reads the Message from the launching intent, fills a CommentItemsAdapter
 * from it, adds avatars for the message's children and wires the send button. The send button
 * posts a comment through the MessageServiceClient and appends it to the list locally once the
 * server confirms it. The attachments menu item, present only when the message has attachments,
 * asks for storage permission on Android 6.0 and later and then opens a selector. Choosing an
 * attachment downloads it and offers view, save or email actions through the two listener
 * callbacks.
 */
package no.ralmetix.vigilo.ui.library.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.api.library.models.serializable.SerializableBitmap;
import no.ralmetix.vigilo.apilibrary.models.Attachment;
import no.ralmetix.vigilo.apilibrary.models.Message;
import no.ralmetix.vigilo.apilibrary.models.MessageChild;
import no.ralmetix.vigilo.apilibrary.remoteservices.MessageServiceClient;
import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.OnRequestListener;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.GetMessageAttachmentResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.ComposeParentCommentParams;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.GetMessageAttachmentParams;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.adapters.CommentItemsAdapter;
import no.ralmetix.vigilo.ui.library.extensions.animations.DetailAnimatedActivity;
import no.ralmetix.vigilo.ui.library.fragments.AttachmentsSelectorFragment;
import no.ralmetix.vigilo.ui.library.fragments.FileOptionsDialogFragment;
import no.ralmetix.vigilo.ui.library.helpers.CommentsHelper;
import no.ralmetix.vigilo.ui.library.helpers.MessagesHelper;
import no.ralmetix.vigilo.ui.library.managers.FilesManager;
import no.ralmetix.vigilo.ui.library.models.CommentItem;
import no.ralmetix.vigilo.ui.library.models.enums.CommentItemType;
import no.ralmetix.vigilo.ui.library.models.enums.FileOptionType;

public class CommentsActivity extends DetailAnimatedActivity
        implements AttachmentsSelectorFragment.OnAttachmentSelectedListener,
        FileOptionsDialogFragment.OnFileOptionSelectedListener
{
    /**
     * The message being shown, set only from the intent extra in onCreate; the send, menu and
     * attachment handlers all read it.
     */
    private Message message;

    private Button btnSend;
    private EditText mTxtMessage;
    /**
     * One client serves both the comment post and the attachment downloads, and it is created in
     * onCreate before any handler can run.
     */
    private MessageServiceClient messageServiceClient;

    /**
     * Passed to requestPermissions and checked again in onRequestPermissionsResult, so only this
     * activity's storage request opens the selector.
     */
    private final int REQUEST_WRITE_EXTERNAL_STORAGE = 15;
    private final String TAG = CommentsActivity.class.getSimpleName();

    /**
     * Holds the rows of the thread, and new comments are appended only after the server confirms
     * them.
     */
    private CommentItemsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments_activity_layout);

        // Bound to the server name the API manager holds when the activity is created.
        messageServiceClient = new MessageServiceClient(getApplicationContext(), VigiloAPIManager.INSTANCE.getServerName());

        //Message object contains all the information showed on the detail
        Bundle extras = getIntent().getExtras();
        // The launcher must put the selected Message under this key. getExtras returns null when
        // the intent carries no extras at all, so it must always supply them.
        message = extras.getParcelable("no.ralmetix.vigilo.ui.library.MessagesFragment.MessageSelected");

        // With no message, none of the views below are populated or wired.
        if(message != null)
        {
            if(getSupportActionBar() != null)
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(getResources().getString(R.string.menu_messages));
                getSupportActionBar().setSubtitle(message.getCreator());
            }


            ListView mListView = (ListView) findViewById(R.id.listViewMessageDetail);

            //Always scroll to the bottom so this ListView behaves like a comments stream
            mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

            //Adapter used for show the list of comments
            adapter = new CommentItemsAdapter(this, 0);
            // Items are added before the adapter is attached, so the first layout already shows
            // the whole thread.
            adapter.addAll(CommentsHelper.getItems(message));

            setListViewHeader(mListView, message);

            mListView.setAdapter(adapter);
            //Scrolling to the bottom in order to show the last item
            mListView.setSelection(mListView.getCount() - 1);

            TextView txtTitle = (TextView) findViewById(R.id.tvMessageDetailTitle);
            txtTitle.setText(message.getMessageTitle());


            mTxtMessage = (EditText) findViewById(R.id.etMessage);

            btnSend = (Button)findViewById(R.id.btnSend);
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Trimming first means text made only of whitespace counts as empty and gets
                    // the error toast instead of a request.
                    if (!mTxtMessage.getText().toString().trim().equalsIgnoreCase(""))
                    {
                        // Emoji are checked on the untrimmed text, and any match blocks the send
                        // and shows a toast instead.
                        if(!MessagesHelper.containsEmoji(mTxtMessage.getText().toString()))
                        {
                            ComposeParentCommentParams params = new ComposeParentCommentParams();
                            params.setPrivateKey(VigiloAPIManager.INSTANCE.getPrivateKey());
                            params.setComment(mTxtMessage.getText().toString().trim());

                            // Links the comment to the message through the owner type and the
                            // message id as a string, so id 42 becomes "42", plus the message's
                            // child id.
                            params.setOwner("messages");
                            params.setOwnerId("" + message.getMessageId());
                            params.setChildId(message.getChildId());

                            //UI status params change for wait some feedback
                            btnSend.setEnabled(false);
                            // The button stays disabled until one of the three callbacks below
                            // enables it again, which blocks a second post while one is pending.
                            setLoading(true);
                            // Makes the framework call onCreateOptionsMenu again, so the menu is
                            // rebuilt for the new loading state.
                            invalidateOptionsMenu();

                            // All three callbacks undo the loading state, but only success hides
                            // the keyboard, adds a row and clears the field.
                            messageServiceClient.composeParentComment(params, new OnRequestListener() {

                                @Override
                                public void onServiceSuccess(BaseResponse response) {
                                    Log.d(TAG, "composeParentComment: onServiceSuccess");

                                    //UI status params change for alert that the request finished
                                    setLoading(false);
                                    invalidateOptionsMenu();

                                    //UI status params change for alert that the request finished
                                    btnSend.setEnabled(true);

                                    //Taking the input method for hide the keyboard
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(mTxtMessage.getWindowToken(), 0);

                                    //Creating the view for show the new message
                                    CommentItem commentItem = new CommentItem.CommentItemBuilder(CommentItemType.COMMENT_ITEM_TYPE_SENT).date(new Date()).text(mTxtMessage.getText().toString()).owned(true).build();
                                    // The row uses the untrimmed field text while the server
                                    // received the trimmed text, and its date is the device time
                                    // when the callback ran.
                                    adapter.add(commentItem);
                                    adapter.notifyDataSetChanged();
                                    // Cleared only after the row above has read the text; moving
                                    // this earlier would add an empty row.
                                    mTxtMessage.setText("");
                                }

                                @Override
                                public void onServiceFail(BaseResponse response) {
                                    // On failure the typed text is kept so the user can press send
                                    // again, and no error is shown here.
                                    Log.d(TAG, "composeParentComment: onServiceFail");
                                    //UI status params change for alert that the request finished
                                    setLoading(false);
                                    invalidateOptionsMenu();
                                    btnSend.setEnabled(true);
                                }

                                @Override
                                public void onSessionExpired() {
                                    Log.d(TAG, "composeParentComment: onSessionExpired");
                                    //UI status params change for alert that the request finished
                                    setLoading(false);
                                    invalidateOptionsMenu();
                                    btnSend.setEnabled(true);
                                    // Only the expired-session path tells the user why the send
                                    // did not go through.
                                    Toast.makeText(getApplicationContext(), R.string.invalid_session, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                        else
                            Toast.makeText(CommentsActivity.this, getString(R.string.messages_emoji_not_supported), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Fills the generic empty-field message with the localized name of the
                        // message field.
                        String errorMessage = String.format(getString(R.string.messages_empty_error), getString(R.string.messages_message));
                        Toast.makeText(CommentsActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Adds an avatar view to the listChildren layout for each child on the message. Children the
     * API manager does not know are skipped, and a child without a photo gets the default child
     * drawable. Each view is inflated without a parent and then added to that layout.
     */
    public void setListViewHeader(ListView listView, Message message)
    {
        LinearLayout llMain = (LinearLayout) findViewById(R.id.listChildren);

        for(MessageChild messageChild : message.getChildren())
        {
            Child child = VigiloAPIManager.INSTANCE.getChild(messageChild.getChildId());
            if(child != null)
            {
                RelativeLayout llChild = (RelativeLayout) getLayoutInflater().inflate(R.layout.child_details_view_layout, null);
                ImageView ivChildPhoto = (ImageView) llChild.findViewById(R.id.iv_child_photo);
                if(child.getPhoto() != null)
                    ivChildPhoto.setImageBitmap(child.getPhoto().getImage());
                else
                    ivChildPhoto.setImageResource(R.drawable.btn_child);

                llMain.addView(llChild);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Starts true so both handled items report the event as consumed; only other items take
        // the superclass result.
        boolean result = true;

        int id = item.getItemId();
        if(id == android.R.id.home)
            finishAnimated();
        else if(id == R.id.action_comments_attachments)
        {
            // Runtime permission checks exist only from Android 6.0 (API 23). Below that the
            // install-time grant applies, so the selector opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Check Permissions Now
                int permissionCheck = ContextCompat.checkSelfPermission(CommentsActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // When permission is missing, the selector opens later from
                // onRequestPermissionsResult once the user allows it.
                if (permissionCheck == PackageManager.PERMISSION_GRANTED)
                    openAttachmentSelector();
                else
                    ActivityCompat.requestPermissions(CommentsActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_EXTERNAL_STORAGE);

            }
            else //older version of Android
                openAttachmentSelector();
        }
        else
            result = super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults can be empty when the request is interrupted, hence the length check, and a
        // denial does nothing.
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openAttachmentSelector();
    }

    private void openAttachmentSelector()
    {
        // Passes the message's attachment list, and the selector reports the choice back through
        // onAttachmentSelected.
        AttachmentsSelectorFragment fragment = AttachmentsSelectorFragment.newInstance(message.getAttachments());
        fragment.show(getFragmentManager(), "AttachmentsSelectorFragment");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The attachments item exists only when the message has at least one attachment, so the
        // permission and selector flow is unreachable otherwise.
        if(message.getAttachments() != null && message.getAttachments().size() > 0)
        {
            getMenuInflater().inflate(R.menu.comments_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onAttachmentSelected(Attachment attachment)
    {
        // A dialog that cannot be cancelled covers the screen during the download, and every
        // callback path dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progressDialog.show();

        messageServiceClient.getMessageAttachment(new GetMessageAttachmentParams(attachment), new OnRequestListener()
        {
            @Override
            public void onServiceSuccess(BaseResponse response)
            {
                // A success that carries no server response just closes the dialog without any
                // message.
                if(response.getServerResponse() != null)
                {
                    // The cast assumes the attachment call returns a GetMessageAttachmentResponse,
                    // and a response without a file is reported as a request error.
                    GetMessageAttachmentResponse serverResponse = (GetMessageAttachmentResponse) response.getServerResponse();
                    if(serverResponse.getFile() != null)
                    {
                        // The options dialog calls back into onFileOptionSelected with the user's
                        // choice and the downloaded file.
                        FileOptionsDialogFragment fileOptionsDialogFragment = FileOptionsDialogFragment.newInstance(serverResponse.getFile());
                        fileOptionsDialogFragment.show(getFragmentManager(), "FileOptionsDialogFragment");

                    }
                    else
                        Toast.makeText(getApplicationContext(), getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                }

                progressDialog.dismiss();
            }

            @Override
            public void onServiceFail(BaseResponse response)
            {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.request_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSessionExpired()
            {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.invalid_session), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onFileOptionSelected(FileOptionType fileOptionsSelected, SerializableBitmap bitmap)
    {

    }

    @Override
    public void onFileOptionSelected(FileOptionType fileOptionsSelected, File file)
    {
        // View and email hand the file to FilesManager, save only confirms with a toast and does
        // nothing to the file here, and any other option value is ignored.
        switch (fileOptionsSelected)
        {
            case FILE_OPTION_TYPE_VIEW:
                FilesManager.INSTANCE.openFile(this, file);
                break;

            case FILE_OPTION_TYPE_SAVE:
                Toast.makeText(this, getString(R.string.messages_file_saved), Toast.LENGTH_SHORT).show();
                break;

            case FILE_OPTION_TYPE_EMAIL:
                FilesManager.INSTANCE.shareFileByEmail(this, file);
                break;
        }
    }
}
