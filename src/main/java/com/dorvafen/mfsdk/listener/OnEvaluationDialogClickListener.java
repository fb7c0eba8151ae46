/*
 * Rating dialog outcomes: the chosen score, a cancel, or the unopened case.
 */
package com.dorvafen.mfsdk.listener;

public interface OnEvaluationDialogClickListener {

    void onUnopened();

    void onEvaluate(float score);

    void onCancel();
}
