/*
 * A multi-line text field that reports, through two listeners, whether it holds any visible text
 * and when text ending in whitespace contains a URL. A TextWatcher added in init drives both
 * reports. onTextChanged tells the edit listener whether anything remains once whitespace is
 * stripped. afterTextChanged hands the first URL found to the detect listener unless that listener
 * says a detection is already running. The field also gives the layout line the cursor sits on.
 */
package com.fenvozo.stovesdk.feed.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.ArrayList;

public class EditTextTag extends EditText {


    protected static final String TAG = EditTextTag.class.getSimpleName();
    public static final String SEPARATOR = " ";
    public static final String NEWLINE = "\n";

    private Context mContext;
    /**
     * Holds the color value resolved in init; setHashColor overwrites it with whatever int it is
     * given.
     */
    private int hashResourceColorId;

    private EditTextTagListener editListener;
    private DetectUrlListener detectListener;

    public EditTextTag(Context context) {
        super(context);
        mContext = context;
        init();
    }
    public EditTextTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public EditTextTag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public void init(){
        hashResourceColorId = ContextCompat.getColor(mContext, S.getColorId(mContext, "green_00897B"));
        addTextChangedListener(mTextWatcher);
        // Allows multi-line input with no suggestions; the watcher below treats a newline like a
        // space.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }



    // edit 모드 인식.
    private final TextWatcher mTextWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            if (editListener != null){
                // Only spaces, newlines and tabs are stripped, so "  \n" counts as not editing and
                // " a" as editing; this runs on every change, even when the state is unchanged.
                String inputText = s.toString().replace(SEPARATOR,"").replace(NEWLINE,"").replace("\t","");
                if (inputText.length() == 0){
                    setEditing(false);
                } else {
                    setEditing(true);
                }
            }
        }

        public void afterTextChanged(Editable s) {
            final String inputText = s.toString();
            // Detection only runs when the text ends in a space, newline or tab, that is, right
            // after a word is finished.
            if (!inputText.endsWith(SEPARATOR) && !inputText.endsWith(NEWLINE) && !inputText.endsWith("\t")){
                return;
            }

            if (detectListener == null){
                return;
            }

            // No URL is reported while the listener says a detection is in progress.
            if (detectListener.isDetectingUrl()){
                return;
            }

            ArrayList<String> linkList = QosFeedUtils.isMatchedUrl(inputText);
            if (QosFeedUtils.isNotEmptyOrNullList(linkList)){
                final String detectedUrl = linkList.get(0) + inputText.charAt(inputText.length() - 1);
                String url = detectedUrl.replace(SEPARATOR,"").replace(NEWLINE,"").replace("\t","");
                StoveLogger.d(TAG, "detect: " + url);
                detectListener.detectUrl(url);
            }
        }
    };

    /**
     * Needs a non-null editListener; the watcher checks for one before calling.
     */
    protected void setEditing(boolean isEditing){
        editListener.onEditing(isEditing);
    }

    /**
     * Returns the zero-based layout line of the selection start, or -1 when the text has no
     * selection.
     */
    public int getCurrentCursorLine() {
        int selectionStart = Selection.getSelectionStart(getText());
        Layout layout = getLayout();

        if(selectionStart != -1) {
            return layout.getLineForOffset(selectionStart);
        }
        return -1;
    }

    public void setHashColor(final int resId) {
        hashResourceColorId = resId;
    }

    public void setDetectListener(final DetectUrlListener listener){
        detectListener = listener;
    }

    public void setEditListener(final EditTextTagListener listener){
        this.editListener = listener;
    }

    public interface EditTextTagListener{
        void done();
        void onEditing(final boolean editing);
    }

    public interface DetectUrlListener{
        /**
         * Returning true stops detection in afterTextChanged.
         */
        boolean isDetectingUrl();
        void detectUrl(final String url);
    }
}
