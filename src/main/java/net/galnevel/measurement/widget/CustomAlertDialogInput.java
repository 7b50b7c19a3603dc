/*
 * Builds an input dialog from an inflated layout that holds a title, a message, a text field and
 * cancel, submit and close buttons. Callers chain the setters to store texts, a default value and
 * a listener, and then call build(). build() shows the dialog and only afterwards writes the
 * stored texts into the views and wires the buttons. The layout is inflated once in the
 * constructor and handed to the builder as its view, so getValue() and the click handlers read the
 * same widgets. The alert field holds the dialog most recently made by create(), and the close,
 * submit and cancel handlers dismiss that dialog.
 */
package net.galnevel.measurement.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.galnevel.measurement.R;

public class CustomAlertDialogInput extends AlertDialog.Builder {
    final String TAG = CustomAlertDialogInput.class.getSimpleName();
    Context mContext;
    /**
     * Set only by create() and null until then, which is why show() and dismiss() check it.
     */
    private AlertDialog alert;
    /**
     * Inflated in the constructor and never reassigned, so every view lookup in this class goes
     * through the same widgets the dialog displays.
     */
    private FrameLayout dialogView;

    private CustomALertDialogListener customALertDialogListener;

    String mTitle;
    String mMessage;
    String mCancelButtonText;
    String mSubmitButtonText;

    /**
     * Put into the text field during build() only when it is non-empty.
     */
    String defvalue;

    public CustomAlertDialogInput setDefaultValue(String defvalue) {
        this.defvalue = defvalue;
        return this;
    }

    public CustomAlertDialogInput(Context context) {
        this(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
    }

    public CustomAlertDialogInput(Context context, int theme) {
        super(context, theme);
        mContext = context;
        // The field is still null while the constructor runs, so the layout is inflated here once
        // per builder.
        if (dialogView == null) {
            layoutInit();
        }
    }

    private void layoutInit() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because setView() below attaches it to the dialog.
        dialogView = (FrameLayout) inflater.inflate(R.layout.custom_dialog_input, null);
        dialogView.setBackgroundResource(R.drawable.trans_space);
        setView(dialogView);
    }

    public CustomAlertDialogInput setCustomALertDialogListener(CustomALertDialogListener customALertDialogListener) {
        this.customALertDialogListener = customALertDialogListener;

        return this;
    }

    public CustomAlertDialogInput setTitle(String val) {
        mTitle = val;
        return this;
    }

    public CustomAlertDialogInput setMessage(String val) {
        mMessage = val;
        return this;
    }

    public CustomAlertDialogInput setCancelButtonText(String val) {
        mCancelButtonText = val;
        return this;
    }

    public CustomAlertDialogInput setSubmitButtonText(String val) {
        mSubmitButtonText = val;
        return this;
    }

    public void build() {
        // Below API 21 create() is not called here; show() then creates the dialog itself.
        if (Build.VERSION.SDK_INT >= 21) {
            create();
        }
        show();
        // Runs after show(), so texts and listeners go onto the already inflated view; any setter
        // called after build() only stores its value and does not change the dialog on screen.
        setLayout();
    }

    /**
     * Reads the text field directly and returns an empty string when nothing was typed; it works
     * any time after construction, because the view exists from then on.
     */
    public String getValue(){
        String value = "";
        EditText edt = (EditText) dialogView.findViewById(R.id.custom_dialog_value);
        if (!TextUtils.isEmpty(edt.getText())) {
            value = edt.getText().toString();
        }
        return value;
    }

    private void setLayout() {
        // Each text is applied only when non-empty, so a null or empty value leaves the layout's
        // own text in place.
        if (!TextUtils.isEmpty(mTitle)) {
            TextView txt = (TextView) dialogView.findViewById(R.id.custom_dialog_title);
            txt.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mMessage)) {
            TextView txt = (TextView) dialogView.findViewById(R.id.custom_dialog_mesg);
            txt.setText(mMessage);
        }
        if (!TextUtils.isEmpty(mCancelButtonText)) {
            Button btn = (Button) dialogView.findViewById(R.id.custom_dialog_cancelbtn);
            btn.setText(mCancelButtonText);
        }
        if (!TextUtils.isEmpty(mSubmitButtonText)) {
            Button btn = (Button) dialogView.findViewById(R.id.custom_dialog_okbtn);
            btn.setText(mSubmitButtonText);
        }
        if (!TextUtils.isEmpty(defvalue)) {
            EditText txt = (EditText) dialogView.findViewById(R.id.custom_dialog_value);
            txt.setText(defvalue);
        }

        setClickListener();
    }

    private void setClickListener() {
        // The close button is always wired to dismiss, even when no listener was set.
        dialogView.findViewById(R.id.custom_dialog_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Without a listener, this class gives the submit and cancel buttons no handler.
        if (customALertDialogListener != null) {
            dialogView.findViewById(R.id.custom_dialog_okbtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field the same way getValue() does, so an empty field passes an
                    // empty string to onSubmitButton; the listener runs before the dialog is
                    // dismissed.
                    String value = "";
                    EditText edt = (EditText) dialogView.findViewById(R.id.custom_dialog_value);
                    if (!TextUtils.isEmpty(edt.getText())) {
                        value = edt.getText().toString();
                    }

                    myLog.d(TAG, "*** submit! value: "+value);
                    customALertDialogListener.onSubmitButton(value);

                    dismiss();
                }
            });
            dialogView.findViewById(R.id.custom_dialog_cancelbtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myLog.d(TAG, "*** cancel");
                    customALertDialogListener.onCancelButton();

                    dismiss();
                }
            });
        }
    }

    @Override
    public AlertDialog create() {
        // Keeps the created dialog so that show() and dismiss() can reach it.
        alert = super.create();

        return alert;
    }

    @Override
    public AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        return super.setOnDismissListener(onDismissListener);
    }

    @Override
    public AlertDialog show() {
        // Creates the dialog first when create() has not run yet.
        if (alert == null)
            create();

        // no title bar
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = alert.getWindow();
        WindowManager.LayoutParams oldParams = window.getAttributes();
        // Fresh params are copied from the current ones with the animation style replaced, then
        // centered with a dim of 0.7, on the 0 to 1 scale where 0 leaves the background unchanged
        // and 1 darkens it fully.
        WindowManager.LayoutParams newParams = new WindowManager.LayoutParams();
        // windowAnimations(theme for animation)
        oldParams.windowAnimations = R.style.AppBaseTheme;
        // copy all
        newParams.copyFrom(oldParams);

        // center
        newParams.gravity = android.view.Gravity.CENTER;
        // dim amount behind the dialog
        newParams.dimAmount = 0.7f;

        window.setAttributes(newParams);

        // type of window
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // dim what is behind the dialog
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // for tranparent background (remove border of dialog on the screen)
        this.alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return super.show();
    }

    private void dismiss() {
        if (alert != null)
            alert.dismiss();
    }

    /**
     * Callback for the submit and cancel buttons; the folder methods default to doing nothing, so
     * implementers override only the ones they use.
     */
    public interface CustomALertDialogListener {
        void onSubmitButton(String value);
        void onCancelButton();

        //////////////////////////////////////////////////////////////////////////////////////////////
        // Common
        //////////////////////////////////////////////////////////////////////////////////////////////
        default void onNewFolder(String name) {}
        default void onRenameFolder(String from, String to) {}
        default void onDelFolder(String name) {}
    }
}
