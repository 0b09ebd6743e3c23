/*
 * Shows a list of string-map tags as clickable TagView children in a FlowLayout, with an optional
 * trailing EditText for typing new tags. setTags or initTags stores the list, and buildTags then
 * recreates every child view from it. Typed text becomes a map with the name key and id "-1" and
 * goes through addTagFromEditText, then addTag, then inflateTagView. Removals go through
 * removeTag, which rebuilds the children when the list empties. mTags is the shared state, so it
 * must be set before any add or remove; the OnTagsChanged listener receives that same list.
 */
package com.norvitia.lib.tagview.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagListView extends FlowLayout implements View.OnClickListener {
	/**
	 * Each tag is a map holding at least the Key_Name and Key_Id entries. Lookups and removals
	 * compare maps by content, so two tags with equal entries count as the same tag.
	 */
	private ArrayList<Map<String, String>> mTags;
	private int mTagViewBackgroundResId;
	private int mTagViewTextColorResId;
	private OnTagClickListener mOnTagClickListener;
	/**
	 * True by default, so a tap deletes the tag and each tag shows a close icon unless
	 * setDeleteMode(false) is called first.
	 */
	private boolean mIsDeleteMode = true;
	private boolean mIsInputMode = false;
	private OnTagsChanged onTagsChanged;
	private EditText etHint;
	private String exceedMaxTip = "";
	/**
	 * Values of zero or below mean no limit; checkExceedMaxNum only acts when this is positive.
	 */
	private int maxTagNum = -1;
	private String tagHint = "The TagList is empty~";
	/**
	 * These hold the map keys read for every tag; setKeys changes them, so call it before any tags
	 * are added.
	 */
	private String Key_Name = "name";
	private String Key_Id = "uid";
	/**
	 * Appended to the hint while no tags exist, so the empty field's hint is much longer than the
	 * plain hint text.
	 */
	private String whiteSpaces = "                                                                                                                         ";

	public TagListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TagListView(Context context) {
		super(context);
		init();
	}

	private void init() {
	}

	/**
	 * Adopts the caller's list itself rather than a copy, so later adds and removes change the
	 * caller's list. The notify flag is not read.
	 */
	public void initTags(ArrayList<Map<String, String>> tags, boolean notify) {
		mTags = tags;
		buildTags();
	}

	public void setMaxTagNum(int max) {
		this.maxTagNum = max;
	}

	public void setExceedTip(String ex) {
		this.exceedMaxTip = ex;
	}

	/**
	 * Rebuilds everything: removes all children and makes a fresh etHint with new listeners. In
	 * input mode the field is always added; otherwise a disabled field appears only as an
	 * empty-list placeholder, and inflateTagView removes it again.
	 */
	private void buildTags() {
		removeAllViews();
		etHint = new EditText(getContext());
		etHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		etHint.setTextColor(0x88000000);
		etHint.setHintTextColor(0x33000000);
		etHint.setBackgroundColor(0x00FFFFFF);
		etHint.setHint(tagHint);
		etHint.setSingleLine(true);
		etHint.setImeOptions(EditorInfo.IME_ACTION_DONE);
		int margin = getResources().getDimensionPixelSize(
				R.dimen.tag_topbottome_margin);
		etHint.setPadding(0, margin, 0, margin);
		etHint.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The Done action commits the trimmed text as a new tag with id "-1" and hides the
				// keyboard; blank text is left to the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String value = v.getText().toString().trim();
					if (value.length() > 0) {
						Map<String, String> m = new HashMap<String, String>();
						m.put(Key_Name, v.getText().toString().trim());
						m.put(Key_Id, "-1");
						v.setText("");
						addTagFromEditText(m);

						InputMethodManager imm = (InputMethodManager) v
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						return true;
					}
				}
				return false;
			}
		});

		etHint.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				try {
					if (v == etHint
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						// backspace on an empty field removes the last tag
						if (keyCode == KeyEvent.KEYCODE_DEL) {
							if (etHint.getText().toString().length() == 0) {
								if (mTags.size() > 0) {
									Map<String, String> m = mTags
											.get(mTags.size() - 1);
									delAndNotifi(m);
									return true;
								}
							}
						}

						// Enter commits text the same way as the Done action. Any exception in
						// this listener is swallowed, and the key is then reported as unhandled.
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
							TextView t = (TextView) v;
							String value = t.getText().toString().trim();
							if (value.length() > 0) {
								Map<String, String> m = new HashMap<String, String>();
								m.put(Key_Name, t.getText().toString().trim());
								m.put(Key_Id, "-1");
								t.setText("");
								addTagFromEditText(m);

								InputMethodManager imm = (InputMethodManager) v
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(),
										0);
								return true;
							}
						}
						return false;
					}
				} catch (Exception e) {
				}
				return false;
			}
		});
		etHint.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Scans from the end for a separator. A newline commits the rest as a tag and
				// hides the keyboard. A space, ASCII comma or full-width comma commits without
				// hiding it. If only blanks remain, the separator is just dropped and the scan
				// goes on; for example, "a b" commits the name "ab".
				for (int i = s.length(); i > 0; i--) {
					if (s.subSequence(i - 1, i).toString().equals("\n")) {
						s.replace(i - 1, i, "");
						if (s.toString().trim().length() > 0) {
							Map<String, String> m = new HashMap<String, String>();
							m.put(Key_Name, s.toString().trim());
							m.put(Key_Id, "-1");
							etHint.setText("");
							addTagFromEditText(m);
							InputMethodManager imm = (InputMethodManager) etHint
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									etHint.getWindowToken(), 0);
							return;
						}
					}
					if (s.subSequence(i - 1, i).toString().equals(" ")
							|| s.subSequence(i - 1, i).toString().equals(",")
							|| s.subSequence(i - 1, i).toString().equals("，")) {
						s.replace(i - 1, i, "");
						if (s.toString().trim().length() > 0) {
							Map<String, String> m = new HashMap<String, String>();
							m.put(Key_Name, s.toString().trim());
							m.put(Key_Id, "-1");
							etHint.setText("");
							addTagFromEditText(m);
							return;
						}
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		// The disabled placeholder lets an empty read-only list show tagHint instead of nothing.
		if (mIsInputMode) {
			addView(etHint);
		} else {
			if (mTags.size() == 0) {
				etHint.setEnabled(false);
				addView(etHint);
			}
		}
		checkFirstItem();
		if (mTags.size() > 0) {
			for (int i = 0; i < mTags.size(); i++) {
				inflateTagView(mTags.get(i), false);
			}
			checkExceedMaxNum();
		}
	}

	private void checkExceedMaxNum() {
		// Example: with maxTagNum 3 and three tags, the field is disabled and shows exceedMaxTip.
		// Removing one tag enables it again and restores tagHint.
		if (mIsInputMode && maxTagNum > 0) {
			if (mTags.size() >= maxTagNum) {
				etHint.setHint(exceedMaxTip);
				etHint.setEnabled(false);
			} else {
				etHint.setEnabled(true);
				if (mTags.size() == 0) {
					etHint.setHint(tagHint + whiteSpaces);
				} else {
					etHint.setHint(tagHint);
				}
			}
		}
	}

	private void delAndNotifi(Map<String, String> m) {
		removeTag(m);
		if (onTagsChanged != null) {
			onTagsChanged.onTagsChanged(mTags);
		}
	}

	/**
	 * A typed name that matches an existing tag replaces it: a real id (not "-1") is copied onto
	 * the new map, the old entry is removed and the new one is added at the end. OnTagsChanged
	 * fires only when the name is new.
	 */
	private void addTagFromEditText(Map<String, String> m) {
		boolean isRepeat = false;
		for (int i = 0; i < mTags.size(); i++) {
			if (mTags.get(i).get(Key_Name).equals(m.get(Key_Name))) {
				if (!mTags.get(i).get(Key_Id).equals("-1")) {
					m.put(Key_Id, mTags.get(i).get(Key_Id));
				}
				removeTag(mTags.get(i));
				addTag(m);
				isRepeat = true;
			}
		}
		if (!isRepeat) {
			addTag(m);
			if (onTagsChanged != null) {
				onTagsChanged.onTagsChanged(mTags);// 通知外部list改变
			}
		}
	}

	private void checkFirstItem() {
		if (mIsInputMode) {
			if (mTags.size() == 0) {
				etHint.setHint(tagHint + whiteSpaces);
			} else {
				etHint.setHint(tagHint);
			}
		}
	}

	private void inflateTagView(Map<String, String> m, boolean animate) {
		TagView itemView = (TagView) View.inflate(getContext(), R.layout.tag,
				null);
		itemView.setText(m.get(Key_Name));
		itemView.setTag(m);
		// A resource id of zero or below means unset. Text then uses a fixed translucent black,
		// and the background falls back to tag_bg, which is stored for later tags.
		if (mTagViewTextColorResId <= 0) {
			itemView.setTextColor(0xcc000000);
		} else {
			itemView.setTextColor(getResources().getColor(mTagViewTextColorResId));
		}
		if (mTagViewBackgroundResId <= 0) {
			mTagViewBackgroundResId = R.drawable.tag_bg;
			itemView.setBackgroundResource(mTagViewBackgroundResId);
		}
		// In delete mode the close icon is drawn at the right end, and the right padding is set to
		// 5dp.
		if (mIsDeleteMode) {
			int ri = 5;
			int r = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, ri, getContext().getResources()
							.getDisplayMetrics());

			itemView.setPadding(itemView.getPaddingLeft(),
					itemView.getPaddingTop(), r, itemView.getPaddingBottom());
			itemView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.forum_tag_close, 0);
		}
		itemView.setBackgroundResource(mTagViewBackgroundResId);
		itemView.setOnClickListener(this);

		// in input mode the EditText stays the last child
		if (mIsInputMode) {
			addView(itemView, getChildCount() - 1);
		} else {
			// Outside input mode the only EditText is the empty-list placeholder, so it goes once
			// a real tag exists.
			removeView(etHint);
			addView(itemView);
		}
	}

	public void onClick(View v) {
		if (v instanceof TagView) {
			@SuppressWarnings("unchecked")
			Map<String, String> m = (Map<String, String>) v.getTag();
			// A tap is reported to the click listener, and removes the tag only in delete mode.
			if (mOnTagClickListener != null) {
				mOnTagClickListener.onTagClick((TagView) v, m);
			}
			if (mIsDeleteMode) {
				delAndNotifi(m);
			}
		}
	}

	public void addTag(Map<String, String> m) {
		addTag(m, false);
	}

	public void addTag(Map<String, String> m, boolean animate) {
		// Appends to mTags before inflating the view, so the hint and limit checks see the new
		// count.
		mTags.add(m);
		checkFirstItem();
		inflateTagView(m, animate);
		checkExceedMaxNum();
	}

	public void addTags(List<Map<String, String>> m) {
		addTags(m, false);
	}

	public void addTags(List<Map<String, String>> m, boolean animate) {
		for (int i = 0; i < m.size(); i++) {
			addTag(m.get(i), animate);
		}
	}

	public void setTags(ArrayList<Map<String, String>> m) {
		setTags(m, false);
	}

	/**
	 * Copies the entries into this view's own list, unlike initTags. A null or empty argument
	 * leaves an empty list and shows the empty state.
	 */
	public void setTags(ArrayList<Map<String, String>> m, boolean animate) {
		if (mTags == null) {
			mTags = new ArrayList<Map<String, String>>();
		}
		mTags.clear();
		if (m != null && m.size() > 0) {
			for (int i = 0; i < m.size(); i++) {
				mTags.add(m.get(i));
			}
		}
		buildTags();
	}

	public void updateDisplay() {
		buildTags();

	}

	/**
	 * Returns the live list; changing it directly does not update the child views until
	 * updateDisplay is called.
	 */
	public List<Map<String, String>> getTags() {
		return mTags;
	}

	/**
	 * Returns the trimmed text not yet committed as a tag, or null before buildTags has created
	 * the field.
	 */
	public String getUnAddedTag() {
		if (etHint != null) {
			return etHint.getText().toString().trim();
		} else {
			return null;
		}
	}

	public interface OnTagClickListener {
		public void onTagClick(TagView view, Map<String, String> m);
	}

	public interface OnTagsChanged {
		public void onTagsChanged(ArrayList<Map<String, String>> m);
	}

	public View getViewByTag(Map<String, String> m) {
		return findViewWithTag(m);
	}

	/**
	 * The view is found by its tag object, which is the map itself, so content-equal maps resolve
	 * to the same view.
	 */
	public void removeTag(Map<String, String> m) {
		mTags.remove(m);
		removeView(getViewByTag(m));
		checkFirstItem();
		// When the last tag goes, a full rebuild restores the placeholder or the padded hint.
		if (mTags.size() == 0) {
			buildTags();
		}
		checkExceedMaxNum();
	}

	public void setOnTagChangeListener(OnTagsChanged onTagsChanged) {
		this.onTagsChanged = onTagsChanged;
	}

	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		this.mOnTagClickListener = onTagClickListener;
	}

	public void setTagViewBackgroundRes(int tagViewBackgroundRes) {
		this.mTagViewBackgroundResId = tagViewBackgroundRes;
	}

	public void setTagViewTextColorRes(int tagViewTextColorRes) {
		this.mTagViewTextColorResId = tagViewTextColorRes;
	}

	public void setDeleteMode(boolean isDeleteMode) {
		this.mIsDeleteMode = isDeleteMode;
	}

	/**
	 * Read only by buildTags, checkFirstItem, checkExceedMaxNum and inflateTagView, so it should
	 * be set before the tags are set.
	 */
	public void setIsInputMode(boolean isInput) {
		this.mIsInputMode = isInput;
	}

	public void setHint(String hint) {
		tagHint = hint;
	}

	public void setKeys(String name, String id) {
		Key_Name = name;
		Key_Id = id;
	}
}
