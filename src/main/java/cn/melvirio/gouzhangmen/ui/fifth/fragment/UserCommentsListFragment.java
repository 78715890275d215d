/*
 * Lists the current user's comments from the history endpoint and opens a matching detail screen
 * when a row is tapped. The request sends userGuid with "type" "2". RefreshListViewFragment drives
 * the loading: it takes the URL and params from setUrl and setParams, turns each response into
 * rows through filterResponse, and shows the shared dataList through UserCommentsListAdapter.
 * Empty and end-of-list states use the two messages given here.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.melvirio.gouzhangmen.adapter.UserCommentsListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.UserCommentsList;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.ui.first.activity.NoteDetailActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemHeMaiDetailActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemQiuGouDetailActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemSecondHandDetailActivity;

import java.util.List;
import java.util.Map;

// 我的评论
public class UserCommentsListFragment extends RefreshListViewFragment<UserCommentsList> {

	@Override
	public ZmAdapter<UserCommentsList> setAdapter() {
		return new UserCommentsListAdapter(getActivity(), dataList);
	}

	@Override
	public View setEmptyView() {
		return null;
	}

	@Override
	public boolean setRefreshMode() {
		return true;
	}

	@Override
	public CharSequence setNoDataMsg() {
		return "暂无评论";
	}

	@Override
	public CharSequence setAllDataMsg() {
		return "已加载全部评论";
	}

	@Override
	public String setUrl() {
		return API.GetHistoryPush;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> map = API.getParams("userGuid", API.getUserId());
		// "2" selects comments on this shared endpoint; the likes list sends "3" to the same URL.
		map.put("type", "2");
		return map;
	}

	@Override
	public List<UserCommentsList> filterResponse(String json) {
		// When API.filterJson rejects the response, this returns null rather than an empty list.
		return API.filterJson(json) ? API.parseJson(json, UserCommentsList.class) : null;
	}

	@Override
	public void onItemClick(int position) {
		// Position 0 is ignored and the other positions are shifted down by one, so a tap at
		// position 3 reads dataList index 2.
		if (position > 0) {
			UserCommentsList comments = dataList.get(position - 1);
			// Each talktype from "1" to "4" picks one detail activity and passes t_OrderGuid to it
			// as "guid". Any other talktype opens nothing.
			if (TextUtils.equals(comments.talktype, "1")) {
				startActivity(new Intent(mActivity, SecondListItemHeMaiDetailActivity.class).putExtra("guid", comments.t_OrderGuid));
			} else if (TextUtils.equals(comments.talktype, "2")) {
				startActivity(new Intent(mActivity, SecondListItemQiuGouDetailActivity.class).putExtra("guid", comments.t_OrderGuid));
			} else if (TextUtils.equals(comments.talktype, "3")) {
				startActivity(new Intent(mActivity, SecondListItemSecondHandDetailActivity.class).putExtra("guid", comments.t_OrderGuid));
			} else if (TextUtils.equals(comments.talktype, "4")) {
				startActivity(new Intent(mActivity, NoteDetailActivity.class).putExtra("guid", comments.t_OrderGuid));
			}
		}
	}

}
