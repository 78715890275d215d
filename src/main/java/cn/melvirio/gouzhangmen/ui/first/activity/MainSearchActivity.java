/*
 * Search entry screen that keeps a history of queries and sends each query to a results screen
 * picked by the "type" extra. History is a list of strings stored as JSON in ACache under the key
 * "data". It is loaded in initData and saved again each time a new query is added. Type 1 opens
 * MainSearchContentActivity, type 2 opens SecondSearchContentActivity, and type 4 opens
 * SearchTuanGoodsListActivity with the chosen category index. Type 4 also swaps the general search
 * bar for the goods search bar.
 */
package cn.melvirio.gouzhangmen.ui.first.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.HistorySearchAdapter;
import cn.melvirio.gouzhangmen.cache.ACache;
import cn.melvirio.gouzhangmen.listener.EditTextWatcher;
import cn.melvirio.gouzhangmen.popwin.SearchStylePop;
import cn.melvirio.gouzhangmen.ui.fourth.activity.SearchTuanGoodsListActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondSearchContentActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级首页搜索
 *
 */
public class MainSearchActivity extends ZmActivity implements
        View.OnClickListener, TextView.OnEditorActionListener {

	private ImageView iv_back;
	private EditText et_seach_content;
	private ListView lv_history_search;
	private TextView tv_clear_history_search;

	private TextView tv_goods;
	private EditText et_search_goods;
	private TextView tv_search_goods;

	/**
	 * Taken from the Intent, with 0 when absent. Only 1, 2 and 4 lead anywhere. For other values a
	 * query is still saved to history, but no screen opens.
	 */
	private int type;// 查看的Activity
	/**
	 * Category passed as "index" for type 4. It starts at 0 and changes only when a choice is made
	 * in SearchStylePop.
	 */
	private int index = 0;// 搜索类别
	private List<String> data;
	private HistorySearchAdapter adapter;
	private ACache acache;

	private LinearLayout ll_search;
	private LinearLayout ll_search_tuan_goods;
	private ImageView iv_back1;
	private ImageView iv_search_goods;

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_main_search);
	}

	@Override
	public void initIntent(Intent intent) {
		super.initIntent(intent);
		type = intent.getIntExtra("type", 0);
	}

	@Override
	public void initView() {
		// The clear-history button lives in a footer row added to the history list, not in the
		// activity layout.
		View view = View.inflate(mActivity, R.layout.list_top_view, null);
		tv_clear_history_search = (TextView) view.findViewById(R.id.tv_clear_history_search);
		tv_clear_history_search.setOnClickListener(this);

		acache = ACache.get(mActivity);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		et_seach_content = (EditText) findViewById(R.id.et_seach_content);
		et_seach_content.setOnEditorActionListener(this);

		ll_search_tuan_goods = (LinearLayout) findViewById(R.id.ll_search_tuan_goods);
		iv_back1 = (ImageView) findViewById(R.id.iv_back1);
		iv_back1.setOnClickListener(this);
		tv_goods = (TextView) findViewById(R.id.tv_goods);
		tv_goods.setOnClickListener(this);
		iv_search_goods = (ImageView) findViewById(R.id.iv_search_goods);
		et_search_goods = (EditText) findViewById(R.id.et_search_goods);
		et_search_goods.addTextChangedListener(new EditTextWatcher(et_search_goods, iv_search_goods));
		et_search_goods.setOnEditorActionListener(this);
		tv_search_goods = (TextView) findViewById(R.id.tv_search_goods);
		tv_search_goods.setOnClickListener(this);

		lv_history_search = (ListView) findViewById(R.id.lv_history_search);
		lv_history_search.addFooterView(view);

		if (type == 4) {
			ll_search.setVisibility(View.GONE);
			ll_search_tuan_goods.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Shared by both search fields and by the goods search button. It reads whichever TextView
		// is passed in. It depends on data and adapter from initData, so it must not run before
		// initData.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String value = AtyUtils.getText(v);
			if (TextUtils.isEmpty(value)) {
				AtyUtils.showShort(mActivity, "请输入搜索内容", false);
			} else {
				// Duplicates are skipped, so a query already in history is neither re-added nor
				// moved. A new one goes to the end and the whole list is rewritten to the cache.
				if (!data.contains(value)) {
					data.add(value);
					String arrString = JSON.toJSONString(data);
					acache.put("data", arrString);
					adapter.notifyDataSetChanged();
				}
				switch (type) {
				case 1:
					startActivity(new Intent(mActivity, MainSearchContentActivity.class).
							putExtra("searchcontent", value));
					break;
				case 2:
					startActivity(new Intent(mActivity, SecondSearchContentActivity.class).
							putExtra("searchcontent", value));
					break;
				case 4:
					startActivity(new Intent(mActivity, SearchTuanGoodsListActivity.class).
							putExtra("searchcontent", value).putExtra("index", index));
					break;
				}
				// Returning true consumes the search key. An empty query shows a toast and falls
				// through to false.
				return true;
			}
		}
		return false;
	}

	@Override
	public void initData() {
		data = new ArrayList<String>();
		String arrString = acache.getAsString("data");
		// With no cached string, the list stays empty and the adapter is bound to that list. Later
		// adds and clears change the same list the adapter shows.
		if (arrString != null) {
			data = JSON.parseArray(arrString, String.class);
		}
		adapter = new HistorySearchAdapter(mActivity, data);
		lv_history_search.setAdapter(adapter);
		lv_history_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String searchcontent = "";
				try {
					// A tap on the footer row gives a position equal to data.size(), for example 3
					// with three entries. get then throws, the catch leaves searchcontent empty,
					// and nothing opens.
					searchcontent = data.get(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(searchcontent)) {
					switch (type) {
					case 1:
						startActivity(new Intent(mActivity, MainSearchContentActivity.class).
								putExtra("searchcontent", searchcontent));
						break;
					case 2:
						startActivity(new Intent(mActivity, SecondSearchContentActivity.class).
								putExtra("searchcontent", searchcontent));
						break;
					case 4:
						startActivity(new Intent(mActivity, SearchTuanGoodsListActivity.class).
								putExtra("searchcontent", searchcontent).putExtra("index", index));
						break;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
		case R.id.iv_back1:
			finish();
			break;
		case R.id.tv_goods:
			new SearchStylePop(mActivity).showSearchStylePop(tv_goods, new SearchStylePop.OnSearchStyleListener() {

				@Override
				public void onSearchStyle(int id, String name) {
					index = id;
					tv_goods.setText(name);
				}
			});
			break;
		case R.id.tv_search_goods:
			// The button runs the same path as the keyboard search action, with a null KeyEvent,
			// on the goods field.
			onEditorAction(et_search_goods, EditorInfo.IME_ACTION_SEARCH, null);
			break;
		case R.id.tv_clear_history_search:
			// Clearing drops the cache key and empties the list in place. When the list is already
			// empty, nothing happens.
			if (data.size() > 0) {
				acache.remove("data");
				data.clear();
				adapter.setList(data);
			}
			break;
		}
	}
}
