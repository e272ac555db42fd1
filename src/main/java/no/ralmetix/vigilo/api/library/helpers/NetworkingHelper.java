/*
 * Builds JSON method-call payloads for the server's API, posts them over one shared OkHttp client
 * and turns the replies into model objects. Each public method runs on a Bolts background task. It
 * starts from getDefaultPayload, which sets the method name, an id of 1 and a first params object
 * holding the private key. The method then writes its own fields either into that first object or
 * as further objects appended to the params array. post sends the payload, parses the reply,
 * checks it for the invalid-session error and hands the JsonObject to TranslatorHelper, while get
 * downloads attachment bytes as a raw stream. The private key, token, context and URLs all come
 * from the VigiloAPIManager singleton, which must be ready before any task runs.
 */
package no.ralmetix.vigilo.api.library.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import bolts.Task;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import no.ralmetix.vigilo.api.library.R;
import no.ralmetix.vigilo.api.library.extensions.exceptions.InvalidSessionException;
import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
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
import no.ralmetix.vigilo.api.library.models.keys.WeekPlanKey;
import no.ralmetix.vigilo.api.library.utils.APIUtils;
import no.ralmetix.vigilo.api.library.utils.DeviceUtils;

import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.joda.time.LocalDate;

/**
 * One instance holds one client and its cookie jar, so cookies set by one reply are sent with
 * later calls made through the same instance.
 */
public class NetworkingHelper {
	public static final String TAG = "NetworkingHelper";

	/**
	 * validateSession treats a reply as an invalid session only when both this message, compared
	 * case-insensitively, and the code below match.
	 */
	private static final String INVALID_SESSION_ERROR_MESSAGE = "private key is invalid";
	private static final int INVALID_SESSION_ERROR_CODE = -32000;

	// Parsers
	private TranslatorHelper translatorHelper = new TranslatorHelper();

	private OkHttpClient okHttpClient = new OkHttpClient();
	private JsonParser jsonParser = new JsonParser();

	public NetworkingHelper() {
		// Replaces the field's default client with one that has a 60-second connect timeout and a
		// cookie jar backed by the process-wide default CookieHandler.
		okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(60, TimeUnit.SECONDS)
				.cookieJar(new JavaNetCookieJar(CookieHandler.getDefault()))
				.build();
	}

	/**
	 * Constructs a server request basis
	 *
	 * @param method Which user method to use
	 * @return The base payload as a JsonObject
	 * */
	private JsonObject getDefaultPayload(String method) {
		// Start by creating the payload
		JsonObject payload = new JsonObject();
		// The id is always 1, so replies are not matched to requests by id; each call simply waits
		// for its own HTTP response.
		payload.addProperty("method", method);
		payload.addProperty("id", 1);

		// Create the params
		JsonArray params = new JsonArray();

		// By default we add the applications private key to the parameters
		JsonObject privateKey = new JsonObject();
		// The key object is always params[0]. Methods that use get(0).getAsJsonObject() add their
		// fields next to the key, while the others append separate objects; getChildrenPhoto, for
		// example, yields params [{private_key}, {childId}].
		privateKey.addProperty("private_key", VigiloAPIManager.INSTANCE.getPrivateKey());
		params.add(privateKey);

		// Add params to the payload and return it
		payload.add("params", params);
		return payload;
	}

	/**
	 * Performs a request to Vigilo server with the given payload
	 *
	 * @param payload The given payload
	 * @return a valid json object if no error occurrs
	 * @throws IOException, InvalidSessionException
	 * */
	private JsonObject post(JsonObject payload) throws IOException, InvalidSessionException {
		// The whole payload, private key included, goes to the logger before anything is sent.
		VigiloAPIManager.INSTANCE.getLogger().logRequest(payload);

		// Set up the HTTP request using OKHttp
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), payload.toString());
		Request.Builder requestBuilder = new Request.Builder().url(VigiloAPIManager.INSTANCE.getServerAPIURL())
				.post(requestBody);
		// A null app name is logged and the header is skipped, and a NameNotFoundException is
		// logged and the request still goes out without it. A NullPointerException rethrown by
		// getAppNameValue is not caught here, so it leaves post and faults the calling task.
		try {
			String appNameValue = getAppNameValue();
			if (appNameValue != null) {
				requestBuilder.header("X-AppName", getAppNameValue());
			} else {
				Crashlytics.log(Log.ERROR, TAG, "Cannot set X-AppName value because getAppNameValue() returned null.");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Crashlytics.log(Log.ERROR, TAG, "Cannot set X-AppName value because a NameNotFoundException occurred during the getAppNameValue() method.");
			Crashlytics.logException(e);

			e.printStackTrace();
		} 
		Request request = requestBuilder.build();

		Response response;

		// execute blocks until the reply arrives, which works because every caller is already on a
		// background thread. A failure is logged with only the method name and rethrown, so the
		// task ends faulted.
		try {
			// Make the call
			response = okHttpClient.newCall(request).execute();
		} catch (IOException e) {
			// Only the method is logged, the payload carries the private key
			Crashlytics.log(Log.ERROR, TAG, "IOException. Request method: "+payload.get("method"));
			Crashlytics.logException(e);

			e.printStackTrace();

			throw(e);
		}

		// A status of 400 or above is only logged; the body is still parsed, so an error object
		// sent with it still reaches validateSession.
		int code = response.code();
		if (code >= 400) {
			Crashlytics.log(Log.ERROR, TAG, "The server returned the response code "+code+". Request method: "+payload.get("method"));
		}

		// charStream decodes the body using the charset the response declares.
		Reader responseBody = response.body().charStream();

		// Parse the request
		JsonElement jsonElement;
		JsonObject jsonObject;
		// parse reads the whole stream. getAsJsonObject throws IllegalStateException when the
		// top-level value is not an object, and that exception is not caught here.
		try {
			jsonElement = jsonParser.parse(responseBody);
			jsonObject = jsonElement.getAsJsonObject();
		} catch (JsonSyntaxException e) {
			Crashlytics.log(Log.ERROR, TAG, "JsonSyntaxException. Request method: "+payload.get("method"));
			Crashlytics.log(Log.ERROR, TAG, "Cannot parse to JSON: "+responseBody);
			Crashlytics.logException(e);

			throw(e);
		}

		// Log the response
		VigiloAPIManager.INSTANCE.getLogger().logResponse(jsonElement);

		// A reply without an "error" object makes validateSession fail with a runtime exception,
		// because getAsJsonObject returns null for a missing member. The second catch absorbs
		// that, so a normal reply is returned unchanged, and only a matching session error is
		// rethrown.
		try {
			// Validate the session.
			// If we got a invalid session, this will throw an Invalid Session Exception
			validateSession(jsonObject);
		} catch (InvalidSessionException e) {
			Crashlytics.log(Log.ERROR, TAG, "InvalidSessionException. Request method: "+payload.get("method"));
			Crashlytics.logException(e);

			e.printStackTrace();

			throw(e);
		} catch (Exception e) {

		}

		// Return the json object
		return jsonObject;
	}

	/**
	 * Performs a GET request to files on Vigilo server
	 *
	 * @param attachment The given attachment
	 * @return a valid inputStream to the downloaded attachment
	 * @throws IOException
	 * */
	private InputStream get(Attachment attachment) throws IOException {
		// The URL is the files URL plus "/viewbyid/id/" and the attachment id, so id 42 gives
		// ".../viewbyid/id/42". No payload or private key is sent; the request carries only the
		// URL and whatever cookies the client's jar holds.
		Request request = new Request.Builder()
				.url(VigiloAPIManager.INSTANCE.getServerFilesURL() + "/viewbyid/id/" + attachment.getId())
				.get()
				.build();

		Response response;

		try {
			// Make the call
			response = okHttpClient.newCall(request).execute();
		} catch (IOException e) {
			Crashlytics.log(Log.ERROR, TAG, "IOException. Request: "+request.toString());
			Crashlytics.logException(e);

			e.printStackTrace();

			throw(e);
		}

		// An error status is only logged, and the body stream is returned either way. The caller
		// owns the stream and must close it to release the connection.
		int code = response.code();
		if (code >= 400) {
			Crashlytics.log(Log.ERROR, TAG, "The server returned the response code "+code+". Request payload: "+request.toString());
		}

		return response.body().byteStream();
	}

	/*
	* Validates the session based on an error response from the server
	* */
	private void validateSession(JsonObject responsePayload) throws InvalidSessionException {
		// getAsInt and getAsString need both "code" and "message" to be present in the error
		// object.
		JsonObject errorPayload = responsePayload.getAsJsonObject("error");
		int code = errorPayload.get("code").getAsInt();
		String message = errorPayload.get("message").getAsString();

		// Check if session is invalid
		if (code == INVALID_SESSION_ERROR_CODE && message.equalsIgnoreCase(INVALID_SESSION_ERROR_MESSAGE)) {
			throw new InvalidSessionException("Invalid session");
		}
	}

	/**
	 * Sends only the default payload and returns the raw reply without translating it.
	 */
	public Task<JsonObject> getAuth() {
		return Task.callInBackground(new Callable<JsonObject>() {
			@Override
			public JsonObject call() throws Exception {
				JsonObject payload = getDefaultPayload("get_auth");

				return post(payload);
			}
		});
	}

	/**
	 * Sends only the private key; the whole reply goes to translateChildren.
	 */
	public Task<Child[]> getChildren() {
		return Task.callInBackground(new Callable<Child[]>() {
			@Override
			public Child[] call() throws Exception {
				JsonObject payload = getDefaultPayload("get_children");

				return translatorHelper.translateChildren(post(payload));
			}
		});
	}

	/**
	 * The child's id goes in as a second params object after the key, and the reply is decoded
	 * into a Bitmap by the translator.
	 */
	public Task<Bitmap> getChildrenPhoto(final Child child) {
		return Task.callInBackground(new Callable<Bitmap>() {
			@Override
			public Bitmap call() throws Exception {
				JsonObject payload = getDefaultPayload("get_child_photo");

				// Add the child ID to our params
				JsonObject params = new JsonObject();
				params.addProperty("childId", child.getId());

				payload.getAsJsonArray("params").add(params);

				return translatorHelper.translateChildPhoto(post(payload));
			}
		});
	}

	/**
	 * All device fields are added to the first params object beside the private key, and
	 * registrationID is sent as devicetoken.
	 */
	public Task<JsonObject> registerDevice(final String registrationID) {
		return Task.callInBackground(new Callable<JsonObject>() {
			@Override
			public JsonObject call() throws Exception {
				JsonObject payload = getDefaultPayload("registerDevice");

				// Prepare the payload for adding the required information
				JsonObject params = payload.getAsJsonArray("params").get(0).getAsJsonObject();
				params.addProperty("devicemodel", DeviceUtils.getDeviceModel());
				params.addProperty("clientid", "");
				params.addProperty("platform", "android");
				params.addProperty("deviceuid", DeviceUtils.getDeviceID(VigiloAPIManager.INSTANCE.getContext()));
				// Unlike in post, a NameNotFoundException from getAppNameValue is not caught here,
				// so it faults this task.
				params.addProperty("appname", getAppNameValue());
				params.addProperty("deviceversion", DeviceUtils.getDeviceOSVersion());
				params.addProperty("appversion", DeviceUtils.getAppVersion(VigiloAPIManager.INSTANCE.getContext()));
				params.addProperty("devicename", "noname");
				params.addProperty("devicetoken", registrationID);

				return post(payload);
			}
		});
	}

	/**
	 * Sends the platform, the device uid and the language string resource, which Android picks for
	 * the device's current locale.
	 */
	public Task<JsonObject> registerLogin() {
		return Task.callInBackground(new Callable<JsonObject>() {
			@Override
			public JsonObject call() throws Exception {
				JsonObject payload = getDefaultPayload("registerLogin");

				// Prepare the payload for adding the required information
				JsonObject params = payload.getAsJsonArray("params").get(0).getAsJsonObject();
				params.addProperty("platform", "android");
				params.addProperty("language", VigiloAPIManager.INSTANCE.getContext().getResources().getString(R.string.language));
				params.addProperty("deviceuid", DeviceUtils.getDeviceID(VigiloAPIManager.INSTANCE.getContext()));

				return post(payload);
			}
		});
	}

	/**
	 * The token and a fixed limit of 20 go into the first params object. Only the reply's "result"
	 * array reaches the translator; if that member is missing, getAsJsonArray passes null to it.
	 */
	public Task<Report[]> getReportsForParent() {
		return Task.callInBackground(new Callable<Report[]>() {
			@Override
			public Report[] call() throws Exception {
				JsonObject payload = getDefaultPayload("getReportsForParent");

				// Add the token and limit to our params
				JsonObject params = payload.getAsJsonArray("params").get(0).getAsJsonObject();
				params.addProperty("token", VigiloAPIManager.INSTANCE.getToken());
				params.addProperty("limit", 20);

				// Gets the result from the server.
				JsonArray result = post(payload).getAsJsonArray("result");

				return translatorHelper.translateReports(result);
			}
		});
	}

	/**
	 * Requests one report by sending its id as experienceAreaId under the method
	 * getExperienceArea, and decodes its images.
	 */
	public Task<ReportImage> getReportImages(final Report report) {
		return Task.callInBackground(new Callable<ReportImage>() {
			@Override
			public ReportImage call() throws Exception {
				JsonObject payload = getDefaultPayload("getExperienceArea");

				// Add the experience area ID to our params
				JsonObject params = new JsonObject();
				params.addProperty("experienceAreaId", report.getId());

				payload.getAsJsonArray("params").add(params);

				return translatorHelper.translateImages(post(payload));
			}
		});
	}

	/**
	 * Adds a like; the report id is sent as a string in a second params object.
	 */
	public Task<JsonObject> addLikeExperienceArea(final String reportServerId) {
		return Task.callInBackground(new Callable<JsonObject>() {
			@Override
			public JsonObject call() throws Exception {
				JsonObject payload = getDefaultPayload("addLikeExperienceArea");

				// Add the experience area ID to our params
				JsonObject params = new JsonObject();
				params.addProperty("experienceAreaId", reportServerId);

				payload.getAsJsonArray("params").add(params);


				return post(payload);
			}
		});
	}

	/**
	 * Matches addLikeExperienceArea except for the method name, and undoes a like on the same id.
	 */
	public Task<JsonObject> removeLikeExperienceArea(final String reportServerId) {
		return Task.callInBackground(new Callable<JsonObject>() {
			@Override
			public JsonObject call() throws Exception {
				JsonObject payload = getDefaultPayload("removeLikeExperienceArea");

				// Add the experience area ID to our params
				JsonObject params = new JsonObject();
				params.addProperty("experienceAreaId", reportServerId);

				payload.getAsJsonArray("params").add(params);


				return post(payload);
			}
		});
	}

	/**
	 * The day limit is sent as the string "30", not a number, next to the boolean that asks for
	 * HTML tags to be stripped.
	 */
	public Task<Message[]> getMessagesForParent() {
		return Task.callInBackground(new Callable<Message[]>() {
			@Override
			public Message[] call() throws Exception {
				JsonObject payload = getDefaultPayload("getMessagesForParent");

				// Add the day limit and HTML stripping to our params
				JsonObject params = payload.getAsJsonArray("params").get(0).getAsJsonObject();
				params.addProperty("day_limit", "30");
				params.addProperty("strip_html_tags", true);

				return translatorHelper.translateMessages(post(payload));
			}
		});
	}

	/**
	 * Marks one message read; the id goes in a second params object and the raw reply is returned.
	 */
	public Task<JsonObject> setMessageReadByParent(final Message message) {
		return Task.callInBackground(new Callable<JsonObject>() {
			@Override
			public JsonObject call() throws Exception {
				JsonObject payload = getDefaultPayload("setMessageReadByParent");

				// Add the message ID to our params
				JsonObject params = new JsonObject();
				params.addProperty("messageId", message.getId());

				payload.getAsJsonArray("params").add(params);
				return post(payload);
			}
		});
	}

	/**
	 * Each field goes in its own params object, in this order: [{private_key}, {owner:"messages"},
	 * {ownerId}, {comment}, {childId}].
	 */
	public Task<Comment> createParentComment(final Message message, final String newComment) {
		return Task.callInBackground(new Callable<Comment>() {
			@Override
			public Comment call() throws Exception {
				JsonObject payload = getDefaultPayload("createNewParentComment");

				// Add the required parameters for creating the comment
				JsonArray params = payload.getAsJsonArray("params");

				JsonObject ownerParam = new JsonObject();
				ownerParam.addProperty("owner", "messages");

				params.add(ownerParam);

				JsonObject ownerIdParam = new JsonObject();
				ownerIdParam.addProperty("ownerId", message.getId());

				params.add(ownerIdParam);

				JsonObject commentParam = new JsonObject();
				commentParam.addProperty("comment", newComment);

				params.add(commentParam);

				JsonObject childIdParam = new JsonObject();
				childIdParam.addProperty("childId", message.getChildID());

				params.add(childIdParam);

				return translatorHelper.translateComment(post(payload));
			}
		});
	}

	/**
	 * Sends a new message dated today, in the device's default time zone, with that date as both
	 * fromDate and toDate.
	 */
	public Task<JsonObject> createMessage(final Message messageObject, final ArrayList<Integer> messageSystemIDs) {
		return Task.callInBackground(new Callable<JsonObject>() {

			@Override
			public JsonObject call() throws Exception {

				LocalDate thisDate = new LocalDate();

				JsonObject payload = getDefaultPayload("createMessage");

				// Add the required parameters to our params
				JsonArray params = payload.getAsJsonArray("params");

				JsonObject childIdsParam = new JsonObject();
				// The child ids are joined into one string by APIUtils.identifiersAsString.
				childIdsParam.addProperty("childIds", APIUtils.identifiersAsString(messageObject.getChildrenIDs().getIDs()));

				params.add(childIdsParam);

				JsonObject titleParam = new JsonObject();
				titleParam.addProperty("title", messageObject.getTitle());

				params.add(titleParam);

				JsonObject messageParam = new JsonObject();
				messageParam.addProperty("message", messageObject.getContent());

				params.add(messageParam);

				JsonObject messageTypeParam = new JsonObject();
				// The message type is always sent as the string "1".
				messageTypeParam.addProperty("messageType", "1");

				params.add(messageTypeParam);

				JsonObject fromDateParam = new JsonObject();
				Log.e("API",""+translatorHelper.translateLocalDateToString(thisDate));
				fromDateParam.addProperty("fromDate",translatorHelper.translateLocalDateToString(thisDate));

				params.add(fromDateParam);

				JsonObject toDateParam = new JsonObject();
				toDateParam.addProperty("toDate", translatorHelper.translateLocalDateToString(thisDate));

				params.add(toDateParam);

				// systemIds is added only for a non-empty list. A null list throws here and faults
				// the task.
				if(messageSystemIDs.size() != 0){
					JsonObject systemIDsParam = new JsonObject();
					systemIDsParam.addProperty("systemIds", APIUtils.identifiersAsString(messageSystemIDs));
					params.add(systemIDsParam);
				}


				return post(payload);
			}
		});
	}

	/**
	 * Sends the token in the first params object and translates the reply into push settings.
	 */
	public Task<PushSetting[]> getNotificationPreferences() {
		return Task.callInBackground(new Callable<PushSetting[]>() {
			@Override
			public PushSetting[] call() throws Exception {
				JsonObject payload = getDefaultPayload("getNotificationPreferences");

				// Add the token to our params
				JsonObject params = payload.getAsJsonArray("params").get(0).getAsJsonObject();
				params.addProperty("token", VigiloAPIManager.INSTANCE.getToken());

				return translatorHelper.translatePushSettings(post(payload));
			}
		});
	}

	/**
	 * Each setting becomes a key in the first params object, named after its type, with the string
	 * "1" for true or "0" for false. If two settings share a type, addProperty replaces the
	 * earlier value with the later one.
	 */
	public Task<JsonObject> registerNotificationPreferences(final PushSetting[] pushSettings) {
		return Task.callInBackground(new Callable<JsonObject>() {
			@Override
			public JsonObject call() throws Exception {
				JsonObject payload = getDefaultPayload("registerNotificationPreferences");

				JsonObject params = payload.getAsJsonArray("params").get(0).getAsJsonObject();
				params.addProperty("token", VigiloAPIManager.INSTANCE.getToken());

				for (PushSetting pushSetting : pushSettings) {
					params.addProperty(pushSetting.getType().toString(), String.valueOf(pushSetting.getValue() ? 1 : 0));
				}

				return post(payload);
			}
		});
	}

	/**
	 * When systemId is 9999, the payload carries only the private key and no systemIds object.
	 */
	public Task<AbsenceReason[]> getAbsenceReasons(final int systemId) {
		return Task.callInBackground(new Callable<AbsenceReason[]>() {
			@Override
			public AbsenceReason[] call() throws Exception {
				JsonObject payload = getDefaultPayload("getAbsenceCodesForParents");


				// Add the system ID to our params, except for the value 9999
				JsonArray params = payload.getAsJsonArray("params");

				// TODO : Find a better solution for this
				if (systemId != 9999) {
					JsonObject systemIdParam = new JsonObject();
					systemIdParam.addProperty("systemIds", systemId);

					params.add(systemIdParam);
				}

				return translatorHelper.translateAbsenceReason(post(payload));


			}
		});
	}

	/**
	 * All absence fields go into the first params object. The child id and absence code are sent
	 * as strings, and the dates are formatted by the translator.
	 */
	public Task<JsonObject> createChildAbsence(final Absence absence) {
		return Task.callInBackground(new Callable<JsonObject>() {
			@Override
			public JsonObject call() throws Exception {
				JsonObject payload = getDefaultPayload("createNewChildAbsence");

				// Add the absence details to our params
				JsonObject params = payload.getAsJsonArray("params").get(0).getAsJsonObject();
				params.addProperty("token", VigiloAPIManager.INSTANCE.getToken());
				params.addProperty("toDate", translatorHelper.translateLocalDateToString(absence.getEndDate()));
				params.addProperty("fromDate", translatorHelper.translateLocalDateToString(absence.getStartDate()));
				params.addProperty("childId", String.valueOf(absence.getChild().getId()));
				params.addProperty("absenceCode", String.valueOf(absence.getReason().getId()));

				// systemIds is sent only when the absence lists at least one system, joined into
				// one string.
				if (absence.getSystemIds().size() != 0) {
					params.addProperty("systemIds", APIUtils.identifiersAsString(absence.getSystemIds()));
				}

				return post(payload);
			}
		});
	}

	/**
	 * Sends only the device uid beside the key and returns the raw reply.
	 */
	public Task<JsonObject> registerLogout() {
		return Task.callInBackground(new Callable<JsonObject>() {
			@Override
			public JsonObject call() throws Exception {
				JsonObject payload = getDefaultPayload("registerLogout");

				// Prepare the payload for adding the required information
				JsonObject params = payload.getAsJsonArray("params").get(0).getAsJsonObject();
				params.addProperty("deviceuid", DeviceUtils.getDeviceID(VigiloAPIManager.INSTANCE.getContext()));

				return post(payload);
			}
		});
	}

	/**
	 * Sends the token and translates the reply into per-item push counters.
	 */
	public Task<PushCounter[]> getPushQueue() {
		return Task.callInBackground(new Callable<PushCounter[]>() {
			@Override
			public PushCounter[] call() throws Exception {
				JsonObject payload = getDefaultPayload("getPushQueue");

				// Add the token to our params
				JsonObject params = payload.getAsJsonArray("params").get(0).getAsJsonObject();
				params.addProperty("token", VigiloAPIManager.INSTANCE.getToken());

				return translatorHelper.translatePushCounter(post(payload));
			}
		});
	}

	/**
	 * Runs the blocking get on a background thread; the resulting stream must be closed by whoever
	 * continues the task.
	 */
	public Task<InputStream> getFile(final Attachment attachment){
		return Task.callInBackground(new Callable<InputStream>() {
			@Override
			public InputStream call() throws Exception {
				return get(attachment);
			}
		});
	}

	/**
	 * Requests a child's incidents over a fixed window, with day_limit sent as the string "30" and
	 * child_id as a number.
	 */
	public Task<Event[]> getChildIncidents(final int childID){
		return Task.callInBackground(new Callable<Event[]>() {
			@Override
			public Event[] call() throws Exception {

				JsonObject payload = getDefaultPayload("get_incidents_per_child");

				JsonObject params = payload.getAsJsonArray("params").get(0).getAsJsonObject();
				params.addProperty("day_limit", "30");
				params.addProperty("child_id", childID);
				params.addProperty("token", VigiloAPIManager.INSTANCE.getToken());

				return translatorHelper.translateEvents(post(payload));
			}
		});
	}

	/**
	 * The caller's limit is passed through unchanged with the child id and token.
	 */
	public Task<ChildImage[]> getChildImages(final int childID, final int limit){
		return Task.callInBackground(new Callable<ChildImage[]>() {
			@Override
			public ChildImage[] call() throws Exception {

				JsonObject payload = getDefaultPayload("getChildImages");

				JsonObject params = payload.getAsJsonArray("params").get(0).getAsJsonObject();
				params.addProperty("limit", limit);
				params.addProperty("child_id", childID);
				params.addProperty("token", VigiloAPIManager.INSTANCE.getToken());

				return translatorHelper.translateChildImages(post(payload));
			}
		});
	}

	/**
	 * The child id, year and week all come from the key, and the reply is translated by
	 * translateDays into a WeekPlan.
	 */
	public Task<WeekPlan> getWeekPlanForChild(final WeekPlanKey weekPlanKey) {
		return Task.callInBackground(new Callable<WeekPlan>() {
			@Override
			public WeekPlan call() throws Exception {
				JsonObject payload = getDefaultPayload("getWeekPlanForChild");

				JsonObject params = payload.getAsJsonArray("params").get(0).getAsJsonObject();
				params.addProperty("child_id", weekPlanKey.getChildId());
				params.addProperty("year", weekPlanKey.getYear());
				params.addProperty("week", weekPlanKey.getWeek());

				return translatorHelper.translateDays(post(payload));
			}
		});

	}

	/**
	 * Reads "x_app_name" from the application's manifest meta-data and returns null when that key
	 * is absent. With no meta-data bundle at all, the call throws NullPointerException. Both
	 * exceptions are logged and rethrown.
	 */
	private String getAppNameValue() throws PackageManager.NameNotFoundException {
		try {
			Context context = VigiloAPIManager.INSTANCE.getContext();
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return applicationInfo.metaData.getString("x_app_name");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Failed to load meta-data x_app_name, NameNotFound: " + e.getMessage());
			throw e;
		} catch (NullPointerException e) {
			Log.e(TAG, "Failed to load meta-data x_app_name, NullPointer: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Logs each request's URL, connection and headers, then the response status, headers, body and
	 * elapsed milliseconds. It computes elapsed time from nanoTime, so 2,500,000 ns is shown as
	 * 2.5ms.
	 */
	private static class LoggingInterceptor implements Interceptor {
		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();

			long t1 = System.nanoTime();
			Log.d(TAG, String.format("Sending request %s on %s%n%s",
					request.url(), chain.connection(), request.headers()));

			Response response = chain.proceed(request);

			// string() reads the whole body into memory and consumes it, which is why a fresh body
			// is built before returning.
			String responseBodyString = response.body().string();

			long t2 = System.nanoTime();
			// An empty body is logged without the Body section.
			if (responseBodyString.length() > 0) {
				Log.d(TAG, String.format("Received response for %s in %.1fms%nStatus code: %s%n%sBody: %s",
						response.request().url(), (t2 - t1) / 1e6d, response.code(), response.headers(), responseBodyString));
			} else {
				Log.d(TAG, String.format("Received response for %s in %.1fms%nStatus code: %s%n%s",
						response.request().url(), (t2 - t1) / 1e6d, response.code(), response.headers()));
			}

			// Rewraps the buffered string with its original content type, so the caller can still
			// read the body after it has been logged.
			return response.newBuilder()
					.body(ResponseBody.create(response.body().contentType(), responseBodyString))
					.build();
		}
	}
}
