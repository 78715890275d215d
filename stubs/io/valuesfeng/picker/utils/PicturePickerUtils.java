/*
 * Stand-in for the photo picker library (io.valuesfeng.picker.utils.PicturePickerUtils), in the
 * form this app calls, which no registry serves: reads the pictures picked with the system picker
 * (Intent.ACTION_GET_CONTENT) from the result intent.
 */
package io.valuesfeng.picker.utils;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class PicturePickerUtils {

	/**
	 * 选中的图片：多选在ClipData中，单选在data中
	 * 
	 * @return 各图片Uri的字符串，之后经ContentResolver读取（PhotoPickerGridView.getBase64Photos）
	 */
	public static List<String> obtainResult(ContentResolver resolver, Intent data) {
		List<String> photos = new ArrayList<String>();
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				if (clip.getItemAt(i).getUri() != null) {
					photos.add(clip.getItemAt(i).getUri().toString());
				}
			}
		} else if (data.getData() != null) {
			photos.add(data.getData().toString());
		}
		return photos;
	}
}
