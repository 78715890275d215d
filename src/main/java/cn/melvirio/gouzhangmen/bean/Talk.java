/*
 * Holds one post with sender and recipient details, text, picture URLs, reply and praise counters,
 * and its list of replies. Reply repeats the per-message fields but has no counters and no list of
 * its own, so a thread is only one level deep.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

public class Talk implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String t_UserPic;
	public String t_NickName;
	public String t_UserMobile;
	public String t_Contents;
	public String t_FromUserGuid;
	public String toUserPic;
	public String toNickName;
	public String t_ToUserGuid;
	public String toUsermobile;
	public String t_DelState;
	public String t_Date;
	public String t_AssociateGuid;
	public String replycount;
	public String praisecount;
	public String ispraise;
	public List<String> pics;
	/**
	 * The field shares its name with the nested type; Java keeps field and type names apart, so
	 * both resolve.
	 */
	public List<Reply> Reply;

	/**
	 * Reply must implement Serializable itself, because serializing a Talk also serializes every
	 * Reply in its list.
	 */
	public static class Reply implements Serializable {
		private static final long serialVersionUID = 1L;
		public String Guid;
		public String t_UserPic;
		public String t_NickName;
		public String t_UserMobile;
		public String t_Contents;
		public String t_FromUserGuid;
		public String toUserPic;
		public String toNickName;
		public String t_ToUserGuid;
		public String toUsermobile;
		public String t_DelState;
		public String t_Date;
		public String t_AssociateGuid;
		public List<String> pics;
	}
}
