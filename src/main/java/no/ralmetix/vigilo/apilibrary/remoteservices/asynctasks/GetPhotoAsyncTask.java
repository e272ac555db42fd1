/*
 * Loads a child's photo as a bitmap decoded through BitmapHelper.compressedBitmap at 200 by 200.
 * It prefers the copy stored in the local photo table and downloads the photo otherwise. The
 * instance fields carry state between the steps: the stored row and whether its URL matches the
 * requested one decide whether the cached copy is used. After a download, they also decide whether
 * the row is updated or a new one is created. A failed download, decode or database save ends in
 * an ERROR response with an empty message.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.List;

import no.ralmetix.vigilo.apilibrary.daos.PhotoDao;
import no.ralmetix.vigilo.apilibrary.helpers.BitmapHelper;
import no.ralmetix.vigilo.apilibrary.helpers.HttpClientHelper;
import no.ralmetix.vigilo.apilibrary.models.Photo;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.GetPhotoResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.BaseParams;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.GetPhotoParams;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;

@Deprecated
public class GetPhotoAsyncTask extends BaseAsyncTask{
	
	private static String TAG = GetPhotoAsyncTask.class.getSimpleName();
	private final PhotoDao photoDao;
	private Photo photoChild;
	private Photo photoFromDB;
	/**
	 * Set only by checkIsLastPhoto, and stays false when no stored row exists for the child.
	 */
	private Boolean isLastPhoto = false;

	public GetPhotoAsyncTask(OnRequestListener onServiceClientListener,
			Context inContext, String inDomain, BaseParams inParams) {
		super(onServiceClientListener, inContext, inDomain, inParams);
		this.photoDao = new PhotoDao(context);
		// The cast assumes GetPhotoParams. Any other params type throws ClassCastException here in
		// the constructor, before the task runs.
		this.photoChild = ((GetPhotoParams)baseParams).getPhoto();
	}

	@Override
	protected BaseResponse doInBackground(Void... params) {
		LogUtils.info(this.context, TAG, this.photoChild.getId() + " - getting photo of child id");
		return this.getPhotoFromDisk();
	}

	private BaseResponse getPhotoFromDisk() {
		LogUtils.info(this.context, TAG, this.photoChild.getId() + " - getting from Disk");
		this.photoFromDB = this.getChildPhotoFromDB(photoChild);
		if(this.photoFromDB != null){
			this.checkIsLastPhoto(photoFromDB);
			// The stored copy is used only when its URL equals the requested one and it decodes to
			// a bitmap. A different URL or a failed decode falls through to a download.
			if(this.isLastPhoto){
				Bitmap bitmap = BitmapHelper.compressedBitmap(photoFromDB.getPhotoBase64(), 200, 200);
				if(bitmap != null)
					return new BaseResponse(BaseResponse.OK, "", new GetPhotoResponse(bitmap));
			}
		}
		return getPhotoFromServer();
	}

	private BaseResponse getPhotoFromServer() {
		LogUtils.info(this.context, TAG, this.photoChild.getId() + " - getting from server");
		//the name of the file
		String newFileName = this.photoChild.getId() + "_.png";
		try {
			File fileStored = HttpClientHelper.get(photoChild.getPhotoURL(), 
					"VigiloAnsattPhotos", newFileName);
			LogUtils.info(this.context, TAG, this.photoChild.getId() + " - path of the new file is " + fileStored.getAbsolutePath());
			Bitmap bitmap = BitmapHelper.compressedBitmap(fileStored.getAbsolutePath(), 200, 200);
			if(fileStored.exists() && bitmap != null){
				boolean saved;
				// A stored row whose URL differs is updated in place. The other cases create a new
				// row.
				if(this.photoFromDB != null && !this.isLastPhoto){
					LogUtils.info(this.context, TAG, this.photoChild.getId() + " - modified");
					saved = this.photoDao.updatePhotoByID(this.photoChild);
				} else	{
					LogUtils.info(this.context, TAG, this.photoChild.getId() + " - created");
					saved = this.photoDao.createPhoto(this.photoChild);
				}
				if(saved){
					LogUtils.info(this.context, TAG, this.photoChild.getId() + " - it was saved in the database");
					return new BaseResponse(BaseResponse.OK, "", new GetPhotoResponse(bitmap));
				}
				// The downloaded file is removed when the database write fails, so no file is left
				// on disk without a row.
				fileStored.delete();
				LogUtils.info(this.context, TAG, this.photoChild.getId() + " - no save in the database, deleting the file");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new BaseResponse(BaseResponse.ERROR, "", null);
	}

	private void checkIsLastPhoto(Photo photo) {
		this.isLastPhoto = this.photoChild.getPhotoURL().equals(photo.getPhotoURL());
	}

	private Photo getChildPhotoFromDB(Photo photo) {
		List<Photo> photos = this.photoDao.getPhotos();
		for(Photo p : photos){
			// Comparing intValue avoids comparing Integer objects by identity, which fails for
			// equal ids outside the small range of cached Integer values.
			if(p.getId().intValue() == photo.getId().intValue()){
				return p;
			}
		}
		return null;
	}
}
