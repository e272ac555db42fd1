/*
 * Shows the parent's messages in a swipe-to-refresh list, loaded either from the server or from
 * the local message database. The loaded messages are narrowed to the currently selected children
 * and ordered by latest activity. onResume picks the source: a server load when a refresh was
 * requested at creation or the local store is empty, and otherwise a background database read.
 * Both paths clear the shared MessagesAdapter, toggle the progress bar or refresh spinner and the
 * warning view, and pass results through getFilteredMessages and sortMessages. Tapping a row marks
 * an unread message read on the server and opens its comments screen.
 */
package no.ralmetix.vigilo.ui.library.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.apilibrary.daos.MessageDao;
import no.ralmetix.vigilo.apilibrary.models.Comment;
import no.ralmetix.vigilo.apilibrary.models.Message;
import no.ralmetix.vigilo.apilibrary.remoteservices.MessageServiceClient;
import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.OnRequestListener;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.GetMessageForParentResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.GetMessageForParentParams;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.MarkMessageReadByParentParams;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.activities.CommentsActivity;
import no.ralmetix.vigilo.ui.library.adapters.MessagesAdapter;
import no.ralmetix.vigilo.ui.library.definitions.ChildFilterableFragment;
import no.ralmetix.vigilo.ui.library.helpers.ChildSelectorHelper;

public class MessagesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ChildFilterableFragment {

    private static final String TAG = "MessagesFragment";
    public static final String MESSAGE_SELECTED = "no.ralmetix.vigilo.ui.library.MessagesFragment.MessageSelected";
    private View viewFragment;
    private ProgressBar pgLoadMessages;
    private ScrollView svWarningMessage;
    private MessagesAdapter messagesAdapter;
    private ListView lvMessages;
    private MessageServiceClient messageServiceClient;
    private MessageDao messageDao;
    private SwipeRefreshLayout swpRefreshMessages;

    /**
     * Set through newInstance and consumed by the first onResume, which resets it. Later resumes
     * then use the local database whenever it already holds messages.
     */
    public boolean shouldRefresh = false;

    private void setShouldRefresh(boolean shouldRefresh) {
        this.shouldRefresh = shouldRefresh;
    }

    public static final String ACTION_REFRESH_MESSAGES = "no.ralmetix.vigilo.ui.library.ACTION_REFRESH_MESSAGES";

    public MessagesFragment() {

    }

    public static MessagesFragment newInstance(boolean refreshContent) {
        MessagesFragment messagesFragment = new MessagesFragment();
        messagesFragment.setShouldRefresh(refreshContent);
        return messagesFragment;
    }

    private void initComponents(LayoutInflater inflater, ViewGroup container) {

        // The inflated root is kept and returned by onCreateView; every lookup below depends on
        // it.
        viewFragment = inflater.inflate(R.layout.messages_fragment_layout, container, false);
        swpRefreshMessages = (SwipeRefreshLayout) viewFragment.findViewById(R.id.swp_refresh_messages);
        swpRefreshMessages.setOnRefreshListener(this);
        swpRefreshMessages.setColorSchemeResources(
                R.color.refresh_indicator_light,
                R.color.refresh_indicator_dark,
                R.color.refresh_indicator_light,
                R.color.refresh_indicator_dark
        );
        lvMessages = (ListView) viewFragment.findViewById(R.id.lv_messages);
        lvMessages.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe-to-refresh is enabled only while the list sits at its very top: the first
                // visible row must be index 0 and its top edge must not be above the list. For
                // example, if row 0 is scrolled up 12 pixels its top is -12, so the gesture is
                // disabled and a downward swipe scrolls the list instead. An empty list counts as
                // top 0.
                int topRowVerticalPosition = (lvMessages == null || lvMessages.getChildCount() == 0) ?
                        0 : lvMessages.getChildAt(0).getTop();
                swpRefreshMessages.setEnabled((firstVisibleItem == 0 && topRowVerticalPosition >= 0));
            }
        });
        svWarningMessage = (ScrollView) viewFragment.findViewById(R.id.ll_warning_message);
        // The warning and the progress bar both start hidden; each load path shows whichever one
        // applies.
        svWarningMessage.setVisibility(View.GONE);
        pgLoadMessages = (ProgressBar) viewFragment.findViewById(R.id.pg_load_messages);
        pgLoadMessages.setVisibility(View.GONE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        initComponents(inflater, container);
        LogUtils.info(getContext(), TAG, "I'm in MessagesFragment");
        // The client is built for each new view, using the server name current at that moment.
        messageServiceClient = new MessageServiceClient(getContext(), VigiloAPIManager.INSTANCE.getServerName());
        messagesAdapter = new MessagesAdapter(getActivity(), R.layout.message_row_layout);
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes the adapter, which holds the filtered and sorted list from
                // the last load.
                Message message = messagesAdapter.getItem(position);
                // Marks message as read
                if (!message.getIsRead()) {
                    MarkMessageReadByParentParams params = new MarkMessageReadByParentParams();
                    params.setMessageId(message.getMessageId());
                    params.setPrivateKey(VigiloAPIManager.INSTANCE.getPrivateKey());
                    // The listener passed is null, so the outcome of the request is not handled
                    // here.
                    messageServiceClient.markMessageReadByParent(params, null);
                }
                // Open message detail
                Intent intent = new Intent(getActivity(), CommentsActivity.class);
                // The whole message travels in the intent, including the merged and date-ordered
                // comments built by sortMessages.
                intent.putExtra(MESSAGE_SELECTED, message);
                getActivity().startActivity(intent);

            }
        };
        lvMessages.setOnItemClickListener(onItemClickListener);
        return viewFragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new DAO is created on each resume, and the background task reads through this same
        // field.
        messageDao = new MessageDao(getContext());
        Long localDatabaseMessageCount = messageDao.getCountOfMessages();
        Log.d(TAG, "Local database message count: " + localDatabaseMessageCount);


        // A null or zero count means nothing is cached, so the server is asked even when no
        // refresh was requested. The flag is cleared first so that it triggers only once.
        if (shouldRefresh || localDatabaseMessageCount == null || localDatabaseMessageCount == 0) {
            shouldRefresh = false;
            callGetMessageFromServer(false);

        } else {
            // Getting messages from local DB
            GetMessagesFromLocalDataBase task = new GetMessagesFromLocalDataBase(false);
            task.execute();

        }
    }

    @Override
    public void onFilter() {

        // Getting messages from local DB
        GetMessagesFromLocalDataBase task = new GetMessagesFromLocalDataBase(true);
        task.execute();

    }

    @Override
    public void onRefresh() {
        // Called by the swipe gesture; passing true keeps the swipe spinner as the loading
        // indicator.
        messagesAdapter.clear();
        callGetMessageFromServer(true);
    }

    @Override
    public void onPause() {
        if (swpRefreshMessages != null) {
            //Deactivate refresh indicator
            swpRefreshMessages.setRefreshing(false);
            swpRefreshMessages.destroyDrawingCache();
            swpRefreshMessages.clearAnimation();
        }

        super.onPause();
    }

    /**
     * isRefreshing decides which indicator is shown and later hidden: the swipe spinner when true,
     * the central progress bar when false. The list stays hidden until a success arrives; on
     * failure or session expiry it remains hidden and the warning appears instead.
     */
    private void callGetMessageFromServer(final boolean isRefreshing) {
        GetMessageForParentParams messageForParentParams = new GetMessageForParentParams();
        messageForParentParams.setPrivateKey(VigiloAPIManager.INSTANCE.getPrivateKey());
        messageForParentParams.setDay_limit(30);
        messageForParentParams.setStrip_html_tags(true);

        messagesAdapter.clear();
        if (isRefreshing) {
            // Activate refresh indicator
            swpRefreshMessages.setRefreshing(true);
        } else {
            pgLoadMessages.setVisibility(View.VISIBLE);
        }
        svWarningMessage.setVisibility(View.GONE);
        lvMessages.setVisibility(View.GONE);
        messageServiceClient.getMessageForParent(messageForParentParams, new OnRequestListener() {
            @Override
            public void onServiceSuccess(BaseResponse response) {
                GetMessageForParentResponse messagesResponse = (GetMessageForParentResponse) response.getServerResponse();

                List<Message> messages = new ArrayList<>();

                // A null result array is treated as no messages, so the list ends up empty instead
                // of failing.
                if (messagesResponse.getResult() != null)
                    messages.addAll(Arrays.asList(messagesResponse.getResult()));

                messages = getFilteredMessages(messages);
                messages = sortMessages(messages);

                lvMessages.setVisibility(View.VISIBLE);

                // Cleared again, since a load started earlier may have filled the adapter
                // after this load cleared it.
                messagesAdapter.clear();
                messagesAdapter.addAll(messages);
                // The adapter is attached only here, so the list has no adapter until the first
                // load completes.
                lvMessages.setAdapter(messagesAdapter);

                if (isRefreshing) {
                    swpRefreshMessages.setRefreshing(false);
                } else {
                    pgLoadMessages.setVisibility(View.GONE);
                }
            }

            @Override
            public void onServiceFail(BaseResponse response) {
                svWarningMessage.setVisibility(View.VISIBLE);
                if (isRefreshing) {
                    swpRefreshMessages.setRefreshing(false);
                } else {
                    pgLoadMessages.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSessionExpired() {
                svWarningMessage.setVisibility(View.VISIBLE);
                if (isRefreshing) {
                    swpRefreshMessages.setRefreshing(false);
                } else {
                    pgLoadMessages.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Keeps, in their original order, only the messages ChildSelectorHelper accepts for the
     * current children. Null or empty input returns a new empty list, never null.
     */
    private List<Message> getFilteredMessages(List<Message> messages) {
        List<Message> filteredMessages = new ArrayList<>();

        if (messages != null && messages.size() > 0) {
            for (Message message : messages) {
                if (ChildSelectorHelper.shouldDisplay(message, VigiloAPIManager.INSTANCE.getCurrentChildren())) {
                    filteredMessages.add(message);
                }
            }
        }


        return filteredMessages;
    }

    /**
     * Changes the messages in place and returns the same list. Each message's original text is
     * wrapped as a comment with id 0 and merged into its comments, which are then sorted oldest
     * first. The message's date, owner flag and content are then replaced by those of its newest
     * entry, so a thread is dated by its latest reply. Finally the messages are sorted newest
     * first. Every message needs a non-null comment list and every date must be non-null, or the
     * code throws.
     */
    private List<Message> sortMessages(List<Message> messages) {
        // Add original message to comment list
        for (Message message : messages) {
            ArrayList<Comment> comments = message.getComments();
            Comment comment = new Comment();
            comment.setId(0);
            comment.setContentComment(message.getMessageContent());
            comment.setCreationDate(message.getCreationDate());
            comment.setIsOwner(message.getIsOwner());
            comment.setSender(message.getCreator());
            comment.setMessageId(message.getMessageId());
            comment.setTitleComment(message.getMessageTitle());
            comment.setOwnerId(message.getChildId());
            comments.add(comment);

            // Verify order comments by date
            Comment[] sortedComments = comments.toArray(new Comment[comments.size()]);
            Arrays.sort(sortedComments, new Comparator<Comment>() {
                @Override
                public int compare(Comment lhs, Comment rhs) {
                    // Sorts ascending by date, so a comment at 09:00 comes before a reply at
                    // 10:30. Arrays.sort on objects is stable, so entries with equal dates keep
                    // their relative order.
                    return lhs.getCreationDate().compareTo(rhs.getCreationDate());
                }
            });

            // Adding comment list to message object.
            ArrayList<Comment> commentsList = new ArrayList<>(Arrays.asList(sortedComments));
            message.setComments(commentsList);


            //Setting latest message title and date
            Date dateLastMessage = message.getCreationDate();
            Boolean lastCommentIsOwner = message.getIsOwner();
            String lastMessage = message.getMessageContent();

            // The list holds at least the added original, so the newest entry wins. For example,
            // an original at 09:00 with a reply at 10:30 leaves the message dated 10:30 with the
            // reply's text and owner flag.
            if (commentsList.size() > 0) {
                Comment lastComment = commentsList.get(commentsList.size() - 1);
                dateLastMessage = lastComment.getCreationDate();
                lastCommentIsOwner = lastComment.getIsOwner();
                lastMessage = lastComment.getContentComment();
            }
            message.setCreationDate(dateLastMessage);
            message.setIsOwner(lastCommentIsOwner);
            message.setMessageContent(lastMessage);
        }

        // Sorting messages by descending date( From the most recent to older)
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {
                return rhs.getCreationDate().compareTo(lhs.getCreationDate());
            }
        });
        return messages;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view may never have been created; this stops the spinner in the same way onPause
        // does.
        if (swpRefreshMessages != null) {
            //Deactivate refresh indicator
            swpRefreshMessages.setRefreshing(false);
            swpRefreshMessages.destroyDrawingCache();
            swpRefreshMessages.clearAnimation();
        }
    }

    /**
     * Loads cached messages off the UI thread. onPreExecute and onPostExecute touch views on the
     * UI thread, while doInBackground only reads, filters and sorts. isFiltering chooses the swipe
     * spinner over the progress bar, just as isRefreshing does for server loads.
     */
    private class GetMessagesFromLocalDataBase extends AsyncTask<Void, Void, List<Message>> {

        private boolean isFiltering = false;

        public GetMessagesFromLocalDataBase(boolean isFiltering) {
            this.isFiltering = isFiltering;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            svWarningMessage.setVisibility(View.GONE);
            lvMessages.setVisibility(View.GONE);

            messagesAdapter.clear();

            if (isFiltering) {
                swpRefreshMessages.setRefreshing(true);
            } else {
                pgLoadMessages.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<Message> doInBackground(Void... voids) {

            // Uses the DAO created in onResume.
            List<Message> messages = messageDao.getMessages();
            messages = getFilteredMessages(messages);
            return sortMessages(messages);
        }

        @Override
        protected void onPostExecute(List<Message> filteredMessages) {
            super.onPostExecute(filteredMessages);

            // A null result shows the warning instead of the list; either way, the active
            // indicator is hidden below.
            if (filteredMessages == null) {
                svWarningMessage.setVisibility(View.VISIBLE);
            } else {
                lvMessages.setVisibility(View.VISIBLE);
                // The adapter is emptied again because another load may have filled it after
                // onPreExecute cleared it.
                messagesAdapter.clear();
                messagesAdapter.addAll(filteredMessages);
                lvMessages.setAdapter(messagesAdapter);
            }

            if (isFiltering) {
                swpRefreshMessages.setRefreshing(false);
            } else {
                pgLoadMessages.setVisibility(View.GONE);
            }
        }
    }
}
