/*
 * Edits the user's personal signature and hands it back to the caller. The current text arrives in
 * the "autograph" extra and is placed in the field with the cursor at the end. The title bar's
 * save menu returns the new text in the "autograph" result extra with RESULT_OK; nothing is sent
 * to the server here.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar.OnClickMenuListener;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

public class UserAutographActivity extends ZmActivity {

	private EditText et_user_autograph;
	
	private String autograph;
	
	@Override
	public void initIntent(Intent intent) {
		autograph = intent.getStringExtra("autograph");
	}
	
	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
				.setBackImage(R.drawable.back_white)
				.setTitle("个性签名")
				.setMenuText("保存")
				.setMenuListener(new OnClickMenuListener() {
					
					@Override
					public void onClickMenu(View view) {
						saveUserAutograph();
					}
				})
				.create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_user_autograph);
	}

	@Override
	public void initView() {
		et_user_autograph = (EditText) findViewById(R.id.et_user_autograph);
		et_user_autograph.setText(autograph);
		// Puts the cursor after the existing text, so typing continues it.
		et_user_autograph.setSelection(et_user_autograph.getText().length());
	}

	@Override
	public void initData() {
	}
	
	private void saveUserAutograph() {
		// Empty input is refused with a message and the screen stays open, so the caller never
		// gets an empty signature from this screen.
		if (AtyUtils.isTextEmpty(et_user_autograph)) {
			AtyUtils.showShort(mActivity, "请输入个性签名", false);
			return;
		}
		autograph = AtyUtils.getText(et_user_autograph);
		setResult(RESULT_OK, new Intent().putExtra("autograph", autograph));
		finish();
	}
}
