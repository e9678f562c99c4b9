package com.obratix.android.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.userinforbind.utils.ResourceUtil;

/**
 * The login and bind screens' form checks (each toasts what is wrong and returns false), the
 * SMS-code button timers, the clear-field buttons and a click guard.
 */
public class CheckUtils {

    /**
     * The phone number must be filled in and pass Utils.checkPhone.
     */
    public static boolean checkFormTel(Context context, TextView tel) {
        String text = tel.getText().toString().trim();
        if (text.length() == 0 || !ObraTixLoader.utils.checkPhone(text)) {
            toast(context, "gs_string_please_input_telephone", tel);
            return false;
        }
        return true;
    }

    /**
     * Phone number, SMS code and password in that order, then the agreement.
     */
    public static boolean checkFormReg(Context context, EditText tel, EditText code, EditText pwd, boolean agreed) {
        return checkFormTel(context, tel) && checkCodePwdAgreed(context, code, pwd, agreed);
    }

    /**
     * Nickname, SMS code and password in that order, then the agreement.
     */
    public static boolean checkFormThirdBind(Context context, EditText nick, EditText code, EditText pwd, boolean agreed) {
        if (nick.getText().toString().trim().length() == 0) {
            toast(context, "obratix_please_input_username", nick);
            return false;
        }
        return checkCodePwdAgreed(context, code, pwd, agreed);
    }

    private static boolean checkCodePwdAgreed(Context context, EditText code, EditText pwd, boolean agreed) {
        String password = pwd.getText().toString().trim();
        if (code.getText().toString().trim().length() == 0) {
            toast(context, "obratix_please_input_verification_code", code);
            return false;
        } else if (password.length() == 0) {
            toast(context, "obratix_please_input_password", pwd);
            return false;
        } else if (!ObraTixLoader.utils.checkPassword(password)) {
            toast(context, "obratix_password_format_error_please_input_again", pwd);
            return false;
        } else if (!agreed) {
            toast(context, "obratix_pelase_authorization_first", null);
            return false;
        }
        return true;
    }

    private static void toast(Context context, String name, View focus) {
        ToastUtil.showCustomToast(context, ResourceUtil.getStringId(context, name));
        if (focus != null) {
            focus.requestFocus();
        }
    }

    /**
     * The 60-second wait before another SMS code may be asked for, ticking every second.
     */
    public abstract static class AbsCountDownTimer extends CountDownTimer {
        public AbsCountDownTimer() {
            super(60 * 1000, 1000);
        }
    }

    /**
     * Counts the seconds down on the button and keeps it unclickable until the end.
     */
    public static class EditCountDownTimer extends AbsCountDownTimer {
        private final Button mButton;

        public EditCountDownTimer(Button button) {
            mButton = button;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mButton.setText(millisUntilFinished / 1000 + "");
            mButton.setClickable(false);
        }

        @Override
        public void onFinish() {
            mButton.setClickable(true);
            mButton.setText(ResourceUtil.getStringId(mButton.getContext(), "obratix_obtain"));
        }
    }

    /**
     * Shows the clear button while the field has text.
     */
    public static class Edit_TextWatcher implements TextWatcher {
        private final ImageButton mDelButton;

        public Edit_TextWatcher(ImageButton delButton) {
            mDelButton = delButton;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            showIfText(mDelButton, s);
        }
    }

    /**
     * Hides the clear button when the field loses focus; shows it on focus if there is text.
     */
    public static class EditDel_OnFocusChangeListener implements View.OnFocusChangeListener {
        private final ImageButton mDelButton;

        public EditDel_OnFocusChangeListener(ImageButton delButton) {
            mDelButton = delButton;
        }

        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && v instanceof TextView) {
                showIfText(mDelButton, ((TextView) v).getText());
            } else {
                mDelButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the clear button when the field is touched and has text; the touch goes on as usual.
     */
    public static class EditDel_OnTouchListener implements View.OnTouchListener {
        private final EditText mEdit;
        private final ImageButton mDelButton;

        public EditDel_OnTouchListener(EditText edit, ImageButton delButton) {
            mEdit = edit;
            mDelButton = delButton;
        }

        public boolean onTouch(View v, MotionEvent event) {
            showIfText(mDelButton, mEdit.getText());
            return false;
        }
    }

    private static void showIfText(View delButton, CharSequence text) {
        delButton.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Lets through one click a second.
     */
    public abstract static class NoDoubleClick implements OnClickListener {
        private long mLastClick;

        public abstract void click(View v);

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            if (mLastClick == 0 || now - mLastClick >= 1000) {
                mLastClick = now;
                click(v);
            }
        }
    }
}
