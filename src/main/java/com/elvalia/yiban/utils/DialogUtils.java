/*
 * Builds MaterialDialog dialogs for a single BaseActivity and reports the user's action back
 * through that activity's refresh overloads. Each result carries the caller's tag, so one activity
 * can tell several open dialogs apart. The shorter showTips forms fill in the 确定 and 取消 labels,
 * and showShare is a fixed two-item showChoose. Only confirm, item selection, input and delete
 * make a refresh call; the cancel button just closes the dialog.
 */
package com.elvalia.yiban.utils;

import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.base.BaseActivity;

/**
 * 提示与选择对话框，结果通过 activity.refresh(tag, ...) 返回：
 * 提示框点确定时为 refresh(tag, true)，选择框为 refresh(tag, 选中位置)
 */
public class DialogUtils {

    /**
     * Every callback calls refresh on this activity, so it has to stay alive for as long as its
     * dialogs are showing.
     */
    private BaseActivity activity;

    public DialogUtils(BaseActivity activity, AppContext application) {
        this.activity = activity;
    }

    public void showTips(String tag, String content) {
        showTips(tag, null, content, "确定", "取消");
    }

    public void showTips(String tag, String title, String content) {
        showTips(tag, title, content, "确定", "取消");
    }

    public void showTips(final String tag, String title, String content, String positive, String negative) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .content(content)
                .positiveText(positive)
                .negativeText(negative)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        activity.refresh(tag, true);
                    }
                });
        // When title is null, builder.title is skipped and the dialog shows content only.
        if (title != null) {
            builder.title(title);
        }
        builder.show();
    }

    /**
     * 只有一个按钮的提示
     */
    public void showOneButtonTips(final String tag, String content, String positive) {
        new MaterialDialog.Builder(activity)
                .content(content)
                .positiveText(positive)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        activity.refresh(tag, true);
                    }
                })
                .show();
    }

    public void showChoose(final String tag, String[] items) {
        new MaterialDialog.Builder(activity)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // position is the zero-based index into the items array that was passed
                        // in.
                        activity.refresh(tag, position);
                    }
                })
                .show();
    }

    public void showShare(String tag) {
        // Position 0 is the share entry and 1 the report entry, and refresh for this tag reads
        // those indexes.
        showChoose(tag, new String[]{"分享给朋友", "举报"});
    }

    /**
     * 输入框，确定后 refresh(tag, 输入内容, extra)；deletable 时另有删除按钮，删除后 refresh(tag + "del", extra)
     */
    public void showInput(final String tag, String title, String hint, String text, int maxLength, final Object extra, boolean deletable) {
        // inputRange limits the accepted input to between 1 and maxLength characters.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(title)
                .inputRange(1, maxLength)
                .input(hint, text, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // extra comes back unchanged, so the caller can tell which item the text
                        // belongs to.
                        activity.refresh(tag, input.toString(), extra);
                    }
                })
                .positiveText("确定");
        // A deletable dialog puts the delete button where cancel would be, so it has no cancel
        // button. The "del" suffix on the tag lets refresh tell a deletion apart from a confirm.
        if (deletable) {
            builder.neutralText("删除")
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            activity.refresh(tag + "del", extra);
                        }
                    });
        } else {
            builder.negativeText("取消");
        }
        builder.show();
    }
}
