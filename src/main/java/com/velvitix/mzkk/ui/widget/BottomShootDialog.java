/*
 * Bottom sheet dialog with download, favourite, look, HD and cancel buttons for one Goods item.
 * The show flags and the goods must be set before the first show, because onCreate reads them once
 * to choose which buttons are visible and to label the favourite button from the local database.
 * Each click dismisses the dialog. Download and HD go only to the optional listener, and look
 * opens the image detail screen. When no listener is set, favourite saves or deletes a
 * FavorGoodsData row in a background transaction, then shows a toast and posts a FavorEvent on the
 * main thread.
 */
package com.velvitix.mzkk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.velvitix.mzkk.MocoApplication;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.bean.FavorEvent;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.dbflow.AppDataBase;
import com.velvitix.mzkk.bean.dbflow.FavorGoodsData;
import com.velvitix.mzkk.bean.dbflow.FavorGoodsData_Table;
import com.velvitix.mzkk.ui.image.ImageDetailActivity;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import org.greenrobot.eventbus.EventBus;

public class BottomShootDialog extends Dialog {
    private Goods goods;
    private View mBtnDownload;
    private TextView mBtnFavor;
    private View mBtnLook;
    private View mBtnHD;
    /**
     * These flags are read only in initView, so changing them after the first show has no visible
     * effect.
     */
    private boolean isDownloadShow = false;
    /**
     * Whether the current goods is already stored as a favourite; it decides if a favourite click
     * saves or deletes.
     */
    private boolean isFavor = false;
    private boolean isLookShow = false;
    private boolean isHDShow = false;
    public interface OnDialogClickListener {
        void onDownloadClick();
        void onFavorClick();
        void onHDClick();
    }
    /**
     * When set, it takes over the favourite click, and the local database toggle is skipped.
     */
    private OnDialogClickListener onDialogClickListener;

    public BottomShootDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_shoot_layout);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);//可设置dialog的位置
        window.setWindowAnimations(R.style.diaolog_animation); //添加动画
        initView();
        initEvent();
    }

    private void initView() {
        mBtnDownload = findViewById(R.id.btn_download);
        mBtnDownload.setVisibility(isDownloadShow ? View.VISIBLE : View.GONE);
        mBtnFavor = findViewById(R.id.btn_favor);
        mBtnLook = findViewById(R.id.btn_look);
        mBtnLook.setVisibility(isLookShow ? View.VISIBLE : View.GONE);
        mBtnHD = findViewById(R.id.btn_hd);
        mBtnHD.setVisibility(isHDShow ? View.VISIBLE : View.GONE);
        // Without goods the favourite button keeps its layout text and isFavor stays false.
        if (goods != null) {
            setFavorStatus(goods.getGoods_id());
        }
    }

    private void initEvent() {
        mBtnDownload.setOnClickListener(onClickListener);
        mBtnFavor.setOnClickListener(onClickListener);
        mBtnLook.setOnClickListener(onClickListener);
        mBtnHD.setOnClickListener(onClickListener);
        findViewById(R.id.btn_cancel).setOnClickListener(onClickListener);
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public void setDownloadShow(boolean downloadShow) {
        isDownloadShow = downloadShow;
    }

    /**
     * Before onCreate the button is null and the call does nothing. Afterwards it runs a
     * synchronous query on the calling thread and sets isFavor from whether a row exists.
     */
    public void setFavorStatus(String goods_id) {
        if (TextUtils.isEmpty(goods_id)) {
            return;
        }
        if (mBtnFavor != null) {
            FavorGoodsData data =
                    SQLite.select().from(FavorGoodsData.class).where(FavorGoodsData_Table.goodsId.eq(goods_id))
                            .querySingle();
            isFavor = data != null;
            mBtnFavor.setText(isFavor ? R.string.text_bottom_dialog_un_favor: R.string.text_bottom_dialog_favor);
        }
    }

    public void setLookShow(boolean lookShow) {
        isLookShow = lookShow;
    }

    public void setHDShow(boolean HDShow) {
        isHDShow = HDShow;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_download) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDownloadClick();
                }
                dismiss();
            } else if (id == R.id.btn_favor) {
                // The listener replaces the built-in toggle rather than adding to it.
                if (onDialogClickListener != null) {
                    onDialogClickListener.onFavorClick();
                } else {
                    if (isFavor) {
                        favorGoodsCancel();
                    } else {
                        favorGoods();
                    }
                }
                dismiss();
            } else if (id == R.id.btn_look) {
                if (goods != null) {
                    ImageDetailActivity.startImageDetail(getContext(), goods);
                }
                dismiss();
            } else if (id == R.id.btn_hd) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onHDClick();
                }
                dismiss();
            } else if (id == R.id.btn_cancel) {
                dismiss();
            }

        }
    };

    /**
     * Stores the goods id together with the goods serialized as JSON. The transaction runs
     * asynchronously, so the dialog may already be dismissed when it ends.
     */
    private void favorGoods() {
        if (goods == null) {
            return;
        }
        FlowManager.getDatabase(AppDataBase.class)
                .beginTransactionAsync(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper databaseWrapper) {
                        FavorGoodsData data = new FavorGoodsData();
                        data.setGoodsId(goods.getGoods_id());
                        data.setGoods(new Gson().toJson(goods));
                        data.save(databaseWrapper);
                    }
                }).success(new Transaction.Success() {
            @Override
            public void onSuccess(@NonNull Transaction transaction) {
                showMessage(true, true);
            }
        }).error(new Transaction.Error() {
            @Override
            public void onError(@NonNull Transaction transaction, @NonNull Throwable error) {
                showMessage(true, false);
            }
        }).build().execute();
    }
    private void favorGoodsCancel() {
        if (goods == null) {
            return;
        }
        FlowManager.getDatabase(AppDataBase.class)
                .beginTransactionAsync(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper databaseWrapper) {
                        // Removes every row whose goodsId matches, not only the first.
                        SQLite.delete(FavorGoodsData.class)
                                .where(FavorGoodsData_Table.goodsId.eq(goods.getGoods_id())).execute();
                    }
                }).success(new Transaction.Success() {
            @Override
            public void onSuccess(@NonNull Transaction transaction) {
                showMessage(false, true);
            }
        }).error(new Transaction.Error() {
            @Override
            public void onError(@NonNull Transaction transaction, @NonNull Throwable error) {
                showMessage(false, false);
            }
        }).build().execute();
    }

    /**
     * Picks one of four messages from the action and its outcome. It posts to the main looper so
     * the toast is shown on the UI thread whichever thread reports the result. The application
     * context keeps the toast independent of the dismissed dialog.
     */
    private void showMessage(boolean isFavorAction, boolean isSuccess) {
        int finalResId;
        if (isFavorAction) {
            finalResId = isSuccess ? R.string.text_favor_success : R.string.text_favor_fail;
        } else {
            finalResId = isSuccess ? R.string.text_favor_cancel_success : R.string.text_favor_cancel_fail;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(MocoApplication.getInstance(),  finalResId, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Posted after failures as well as successes, always with true.
                EventBus.getDefault().post(new FavorEvent(true));
            }
        });
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }
}
