/*
 * Small 200×120 popup holding one button that can be dragged around the screen. Tapping the button
 * opens a single-choice dialog of server entries, and a long press closes the popup. The chosen
 * entry, or a typed domain for the last entry, is shown on the button and in a toast. It is then
 * sent to Lua as ChooseServer JSON with the entry's index and the domain.
 */
package com.lanveria.scmj.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.tencent.tmgp.boyaa.scmj.R;

import java.util.TreeMap;

public class ShowChoosePopuWindow extends PopupWindowBase implements
		View.OnClickListener {
	private Activity context;
	private Button bt;
	/**
	 * The index of each label is the status code go_lua sends, and go_lua indexes this array with
	 * that status, so the status must be 0 to 3.
	 */
	private String[] items = new String[] { "正式", "测试", "外网测试", "自定义" };

	public ShowChoosePopuWindow(Activity context) {
		this.context = context;
		initView();
	}

	protected void initView() {
		View helpview = LayoutInflater.from(context.getApplicationContext())
				.inflate(R.layout.choose, null);
		bt = (Button) helpview.findViewById(R.id.sevrerbutton);
		bt.setOnClickListener(this);
		bt.setTextColor(Color.BLUE);
		bt.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				close();
				return true;
			}
		});
		// The drag starts once the finger moves more than 25 px on either axis from the press.
		// Setting down_x and down_y to -100 then pushes later moves past the threshold, so the
		// window follows the finger.
		bt.setOnTouchListener(new View.OnTouchListener() {
			int down_x = 0;
			int down_y = 0;

			@Override
			public boolean onTouch(final View v, MotionEvent event) {

				switch (event.getAction()) {

				case android.view.MotionEvent.ACTION_DOWN:
					down_x = Math.round(event.getRawX());
					down_y = Math.round(event.getRawY());
					break;

				case MotionEvent.ACTION_MOVE:
					int move_x = Math.round(event.getRawX());
					int move_y = Math.round(event.getRawY());
					// For example, a press at (300,400) followed by a move to (320,400) is within
					// 25 px and does nothing. A move to (330,400) places the window's top-left
					// corner at (230,300).
					if ((Math.abs(down_x - move_x) > 25)
							|| (Math.abs(down_y - move_y) > 25)) {
						down_x = -100;
						down_y = -100;
						popupWindow.update(move_x - 100, move_y - 100, 200, 120);
					}

					break;
				}
				// Returning false leaves the event unconsumed, so click and long-click still fire
				// on the button.
				return false;
			}
		});
		// Not focusable, so the popup does not take key focus from the activity below it.
		popupWindow = new PopupWindow(helpview, 200, 120, false);

	}

	@Override
	public void show(String postData, String mid) {
		// mWidth/2 - 100 centres the 200-px-wide window horizontally at the top edge.
		popupWindow.showAtLocation(context.getWindow().getDecorView(),
				Gravity.TOP | Gravity.LEFT, AppActivity.mActivity.mWidth/2-100, 0);
	}

	@Override
	public boolean close() {
		popupWindow.dismiss();
		return false;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.sevrerbutton) {
			new AlertDialog.Builder(AppActivity.mActivity)
					.setTitle("请选择服务器")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(items, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (which == 0) {
										go_lua(which, "main.example");
									} else if (which == 1) {
										go_lua(which, "192.168.100.144");
									} else if (which == 2) {
										go_lua(which, "staging.example");
									} else if (which == 3) {
										inputServer();
									}
								}

							}).setNegativeButton("取消", null).show();

		}
	}

	public void inputServer() {
		final EditText text = new EditText(AppActivity.mActivity);
		new AlertDialog.Builder(AppActivity.mActivity).setTitle("请输入域名")
				.setIcon(android.R.drawable.ic_dialog_info).setView(text)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String str = text.getText().toString().trim();
						// Input that is empty once trimmed is ignored; the rest is sent trimmed as status 3.
						if ((str != null) && !"".equals(str)) {
							go_lua(3,str);
						}
					}
				}).setNegativeButton("取消", null).show();

	}

	public void go_lua(int status,String domain) {
		// The button label changes to the chosen entry, so it keeps showing the last choice after
		// the dialog has gone.
		bt.setText(items[status]);
		Toast.makeText(AppActivity.mActivity,
				items[status]+" 域名："+domain, Toast.LENGTH_LONG).show();
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("status", status);
		map.put("ym", domain);
		JsonUtil serverJson = new JsonUtil(map);
		final String serverStr = serverJson.toString();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("ChooseServer",
						serverStr);
			}
		});
	}

}
