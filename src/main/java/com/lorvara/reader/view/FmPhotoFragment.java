/*
 * A fragment that lets the user pick a head image from the camera or the gallery, crops it to
 * 400x300 into a working file on external storage, shows the crop, and can upload that file.
 * Tapping the image opens a two-item chooser, which creates the working file and starts the
 * matching activity. onActivityResult hands the chosen source to saveToSD, which overwrites the
 * working file off the main thread. uploadFile sends the working file, so it should run after a
 * crop has been saved.
 */
package com.lorvara.reader.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class FmPhotoFragment extends BaseFragment {

	private ImageView imageViewHead;
	/**
	 * The working image file. It is set when a source is chosen in the dialog; the crop of the
	 * photo is written to it.
	 */
	private File path = null;

	@Override
	protected int getContentLayoutId() {
		return R.layout.layout_photo_fragment;
	}

	/**
	 * Null until a source has been chosen in the chooser; the file may not exist or hold the crop
	 * until saveToSD has finished.
	 */
	public File getPath() {
		return path;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the working file together with the view; the next choice in the chooser makes a
		// new one.
		if (path != null && path.exists()) {
			path.delete();
		}
	}

	/**
	 * The progress dialog can't be cancelled and is dismissed in both callbacks. On a success
	 * response the listener gets the src_com and src values, each empty if missing. On an error
	 * response or a network failure it gets two empty strings and a toast shows the message. The
	 * listener may be null.
	 */
	public void uploadFile(final OnUploadFileListener callBack) {
		ProgressUtils.showProgress(getChildFragmentManager(), "正在上传图片");
		ProgressUtils.setCancelable(false);
		JungRequestParam params = new JungRequestParam();
		params.addBodyParameter("file", path, "multipart/form-data");
		JuntHttpUtils.sendPostFileRequest(JuntHttpUtils.URL_UPLOAD, params, new JungRequestCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				super.onSuccess(responseInfo);
				ProgressUtils.dismiss();
				JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
				jungResponser.parse(jungResponser.getRootData());
				if (jungResponser.isSuccess()) {
					final JSONObject jsonObject = jungResponser.getContentData();
					final String imageUrl = jsonObject.optString("src_com", "");
					final String src = jsonObject.optString("src", "");
					if (callBack != null) {
						callBack.onUploadSuccess(imageUrl, src);
					}
				} else {
					ToastHelper.makeText(getActivity(), "" + jungResponser.getMessage(), Toast.LENGTH_SHORT);
					if (callBack != null) {
						callBack.onUploadSuccess("", "");
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				super.onFailure(e, s);
				ProgressUtils.dismiss();
				if (callBack != null) {
					callBack.onUploadSuccess("", "");
				}
				ToastHelper.makeText(getActivity(), "" + s, Toast.LENGTH_SHORT);
			}
		});
	}

	public ImageView getImageViewHead() {
		return imageViewHead;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		hideTitleBar();
		imageViewHead = (ImageView) view.findViewById(R.id.imageViewHead);
		imageViewHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
				builder.setItems(new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Each choice makes a new file named by the current time in milliseconds,
						// marked for deletion when the virtual machine exits.
						path = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
						path.deleteOnExit();
						if (i == 0) {
							// The camera writes its full-size photo straight into the working
							// file, which saveToSD later reads and replaces with the crop.
							Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(path));
							startActivityForResult(intent, TAKE_PICTURE);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent, PICK_PHOTO);
						}
					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * Request codes that tell the camera result from the gallery result in onActivityResult.
	 */
	private int TAKE_PICTURE = 0x000001;
	private int PICK_PHOTO = 0x000002;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, which leaves the image view as it was.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == TAKE_PICTURE) {
				// Here source and destination are the same file: Glide has fully decoded the photo
				// before the file is reopened for writing.
				displayPhoto(path.getPath());
				saveToSD(path);
			} else if (requestCode == PICK_PHOTO) {
				// A gallery pick resolves the returned uri to a file path. That file is only read;
				// the crop goes to the working file. A uri with no file path is read as it is.
				Uri uri = data.getData();
				String galleryPath = getUriPath(uri);
				displayPhoto(galleryPath);
				saveToSD(galleryPath != null ? new File(galleryPath) : uri);
			}
		}
	}


	private void displayPhoto(String path) {
	}

	/**
	 * Runs on a worker thread because Glide's get() blocks. Steps: Glide center-crops the image at
	 * source to 400x300, writes it to path as JPEG at quality 90, then posts the bitmap to
	 * imageViewHead on the handler's thread. On any error the stack trace is printed and the image
	 * view is left unchanged.
	 */
	private void saveToSD(final Object source) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Bitmap bitmap = Glide.with(getActivity()).load(source).asBitmap().centerCrop().into(400, 300).get();
					try {
						FileOutputStream fos = new FileOutputStream(path);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						fos.flush();
						fos.close();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								imageViewHead.setImageBitmap(bitmap);
							}
						});
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Resolves a uri to a filesystem path. A uri with no scheme or the file scheme gives its own
	 * path, and a content uri is looked up in the media store's data column. Any other scheme, a
	 * missing row or a missing column gives null, and so does null input.
	 */
	private String getUriPath(Uri uri) {
		String path = null;
		if (null != uri) {
			final String scheme = uri.getScheme();
			String data = null;
			if (scheme == null)
				data = uri.getPath();
			else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				data = uri.getPath();
			} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				Cursor cursor = getContext().getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
				if (null != cursor) {
					if (cursor.moveToFirst()) {
						int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						if (index > -1) {
							data = cursor.getString(index);
						}
					}
					// The cursor is closed whether or not a row was found.
					cursor.close();
				}
			}
			path = data;
		}
		return path;
	}

	public interface OnUploadFileListener {
		void onUploadSuccess(String imageUrl, String src);
	}
}
