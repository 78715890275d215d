/*
 * Holds version information: a version string, content text and a downsrc string, with no
 * comparison logic.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class Version implements Serializable {
	private static final long serialVersionUID = 1L;
	public String version;
	public String content;
	public String downsrc;
}
