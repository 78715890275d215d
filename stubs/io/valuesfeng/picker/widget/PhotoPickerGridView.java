/*
 * Stand-in for the photo picker library (io.valuesfeng.picker.widget.PhotoPickerGridView), in the
 * form this app calls, which no registry serves: a grid of the picked photos, each with a delete
 * button, and an add cell while fewer than the maximum are picked. The add cell starts the system
 * picker (Intent.ACTION_GET_CONTENT, image/*) from the grid's Activity with the loader's request
 * code; the Activity hands the result back through addPhotos. getBase64Photos reads each photo
 * (content/file Uri, http(s) URL or file path), encodes it as JPEG in Base64 on a worker thread,
 * and gives the joined text to the listener on the UI thread. Cells use the app's layout
 * item_photo_picker_grid_view (iv_picker_add, iv_picker_del) unless the loader names another.
 */
package io.valuesfeng.picker.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.melvirio.gouzhangmen.R;
import io.valuesfeng.picker.listener.GetBase64PhotosListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerGridView extends GridView {

	public interface PhotoPickerImageLoader extends Serializable {

		void loadImage(String path, ImageView imageView);

		/** 删除一张图片之后调用 */
		void deletePic();

		/** 打开系统图片选择时的requestCode */
		int getRequestCode();

		/** 图片项布局，0为默认布局item_photo_picker_grid_view */
		int getLayoutId();
	}

	private final List<String> photos = new ArrayList<String>();
	private int max = 9;
	private PhotoPickerImageLoader loader;
	private final PhotoAdapter adapter = new PhotoAdapter();

	public PhotoPickerGridView(Context context) {
		this(context, null);
	}

	public PhotoPickerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "numColumns") == null) {
			setNumColumns(4);
		}
		setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 显示全部图片项，不在网格内滚动
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	public void setImageLoader(PhotoPickerImageLoader loader) {
		this.loader = loader;
		adapter.notifyDataSetChanged();
	}

	public void setMax(int max) {
		this.max = max;
		adapter.notifyDataSetChanged();
	}

	/** 添加图片，超过最大张数的部分不添加 */
	public void addPhotos(List<String> paths) {
		for (String path : paths) {
			if (photos.size() >= max) {
				break;
			}
			photos.add(path);
		}
		adapter.notifyDataSetChanged();
	}

	public int getPhotoSize() {
		return photos.size();
	}

	public void getBase64Photos(final Activity activity, final String separator,
			final GetBase64PhotosListener listener) {
		final List<String> paths = new ArrayList<String>(photos);
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				for (String path : paths) {
					String base64 = toBase64(activity, path);
					if (base64 != null) {
						if (sb.length() > 0) {
							sb.append(separator);
						}
						sb.append(base64);
					}
				}
				final String result = sb.toString();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.getBase64Photos(result);
					}
				});
			}
		}).start();
	}

	private static String toBase64(Context context, String path) {
		try {
			InputStream in;
			if (path.startsWith("http://") || path.startsWith("https://")) {
				in = new URL(path).openStream();
			} else if (path.contains("://")) {
				in = context.getContentResolver().openInputStream(Uri.parse(path));
			} else {
				in = new FileInputStream(path);
			}
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (bitmap == null) {
				Log.w("PhotoPickerGridView", "not an image: " + path);
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			Log.w("PhotoPickerGridView", "cannot read " + path, e);
			return null;
		}
	}

	/** 打开系统图片选择，结果回到所在Activity的onActivityResult */
	private void pickPhotos() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max - photos.size() > 1);
		((Activity) getContext()).startActivityForResult(intent, loader.getRequestCode());
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size() < max ? photos.size() + 1 : photos.size();
		}

		@Override
		public Object getItem(int position) {
			return position < photos.size() ? photos.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				int layoutId = loader == null || loader.getLayoutId() == 0 ? R.layout.item_photo_picker_grid_view
						: loader.getLayoutId();
				convertView = View.inflate(getContext(), layoutId, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_picker_add);
			View del = convertView.findViewById(R.id.iv_picker_del);
			if (position < photos.size()) {
				if (loader != null) {
					loader.loadImage(photos.get(position), iv);
				}
				iv.setOnClickListener(null);
				del.setVisibility(VISIBLE);
				del.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						photos.remove(position);
						notifyDataSetChanged();
						if (loader != null) {
							loader.deletePic();
						}
					}
				});
			} else {
				iv.setImageResource(R.drawable.btn_addpic_no);
				del.setVisibility(GONE);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (loader != null) {
							pickPhotos();
						}
					}
				});
			}
			return convertView;
		}
	}
}
