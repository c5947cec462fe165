/*
 * Lets the user choose a square profile picture from the camera or the gallery, cropped to
 * 153x153, and hands the saved JPEG to a PortraitCallback as an InputStream. showPicker prepares a
 * target Uri and starts the chosen activity. The host Activity must forward onActivityResult to
 * handleActivityResult, which marks a result ready, and then call deliverResult to open the image
 * and pass it on. Request codes 1 (camera), 2 (crop after camera) and 3 (gallery crop) share the
 * host's request code space.
 */
package com.brirovio.android.beauty;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.widget.popup.ListDialog;
import com.brirovio.android.beauty.lib.widget.popup.SelectionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class PortraitPicker
{

	public static interface PortraitCallback
	{
		void onSuccess(InputStream is);
	}

	/**
	 * Where the picture is stored: the camera and crop steps write here, and deliverResult reads
	 * it back.
	 */
	private Uri imageUri = null;
	private boolean hasCropResult = false;
	/**
	 * True for a MediaStore content Uri and false for a file Uri; it selects content-resolver
	 * streams or plain file streams.
	 */
	private boolean useMediaStore = false;
	private Activity activity;

	/**
	 * The crop size in pixels, passed as outputX and outputY.
	 */
	private int outputWidth = 153;
	private int outputHeight = 153;
	private PortraitCallback callback;
	private String fileName;

	/**
	 * JPEG quality (0 to 100) used when saving the bitmap returned by the gallery crop.
	 */
	private int jpegQuality = 90;

	public PortraitPicker(Activity act, PortraitCallback callback, String fileName)
	{
		activity = act;
		this.callback = callback;
		this.fileName = fileName;
	}

	public final void showPicker()
	{
		final ListDialog<Object> ld = new ListDialog<Object>(activity, new SelectionListener<Object>()
		{

			@Override
			public void onValueSelected(Dialog dlg, PopupWindow pop, int position, String value, String key,
					long rowid, Object source)
			{
				Activity act = activity;
				try
				{
					ContentValues values = new ContentValues(3);
					values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
					values.put(MediaStore.Images.Media.DESCRIPTION, "");
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					// If any step here throws, the catch switches to a timestamped .tmp file in
					// the cache directory and clears useMediaStore, and no activity is started on
					// that path.
					imageUri = act.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					useMediaStore = true;

					String[] array = act.getResources().getStringArray(R.array.array_crop_portrait_source);

					// The chosen option is matched by its display text against the same array the
					// dialog shows: entry 0 is the camera and entry 1 is the gallery, and any
					// other value starts nothing.
					if (value.equals(array[0]))
					{
						// 如果是直接从相机获取
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						act.startActivityForResult(intent, 1);
					}
					else if (value.equals(array[1]))
					{
						// The gallery picker crops the image itself and returns the bitmap in the
						// result ("return-data"), so this path needs no second crop step.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
						intent.setType("image/*");
						intent.putExtra("crop", "true");
						// aspectX aspectY 是宽高的比例
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						// outputX outputY 是裁剪图片宽高
						intent.putExtra("outputX", outputWidth);
						intent.putExtra("outputY", outputHeight);
						intent.putExtra("scale", true);
						intent.putExtra("return-data", true);
						intent.putExtra("outputFormat", android.graphics.Bitmap.CompressFormat.JPEG.toString());
						intent.putExtra("noFaceDetection", true);
						act.startActivityForResult(intent, 3);
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
					imageUri =
							Uri.fromFile(new File(CacheUtils.getStringCache().getCacheDir() + File.separator
									+ String.valueOf(System.currentTimeMillis()) + ".tmp"));
					useMediaStore = false;
				}

			}
		});
		ld.setTitle(R.string.modify_head_portrait);
		ld.getItems().setTextColor(activity.getResources().getColor(R.color.sub_title_text));
		ld.getItems().setTexts(activity.getResources().getStringArray(R.array.array_crop_portrait_source));
		ld.show();
	}

	public final void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled or failed step drops the Uri and shows a toast: the storage-card prompt when
		// the file fallback was in use, otherwise the upload-failure tip.
		if (resultCode != Activity.RESULT_OK)
		{
			imageUri = null;
			ToastUtil.show(!useMediaStore ? activity.getString(R.string.storage_card_prompt) : activity
					.getString(R.string.upload_portrait_failure_tip), Toast.LENGTH_SHORT);
			return;
		}
		switch (requestCode)
		{
		case 1:
		{
			// The camera wrote the full photo to imageUri, so the system crop action crops it back
			// into the same Uri with return-data false, and the result arrives as code 2.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(imageUri, "image/*");
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", outputWidth);
			intent.putExtra("outputY", outputHeight);
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", android.graphics.Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			activity.startActivityForResult(intent, 2);
			break;
		}
		case 2:
		{
			// The crop output is already in imageUri, so the only step left is to flag that it is
			// ready.
			hasCropResult = true;
			break;
		}
		case 3:
		{
			if (data != null)
			{
				// The gallery crop returns the bitmap in the "data" extra, and it is written as
				// JPEG to imageUri so that deliverResult can read both paths the same way.
				Bitmap mBitmap = data.getParcelableExtra("data");
				if (mBitmap != null)
				{
					try
					{
						OutputStream stream;
						if (useMediaStore)
						{
							stream = activity.getContentResolver().openOutputStream(imageUri);
						}
						else
						{
							// For a file Uri the encoded path is the file path on disk.
							stream = new FileOutputStream(imageUri.getEncodedPath());
						}
						if (stream != null)
						{
							mBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, stream);
							hasCropResult = true;
						}
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
				}
			}
			break;
		}
		}
	}

	public final void deliverResult()
	{
		// The flag is cleared after each attempt, even when opening fails, so one crop is
		// delivered at most once; this method does not close the stream.
		if (hasCropResult)
		{
			try
			{
				InputStream stream;
				if (useMediaStore)
				{
					stream = activity.getContentResolver().openInputStream(imageUri);
				}
				else
				{
					stream = new FileInputStream(imageUri.getEncodedPath());
				}
				if (callback != null)
				{
					callback.onSuccess(stream);
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			hasCropResult = false;
		}
	}

}
