/*
 * Shows a message dialog with a title, a plain or HTML message and up to three buttons, all built
 * from a fixed layout. Callers store texts and click listeners through the setters or
 * setCustomAlertDialog() before the dialog is shown. onCreate() then finds the views, fills them
 * and decides which buttons appear. Buttons are placed left, center and right as yes, neutral and
 * no, and the number of visible buttons follows the number of listeners given to
 * setClickListener(). The stored button height and that listener count together set every button's
 * layout params.
 */
package net.galnevel.measurement.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.galnevel.measurement.Common;
import net.galnevel.measurement.R;

/**
 * Custom Alert Dialog 에서 title, content, button 으로 구성
 *
 */
public class CustomAlertDialogOld extends Dialog {
    Context mContext;
    /**
     * Filled by setNegativeButton, setPositiveButton and setNeutralButton; onCreate turns them
     * into the listeners array.
     */
    private View.OnClickListener mRightClickListener;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mCenterClickListener;
    private String mTitle;
    private String mContent;
    private TextView mTitleView, mContentView;
    private String leftBtnText, rightBtnText, centerBtnText;
    /**
     * Listeners in yes, neutral, no order; set by the constructor or setCustomAlertDialog, and
     * replaced in onCreate when a positive listener was set.
     */
    private View.OnClickListener[] listeners;
    private Button yesBtn, noBtn, neutralBtn;
    /**
     * A value above 0 makes onCreate load the message from this string resource as HTML;
     * setMessage(String) sets it to -1 so the plain text is used instead.
     */
    private int messageResId;
    /**
     * Button height in pixels; 0 keeps the 35dp default from setButtonWeight.
     */
    private int buttonHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // Only the dim flag is set on these fresh params, darkening what lies behind the dialog by
        // 0.8.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        params.dimAmount = 0.8f;
        getWindow().setAttributes(params);

        setContentView(R.layout.custom_dialog_message_old);

        // Must follow setContentView so the lookups find the inflated layout, and must precede the
        // text steps below because they use the found views.
        setLayout();
        if (!TextUtils.isEmpty(mTitle))
            setTitleView(mTitle);

        // A resource id wins over a plain string; with neither, setContentView(String) hides the
        // message view.
        if (messageResId > 0)
            mySetContentView(messageResId);
        else
            setContentView(mContent);

        // set text to all
        setButtonText(leftBtnText, centerBtnText, rightBtnText);

        // mixing buttons while passing parameters
        if (mLeftClickListener != null && mRightClickListener != null && mCenterClickListener != null) {
            // Only all three listeners, or the left and right pair, build a multi-button array;
            // for example, left and center without right falls to the single left listener and the
            // center listener is not used.
            listeners = new View.OnClickListener[] {mLeftClickListener, mCenterClickListener, mRightClickListener};
        } else if (mLeftClickListener != null && mRightClickListener != null) {
            listeners = new View.OnClickListener[] {mLeftClickListener, mRightClickListener};
        } else if (mLeftClickListener != null) {
            // When no left listener is set, the array from the constructor or setCustomAlertDialog
            // is kept as it is.
            listeners = new View.OnClickListener[] {mLeftClickListener};
        }
        // set callback listener when buttons was clicked
        setClickListener(listeners);
    }

    public CustomAlertDialogOld(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
    }

    /**
     * Only the listeners are kept; onCreate wires them when no positive listener was set through
     * setPositiveButton.
     */
    public CustomAlertDialogOld(Context context, String mesg, View.OnClickListener... listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        this.listeners = listener;
    }

    public void setCustomAlertDialog(String mesg, String[] btnTxts, View.OnClickListener... listener) {
        // Uses the app name resource as the title.
        setCustomAlertDialog(mContext.getResources().getString(R.string.app_name), mesg, btnTxts, listener);
    }

    public void setCustomAlertDialog(String title, String mesg, String[] btnTxts, View.OnClickListener... listener) {
        this.mTitle = title;
        this.mContent = mesg;
        // align buttons text
        if (btnTxts != null) {
            // One text goes to yes, two to yes and no, and three to yes, neutral and no; any other
            // length leaves the button texts unchanged.
            switch (btnTxts.length) {
                case 1:
                    leftBtnText = btnTxts[0];
                    break;
                case 2:
                    leftBtnText = btnTxts[0];
                    rightBtnText = btnTxts[1];
                    break;
                case 3:
                    leftBtnText = btnTxts[0];
                    centerBtnText = btnTxts[1];
                    rightBtnText = btnTxts[2];
                    break;
            }
        }
        // set call back listener passed
        this.listeners = listener;
    }

    /*====================================================================
    Class Methods / AlertDialog Methods

    setTitle(CharSequence Title)
    setIcon(int resId)
    setMessage(CharSequence message)
    setPositiveButton(CharSequence text, final OnClickListener listener)
    setNegativeButton(CharSequence text, final OnClickListener listener)
    setNeutralButton(CharSequence text, final OnClickListener listener)
    =====================================================================*/

    public void setIcon(int resId) {
    }

    public void setMessage(String mesg) {
        mContent = mesg;
        // -1 keeps onCreate on the plain string path.
        messageResId = -1;
    }

    public void setMessage(int resId) {
        mContent = null;
        messageResId = resId;
    }

    public void setPositiveButton(String rightBtnTxt, View.OnClickListener listener) {
        // Positive maps to the left yes button, which is always visible.
        leftBtnText = rightBtnTxt;
        mLeftClickListener = listener;
    }

    public void setNegativeButton(String rightBtnTxt, View.OnClickListener listener) {
        this.rightBtnText = rightBtnTxt;
        mRightClickListener = listener;
    }

    public void setNeutralButton(String centerBtnTxt, View.OnClickListener listener) {
        this.centerBtnText = centerBtnTxt;
        mCenterClickListener = listener;
    }

    public void setButtonHeight(int dp) {
        // Converted to pixels once here using the stored context.
        this.buttonHeight = (int) Common.convertDpToPixel(mContext, dp);
    }

    public int getButtonHeight() {
        // Returns 0 before onCreate has found the button, and also before it has been laid out.
        if (yesBtn != null) {
            return yesBtn.getHeight();
        }
        return 0;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    private void setTitleView(String title) {
        mTitleView.setText(title);
    }

    private void setContentView(String content) {
        // An empty or null message hides the view entirely instead of leaving a blank line.
        if (!TextUtils.isEmpty(content))
            mContentView.setText(content);
        else
            mContentView.setVisibility(View.GONE);
    }

    private void mySetContentView(int resId) {
        if (resId > 0)
            mContentView.setText(Html.fromHtml(mContext.getResources().getString(resId)));
        else
            mContentView.setVisibility(View.GONE);
    }

    private void setButtonText(String yesText, String neutralText, String noText) {
        yesBtn.setText(yesText);
        neutralBtn.setText(neutralText);
        noBtn.setText(noText);
    }

    private void setClickListener(View.OnClickListener... listener) {
        if (listener != null) {
            // The length chooses how many buttons get listeners; an empty array wires none but
            // still reaches setButtonWeight.
            switch (listener.length) {
                case 1:
                    yesBtn.setOnClickListener(listener[0]);
                    break;
                case 2:
                    yesBtn.setOnClickListener(listener[0]);
                    noBtn.setOnClickListener(listener[1]);
                    // The no button is hidden in setLayout and becomes visible only here or in the
                    // three-button case.
                    noBtn.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    yesBtn.setOnClickListener(listener[0]);
                    neutralBtn.setOnClickListener(listener[1]);
                    noBtn.setOnClickListener(listener[2]);
                    neutralBtn.setVisibility(View.VISIBLE);
                    noBtn.setVisibility(View.VISIBLE);
                    break;
            }
            setButtonWeight(listener.length);
        }
    }

    private void setLayout() {
        // set view find
        mTitleView = (TextView) findViewById(R.id.cd_title);
        mContentView = (TextView) findViewById(R.id.cd_message);
        yesBtn = (Button) findViewById(R.id.cd_ok_btn);
        neutralBtn = (Button) findViewById(R.id.cd_neutral_btn);
        // Neutral and no start hidden; only setClickListener makes them visible again.
        neutralBtn.setVisibility(View.GONE);
        noBtn = (Button) findViewById(R.id.cd_no_btn);
        noBtn.setVisibility(View.GONE);
    }

    /**
     * set weight of buttons
     * @param numb of use buttons
     */
    private void setButtonWeight(int numb) {
        // Weights of 3, 1.5 and 1 keep the total at 3 across the visible buttons: two buttons get
        // 1.5 each and three get 1 each, while any other count, such as 0, keeps 3.
        float weight = 3;
        int margin = (int) Common.convertDpToPixel(mContext, 5);

        switch (numb) {
            case 1:
                weight = 3;
                break;
            case 2:
                weight = 1.5f;
                break;
            case 3:
                weight = 1;
                break;
        }
        // Height defaults to 35dp unless setButtonHeight stored a positive pixel value.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) Common.convertDpToPixel(mContext, 35));
        params.weight = weight;

        // 버튼 높이 고정시
        if (buttonHeight > 0) {
            params.height = buttonHeight;
        }

        // set margins
        params.setMargins(margin, margin, margin, margin);
        // set gravity
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // One params object is shared by all three buttons, so they get the same weight, height
        // and 5dp margins.
        yesBtn.setLayoutParams(params);
        neutralBtn.setLayoutParams(params);
        noBtn.setLayoutParams(params);
    }
}
