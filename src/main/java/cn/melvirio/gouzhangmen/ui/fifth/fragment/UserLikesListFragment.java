/*
 * Lists the user's likes from the same history endpoint as the comments list, with "type" "3", and
 * routes a tapped row to a detail screen by its talktype. RefreshListViewFragment loads the data
 * through these hooks into the shared dataList, which UserLikesListAdapter displays. Unlike the
 * comments list, setRefreshMode returns false here.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.melvirio.gouzhangmen.adapter.UserLikesListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.UserLikesList;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.ui.first.activity.NoteDetailActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemHeMaiDetailActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemQiuGouDetailActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemSecondHandDetailActivity;

import java.util.List;
import java.util.Map;

// 我的点赞
public class UserLikesListFragment extends RefreshListViewFragment<UserLikesList> {

	@Override
	public ZmAdapter<UserLikesList> setAdapter() {
		return new UserLikesListAdapter(getActivity(), dataList);
	}

	@Override
	public View setEmptyView() {
		return null;
	}

	@Override
	public boolean setRefreshMode() {
		return false;
	}

	@Override
	public CharSequence setNoDataMsg() {
		return "暂无点赞";
	}

	@Override
	public CharSequence setAllDataMsg() {
		return "已加载全部点赞";
	}

	@Override
	public String setUrl() {
		return API.GetHistoryPush;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> map = API.getParams("userGuid", API.getUserId());
		// "3" selects likes; the comments list sends "2" with the same userGuid.
		map.put("type", "3");
		return map;
	}

	@Override
	public List<UserLikesList> filterResponse(String json) {
		// Returns null instead of an empty list when API.filterJson rejects the JSON.
		return API.filterJson(json) ? API.parseJson(json, UserLikesList.class) : null;
	}

	@Override
	public void onItemClick(int position) {
		// Position 0 maps to no item, so position n reads dataList index n - 1; for example,
		// position 1 reads the first like.
		if (position > 0) {
			UserLikesList likes = dataList.get(position - 1);
			// talktype "1", "2", "3" and "4" open the four detail activities, each with
			// t_OrderGuid as "guid". A like with any other talktype does nothing when tapped.
			if (TextUtils.equals(likes.talktype, "1")) {
				startActivity(new Intent(mActivity, SecondListItemHeMaiDetailActivity.class).putExtra("guid", likes.t_OrderGuid));
			} else if (TextUtils.equals(likes.talktype, "2")) {
				startActivity(new Intent(mActivity, SecondListItemQiuGouDetailActivity.class).putExtra("guid", likes.t_OrderGuid));
			} else if (TextUtils.equals(likes.talktype, "3")) {
				startActivity(new Intent(mActivity, SecondListItemSecondHandDetailActivity.class).putExtra("guid", likes.t_OrderGuid));
			} else if (TextUtils.equals(likes.talktype, "4")) {
				startActivity(new Intent(mActivity, NoteDetailActivity.class).putExtra("guid", likes.t_OrderGuid));
			}
		}
	}

}
