/*
 * Confirm dialog whose title, message, button labels and single-button mode are set through
 * chainable setters and applied to the views by refreshView. refreshView runs in onCreate and
 * again after each show, so values changed between shows appear the next time the dialog opens.
 * The buttons only notify OnClickBottomListener; closing the dialog is left to the listener.
 */
package com.velvitix.mzkk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvitix.mzkk.R;

public class CommonDialog extends Dialog {

    private View columnLineView;
    private TextView messageTv;
    private TextView titleTv;
    private String textNo;
    private String textYes;
    private String title;
    private String message;
    private Button btnNo;
    private Button btnYes;
    /**
     * When true, only the yes button is shown and the divider between the buttons is hidden.
     */
    private boolean isSingle = false;

    /**
     * 点击底部按钮的监听事件
     */
    public interface OnClickBottomListener {
        /**
         * 点击确定按钮
         */
        void onYesClick();

        /**
         * 点击取消按钮
         */
        void onNoClick();
    }

    /**
     * The buttons do nothing but call this listener; without one, a click has no effect and the
     * dialog stays open.
     */
    public OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_layout);
        initView();
        refreshView();
        initEvent();
    }

    private void initEvent() {
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNoClick();
                }
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onYesClick();
                }

            }
        });
    }

    private void refreshView() {
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        // An empty message leaves whatever text the message view already holds, not a blank.
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        }

        // Empty or null labels fall back to fixed default texts for each button.
        if (!TextUtils.isEmpty(textYes)) {
            btnYes.setText(textYes);
        } else {
            btnYes.setText("确定");
        }

        if (!TextUtils.isEmpty(textNo)) {
            btnNo.setText(textNo);
        } else {
            btnNo.setText("取消");
        }

        if (isSingle) {
            columnLineView.setVisibility(View.GONE);
            btnNo.setVisibility(View.GONE);
        } else {
            btnNo.setVisibility(View.VISIBLE);
            columnLineView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * super.show runs onCreate on the first show, so the views exist before refreshView touches
     * them. The first show therefore refreshes twice.
     */
    @Override
    public void show() {
        super.show();
        refreshView();
    }

    private void initView() {
        btnNo = findViewById(R.id.btn_no);
        btnYes = findViewById(R.id.btn_yes);
        titleTv = findViewById(R.id.title);
        messageTv = findViewById(R.id.message);
        columnLineView = findViewById(R.id.column_line);
    }

    public CommonDialog setOnClickBottomListener(
            OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setTextYes(String textYes) {
        this.textYes = textYes;
        return this;
    }

    public CommonDialog setTextNo(String textNo) {
        this.textNo = textNo;
        return this;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public CommonDialog setSingle(boolean single) {
        isSingle = single;
        return this;
    }
}
