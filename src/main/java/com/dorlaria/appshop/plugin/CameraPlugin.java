/*
 * Lets the web page pick photos, take a photo or pick a file, optionally shrinking large images
 * and uploading the result. execute resets the per-call fields, reads any JSON config into them,
 * and launches a picker activity with a request code that records both the source and whether to
 * upload. onActivityResult routes on that code. Plain photo picks answer the page directly. Camera
 * shots and photo uploads go through PicCompressAsyncTask, whose onPostExecute either returns the
 * paths or hands them to an upload runnable on Cordova's thread pool. The fields carry state
 * across this asynchronous round trip, so a second execute before a result arrives replaces the
 * callback and settings that the pending result will use.
 */
package com.dorlaria.appshop.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.activity.ImageSelectorActivity;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.camera.opencamera.CameraActivity;
import com.dorlaria.filepicker.FilePickerActivity;
import com.dorlaria.utils.FileUploadUtil;
import com.dorlaria.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraPlugin extends CordovaPlugin {
	/**
	 * Request codes are kept distinct so onActivityResult can tell which picker answered and
	 * whether the result must be uploaded.
	 */
	private static final int MODAL_RESULT_SELECT_PHOTO = 1000;//选择照片
	private static final int MODAL_RESULT_SELECT_PHOTO_AND_UPLOAD = 1001;//选择照片

	private static final int MODAL_RESULT_TAKE_PHOTO = 1002;//拍照
	private static final int MODAL_RESULT_TAKE_PHOTO_AND_UPLOAD = 1003;//拍照
	private static final int MODAL_RESULT_SELECT_FILE = 1004; // 选择文件
	private static final int MODAL_RESULT_SELECT_FILE_AND_UPLOAD = 1005; // 选择文件

	/**
	 * Action names that execute dispatches on. All except selectPhotoWidthConfig are compared
	 * case-insensitively.
	 */
	public static final String PLUGIN_ACTION_SELECT_PHOTO = "selectPhoto";//选择照片
	public static final String PLUGIN_ACTION_SELECT_PHOTO_AND_UPLOAD = "selectPhotoAndUpload";//选择照片并上传
	public static final String PLUGIN_ACTION_TAKE_PHOTOT = "takePhoto";//拍照
	public static final String PLUGIN_ACTION_TAKE_PHOTOT_AND_UPLOAD = "takePhotoAndUpload";//拍照并上传
	public static final String PLUGIN_ACTION_SELECT_FILE = "selectFile";// 选择文件
	public static final String PLUGIN_ACTION_SELECT_FILE_AND_UPLOAD = "selectFileAndUpload";// 选择文件并上传
	public static final String PLUGIN_ACTION_SELECT_PHOTO_WITH_CFG = "selectPhotoWidthConfig"; // 选择照片
	public static final String PLUGIN_ACTION_SELECT_PHOTO_AND_UPLOAD_WITH_CFG = "selectPhotoAndUploadWithCfg";  //选择照片并上传

	public static final String MORE_PUTRUE_UPLOAD = "morePicturesUpload";//选择多张拍照并上传

	/**
	 * Taken from the first morePicturesUpload argument. When it is non-null at compression end,
	 * photo-select uploads go to FileHandlerWithWater instead of uploadFile.
	 */
	JSONObject mWaterObject;

	/**
	 * Callback of the latest execute call. Every result or error produced by a launched activity
	 * is reported through it.
	 */
	CallbackContext callbackContext = null;
	/**
	 * Set only from a selectPhotoAndUploadWithCfg config that has sourceCode, and reset to null at
	 * the start of every execute.
	 */
	String sourceCode, sourceId, tagId;
	String attribute1, attribute2, attribute3, attribute4, attribute5;
	// 压缩图片。
	private boolean isCompression;

	/**
	 * Path returned in the camera activity's filePath extra.
	 */
	String cameraPath;

	boolean useUploadModalProgress;


	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		boolean result = true;
		this.callbackContext = callbackContext;
		// Clears the previous call's settings, so options given to one action never leak into the
		// next.
		sourceCode = sourceId = tagId = attribute1 = attribute2 = attribute3 = attribute4 = attribute5 = null;
		isCompression = true;
		cameraPath = null;
		useUploadModalProgress = false;
		mWaterObject = null;
		try {
			if (action.equals(PLUGIN_ACTION_SELECT_PHOTO_WITH_CFG)) {
				// 选择文件，并返回图片地址。
				JSONObject cfg = null;
				// Arguments are optional: with no first element, cfg stays null and the defaults
				// apply.
				if (args.length() > 0)
					cfg = args.getJSONObject(0);
				int maxNum = 1;
				if (cfg != null && cfg.has("maxNum")) {
					maxNum = cfg.getInt("maxNum");
				}

				boolean showCamera = false;
				if (cfg != null && cfg.has("showCamera")) {
					showCamera = cfg.getBoolean("showCamera");
				}
				// Negative counts are clamped: maxNum -3 becomes 0, which selectPhoto treats as
				// single mode because 0 <= 1.
				selectPhoto(Math.max(0, maxNum), showCamera, false);
			} else if (PLUGIN_ACTION_SELECT_PHOTO.equalsIgnoreCase(action)) {
				// 选择文件，并返回图片地址。
				selectPhoto(1, false, false);
			} else if (PLUGIN_ACTION_SELECT_PHOTO_AND_UPLOAD_WITH_CFG.equalsIgnoreCase(action)) {
				// 选择照片 并上传。
				JSONObject cfg = null;
				if (args.length() > 0)
					cfg = args.getJSONObject(0);
				int maxNum = 1;
				if (cfg != null && cfg.has("maxNum")) {
					maxNum = cfg.getInt("maxNum");
				}
				// Once sourceCode is present, all seven keys are required. A missing one makes
				// getString throw JSONException, so execute returns false and no picker opens.
				if (cfg != null && cfg.has("sourceCode")) {
					sourceCode = cfg.getString("sourceCode");
					sourceId = cfg.getString("sourceId");
					attribute1 = cfg.getString("attribute1");
					attribute2 = cfg.getString("attribute2");
					attribute3 = cfg.getString("attribute3");
					attribute4 = cfg.getString("attribute4");
					attribute5 = cfg.getString("attribute5");
				}
				// This variant always shows the camera entry and uses upload mode.
				selectPhoto(Math.max(0, maxNum), true, true);
			} else if (PLUGIN_ACTION_SELECT_PHOTO_AND_UPLOAD.equalsIgnoreCase(action)) {
				// 选择文件 并上传。
				JSONObject cfg = null;
				if (args.length() > 0)
					cfg = args.getJSONObject(0);
				// isCompression defaults to true. False skips thumbnail generation, because
				// onActivityResult then passes true as the task's original-picture flag.
				if (cfg != null && cfg.has("isCompression")) {
					isCompression = cfg.getBoolean("isCompression");
				}
				selectPhoto(1, false, true);
			} else if (PLUGIN_ACTION_TAKE_PHOTOT.equalsIgnoreCase(action)) {
				// 拍照，并返回图片地址
				takePhoto(false);
			} else if (PLUGIN_ACTION_TAKE_PHOTOT_AND_UPLOAD.equalsIgnoreCase(action)) {
				// 拍照 并上传
				JSONObject cfg = null;
				if (args.length() > 0)
					cfg = args.getJSONObject(0);
				if (cfg != null && cfg.has("isCompression")) {
					isCompression = cfg.getBoolean("isCompression");
				}
				takePhoto(true);
			} else if (PLUGIN_ACTION_SELECT_FILE.equalsIgnoreCase(action)) {
				selectFile(false);
			} else if (PLUGIN_ACTION_SELECT_FILE_AND_UPLOAD.equalsIgnoreCase(action)) {
				// 选择文件 并上传。
				JSONObject cfg = null;
				if (args.length() > 0)
					cfg = args.getJSONObject(0);
				if (cfg != null && cfg.has("isCompression")) {
					isCompression = cfg.getBoolean("isCompression");
				}
				selectFile(true);
			} else if (MORE_PUTRUE_UPLOAD.equalsIgnoreCase(action)) {
				// mWaterObject is cleared by the reset above, so only this call's
				// photo-select upload goes through FileHandlerWithWater.
				if (args.length() > 0) {
					mWaterObject = args.getJSONObject(0);
				}
				// Multi-select of up to 9 photos in upload mode with no camera entry.
				selectPhoto(9, false, true);
			}
		} catch (JSONException e) {
			result = false;
		}
		return result;
	}

	/**
	 * select file
	 */
	private void selectFile(boolean isUpload) {
		Intent intent = new Intent(cordova.getActivity(), FilePickerActivity.class);
		cordova.startActivityForResult(this, intent, isUpload ? MODAL_RESULT_SELECT_FILE_AND_UPLOAD : MODAL_RESULT_SELECT_FILE);

		// Requires the host activity to be an H5Activity, which answers the page for file uploads.
		// Any other host throws ClassCastException after the picker has already been launched.
		H5Activity h5Activity = (H5Activity) cordova.getActivity();
		h5Activity.setCallbackContext(callbackContext);
	}

	/**
	 * 选取多个文件
	 * 
	 * @param maxNum
	 */
	private void selectPhoto(int maxNum, boolean showCamera, boolean isUpload) {
		Intent it = new Intent();
		it.setClass(cordova.getActivity(), ImageSelectorActivity.class);
		it.putExtra("MaxSelectNum", maxNum);
		it.putExtra("SelectMode", maxNum <= 1 ? 2 : 1);
		it.putExtra("ShowCamera", showCamera);
		it.putExtra("EnablePreview", true);

		cordova.startActivityForResult(this, it, isUpload ? MODAL_RESULT_SELECT_PHOTO_AND_UPLOAD : MODAL_RESULT_SELECT_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or missing data sends nothing back to the page.
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == MODAL_RESULT_SELECT_PHOTO && data.hasExtra("images")) {
				ArrayList<String> images = data.getStringArrayListExtra("images");
				afterSelectPhoto(images);
			} else if (requestCode == MODAL_RESULT_SELECT_PHOTO_AND_UPLOAD && data.hasExtra("images")) {
				ArrayList<String> images = data.getStringArrayListExtra("images");
				boolean isOriginalPic = data.getBooleanExtra("PicOriginal", false);
				// The second task parameter is the original-picture flag, so compression runs
				// exactly when isCompression is true.
				new PicCompressAsyncTask().execute(images, !isCompression ? true : false, MODAL_RESULT_SELECT_PHOTO_AND_UPLOAD);
			} else if (requestCode == MODAL_RESULT_TAKE_PHOTO && data.hasExtra("filePath")) {
				cameraPath = data.getStringExtra("filePath");
				File file = new File(cameraPath);
				// A camera path that no longer exists is reported as an error instead of being
				// compressed.
				if (file.exists()) {
					List<String> list = new ArrayList<String>();
					list.add(cameraPath); 
					// The non-upload camera path always compresses, regardless of isCompression.
					new PicCompressAsyncTask().execute(list, false, MODAL_RESULT_TAKE_PHOTO);
				} else {

					PluginResult plgResult = new PluginResult(PluginResult.Status.ERROR, file + " is not exists!");
					callbackContext.sendPluginResult(plgResult);
					callbackContext.error(file + " is not exists!");
				}
			} else if (requestCode == MODAL_RESULT_TAKE_PHOTO_AND_UPLOAD && data.hasExtra("filePath")) {
				cameraPath = data.getStringExtra("filePath");
				File file = new File(cameraPath);
				if (file.exists()) {
					List<String> list = new ArrayList<String>();
					list.add(cameraPath);
					new PicCompressAsyncTask().execute(list, !isCompression ? true : false, MODAL_RESULT_TAKE_PHOTO_AND_UPLOAD);
				} else {
					PluginResult plgResult = new PluginResult(PluginResult.Status.ERROR, file + " is not exists!");
					callbackContext.sendPluginResult(plgResult);
					callbackContext.error(file + " is not exists!");
				}
			} else if (resultCode == Activity.RESULT_OK && requestCode == MODAL_RESULT_SELECT_FILE_AND_UPLOAD) {
				// This result goes to FileUploadUtil; H5Activity answers the page through the
				// callbackContext selectFile handed it. A missing or absent path only shows a toast.
				String filePath = data.getStringExtra("filePath");
				if (filePath != null && new File(filePath).exists()) {
					FileUploadUtil.toSendFile(filePath, cordova.getActivity());
				} else {
					Toast.makeText(cordova.getActivity(), cordova.getActivity().getString(R.string.itb_file_select_error), Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * 选择图片后回调
	 * 
	 * @param token
	 */
	protected void afterSelectPhoto(List<String> token) {
		// A null or empty list sends no callback at all.
		if (token != null && token.size() > 0) {
			try {
				int len = token.size();
				// 返回文件名。
				JSONObject json = new JSONObject("{\"images\":[]}");
				JSONArray arr = json.getJSONArray("images");
				for (int i = 0; i < len; i++) {
					arr.put(i, token.get(i));
				}
				// The same JSON is delivered twice: once as an OK PluginResult and once through
				// success.
				PluginResult plgResult = new PluginResult(PluginResult.Status.OK, json);
				callbackContext.sendPluginResult(plgResult);
				callbackContext.success(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 拍照
	 * @param upload
	 */
	public void takePhoto(boolean upload) {
		Intent intent = new Intent(cordova.getActivity(), CameraActivity.class);
		cordova.startActivityForResult(this, intent, upload ? MODAL_RESULT_TAKE_PHOTO_AND_UPLOAD : MODAL_RESULT_TAKE_PHOTO);
	}

	/**
	 * 上传文件
	 */
	protected void uploadFile(List<String> list) {
		// The runnable gets the current callback, so the upload answers the page on a pool thread.
		FileHandlerRunnable up = new FileHandlerRunnable();
		up.filePath = list;
		up.cordova = this.cordova;
		up.callbackContext = this.callbackContext;
		cordova.getThreadPool().execute(up);
	}

	/**
	 * Expects three params in order: a List of paths, a Boolean original flag and an Integer
	 * request code. A different order fails the casts in doInBackground.
	 */
	class PicCompressAsyncTask extends AsyncTask<Object, Void, List<String>> {
		protected int requestCode;

		@Override
		protected List<String> doInBackground(Object... params) {
			List<String> images = (List<String>) params[0];
			boolean isOriginalPic = (Boolean) params[1];
			requestCode = (Integer) params[2];
			// Files under 102400 bytes are kept as they are. For example, an 80 KB photo keeps its
			// path, while a 2 MB one is replaced by its thumbnail path. Missing sources and failed
			// thumbnails are dropped, so the output can be shorter than the input.
			if (!isOriginalPic) {
				List<String> result = new ArrayList<String>();
			
				for (String path : images) {
					File file = new File(path);
					if (file.exists()) {
						if (file.length() < 1024*100) {//别缩又很大的很小的图片
							result.add(path);
							continue;
						}
						String filePath = ImageUtils.getThumbnailImage(cordova.getActivity(), path);
						if (!TextUtils.isEmpty(filePath)) {
							File desFile = new File(filePath);
							if (desFile.exists()) {
								result.add(filePath);
							}
						}
					}
				}
				images = result;
			}

			return images;
		}

		@Override
		protected void onPostExecute(List<String> list) {
			super.onPostExecute(list);
			if (requestCode == MODAL_RESULT_SELECT_PHOTO_AND_UPLOAD) {
				// Reads the field at completion time, not at launch time.
				if (mWaterObject != null) {
					FileHandlerWithWater up = new FileHandlerWithWater();
					up.filePath = list;
					up.mObject = mWaterObject;
					up.cordova = cordova;
					up.callbackContext = callbackContext;
					cordova.getThreadPool().execute(up);
				} else {
					uploadFile(list);
				}
			} else if (requestCode == MODAL_RESULT_TAKE_PHOTO) {
				afterSelectPhoto(list);
			} else if (requestCode == MODAL_RESULT_TAKE_PHOTO_AND_UPLOAD) {
				uploadFile(list);
			}
		}
	}

}
