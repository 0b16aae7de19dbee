/*
 * Provides a hidden native text field for Lua: a 1×1 focusable popup at the bottom of the screen
 * that holds an EditText. show fills it from ConstantValue.textValue, puts the cursor at the end
 * and raises the keyboard after 100 ms. Every text change, and the dismissal itself, sends the
 * full text to Lua as ShowEditText JSON under textValue. The Done action, Enter key-down and the
 * Back key close the popup.
 */
package com.lanveria.scmj.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;
import com.tencent.tmgp.boyaa.scmj.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class ShowEditTextPopuWindow extends PopupWindowBase {
	private Activity context;
	private EditText editText;

	public ShowEditTextPopuWindow(Activity context) {
		this.context = context;
		initView();
	}

	protected void initView() {
		View helpview = LayoutInflater.from(context.getApplicationContext())
				.inflate(R.layout.showedittext, null);
		editText = (EditText) helpview.findViewById(R.id.show_text);
		// Returning false leaves the touch unconsumed, so the EditText still handles it in the
		// normal way.
		editText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击时不作任何响应
				
				return false;
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The Done action comes from the soft keyboard, and the else branch catches a
				// hardware Enter key-down, where event is non-null. Both hide the keyboard and
				// close, and returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					close();
					return true;
				} else if(event!=null&&event.getAction()==KeyEvent.ACTION_DOWN&&event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					close();
					return true;
				}
				return false;
			}
		});
		// afterTextChanged runs after each edit and sends the whole current text, not the change.
		// The setText call in show also triggers it, so opening the field sends the seeded value.
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("textValue", editText.getText());
				JsonUtil textValueJson = new JsonUtil(map);
				final String textValueStr = textValueJson.toString();
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						HandMachine.getHandMachine().luaCallEvent("ShowEditText",
								textValueStr);
					}
				});
			}
		});
		editText.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// onKey runs for both the press and the release of Back, and returning false lets
				// the key keep propagating.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					close();
				}
				return false;
			}
		});
		// At 1×1 px the window is effectively invisible; focusable true is what lets the EditText
		// receive keyboard input.
		popupWindow = new PopupWindow(helpview,1,1, true);
		helpview.setFocusableInTouchMode(true);
		popupWindow.setContentView(helpview);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Sending the text on dismissal gives Lua the final value however the popup
				// closed, whether by Done, Enter, Back or an outside touch.
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("textValue", editText.getText());
				JsonUtil textValueJson = new JsonUtil(map);
				final String textValueStr = textValueJson.toString();
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						HandMachine.getHandMachine().luaCallEvent("ShowEditText",
								textValueStr);
					}
				});
			
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void show(String postData, String mid) {
		popupWindow.showAtLocation(context.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		if (editText != null) {
			editText.setText(ConstantValue.textValue);
			editText.requestFocus();
			// ConstantValue.textValue must be non-null here; its length puts the cursor after the
			// last character.
			editText.setSelection(ConstantValue.textValue.length());
			// 延迟弹出软键盘
			final Timer timer = new Timer();
		      timer.schedule(new TimerTask() {
		         public void run() {   
		        		InputMethodManager imm = (InputMethodManager) context
		        				.getSystemService(Context.INPUT_METHOD_SERVICE);//打开键盘
		        		 imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,
		        				 InputMethodManager.HIDE_IMPLICIT_ONLY); 
		        		imm.showSoftInput(editText, 0);
		        		timer.cancel();
		         }
		      }, 100);
			
		}
	}

	@Override
	public boolean close() {
		popupWindow.dismiss();
		// Always returns false, so closePopupWindow reports false for this popup even when it was
		// showing.
		return false;
	}
}
