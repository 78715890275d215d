/* Stand-in for the photo picker library (io.valuesfeng.picker.listener.GetBase64PhotosListener): receives the picked photos as Base64 text. */
package io.valuesfeng.picker.listener;

public interface GetBase64PhotosListener {

	/** @param base64 各图片JPEG数据的Base64，以调用时给的分隔符连接 */
	void getBase64Photos(String base64);
}
