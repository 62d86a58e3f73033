/*
 * An EditText that sets itself up as an email, password, password-confirmation or stricter
 * password field. As the user types, it shows a check or cross icon on the right and records the
 * result in isChecked. Nothing is validated until one of the two setup methods is called; they set
 * the length and Hangul filters, the input type and a TextWatcher, and they store the callback
 * that is told when the state is re-evaluated. A password field and its confirmation field are
 * linked through mEtPasswd, so typing in the password field also updates the confirmation field's
 * icon and state. Every watcher strips spaces after each change.
 */
package com.fenvozo.stovesdkcore.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class StoveEditText extends EditText {

	public static final int TYPE_EMAIL = 0;
	public static final int TYPE_PASSWORD = 1;
	public static final int TYPE_PASSWORD_CONFIRM = 2;
	public static final int TYPE_SAFE_PASSWORD = 3;

	/**
	 * Minimum lengths for the safe and plain password rules; PASSWD_MAX_LEN caps every password
	 * type through mFilterMaxLength.
	 */
	private static final int PASSWD_SAFE_MIN_LEN = 8;
	private static final int PASSWD_MIN_LEN = 6;
	private static final int PASSWD_MAX_LEN = 64;

	private static final int EMAIL_MAX_LEN = 50;

	private final InputFilter mFilterEmailLength = new InputFilter.LengthFilter(EMAIL_MAX_LEN);
	private final InputFilter mFilterMaxLength = new InputFilter.LengthFilter(PASSWD_MAX_LEN);
	/**
	 * The paired field: the confirmation field when set on a password field, and the password
	 * field when set on a confirmation field.
	 */
	private StoveEditText mEtPasswd;
	private StoveEditTextCallback editTextCallback;
	/**
	 * Result of the last validation by this field's watcher, or the value pushed in by the paired
	 * password field through setChecked.
	 */
	private boolean isChecked;

	public interface StoveEditTextCallback {
		public void onChecked();
	}

	public StoveEditText(Context context) {
		super(context);
	}

	public StoveEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StoveEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Strips every character outside the Hangul jamo and syllable ranges and returns true only if
	 * nothing is left, so "ab1" gives true and "a가" gives false; empty input returns false.
	 */
	public boolean validateHangle(CharSequence str) {
		if (str.length() == 0) {
			return false;
		}

		String pwStr = str.toString();
		String regex = "[^\u3131-\u3163\uac00-\ud7a3]*";
		pwStr = pwStr.replaceAll(regex, "");

		if (pwStr.length() < 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returning null accepts the edit and "" rejects it. The whole inserted range is checked, so
	 * pasting or composing "ab가" is rejected.
	 */
	private InputFilter passwdFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			String pwStr = null;
			
			// An empty source is a deletion, which is always accepted.
			if (end == 0) {
				return pwStr;
			}

			boolean ok = validateHangle(source.subSequence(start, end));
			if (ok) {
				pwStr = null;
			} else {
				pwStr = "";
			}

			return pwStr;
		}

	};

	private TextWatcher twEmail = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The callback is called without a null check here, so the email type needs a non-null
			// callback. It fires when the checked state flips, but clearing the field can fire it
			// twice, once here and once below.
			if (StoveUtils.checkEmail(s.toString())) {
				setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_check"), 0);
				if (isChecked == false) {
					isChecked = true;
					editTextCallback.onChecked();
				}
			} else {
				setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);
				if (isChecked == true) {
					isChecked = false;
					editTextCallback.onChecked();
				}
			}

			// Empty text removes the icon entirely instead of showing the cross.
			if (s.length() == 0) {
				setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				isChecked = false;
				editTextCallback.onChecked();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String contents = s.toString();
			if (contents.contains(" ")) {
				contents = contents.replaceAll(" ", "");
				// setText re-enters the watchers; the second pass has no spaces, so this branch
				// stops there, and setSelection puts the cursor back at the end.
				if (!s.toString().equals(contents)) {
					setText(contents);
					setSelection(contents.length());
				}
			}
		}
	};

	private TextWatcher twPassword = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			int len = s.length();
			if (len == 0) {
				isChecked = false;
				setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else if (s.length() < PASSWD_MIN_LEN) {
				isChecked = false;
				setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);
			} else {
				isChecked = true;
				setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_check"), 0);
			}

			// The paired confirmation field is marked checked only when this password passes the
			// length rule and both texts are equal and non-empty.
			if (mEtPasswd != null) {
				String pw = mEtPasswd.getText().toString();
				if (isChecked && !TextUtils.isEmpty(pw) && s.toString().equals(pw)) {
					mEtPasswd.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							S.getDrawableId(getContext(), "edit_check"), 0);
					mEtPasswd.setChecked(true);
				} else {
					mEtPasswd.setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);
					mEtPasswd.setChecked(false);
				}
			}

			// Exceptions from the callback are swallowed and do not reach the text change
			// dispatch.
			if (editTextCallback != null) {
				try {
					editTextCallback.onChecked();
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().contains(" ")) {
				String contents = s.toString().replaceAll(" ", "");
				if (!s.toString().equals(contents)) {
					setText(contents);
					setSelection(contents.length());
				}
			}
		}

	};

	/**
	 * Same flow as twPassword, with a minimum length of 8 and a content rule: for example
	 * "abc12345" is checked, while "abcdefgh" fails for lack of a digit.
	 */
	private TextWatcher mTwSafePasswd = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			int ilength = s.length();

			if (ilength == 0) {
				setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				isChecked = false;
			} else if (ilength < PASSWD_SAFE_MIN_LEN) {
				isChecked = false;
				setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);
			} else {
				// a safe password needs at least one digit and one latin letter
				int digitNum = s.toString().replaceAll("[\\D]", "").length();
				int engNum = s.toString().replaceAll("[^a-zA-Z]", "").length();
				isChecked = true;
				if (digitNum < 1) {
					isChecked = false;
				}
				if (engNum < 1) {
					isChecked = false;
				}
				if (isChecked) {
					setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_check"), 0);
				} else {
					setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);
				}
			}

			if (mEtPasswd != null) {
				String pw = mEtPasswd.getText().toString();
				if (isChecked && !TextUtils.isEmpty(pw) && s.toString().equals(pw)) {
					mEtPasswd.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							S.getDrawableId(getContext(), "edit_check"), 0);
					mEtPasswd.setChecked(true);
				} else {
					mEtPasswd.setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);
					mEtPasswd.setChecked(false);
				}
			}

			if (editTextCallback != null) {
				try {
					editTextCallback.onChecked();
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().contains(" ")) {
				String contents = s.toString().replaceAll(" ", "");
				if (!s.toString().equals(contents)) {
					setText(contents);
					setSelection(contents.length());
				}
			}
		}
	};

	/**
	 * Checks only equality with the paired password field, not its length rules; mEtPasswd must be
	 * set, which only setCallbackAndPassword does.
	 */
	private TextWatcher twPasswordConfirm = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 0) {
				setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				isChecked = false;
			} else if (mEtPasswd.getText().toString().equals(s.toString()) && s.toString().length() > 0) {
				setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_check"), 0);
				if (isChecked == false) {
					isChecked = true;
				}
			} else {
				setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);
				if (isChecked == true) {
					isChecked = false;
				}
			}

			if (editTextCallback != null) {
				try {
					editTextCallback.onChecked();
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().contains(" ")) {
				String contents = s.toString().replaceAll(" ", "");
				if (!s.toString().equals(contents)) {
					setText(contents);
					setSelection(contents.length());
				}
			}
		}
	};

	/**
	 * Replaces any earlier filters but adds a new watcher on each call. Every type other than
	 * TYPE_EMAIL and TYPE_SAFE_PASSWORD, TYPE_PASSWORD_CONFIRM included, gets the plain password
	 * watcher, and no paired field is set here.
	 */
	public void setTypeAndCallback(int type, StoveEditTextCallback callback) {
		
		editTextCallback = callback;
		setSingleLine();
		
		if (type == TYPE_EMAIL) {
			setFilters(new InputFilter[] { mFilterEmailLength });
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			addTextChangedListener(twEmail);
		} else {
			if (type == TYPE_SAFE_PASSWORD) {
				setFilters(new InputFilter[] { mFilterMaxLength, passwdFilter });
				// Keeps the IME from opening its full-screen extract editor.
				setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				setTransformationMethod(PasswordTransformationMethod.getInstance());
				addTextChangedListener(mTwSafePasswd);
			} else {
				setFilters(new InputFilter[] { mFilterMaxLength, passwdFilter });
				setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				setTransformationMethod(PasswordTransformationMethod.getInstance());
				addTextChangedListener(twPassword);
			}
		}
	}

	/**
	 * Stores the paired field before any typing can reach the watchers that read it. A type
	 * outside the three password types adds no watcher, but the field is still set up as a masked
	 * password field.
	 */
	public void setCallbackAndPassword(int type, StoveEditTextCallback callback, StoveEditText etPasswordConfirm) {	
		
		editTextCallback = callback;
		mEtPasswd = etPasswordConfirm;
		
		if (type == TYPE_PASSWORD) {
			addTextChangedListener(twPassword);
		} else if (type == TYPE_SAFE_PASSWORD) {
			addTextChangedListener(mTwSafePasswd);
		} else if (type == TYPE_PASSWORD_CONFIRM) {
			addTextChangedListener(twPasswordConfirm);
		}
		setSingleLine();
		setFilters(new InputFilter[] { mFilterMaxLength, passwdFilter });
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		setTransformationMethod(PasswordTransformationMethod.getInstance());
		setPrivateImeOptions("defaultInputmode=english;");
	}

	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * Called by the paired password field so that the confirmation field's state follows the
	 * password field's checks.
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
