/*
 * Wraps a single text string in a Serializable holder.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class NoteDetailItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String t_text;
}
