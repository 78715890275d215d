/*
 * Gets an image from the gallery or the camera for a subclass, with optional cropping. The buttons
 * of dialogUpload call fromAlbum or fromCamera, and each starts another activity under its own
 * request code. onActivityResult dispatches on that code: a picked or captured image is decoded
 * downsampled and handed, with its Uri and file path, to getImageBitmap(Uri, String, Bitmap). A
 * crop started through cuttingImage comes back as getImageBitmap(Bitmap). cameraUri links
 * fromCamera to the camera result and is kept in the instance state, so a recreated activity still
 * finds it.
 */
package cn.melvirio.gouzhangmen.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.dialog.BaseDialog;
import cn.melvirio.gouzhangmen.runtimepermissions.PermissionsManager;
import cn.melvirio.gouzhangmen.runtimepermissions.PermissionsResultAction;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 选择图片的 Activity 基类：dialogUpload 让用户从相册选择或拍照，得到的图片交给
 * getImageBitmap(Uri, String, Bitmap)；子类可再调用 cuttingImage 裁剪，裁剪结果交给
 * getImageBitmap(Bitmap)。
 */
public abstract class ZmImageActivity extends ZmActivity {

	// 请求码，与子类自己用的请求码错开
	private static final int REQUEST_CODE_ALBUM = 1001;
	private static final int REQUEST_CODE_CAMERA = 1002;
	private static final int REQUEST_CODE_CUT = 1003;
	// 选出的图片解码后长边不超过这个像素数
	private static final int MAX_SIZE = 1280;

	/** 选择图片来源的底部对话框 */
	protected UploadImageDialog dialogUpload;
	/** 拍照保存的位置 */
	private Uri cameraUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is built after super.onCreate, so dialogUpload is null until this point.
		dialogUpload = new UploadImageDialog(this);
		if (savedInstanceState != null) {
			// Restoring the Uri matters if the activity is recreated while the camera app is open;
			// otherwise the camera result would find cameraUri null and drop the photo.
			cameraUri = savedInstanceState.getParcelable("cameraUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in onCreate.
		outState.putParcelable("cameraUri", cameraUri);
	}

	/**
	 * 从相册或相机得到图片
	 * 
	 * @param imageUri
	 *            图片的 Uri
	 * @param imagePath
	 *            图片文件路径，查不到时为 null
	 * @param imageBitmap
	 *            解码后的图片，失败时为 null
	 */
	public abstract void getImageBitmap(Uri imageUri, String imagePath, Bitmap imageBitmap);

	/**
	 * 得到 cuttingImage 裁剪后的图片
	 */
	public abstract void getImageBitmap(Bitmap imageBitmap);

	/**
	 * 裁剪图片，结果交给 getImageBitmap(Bitmap)
	 * 
	 * @param scale
	 *            是否按比例缩放
	 * @param aspectX
	 *            aspectY 裁剪框宽高比
	 * @param outputX
	 *            outputY 输出图片的宽高
	 */
	public void cuttingImage(boolean scale, Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("scale", scale);
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		// The crop result is read first from the "data" extra that return-data requests; if it is
		// absent, onActivityResult decodes the returned data Uri instead.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CUT);
	}

	/**
	 * 图片转为 JPEG 的 Base64 字符串，用于上传
	 */
	public String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The bitmap is compressed at quality 80, and NO_WRAP keeps the Base64 text on a single
		// line with no line breaks.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	// 从相册选择
	private void fromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The pick result carries the chosen image's content Uri in data.getData().
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, REQUEST_CODE_ALBUM);
	}

	// 拍照，照片存入系统相册；Android 10 以下写相册要存储权限
	private void fromCamera() {
		// The permission list depends on the SDK level: on 28 both permissions are requested, and
		// from 29 only CAMERA.
		String[] permissions = Build.VERSION.SDK_INT < 29
				? new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }
				: new String[] { Manifest.permission.CAMERA };
		PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissions,
				new PermissionsResultAction() {
					@Override
					public void onGranted() {
						// An empty MediaStore row is inserted to get a content Uri for the camera
						// to write into; if the capture does not return RESULT_OK,
						// onActivityResult deletes this row.
						cameraUri = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
						startActivityForResult(intent, REQUEST_CODE_CAMERA);
					}

					@Override
					public void onDenied(String permission) {
						// The same message is shown whichever permission is passed in.
						AtyUtils.showShort(mActivity, "请开启相机权限", true);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; a cancelled album pick or crop is simply ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ALBUM:
				if (data != null && data.getData() != null) {
					getImage(data.getData());
				}
				break;
			case REQUEST_CODE_CAMERA:
				// A capture with EXTRA_OUTPUT is handled through the saved cameraUri, not through
				// the returned intent.
				if (cameraUri != null) {
					getImage(cameraUri);
				}
				break;
			case REQUEST_CODE_CUT:
				if (data != null) {
					Bitmap bitmap = data.getParcelableExtra("data");
					if (bitmap == null && data.getData() != null) {
						bitmap = decodeBitmap(data.getData());
					}
					if (bitmap != null) {
						getImageBitmap(bitmap);
					}
				}
				break;
			}
		} else if (requestCode == REQUEST_CODE_CAMERA && cameraUri != null) {
			getContentResolver().delete(cameraUri, null, null);
			cameraUri = null;
		}
	}

	private void getImage(Uri uri) {
		// The path and the bitmap may each be null on their own, for example when the DATA column
		// is empty but decoding succeeds.
		getImageBitmap(uri, getImagePath(uri), decodeBitmap(uri));
	}

	// 查询 Uri 对应的文件路径
	private String getImagePath(Uri uri) {
		String path = null;
		// If the query returns no cursor or an empty one, path stays null; the cursor is closed
		// only when it is non-null.
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	// 解码图片，按 2 的倍数缩小到长边不超过 MAX_SIZE
	private Bitmap decodeBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels; the stream is then
			// consumed, which is why it is opened again below.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// The sample size doubles until the long side fits: a 4000x3000 image gives 4000,
			// 2000, then 1000 at size 4, which decodes to about 1000x750. If the bounds pass
			// fails, outWidth and outHeight are -1 and the loop does not run.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			AtyUtils.e("读取图片", e);
			return null;
		}
	}

	/**
	 * 选择图片来源的底部对话框：相册、拍照、取消
	 */
	public class UploadImageDialog extends BaseDialog {

		public UploadImageDialog(Context context) {
			super(context);
		}

		@Override
		public Dialog initDialog(Context context) {
			View view = View.inflate(context, R.layout.dialog_default_upload_img, null);
			view.findViewById(R.id.tv_upload_from_album).setOnClickListener(this);
			view.findViewById(R.id.tv_upload_from_camera).setOnClickListener(this);
			view.findViewById(R.id.tv_upload_cancel).setOnClickListener(this);
			return initMatchDialog(view, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
		}

		@Override
		public void onClick(View v) {
			// Every button closes the dialog first; the cancel button does nothing else.
			dismissDialog();
			switch (v.getId()) {
			case R.id.tv_upload_from_album:
				fromAlbum();
				break;
			case R.id.tv_upload_from_camera:
				fromCamera();
				break;
			}
		}
	}
}
