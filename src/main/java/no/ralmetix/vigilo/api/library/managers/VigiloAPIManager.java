/*
 * Acts as the single entry point a parent-side app uses to reach the server, the local cache and
 * image loading. configureManager stores the server URLs, context, listener, logger, key and a
 * Picasso instance, and loadImage and the absence messages need it to have run first. Each call
 * chains a NetworkingHelper request or a CacheHelper lookup as Bolts Tasks. Cache-first reads fall
 * back to the network when the cache lookup faults, and network results are sorted and written to
 * the cache before they are returned. registerLogin stores the token, getChildren refills
 * currentChildren, and that list feeds getChild, the temporal copy and the image limit. Calls that
 * notify the listener do so in a final step on the UI thread, then pass any error on.
 */
package no.ralmetix.vigilo.api.library.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonObject;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import no.ralmetix.vigilo.api.library.R;
import no.ralmetix.vigilo.api.library.definitions.VigiloAPIListener;
import no.ralmetix.vigilo.api.library.definitions.VigiloAPILogger;
import no.ralmetix.vigilo.api.library.extensions.exceptions.ChildPhotoNotFoundException;
import no.ralmetix.vigilo.api.library.extensions.exceptions.CreateChildAbsenceException;
import no.ralmetix.vigilo.api.library.extensions.exceptions.CreateParentCommentException;
import no.ralmetix.vigilo.api.library.extensions.exceptions.DeviceNotRegisteredException;
import no.ralmetix.vigilo.api.library.extensions.exceptions.InvalidSessionException;
import no.ralmetix.vigilo.api.library.extensions.exceptions.LogoutNotRegisteredException;
import no.ralmetix.vigilo.api.library.extensions.exceptions.NotFoundInMemoryException;
import no.ralmetix.vigilo.api.library.extensions.exceptions.RegisterNotificationPreferencesException;
import no.ralmetix.vigilo.api.library.extensions.exceptions.SetMessageReadException;
import no.ralmetix.vigilo.api.library.extensions.exceptions.WrongCredentialsException;
import no.ralmetix.vigilo.api.library.helpers.CacheHelper;
import no.ralmetix.vigilo.api.library.helpers.NetworkingHelper;
import no.ralmetix.vigilo.api.library.models.Absence;
import no.ralmetix.vigilo.api.library.models.AbsenceReason;
import no.ralmetix.vigilo.api.library.models.Attachment;
import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.api.library.models.ChildImage;
import no.ralmetix.vigilo.api.library.models.Comment;
import no.ralmetix.vigilo.api.library.models.Event;
import no.ralmetix.vigilo.api.library.models.Message;
import no.ralmetix.vigilo.api.library.models.PushCounter;
import no.ralmetix.vigilo.api.library.models.PushSetting;
import no.ralmetix.vigilo.api.library.models.Report;
import no.ralmetix.vigilo.api.library.models.ReportImage;
import no.ralmetix.vigilo.api.library.models.WeekPlan;
import no.ralmetix.vigilo.api.library.models.enums.AbsenceExceptionType;
import no.ralmetix.vigilo.api.library.models.enums.MemoryCacheKey;
import no.ralmetix.vigilo.api.library.models.enums.NotificationErrorType;
import no.ralmetix.vigilo.api.library.models.enums.NotificationSucceedType;
import no.ralmetix.vigilo.api.library.models.keys.WeekPlanKey;
import no.ralmetix.vigilo.api.library.models.serializable.SerializableBitmap;
import no.ralmetix.vigilo.api.library.models.serialized.CommentOwned;
import no.ralmetix.vigilo.api.library.models.serialized.MessageChildrenIdentifiers;
import no.ralmetix.vigilo.api.library.models.serialized.MessageOwned;
import no.ralmetix.vigilo.api.library.models.serialized.MessageSender;
import no.ralmetix.vigilo.api.library.utils.APIUtils;

/**
 * A single-constant enum gives one instance per process, so every caller shares the same
 * configuration, token and children lists held in its fields.
 */
public enum  VigiloAPIManager {

    INSTANCE;
    /*
        Variables
     */
    //Server name
    private String serverName;
    //Server API URL
    private String serverAPIURL;
    //Server Files URL
    private String serverFilesURL;
    //Context
    private Context context;
    //Logger
    private VigiloAPILogger logger;
    //Listener
    private VigiloAPIListener listener;
    //Networking Helper
    private NetworkingHelper networkingHelper = new NetworkingHelper();
    //Cache Helper
    private CacheHelper cacheHelper = new CacheHelper();
    //Picasso Manager
    private Picasso picasso;
    //Private key
    private String privateKey;
    //Access token
    private String token;
    //Current Children list
    private ArrayList<Child> currentChildren = new ArrayList<>();
    /**
     * Filled only by setupCurrentChildrenTemporalCopy with the results of child.clone(), so
     * selection flags can be changed on these entries instead of on the objects in
     * currentChildren.
     */
    private ArrayList<Child> currentChildrenTemporalCopy = new ArrayList<>();
    /*
        Getters
     */
    public String getServerName() {
        return serverName;
    }

    public String getServerAPIURL() {
        return serverAPIURL;
    }

    public String getServerFilesURL() {
        return serverFilesURL;
    }

    public String getPrivateKey(){
        return privateKey;
    }

    /**
     * Null until configureManager has run; createChildrenAbsence reads its string resources
     * through this context.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Stays null until registerLogin succeeds, and only registerLogin writes it.
     */
    public String getToken() {
        return token;
    }

    /**
     * Returns the field itself, not a copy. getChildren clears and refills this same list object,
     * so a caller holding the reference sees each refresh.
     */
    public ArrayList<Child> getCurrentChildren() {
        return currentChildren;
    }

    /**
     * Returns the field itself; its contents change each time setupCurrentChildrenTemporalCopy
     * runs.
     */
    public ArrayList<Child> getCurrentChildrenTemporalCopy() {
        return currentChildrenTemporalCopy;
    }

    public VigiloAPILogger getLogger() {
        return logger;
    }
    /*
        Methods
     */
    public Child getChild(int childID) {
        Child selectedChild = null;
        for (Child child : currentChildren) {
            if (child.getId() == childID) {
                selectedChild = child;
                break;
            }
        }
        return selectedChild;
    }

    /**
     * Clearing first keeps repeated calls from piling up entries. The copies keep the order of
     * currentChildren, and the second loop then clears the selected flag on every copy.
     */
    public void setupCurrentChildrenTemporalCopy() {
        currentChildrenTemporalCopy.clear();
        for (Child child : currentChildren) {
            currentChildrenTemporalCopy.add(child.clone());
        }
        for (Child child : currentChildrenTemporalCopy) {
            child.setSelected(false);
        }
    }

    /*
        Configure Manager
     */
    public void configureManager(Context context, String server, String privateKey,VigiloAPIListener listener, VigiloAPILogger logger, boolean debug) {
        // Every configuration field is overwritten on each call. The API and files URLs are both
        // derived from the one server name through APIUtils.
        this.serverName = server;
        this.serverAPIURL = APIUtils.serverAPIURL(server);
        this.serverFilesURL = APIUtils.serverFilesURL(server);
        this.context = context;
        this.listener = listener;
        this.logger = logger;

        this.privateKey = privateKey;

        // A new Picasso instance replaces any earlier one, using a UrlConnectionDownloader bound
        // to the given context. The debug flag is passed straight to Picasso.
        this.picasso = new Picasso.Builder(context).downloader(new UrlConnectionDownloader(context)).build();
        this.picasso.setDebugging(debug);
    }

    /*
        Cache
     */
    public void invalidateMemoryCache() {
        // Walks every MemoryCacheKey value, so each memory cache known to CacheHelper is
        // invalidated in turn.
        for (MemoryCacheKey key : MemoryCacheKey.values()) {
            cacheHelper.invalidateMemoryCache(key);
        }
    }

    /*
        Instance recreated
     */
    public boolean shouldRestoreInstanceState() {
        // Checks exactly the eight fields that configureManager sets. A true result means
        // configureManager must run again before use. The token and the children lists are not
        // part of this check.
        return serverName == null ||
                serverAPIURL == null ||
                serverFilesURL == null ||
                context == null ||
                listener == null ||
                logger == null ||
                privateKey == null ||
                picasso == null;
    }
    /* ------ GET AUTH -------
            Parameters:
            - theme
        */
    public Task<Boolean> getAuth(final String theme) {
        // Three checks turn a response into true or a WrongCredentialsException. A request
        // faulting with InvalidSessionException is reported as wrong credentials, and any other
        // error is rethrown as it is. A successful response must also carry a "theme" matching the
        // argument and a "role" of "parent", both compared ignoring case. For example, theme
        // "Blue" passes for an argument of "blue", but a role of "teacher" fails.
        return networkingHelper.getAuth().continueWith(new Continuation<JsonObject, Boolean>() {
            @Override
            public Boolean then(Task<JsonObject> task) throws Exception {
                if (task.isFaulted()) {
                    if (task.getError() instanceof InvalidSessionException) {
                        throw new WrongCredentialsException("Wrong credentials");
                    }
                    throw task.getError();
                }
                // The fields being checked sit inside the response's "result" object, not at its
                // top level.
                JsonObject object = task.getResult().getAsJsonObject("result");
                if (!object.get("theme").getAsString().equalsIgnoreCase(theme)) {
                    throw new WrongCredentialsException("Wrong credentials");
                }
                if (!object.get("role").getAsString().equalsIgnoreCase("parent")) {
                    throw new WrongCredentialsException("Wrong credentials");
                }
                return true;
            }
        });
    }

    /* ------ GET CHILDREN -------
        Parameters:
        - none
    */
    public Task<Child[]> getChildren() {
        // currentChildren is replaced only when the request succeeds, so a failed refresh leaves
        // the previous list in place. The original task is returned unchanged, so callers get the
        // same array or the same error.
        return networkingHelper.getChildren().continueWithTask(new Continuation<Child[], Task<Child[]>>() {
            @Override
            public Task<Child[]> then(Task<Child[]> task) throws Exception {
                if (!task.isFaulted()) {
                    currentChildren.clear();
                    currentChildren.addAll(Arrays.asList(task.getResult()));
                }
                return task;
            }
        });
    }


    /* ------ GET CHILDREN PHOTOS -------
            Parameters:
            - Child array to setup photos to
        */
    public Task<Void> getChildrenPhotos(final Child[] children) {
        // Starts one photo request per child without waiting between them, so the downloads run at
        // the same time.
        ArrayList<Task<Bitmap>> childPhotoTasks = new ArrayList<>();
        //Create all tasks in parallel
        for (int k = 0; k < children.length; k++) {
            final Child child = children[k];
            Task<Bitmap> task = networkingHelper.getChildrenPhoto(child);
            // Wraps the downloaded Bitmap in a SerializableBitmap and sets it on that Child
            // object. A failed download is turned into ChildPhotoNotFoundException carrying the
            // child's id.
            task.continueWith(new Continuation<Bitmap, Void>() {
                @Override
                public Void then(Task<Bitmap> task) throws Exception {
                    if (task.isFaulted()) {
                        throw new ChildPhotoNotFoundException("Photo for child with id " + child.getId() + " not found");
                    }
                    SerializableBitmap photo = new SerializableBitmap();
                    photo.setImage(task.getResult());
                    child.setPhoto(photo);
                    return null;
                }
            });
            // The download task itself is added to the list, not the task returned by its
            // continueWith.
            childPhotoTasks.add(task);
        }
        //Return a task completing when all photo tasks are done
        return Task.whenAll(childPhotoTasks);
    }

    /* ------ REGISTER DEVICE -------
        Parameters:
        - Registration ID
    */
    public Task<Boolean> registerDevice(String registrationID) {
        // A reply that did not fault still counts as a failure unless its nested result.result
        // text equals "registered", ignoring case. Any other value raises
        // DeviceNotRegisteredException.
        return networkingHelper.registerDevice(registrationID).continueWith(new Continuation<JsonObject, Boolean>() {
            @Override
            public Boolean then(Task<JsonObject> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }
                JsonObject result = task.getResult().getAsJsonObject("result");
                if (!result.get("result").getAsString().equalsIgnoreCase("registered")) {
                    throw new DeviceNotRegisteredException("Device not registered");
                }
                return true;
            }
        });
    }

    /* ------ REGISTER LOGIN -------
    Parameters:
    - None
    */
    public Task<Boolean> registerLogin() {
        // On success the token from the response becomes the shared token read through getToken.
        // An empty token raises DeviceNotRegisteredException with the message "Login not
        // registered", and the stored token is left unchanged.
        return networkingHelper.registerLogin().continueWith(new Continuation<JsonObject, Boolean>() {
            @Override
            public Boolean then(Task<JsonObject> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }
                JsonObject result = task.getResult().getAsJsonObject("result");
                String session = result.get("token").getAsString();
                if (session.isEmpty()) {
                    throw new DeviceNotRegisteredException("Login not registered");
                }
                token = session;
                return true;
            }
        });
    }

    /* ------ GET REPORTS FOR PARENT -------
        Parameters:
        - Should use cache flag
    */

    public Task<Report[]> getReportsForParent(boolean useCache) {
        // With useCache the cache is tried first and the network is used when the cache lookup
        // faults. Without it the network is always used, and its result still refreshes the cache.
        return useCache ? getReportsForParent() : getReportsForParentFromNetwork();
    }

    private Task<Report[]> getReportsForParent() {
        return cacheHelper.getReportsForParent().continueWithTask(new Continuation<Report[], Task<Report[]>>() {
            @Override
            public Task<Report[]> then(Task<Report[]> task) throws Exception {
                // Any fault from the cache lookup sends the call to the network path, so the
                // caller sees an error only if the network path also fails.
                return task.isFaulted()? getReportsForParentFromNetwork() : task;
            }
        });
    }

    /**
     * Reports are filtered, merged and sorted before being cached. Only reports whose category
     * contains "experience" are kept, using a case-sensitive substring match.
     */
    private Task<Report []> getReportsForParentFromNetwork() {
        return networkingHelper.getReportsForParent().continueWithTask(new Continuation<Report[], Task<Report[]>>() {
            @Override
            public Task<Report[]> then(Task<Report[]> task) throws Exception {
                if (task.isFaulted()){
                    throw task.getError();
                }
                Report[] result = task.getResult();
                ArrayList<Report> experienceAreaReports = new ArrayList<>();
                for (Report report : result) {
                    if (report.getCategory().contains("experience")) {
                        experienceAreaReports.add(report);
                    }
                }
                // Merges reports that share an id into one entry. When an id is already in the
                // list, the first child id of the later report is appended to the earlier report's
                // child ids, and the later report is dropped. Example: reports (id 5, child 1),
                // (id 5, child 2) and (id 7, child 1) become (id 5, children 1 and 2) and (id 7,
                // child 1).
                ArrayList<Report> uniqueReports = new ArrayList<>();
                for (Report report : experienceAreaReports) {
                    boolean containsReportObject = true;
                    for (Report uniqueReportObject : uniqueReports) {
                        if (uniqueReportObject.getId() == report.getId()) {
                            uniqueReportObject.getChildIDs().getIDs().add(report.getChildIDs().getIDs().get(0));
                            containsReportObject = false;
                        }
                    }
                    if (containsReportObject) {
                        uniqueReports.add(report);
                    }
                }
                // The comparator puts rhs before lhs, so the array is ordered newest date first.
                final Report[] sortedReports = uniqueReports.toArray(new Report[uniqueReports.size()]);
                Arrays.sort(sortedReports, new Comparator<Report>() {
                    @Override
                    public int compare(Report lhs, Report rhs) {
                        return rhs.getDate().compareTo(lhs.getDate());
                    }
                });
                // The sorted reports are returned only after the cache write succeeds. A failed
                // write faults the whole call even though the network data arrived.
                return cacheHelper.storeReports(sortedReports).continueWith(new Continuation<Boolean, Report[]>() {
                    @Override
                    public Report[] then(Task<Boolean> task) throws Exception {
                        if(task.isFaulted()){
                            throw task.getError();
                        }
                        return sortedReports;
                    }
                });
            }
        });
    }

    /* ------ GET REPORT IMAGES -------
    Parameters:
    - Report*/
    public Task<Void> getReportImages(final Report report) {
        // The fetched ReportImage is set on the given Report object in place, so the task itself
        // carries no value.
        return networkingHelper.getReportImages(report).continueWith(new Continuation<ReportImage, Void>() {
            @Override
            public Void then(Task<ReportImage> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }
                report.setReportImage(task.getResult());
                return null;
            }
        });
    }

    /* ------ ADD LIKE TO REPORT -------
        Parameters:
        -Report Server ID
    */
    public Task<Boolean> addLikeExperienceArea(String reportServerId) {
        // The response body is not inspected. Success means only that the request did not fault.
        return networkingHelper.addLikeExperienceArea(reportServerId).continueWith(new Continuation<JsonObject, Boolean>() {
            @Override
            public Boolean then(Task<JsonObject> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }
                return true;
            }
        });
    }

    /* ------ REMOVE LIKE TO REPORT -------
        Parameters:
        -Report Server ID
    */
    public Task<Boolean> removeLikeExperienceArea(String reportServerId) {
        // As with adding a like, only a faulted request counts as failure, and the response
        // content is ignored.
        return networkingHelper.removeLikeExperienceArea(reportServerId).continueWith(new Continuation<JsonObject, Boolean>() {
            @Override
            public Boolean then(Task<JsonObject> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }
                return true;
            }
        });
    }

    /* ------------------ MESSAGES ------------------ */

    /* ------ GET MESSAGES FOR PARENT -------
        Parameters:
        - None
    */
    @Deprecated
    public Task<Message[]> getMessagesForParent() {
        // Reads messages from the cache only. Unlike the other cache-first reads in this class,
        // there is no fall back to the network here.
        Log.i("API","getMessagesForParent ");
        return cacheHelper.getMessagesForParent().continueWithTask(new Continuation<Message[], Task<Message[]>>() {
            @Override
            public Task<Message[]> then(Task<Message[]> task) throws Exception {
                if(task.isFaulted()){
                    return null;
                }else
                    return task;
            }
        });
    }

    @Deprecated
    public Task<Message[]> getMessagesForParentFromNetwork() {
        // The network result goes through sortingMessages and is stored in the cache. The sorted
        // array is returned only after that write succeeds.
        Log.i("API","getMessagesForParentFromNetwork ");
        return networkingHelper.getMessagesForParent().continueWithTask(new Continuation<Message[], Task<Message[]>>() {
            @Override
            public Task<Message[]> then(Task<Message[]> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }
                final Message[] sortedMessages = sortingMessages(task.getResult());
                return cacheHelper.storeMessages(sortedMessages).continueWith(new Continuation<Boolean, Message[]>() {
                    @Override
                    public Message[] then(Task<Boolean> task) throws Exception {
                        if(task.isFaulted()){
                            throw task.getError();
                        }
                        return sortedMessages;
                    }
                });
            }
        });
    }

    @Deprecated
    public Message[] sortingMessages(Message[] sortedMessages) {
        for (Message message : sortedMessages) {
            ArrayList<Comment> comments = message.getComments();
            // The new comment copies the message's content, date, sender and owned flag, so the
            // opening text sorts alongside the replies.
            Comment.CommentBuilder builder = new Comment.CommentBuilder(message.getContent());
            builder.date(message.getDate());
            builder.owned(new CommentOwned(message.getOwned().isOwned()));
            builder.sender(message.getSender());
            comments.add(builder.build());
            Comment[] sortedComments = comments.toArray(new Comment[comments.size()]);
            Arrays.sort(sortedComments, new Comparator<Comment>() {
                @Override
                public int compare(Comment lhs, Comment rhs) {
                    return lhs.getDate().compareTo(rhs.getDate());
                }
            });
            ArrayList<Comment> commentsList = new ArrayList<>(Arrays.asList(sortedComments));
            message.setComments(commentsList);
            Date dateLastMessage = message.getDate();
            Boolean lastCommentIsOwner = message.getOwned().isOwned();
            String lastMessage = message.getContent();
            // The body was just added, so the list always has at least one entry here and the
            // newest entry supplies the three values below.
            if (commentsList.size() > 0) {
                Comment comment = commentsList.get(commentsList.size() - 1);
                dateLastMessage = comment.getDate();
                lastCommentIsOwner = comment.getOwned().isOwned();
                lastMessage = comment.getContent();
            }
            message.setDate(dateLastMessage);
            // Changes the flag on the message's existing MessageOwned object instead of replacing
            // that object.
            message.getOwned().setOwned(lastCommentIsOwner);
            message.setContent(lastMessage);
        }
        // Messages are ordered by the date of their newest entry, newest first, because rhs is
        // compared to lhs.
        Arrays.sort(sortedMessages, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {
                return rhs.getDate().compareTo(lhs.getDate());
            }
        });
        return sortedMessages;

    }

    /* ------ SET MESSAGE READ BY PARENT -------
        Parameters:
        - Message object
    */
    @Deprecated
    public Task<Boolean> setMessageReadByParent(final Message message) {
        // The server's top-level "result" must be boolean true. Only then is the local message
        // marked as read, so a failed call leaves its read flag as it was.
        return networkingHelper.setMessageReadByParent(message).continueWith(new Continuation<JsonObject, Boolean>() {
            @Override
            public Boolean then(Task<JsonObject> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }
                if (!task.getResult().get("result").getAsBoolean()) {
                    throw new SetMessageReadException("Message failed to set read");
                }
                message.setRead(true);
                return true;
            }
        });
    }

    /* ------ CREATE PARENT COMMENT -------
       Parameters:
       - Message
       - Comment
    */
    @Deprecated
    public Task<Void> createParentComment(final Message message, String comment) {
        // Works in three stages. The first posts the comment and appends the returned Comment to
        // the caller's message, then loads the cached message list. A null Comment raises
        // CreateParentCommentException before the local message is touched.
        return networkingHelper.createParentComment(message, comment).continueWithTask(new Continuation<Comment, Task<Message[]>>() {
            @Override
            public Task<Message[]> then(Task<Comment> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }
                if (task.getResult() == null) {
                    throw new CreateParentCommentException("Parent comment failed to create");
                }
                message.getComments().add(task.getResult());
                // Handing back the cache lookup task lets its fault, such as an empty memory
                // cache, reach the next stage to be judged there.
                return cacheHelper.getMessagesForParent();
            }
        }).continueWith(new Continuation<Message[], Boolean>() {
            @Override
            public Boolean then(Task<Message[]> task) throws Exception {
                // After the comment is created on the server, a missing cached message list still
                // counts as success. A failed creation is passed on.
                if (task.isFaulted()) {
                    // The NotFoundInMemoryException is looked for as the cause of the error, not
                    // as the error itself.
                    if (!(task.getError().getCause() instanceof NotFoundInMemoryException)) {
                        throw task.getError();
                    }
                    return true;
                }
                // Finds the cached message with the same id and replaces its comments with the
                // caller's full list. Its content is set to the last comment's content. Example:
                // with three comments, the cached copy receives all three and shows the third
                // one's text. When no cached message has the id, nothing changes and the stage
                // still succeeds.
                for (Message messageMemory : task.getResult()) {
                    if (messageMemory.getId() == message.getId()) {
                        // Copied first, as the caller's message may be this cached one.
                        ArrayList<Comment> comments = new ArrayList<>(message.getComments());
                        messageMemory.getComments().clear();
                        for (int k = 0; k < comments.size(); k++) {
                            messageMemory.getComments().add(comments.get(k));
                            if (k == comments.size() - 1) {
                                messageMemory.setContent(comments.get(k).getContent());
                            }
                        }
                        break;
                    }
                }
                return true;
            }
        }).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                // Runs on the UI thread so the listener can update views. The error is rethrown
                // after notifying, so the returned task still faults on failure.
                if (listener != null) {
                    if (task.isFaulted()) {
                        listener.notifyError(NotificationErrorType.ERROR_TYPE_MESSAGE);
                    } else {
                        listener.notifySuccess(NotificationSucceedType.SUCCEED_TYPE_COMMENT);
                    }
                }
                if (task.isFaulted()) {
                    throw task.getError();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /* ------ CREATE MESSAGE -------
        Parameters:
        - ArrayList<Integer> childIDs
        - String title
        - String message
        - String senderName
        - ArrayList<Integer> systemIDs
    */
    @Deprecated
    public Task<Void> createMessage(final ArrayList<Integer> childIDs,String title ,String message,String senderName,ArrayList<Integer> systemIDs) {
        // Builds the local copy of the message being sent: dated now, owned by the user and
        // unread. It is cached only after the server accepts it.
        final Message messageObject = new Message();
        messageObject.setTitle(title);
        messageObject.setContent(message);
        messageObject.setChildrenIDs(new MessageChildrenIdentifiers(childIDs));
        messageObject.setDate(new Date());
        MessageOwned messageOwned = new MessageOwned();
        messageOwned.setOwned(true);
        messageObject.setOwned(messageOwned);
        MessageSender messageSender=new MessageSender();
        messageSender.setSender(senderName);
        messageObject.setSender(messageSender);
        messageObject.setRead(false);

        return networkingHelper.createMessage(messageObject, systemIDs).continueWith(new Continuation<JsonObject, Boolean>() {
            @Override
            public Boolean then(Task<JsonObject> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }
                // Any non-null "error" member in the reply counts as failure. That raises
                // CreateParentCommentException, the same type the comment path uses.
                if (!task.getResult().get("error").isJsonNull()) {
                    throw new CreateParentCommentException("Parent comment failed to create");
                }
                // The boolean from storeMessage is carried forward, but the next stage checks only
                // whether the task faulted.
                boolean result = cacheHelper.storeMessage(messageObject);
                Log.i("message",""+messageObject.toString());
                return result;
            }
        }).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                // The listener is told about success or failure on the UI thread, then the error
                // is rethrown so callers of the returned task see it too.
                if (listener != null) {
                    if (task.isFaulted()) {
                        listener.notifyError(NotificationErrorType.ERROR_TYPE_MESSAGE);
                    } else {
                        listener.notifySuccess(NotificationSucceedType.SUCCEED_TYPE_MESSAGE);
                    }
                }
                if (task.isFaulted()) {
                    throw task.getError();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
    /* ------------------ PUSH SETTINGS ------------------ */

    /* ------ GET NOTIFICATION PREFERENCES -------
        Parameters:
        - None
    */
    public Task<PushSetting[]> getNotificationPreferences() {
        // Passes the network task through unchanged, with no caching or post-processing.
        return networkingHelper.getNotificationPreferences();
    }

    /* ------ REGISTER NOTIFICATION PREFERENCES -------
       Parameters:
       - Push Settings array
       - Should notify completion flag
    */
    public Task<Void> registerNotificationPreferences(PushSetting[] pushSettings, final boolean shouldNotifyCompletion) {
        // An "error" member that is not JSON null raises RegisterNotificationPreferencesException.
        return networkingHelper.registerNotificationPreferences(pushSettings).continueWith(new Continuation<JsonObject, Boolean>() {
            @Override
            public Boolean then(Task<JsonObject> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }
                if (!task.getResult().get("error").isJsonNull()) {
                    throw new RegisterNotificationPreferencesException("Notification preferences failed to update");
                }
                return true;
            }
        }).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                // shouldNotifyCompletion only silences the listener. A failure still faults the
                // returned task either way.
                if (listener != null && shouldNotifyCompletion) {
                    if (task.isFaulted()) {
                        listener.notifyError(NotificationErrorType.ERROR_TYPE_SETTINGS);
                    } else {
                        listener.notifySuccess(NotificationSucceedType.SUCCEED_TYPE_SETTINGS);
                    }
                }
                if (task.isFaulted()) {
                    throw task.getError();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /* ------------------ ABSENCE ------------------ */

    /* ------ GET ABSENCE REASONS -------
        Parameters:
        - System IDs array
        - Should use cache flag
        */
    public Task<AbsenceReason[]> getAbsenceReasons(final ArrayList<Integer> systemIds, final boolean shouldUseCache) {
        // Builds one task per system id, cache-first or network-only depending on shouldUseCache.
        // The reasons are joined in the order of systemIds. Example: ids 3 and 8 give all reasons
        // for 3 followed by all reasons for 8.
        final ArrayList<Task<AbsenceReason[]>> absenceReasonsTasks;
        if (systemIds.size() != 0) {
            absenceReasonsTasks = new ArrayList<>();
            for (final Integer systemId : systemIds) {
                if (shouldUseCache) {
                    Task<AbsenceReason[]> absenceReasonsTask = cacheHelper.getAbsenceReasons(systemId).continueWithTask(new Continuation<AbsenceReason[], Task<AbsenceReason[]>>() {
                        @Override
                        public Task<AbsenceReason[]> then(Task<AbsenceReason[]> task) throws Exception {
                            return task.isFaulted() ? getAbsenceReasonsFromNetwork(systemId) : task;
                        }
                    });
                    absenceReasonsTasks.add(absenceReasonsTask);
                } else {
                    Task<AbsenceReason[]> absenceReasonsTask = getAbsenceReasonsFromNetwork(systemId);
                    absenceReasonsTasks.add(absenceReasonsTask);
                }
            }
            // After every task has finished, the loop rethrows the error of the first faulted task
            // in list order. So one failing system id faults the whole result, and the reasons
            // that did load are discarded.
            return Task.whenAll(absenceReasonsTasks).continueWith(new Continuation<Void, AbsenceReason[]>() {
                @Override
                public AbsenceReason[] then(Task<Void> task) throws Exception {
                    ArrayList<AbsenceReason> absenceReasons = new ArrayList<>();
                    for (Task<AbsenceReason[]> absenceReasonTask : absenceReasonsTasks) {
                        if (absenceReasonTask.isFaulted()) {
                            throw absenceReasonTask.getError();
                        } else {
                            absenceReasons.addAll(Arrays.asList(absenceReasonTask.getResult()));
                        }
                    }
                    return absenceReasons.toArray(new AbsenceReason[absenceReasons.size()]);
                }
            });
        }
        // No system IDs given: use the reasons stored under system ID 9999
        else {
            // In this branch the cache is tried first whatever shouldUseCache says, and the
            // network is used only when the cache lookup faults.
            return cacheHelper.getAbsenceReasons(9999).continueWithTask(new Continuation<AbsenceReason[], Task<AbsenceReason[]>>() {
                @Override
                public Task<AbsenceReason[]> then(Task<AbsenceReason[]> task) throws Exception {
                    return task.isFaulted() ? getAbsenceReasonsFromNetwork(9999) : task;
                }
            });
        }
    }

    /**
     * Fresh reasons are stored in the cache under the same system id before being returned. A
     * failed write faults the call.
     */
    private Task<AbsenceReason[]> getAbsenceReasonsFromNetwork(final int systemId){
        return networkingHelper.getAbsenceReasons(systemId).continueWithTask(new Continuation<AbsenceReason[], Task<AbsenceReason[]>>() {
            @Override
            public Task<AbsenceReason[]> then(Task<AbsenceReason[]> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }

                final AbsenceReason[] absenceReason = task.getResult();
                return cacheHelper.storeAbsenceReasons(absenceReason, systemId).continueWith(new Continuation<Boolean, AbsenceReason[]>() {
                    @Override
                    public AbsenceReason[] then(Task<Boolean> task) throws Exception {
                        if(task.isFaulted()){
                            throw task.getError();
                        }
                        return absenceReason;
                    }
                });
            }
        });
    }

    /* ------ CREATE CHILD ABSENCE -------
        Parameters:
        - Absence array
    */
    public Task<Void> createChildrenAbsence(ArrayList<Absence> absences) {
        // Sends one absence request per entry without waiting between them. Each task resolves to
        // the absence's child, or faults with a CreateChildAbsenceException that carries the child
        // and what is known about the error.
        final ArrayList<Task<Child>> tasks = new ArrayList<>();
        //Create all tasks in parallel
        for (Absence absence : absences) {
            final Child child = absence.getChild();
            Task<Child> task = networkingHelper.createChildAbsence(absence).continueWith(new Continuation<JsonObject, Child>() {
                @Override
                public Child then(Task<JsonObject> task) throws Exception {
                    if (task.isFaulted()) {
                        throw task.getError();
                    }
                    // A non-null "error" member marks the request as failed. Its numeric code is
                    // matched against the toCode values of AbsenceExceptionType. An unmatched code
                    // leaves the exception's type unset.
                    if (!task.getResult().get("error").isJsonNull()) {
                        SimpleDateFormat dateFormatTo = new SimpleDateFormat("yyyy-mm-dd", Locale.getDefault());
                        SimpleDateFormat dateFormatFrom = new SimpleDateFormat("dd.mm.yyyy",  Locale.getDefault());
                        CreateChildAbsenceException exception = new CreateChildAbsenceException("Child Absence failed to create");
                        int errorCode = task.getResult().get("error").getAsJsonObject().get("code").getAsInt();
                        if (errorCode ==  AbsenceExceptionType.ABSENCE_EXCEPTION_TYPE_ALREADY_ABSENCE.toCode()) {
                            exception.setType(AbsenceExceptionType.ABSENCE_EXCEPTION_TYPE_ALREADY_ABSENCE);
                        } else if (errorCode ==  AbsenceExceptionType.ABSENCE_EXCEPTION_TYPE_ALREADY_CHECKIN.toCode()) {
                            exception.setType(AbsenceExceptionType.ABSENCE_EXCEPTION_TYPE_ALREADY_CHECKIN);
                        } else if (errorCode ==  AbsenceExceptionType.ABSENCE_EXCEPTION_TYPE_OUTSIDE_VACATION_PERIOD.toCode()) {
                            // The vacation limits come from error.data. Each date text is parsed
                            // with dateFormatTo and formatted again with dateFormatFrom. A
                            // ParseException here faults the task in place of the
                            // CreateChildAbsenceException.
                            String holidayMinDate = task.getResult().get("error").getAsJsonObject().get("data").getAsJsonObject().get("holidayMinDate").getAsString();
                            String holidayMaxDate = task.getResult().get("error").getAsJsonObject().get("data").getAsJsonObject().get("holidayMaxDate").getAsString();
                            // format date
                            holidayMinDate = dateFormatFrom.format(dateFormatTo.parse(holidayMinDate));
                            holidayMaxDate = dateFormatFrom.format(dateFormatTo.parse(holidayMaxDate));
                            exception.setHolidayMinDate(holidayMinDate);
                            exception.setHolidayMaxDate(holidayMaxDate);
                            exception.setType(AbsenceExceptionType.ABSENCE_EXCEPTION_TYPE_OUTSIDE_VACATION_PERIOD);
                        } else if (errorCode ==  AbsenceExceptionType.ABSENCE_EXCEPTION_TYPE_REGISTRER_VACATION_BEFORE.toCode()) {
                            String registrationDate = task.getResult().get("error").getAsJsonObject().get("data").getAsJsonObject().get("registrationDate").getAsString();
                            // format date
                            registrationDate= dateFormatFrom.format(dateFormatTo.parse(registrationDate));
                            exception.setRegistrationDate(registrationDate);
                            exception.setType(AbsenceExceptionType.ABSENCE_EXCEPTION_TYPE_REGISTRER_VACATION_BEFORE);
                        }
                        // The child goes onto the exception so the summary step can name it in the
                        // error text.
                        exception.setChild(child);
                        throw exception;
                    }
                    return child;
                }
            });
            tasks.add(task);
        }
        // Runs after all requests have finished and builds one message with a line per absence, in
        // the order of the absences list.
        return Task.whenAll(tasks).continueWith(new Continuation<Void, String>() {
            @Override
            public String then(Task<Void> task) throws Exception {
                String resultMessage = "";
                for (Task<Child> absenceTask : tasks) {
                    String currentResult = "";
                    // Only CreateChildAbsenceException failures produce text. Other errors, and
                    // types without a case or with none, add an empty string, so that child is
                    // left out of the message.
                    if (absenceTask.isFaulted()) {
                        if (absenceTask.getError() instanceof CreateChildAbsenceException && ((CreateChildAbsenceException) absenceTask.getError()).getType() != null) {
                            CreateChildAbsenceException errorException = (CreateChildAbsenceException) absenceTask.getError();
                            switch (errorException.getType()) {
                                case ABSENCE_EXCEPTION_TYPE_ALREADY_ABSENCE:
                                    currentResult = String.format("%s: %s\n", errorException.getChild().getFullName(), context.getString(R.string.absent_error_already_absence));
                                break;
                                case ABSENCE_EXCEPTION_TYPE_ALREADY_CHECKIN:
                                    currentResult = String.format("%s: %s\n", errorException.getChild().getFullName(), context.getString(R.string.absent_error_already_checkin));
                                break;
                                case ABSENCE_EXCEPTION_TYPE_OUTSIDE_VACATION_PERIOD:
                                    currentResult = String.format(context.getString(R.string.absent_error_fail_vacation), errorException.getChild().getFullName(), errorException.getHolidayMinDate(), errorException.getHolidayMaxDate());
                                break;
                                case ABSENCE_EXCEPTION_TYPE_REGISTRER_VACATION_BEFORE:
                                    currentResult = String.format(context.getString(R.string.absent_error_register_vacation_before), errorException.getChild().getFullName(), errorException.getRegistrationDate());
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                       // A successful absence adds "full name: " followed by the
                       // absent_alert_message string and a line break.
                       currentResult = String.format("%s: %s\n", absenceTask.getResult().getFullName(), context.getString(R.string.absent_alert_message));
                    }
                    resultMessage = resultMessage.concat(currentResult);
                }
                // Drop the trailing line break, if there is any text at all. With none, a failure
                // of the requests is passed on.
                if (resultMessage.isEmpty()) {
                    if (task.isFaulted()) {
                        throw task.getError();
                    }
                    return resultMessage;
                }
                // Removes the final character. For the entries built from "%s: %s\n" that
                // character is the line break. Example: "A: ok\nB: already checked in\n" becomes
                // "A: ok\nB: already checked in".
                return resultMessage.substring(0, resultMessage.length() - 1);
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                // The listener is called on the UI thread before the error check, so it hears
                // about the outcome whether or not the task faulted.
                if (listener != null) {
                    listener.notifyMessage(task.getResult());
                }
                if (task.isFaulted()) {
                    throw task.getError();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /* ------ REGISTER LOGOUT -------
        Parameters:
        - None
    */
    public Task<Boolean> registerLogout() {
        // A reply with a non-null "error" member raises LogoutNotRegisteredException. Logging out
        // does not clear the stored token or the children lists.
        return networkingHelper.registerLogout().continueWith(new Continuation<JsonObject, Boolean>() {
            @Override
            public Boolean then(Task<JsonObject> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }
                if (!task.getResult().get("error").isJsonNull()) {
                    throw new LogoutNotRegisteredException("Logout not registered");
                }
                return true;
            }
        });
    }

    /* ------ GET PUSH QUEUE -------
        Parameters:
        - None
    */
    public Task<PushCounter[]> getPushQueue() {
        // Returns the network task unchanged, with no caching.
        return networkingHelper.getPushQueue();
    }

    /* ------------------ IMAGES ------------------ */

    /* ------ LOAD IMAGE -------
        Parameters:
        - Image URL
        - Placeholder resource
        - Error image resource
        - Target image view
        - Fit and center crop flag
        - Memory cache flag
    */
    public void loadImage(String url, int placeholderResource, int errorResource, ImageView imageView, boolean shouldCenterCrop, boolean shouldMemoryCache) {
        // Needs picasso, which configureManager creates. fit().centerCrop() scales the image to
        // the view's size. With shouldMemoryCache false, skipMemoryCache makes Picasso bypass its
        // memory cache for this request.
        RequestCreator requestCreator = picasso.load(url).placeholder(placeholderResource).error(errorResource);
        if (shouldCenterCrop) {
            requestCreator.fit().centerCrop();
        }
        if (!shouldMemoryCache) {
            requestCreator.skipMemoryCache();
        }
        requestCreator.into(imageView);
    }

    public void loadImage(String url, ImageView imageView, Callback callback) {
        // Uses Picasso's default caching and sets no placeholder or error image. The callback
        // reports when loading succeeds or fails.
        picasso.load(url).into(imageView, callback);
    }

    /* ------------------ FILE ------------------ */

    /* ------ GET FILE -------
        Parameters:
        - Attachment
    */
    public Task<File> getFile(final Attachment attachment) {
        // Always tries the cached file first; there is no flag to skip the cache. On a cache fault
        // the file is downloaded as a stream and handed to storeFile, and the File that task
        // yields is the result.
        return cacheHelper.getFile(attachment).continueWithTask(new Continuation<File, Task<File>>() {
            @Override
            public Task<File> then(Task<File> task) throws Exception {
                return task.isFaulted() ? networkingHelper.getFile(attachment).continueWithTask(new Continuation<InputStream, Task<File>>() {
                    @Override
                    public Task<File> then(Task<InputStream> task) throws Exception {
                        if (task.isFaulted()) {
                            throw task.getError();
                        }
                        return cacheHelper.storeFile(attachment, task.getResult());
                    }
                }) : task;
            }
        });
    }

    /* ------------------ INCIDENTS ------------------ */

    /* ------ GET INCIDENTS FOR CHILDREN -------
        Parameters:
        - Child IDs array
        - Should use cache
    */
    public Task<Event[]> getIncidentsForChildren(final ArrayList<Integer> childIds, final boolean shouldUseCache) {
        // Follows the same per-id pattern as getAbsenceReasons, then merges the events of all
        // children. With an empty childIds list the task completes at once with an empty array.
        final ArrayList<Task<Event[]>> incidentTasks = new ArrayList<>();
        for (final Integer childId : childIds) {
            Task<Event[]> incidentsTask;
            if (shouldUseCache) {
                incidentsTask = cacheHelper.getChildIncidents(childId).continueWithTask(new Continuation<Event[], Task<Event[]>>() {
                    @Override
                    public Task<Event[]> then(Task<Event[]> task) throws Exception {
                        return task.isFaulted() ? getIncidentsForChildFromNetwork(childId) : task;
                    }
                });
            } else {
                incidentsTask = getIncidentsForChildFromNetwork(childId);
            }
            incidentTasks.add(incidentsTask);
        }
        return Task.whenAll(incidentTasks).continueWith(new Continuation<Void, Event[]>() {
            @Override
            public Event[] then(Task<Void> task) throws Exception {
                final ArrayList<Event> incidents = new ArrayList<>();
                for (Task<Event[]> incidentTask : incidentTasks) {
                    // The first faulted task in childIds order decides the error, and the
                    // incidents that did load are dropped.
                    if (incidentTask.isFaulted()) {
                        throw incidentTask.getError();
                    } else {
                        incidents.addAll(Arrays.asList(incidentTask.getResult()));
                    }
                }
                Event[] sortedEvents = incidents.toArray(new Event[incidents.size()]);
                // Each child's events are sorted on their own, so the merged array is sorted
                // again, newest first. Example: child 1 with days 5 and 1, and child 2 with day 3,
                // give 5, 3, 1.
                Arrays.sort(sortedEvents, new Comparator<Event>() {
                    @Override
                    public int compare(Event lhs, Event rhs) {
                        return rhs.getDate().compareTo(lhs.getDate());
                    }
                });
                return sortedEvents;
            }
        });
    }

    private Task<Event[]> getIncidentsForChildFromNetwork(final int childId) {
        return networkingHelper.getChildIncidents(childId).continueWithTask(new Continuation<Event[], Task<Event[]>>() {
            @Override
            public Task<Event[]> then(Task<Event[]> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }
                // Sorts the array from the networking task in place, newest first, so it is stored
                // in the cache already ordered.
                final Event[] sortedEvents = task.getResult();
                Arrays.sort(sortedEvents, new Comparator<Event>() {
                    @Override
                    public int compare(Event lhs, Event rhs) {
                        return rhs.getDate().compareTo(lhs.getDate());
                    }
                });
                return cacheHelper.storeChildIncidents(sortedEvents, childId).continueWith(new Continuation<Boolean, Event[]>() {
                    @Override
                    public Event[] then(Task<Boolean> task) throws Exception {
                        if(task.isFaulted()){
                            throw task.getError();
                        }
                        return sortedEvents;
                    }
                });
            }
        });
    }

    /* ------------------ IMAGES ------------------ */

    /* ------ GET CHILDREN IMAGES -------
        Parameters:
        - Child IDs array
        - Should use cache flag
    */
    public Task<ChildImage[]> getChildImages(final ArrayList<Integer> childIds, final boolean shouldUseCache) {
        // Follows the same per-id, cache-first or network pattern as the incident lookup, with a
        // per-child image limit.
        final ArrayList<Task<ChildImage[]>> childImagesTasks = new ArrayList<>();
        // Integer division over all currently loaded children, not over the ids passed in.
        // Example: 3 children give a limit of 40 images per child, and 7 children give 17.
        // Before getChildren has filled currentChildren, or with no children, the limit is 120.
        final int limit = 120 / Math.max(1, getCurrentChildren().size());
        for (final Integer childId : childIds) {
            Task<ChildImage[]> childImagesTask;
            if (shouldUseCache) {
                childImagesTask = cacheHelper.getChildImages(childId).continueWithTask(new Continuation<ChildImage[], Task<ChildImage[]>>() {
                    @Override
                    public Task<ChildImage[]> then(Task<ChildImage[]> task) throws Exception {
                        return task.isFaulted() ? getChildImagesForChildFromNetwork(childId, limit) : task;
                    }
                });
            } else {
                childImagesTask = getChildImagesForChildFromNetwork(childId, limit);
            }
            childImagesTasks.add(childImagesTask);
        }
        // Once all tasks finish, the first faulted task in childIds order decides the error.
        // Otherwise all images are merged and sorted again newest first across children.
        return Task.whenAll(childImagesTasks).continueWith(new Continuation<Void, ChildImage[]>() {
            @Override
            public ChildImage[] then(Task<Void> task) throws Exception {
                final ArrayList<ChildImage> childImages = new ArrayList<>();
                for (Task<ChildImage[]> childImageTask : childImagesTasks) {
                    if (childImageTask.isFaulted()) {
                        throw childImageTask.getError();
                    } else {
                        childImages.addAll(Arrays.asList(childImageTask.getResult()));
                    }
                }
                ChildImage[] sortedChildImages = childImages.toArray(new ChildImage[childImages.size()]);
                Arrays.sort(sortedChildImages, new Comparator<ChildImage>() {
                    @Override
                    public int compare(ChildImage lhs, ChildImage rhs) {
                        return rhs.getDate().compareTo(lhs.getDate());
                    }
                });
                return sortedChildImages;
            }
        });
    }

    /**
     * The limit is sent only with the network request. Images read back from the cache are
     * returned as they were stored, whatever the current limit is.
     */
    private Task<ChildImage[]> getChildImagesForChildFromNetwork(final int childId, int limit) {
        return networkingHelper.getChildImages(childId, limit).continueWithTask(new Continuation<ChildImage[], Task<ChildImage[]>>() {
            @Override
            public Task<ChildImage[]> then(Task<ChildImage[]> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }
                final ChildImage[] sortedChildImages = task.getResult();
                Arrays.sort(sortedChildImages, new Comparator<ChildImage>() {
                    @Override
                    public int compare(ChildImage lhs, ChildImage rhs) {
                        return rhs.getDate().compareTo(lhs.getDate());
                    }
                });
                return cacheHelper.storeChildImages(sortedChildImages, childId).continueWith(new Continuation<Boolean, ChildImage[]>() {
                    @Override
                    public ChildImage[] then(Task<Boolean> task) throws Exception {
                        if(task.isFaulted()){
                            throw task.getError();
                        }
                        return sortedChildImages;
                    }
                });
            }
        });
    }

    /* ------------------ Week Plan ------------------ */

    /* ------ GET WEEK PLAN FOR CHILD -------
        Parameters:
        - Week Plan Key
        - Should use cache flag
    */
    public Task<WeekPlan> getWeekPlanForChild(final WeekPlanKey weekPlanKey, boolean shouldUseCache) {
        // With shouldUseCache the cache is tried first and the network is used when that lookup
        // faults. Without it the network is used and the cache is refreshed.
        return shouldUseCache ? getWeekPlanForChild(weekPlanKey) : getWeekPlanForChildFromNetwork(weekPlanKey);
    }

    private Task<WeekPlan> getWeekPlanForChild(final WeekPlanKey weekPlanKey) {
        return cacheHelper.getWeekPlan(weekPlanKey).continueWithTask(new Continuation<WeekPlan, Task<WeekPlan>>() {
            @Override
            public Task<WeekPlan> then(Task<WeekPlan> task) throws Exception {
                return task.isFaulted() ? getWeekPlanForChildFromNetwork(weekPlanKey) : task;
            }
        });
    }

    /**
     * The fetched plan is stored in the cache under the same WeekPlanKey before being returned, so
     * a later cache-first call with an equal key can be served from the cache. A failed write
     * faults the call.
     */
    private Task<WeekPlan> getWeekPlanForChildFromNetwork(final WeekPlanKey weekPlanKey) {
        return networkingHelper.getWeekPlanForChild(weekPlanKey).continueWithTask(new Continuation<WeekPlan, Task<WeekPlan>>() {
            @Override
            public Task<WeekPlan> then(Task<WeekPlan> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }
                final WeekPlan weekPlan = task.getResult();
                return cacheHelper.storeWeekPlan(weekPlan, weekPlanKey).continueWith(new Continuation<Boolean, WeekPlan>() {
                    @Override
                    public WeekPlan then(Task<Boolean> task) throws Exception {
                        if(task.isFaulted()){
                            throw task.getError();
                        }
                        return weekPlan;
                    }
                });
            }
        });
    }
}
