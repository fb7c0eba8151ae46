/*
 * Everything is built in the constructor against a layout and ids that are looked up by name in
 * the host package. The cancel button goes through cancel(), so a single OnCancelListener covers
 * both that button and the back key. ok ends with dismiss(), which does not trigger that listener,
 * so onEvaluate and onCancel never both fire for one dialog.
 */
package com.dorvafen.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorvafen.mfsdk.listener.OnEvaluationDialogClickListener;

/**
 * Asks for a star rating. ok reports the rating, cancel (button or back) reports onCancel.
 * Empty button words keep the layout's defaults.
 */
public class EvaluationDialog extends Dialog {

    private final Resources resources;
    private final String packageName;

    public EvaluationDialog(Context context, String title, String content, String cancel, String ok, final OnEvaluationDialogClickListener listener) {
        super(context);
        resources = context.getResources();
        packageName = context.getPackageName();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(resources.getIdentifier("mf_evaluation_dialog", "layout", packageName));
        setText("title", title);
        setText("content", content);
        setText("cancel", cancel);
        setText("ok", ok);
        final RatingBar rating = findViewById(id("rating"));
        // The listener is called without a null check, so callers must pass one.
        setOnCancelListener(dialog -> listener.onCancel());
        findViewById(id("cancel")).setOnClickListener(v -> cancel());
        findViewById(id("ok")).setOnClickListener(v -> {
            // getRating can return a fractional value, such as 3.5, when the bar's step size
            // allows it.
            listener.onEvaluate(rating.getRating());
            dismiss();
        });
    }

    private int id(String name) {
        return resources.getIdentifier(name, "id", packageName);
    }

    private void setText(String name, String text) {
        if (!TextUtils.isEmpty(text)) {
            ((TextView) findViewById(id(name))).setText(text);
        }
    }
}
