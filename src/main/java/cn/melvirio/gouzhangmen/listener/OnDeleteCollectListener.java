/*
 * Callback receiving the list position and id of an entry to delete.
 */
package cn.melvirio.gouzhangmen.listener;

public interface OnDeleteCollectListener {

	void deleteCollect(int position, String id);
}
