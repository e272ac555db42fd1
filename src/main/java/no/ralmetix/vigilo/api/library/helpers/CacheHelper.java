/*
 * Keeps API results in a small Guava in-memory cache and attachment files on external storage,
 * with most reads and writes run as background Bolts Tasks. Each store method puts an array or
 * week plan under a string key built from a MemoryCacheKey value, sometimes followed by a child,
 * system or week id. The matching get method rebuilds the same key and casts the stored object
 * back. A get for a key that is missing, evicted or expired makes the Task fault instead of
 * returning null. invalidateMemoryCache drops groups of suffixed keys by rebuilding them from
 * current children, systems or recorded week-plan keys.
 */
package no.ralmetix.vigilo.api.library.helpers;

import android.os.Environment;
import android.util.Log;

import bolts.Task;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import no.ralmetix.vigilo.api.library.extensions.exceptions.NotFoundInDiskException;
import no.ralmetix.vigilo.api.library.extensions.exceptions.NotFoundInMemoryException;
import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.AbsenceReason;
import no.ralmetix.vigilo.api.library.models.Attachment;
import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.api.library.models.ChildImage;
import no.ralmetix.vigilo.api.library.models.Event;
import no.ralmetix.vigilo.api.library.models.Message;
import no.ralmetix.vigilo.api.library.models.Report;
import no.ralmetix.vigilo.api.library.models.System;
import no.ralmetix.vigilo.api.library.models.WeekPlan;
import no.ralmetix.vigilo.api.library.models.enums.MemoryCacheKey;
import no.ralmetix.vigilo.api.library.models.keys.WeekPlanKey;

public class CacheHelper {

    /**
     * Filled by storeWeekPlan from background threads and read by invalidateMemoryCache, hence the
     * set backed by a ConcurrentHashMap.
     */
    private Set<WeekPlanKey> weekPlanKeys = Collections.newSetFromMap(new ConcurrentHashMap<WeekPlanKey, Boolean>());

    /**
     * Holds at most 10 entries, so many per-child or per-week keys can evict each other, and each
     * entry expires 10 minutes after its last write. The loader always throws, so a miss loads
     * nothing: get() throws an exception wrapping NotFoundInMemoryException, and the calling Task
     * faults.
     */
    private LoadingCache<String, Object> memoryCache = CacheBuilder.newBuilder()
            .maximumSize(10)
            .expireAfterWrite(10, TimeUnit.MINUTES)
            .build(
                    new CacheLoader<String, Object>() {
                        @Override
                        public Object load(String key) throws Exception {
                            throw new NotFoundInMemoryException("Value not found for key: " + key);
                        }
                    });


    /**
     * Completes with true once the array is cached, replacing any earlier reports array.
     */
    public Task<Boolean> storeReports(final Report[] reports) {
        return Task.callInBackground(new Callable<Boolean>() {
            public Boolean call() throws Exception{
                memoryCache.put(MemoryCacheKey.MEMORY_CACHE_KEY_REPORTS.toString(),reports);
                return true;
            }
        });
    }


    /**
     * Faults on a miss, and with ClassCastException if something other than a Report[] sits under
     * the key.
     */
    public Task<Report[]> getReportsForParent() {
        return Task.callInBackground(new Callable<Report[]>() {
            public Report[] call() throws Exception{
                return (Report[]) memoryCache.get(MemoryCacheKey.MEMORY_CACHE_KEY_REPORTS.toString());
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread and only appends to an array already cached: on a
     * miss get() throws, the catch logs it and returns false, and nothing is stored. Example: with
     * 3 cached messages the list is rebuilt with 4 and written back, restarting the 10-minute
     * expiry.
     */
    public Boolean storeMessage(Message message) {
        try {
            Message[] array = (Message[]) memoryCache.get(MemoryCacheKey.MEMORY_CACHE_KEY_MESSAGES.toString());
            Log.i("list size","- "+array.length);
            ArrayList<Message> elements = new ArrayList<Message>();
            elements.addAll(Arrays.asList(array));
            elements.add(message);
            Message myArray[] = new Message[elements.size()];
            myArray = elements.toArray(myArray);
            Log.i("list size","- "+myArray.length);
            memoryCache.invalidate(MemoryCacheKey.MEMORY_CACHE_KEY_MESSAGES.toString());
            memoryCache.put(MemoryCacheKey.MEMORY_CACHE_KEY_MESSAGES.toString(), myArray);
            Log.i("stored?","yes");
        } catch (Exception e) {
            Log.e("API",""+e);
            return false;
        }

        return true;
    }

    /**
     * Replaces the whole cached array; storeMessage later appends to what this left.
     */
    public Task<Boolean> storeMessages(final Message[] messages) {
        return Task.callInBackground(new Callable<Boolean>() {
            public Boolean call() throws Exception{
                memoryCache.put(MemoryCacheKey.MEMORY_CACHE_KEY_MESSAGES.toString(), messages);
                return true;
            }
        });
    }


    public Task<Message[]> getMessagesForParent() {
        return Task.callInBackground(new Callable<Message[]>() {
            public Message[] call() throws Exception{
                return (Message[]) memoryCache.get(MemoryCacheKey.MEMORY_CACHE_KEY_MESSAGES.toString());
            }
        });
    }


    /**
     * The cache has no prefix lookup, so for grouped keys this rebuilds each possible key from
     * current children, available systems or recorded week-plan keys and invalidates them one by
     * one; other enum values drop only their plain key. Entries for children or systems no longer
     * listed are left until they expire or are evicted.
     */
    public void invalidateMemoryCache(MemoryCacheKey memoryCacheKey) {
        if(memoryCacheKey == MemoryCacheKey.MEMORY_CACHE_KEY_EVENTS) {
            for(Child child : VigiloAPIManager.INSTANCE.getCurrentChildren()) {
                memoryCache.invalidate(MemoryCacheKey.MEMORY_CACHE_KEY_EVENTS + "_" + child.getId());
            }
        } else if(memoryCacheKey == MemoryCacheKey.MEMORY_CACHE_KEY_CHILD_IMAGES) {
            for(Child child : VigiloAPIManager.INSTANCE.getCurrentChildren()) {
                memoryCache.invalidate(MemoryCacheKey.MEMORY_CACHE_KEY_CHILD_IMAGES + "_" + child.getId());
            }
        } else if(memoryCacheKey == MemoryCacheKey.MEMORY_CACHE_KEY_ABSENCE_REASONS) {
            for(System system : SystemsHelper.availableSystems()) {
                memoryCache.invalidate(MemoryCacheKey.MEMORY_CACHE_KEY_ABSENCE_REASONS + "_" + system.getId());
            }
        } else if(memoryCacheKey == MemoryCacheKey.MEMORY_CACHE_KEY_CHILD_PLANNER) {
            for(WeekPlanKey weekPlanKey : weekPlanKeys) {
                memoryCache.invalidate(MemoryCacheKey.MEMORY_CACHE_KEY_CHILD_PLANNER.toString() + "_" + weekPlanKey.getChildId() + "_" + weekPlanKey.getYear() + "_" + weekPlanKey.getWeek());
            }
        } else {
            memoryCache.invalidate(memoryCacheKey.toString());
        }
    }


    /**
     * Creates the VigiloAttachments folder under external storage on first use; mkdir creates only
     * that last level.
     */
    private File getAttachmentsDirectory() {
        File attachmentsDirectory = new File(Environment.getExternalStorageDirectory().toString()+"/VigiloAttachments");
        if(!attachmentsDirectory.isDirectory()) {
            attachmentsDirectory.mkdir();
        }
        return attachmentsDirectory;
    }

    /**
     * Only looks for an existing file and never downloads. The id-and-name file name is
     * URL-encoded, so characters such as slashes stay in one path component, and a missing file
     * faults the Task with NotFoundInDiskException.
     */
    public Task<File> getFile(final Attachment attachment) {
        return Task.callInBackground(new Callable<File>() {
            public File call() throws Exception{
                File attachmentsDirectory = getAttachmentsDirectory();
                File attachmentFile = new File(attachmentsDirectory,URLEncoder.encode(getNameForAttachment(attachment),"utf-8"));

                if (attachmentFile.exists()) {
                    return attachmentFile;
                } else {
                    throw new NotFoundInDiskException("Value not found in disk " + attachment.getFileName());
                }
            }
        });
    }

    /**
     * Writes to the same encoded name that getFile looks up and overwrites any existing file. The
     * input stream is read to its end but not closed here, so the caller still owns it.
     */
    public Task<File> storeFile(final Attachment attachment, final InputStream attachmentStream) {
        return Task.callInBackground(new Callable<File>() {
            public File call() throws Exception{
                File attachmentsDirectory = getAttachmentsDirectory();
                File attachmentFile = new File(attachmentsDirectory,URLEncoder.encode(getNameForAttachment(attachment),"utf-8"));

                FileOutputStream fileOutputStream = new FileOutputStream(attachmentFile);

                byte[] buffer = new byte[1024];
                int len = 0;

                // Copies in 1024-byte chunks until read() returns -1 at end of stream, and closes the
                // file whether or not the copy succeeds.
                try {
                    while((len = attachmentStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                } finally {
                    fileOutputStream.close();
                }

                return attachmentFile;
            }
        });
    }

    /**
     * Attachments with ids 7 and 8 that are both named a.pdf map to 7_a.pdf and 8_a.pdf, so they
     * are stored as separate files.
     */
    private String getNameForAttachment(Attachment attachment) {
        return attachment.getId() + "_" + attachment.getFileName();
    }

    public Task<Event[]> getChildIncidents(final int childID) {
        return Task.callInBackground(new Callable<Event[]>() {
            public Event[] call() throws Exception{
                // Keys are the events enum string plus "_" plus the child id. This must match
                // storeChildIncidents and invalidateMemoryCache.
                return (Event[]) memoryCache.get(MemoryCacheKey.MEMORY_CACHE_KEY_EVENTS.toString() + "_" + childID);
            }
        });
    }

    /**
     * Cached per child id, so child 12 and child 13 get separate entries that each count toward
     * the 10-entry limit.
     */
    public Task<Boolean> storeChildIncidents(final Event[] events, final int childID) {
        return Task.callInBackground(new Callable<Boolean>() {
            public Boolean call() throws Exception{
                memoryCache.put(MemoryCacheKey.MEMORY_CACHE_KEY_EVENTS.toString() + "_" + childID, events);
                return true;
            }
        });
    }

    public Task<ChildImage[]> getChildImages(final int childID) {
        return Task.callInBackground(new Callable<ChildImage[]>() {
            public ChildImage[] call() throws Exception{
                return (ChildImage[]) memoryCache.get(MemoryCacheKey.MEMORY_CACHE_KEY_CHILD_IMAGES.toString() + "_" + childID);
            }
        });
    }

    public Task<Boolean> storeChildImages(final ChildImage[] childImages, final int childID) {
        return Task.callInBackground(new Callable<Boolean>() {
            public Boolean call() throws Exception{
                memoryCache.put(MemoryCacheKey.MEMORY_CACHE_KEY_CHILD_IMAGES.toString() + "_" + childID, childImages);
                return true;
            }
        });
    }

    /**
     * Keyed per system id rather than per child, which is why invalidateMemoryCache walks
     * SystemsHelper.availableSystems() to clear these entries.
     */
    public Task<AbsenceReason[]> getAbsenceReasons(final int systemID) {
        return Task.callInBackground(new Callable<AbsenceReason[]>() {
            public AbsenceReason[] call() throws Exception{
                return (AbsenceReason[]) memoryCache.get(MemoryCacheKey.MEMORY_CACHE_KEY_ABSENCE_REASONS.toString() + "_" + systemID);
            }
        });
    }

    public Task<Boolean> storeAbsenceReasons(final AbsenceReason[] absenceReasons, final int systemID) {
        return Task.callInBackground(new Callable<Boolean>() {
            public Boolean call() throws Exception{
                memoryCache.put(MemoryCacheKey.MEMORY_CACHE_KEY_ABSENCE_REASONS.toString() + "_" + systemID, absenceReasons);
                return true;
            }
        });
    }

    public Task<WeekPlan> getWeekPlan(final WeekPlanKey weekPlanKey) {
        return Task.callInBackground(new Callable<WeekPlan>() {
            public WeekPlan call() throws Exception{
                // The key joins child id, year and week with underscores; for child 12 and week 5
                // it is the planner enum string followed by _12_<year>_5. storeWeekPlan and
                // invalidateMemoryCache must build it the same way.
                return (WeekPlan) memoryCache.get(MemoryCacheKey.MEMORY_CACHE_KEY_CHILD_PLANNER.toString() + "_" + weekPlanKey.getChildId() + "_" + weekPlanKey.getYear() + "_" + weekPlanKey.getWeek());
            }
        });
    }

    public Task<Boolean> storeWeekPlan(final WeekPlan weekPlan, final WeekPlanKey weekPlanKey) {
        return Task.callInBackground(new Callable<Boolean>() {
            public Boolean call() throws Exception{
                // The key is recorded before the put, so that invalidateMemoryCache can find this
                // entry later.
                weekPlanKeys.add(weekPlanKey);
                memoryCache.put(MemoryCacheKey.MEMORY_CACHE_KEY_CHILD_PLANNER.toString() + "_" + weekPlanKey.getChildId() + "_" + weekPlanKey.getYear() + "_" + weekPlanKey.getWeek(), weekPlan);
                return true;
            }
        });
    }
}
