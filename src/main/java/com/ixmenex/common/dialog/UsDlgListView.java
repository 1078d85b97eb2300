/*
 * Builds an AlertDialog whose content is a vertical LinearLayout holding a UsListView, with
 * optional extra views inserted above or below the list. The constructor sizes the list by
 * ListViewHeight and hands the dialog and list to the OnLayoutInflateListener so it can fill them.
 * It then sets the content view and the OK and cancel buttons. After the dialog is shown, WEIGHT
 * mode stretches the enclosing layouts and the window to full height. The OK press and barcode and
 * RFID scans go to the same listener, and OnDataGetListener is a ready-made listener that fills
 * the list from an IM.Info.
 */
package com.ixmenex.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.google.gson.JsonElement;
import com.ixmenex.R;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.form.IM;
import com.ixmenex.common.views.AbstView;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.AbstHeader;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;

import org.apache.commons.lang3.StringUtils;

public class UsDlgListView extends AbstListenDialog<UsDlgListView> {
    private static final String TAG = UsDlgListView.class.getSimpleName();
    /**
     * Copied from the created dialog in onAfterCreateDialog; onAfterShowingDialog changes only its
     * height and writes it back to the window.
     */
    private WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private UsListView listView;
    private LinearLayout mParnetLayout;
    private ListViewHeight mListViewHeight;
    private OnLayoutInflateListener mCallback;

    public static enum ContentLayoutType {
        TOP, BOTTOM;
    }

    public UsDlgListView(Context context, ListViewHeight listViewHeight, UsDlgListView.OnLayoutInflateListener l) {
        super(context, l);
        this.setUnRegistAutoCloseDialog(true);
        mParnetLayout = new LinearLayout(context);
        mParnetLayout.setOrientation(LinearLayout.VERTICAL);

        listView = new UsListView(context);
        mListViewHeight = listViewHeight;
        // WEIGHT gives the list zero height and weight 1, so it takes whatever vertical space is
        // left after the other added views; WRAP_CONTENT sizes it to its rows.
        switch (mListViewHeight) {
            case WEIGHT:
                listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                break;
            case WRAP_CONTENT:
                listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                break;
        }
        mParnetLayout.addView(listView);

        // The listener runs before setView, so it can call addView and fill the list while the
        // layout is still being built. With a null listener, mCallback stays null and the OK click
        // and scans are not forwarded.
        if (l != null) {
            mCallback = l;
            l.onLayoutInflated(this, listView);
        }

        dialogBuilder.setView(mParnetLayout);
        // Goes through the overridden setPositiveButtonListener below, so the OK click reaches
        // onPositiveBtnClick(listView).
        this.setPositiveButtonListener(R.string.common_ok);
        this.setNegativeButton();
    }

    @Override
    void onAfterCreateDialog(AlertDialog dialog) {
        super.onAfterCreateDialog(dialog);
        // The copy is taken once the dialog exists, so the later setAttributes call keeps the
        // window's other current attributes and changes only the height.
        params.copyFrom(dialog.getWindow().getAttributes());
    }

    @Override
    void onAfterShowingDialog(AlertDialog dialog) {
        // The three ancestors are changed only when all three exist; if any is missing, nothing is
        // resized.
        if (mListViewHeight == ListViewHeight.WEIGHT) {
            // 다이얼로그 컨텐츠를 감싸는 상위 레이아웃 3단계를 화면 높이에 맞춘다.
            ViewGroup parent = (ViewGroup) mParnetLayout.getParent();
            if (parent != null) {
                ViewGroup grandParent = (ViewGroup) parent.getParent();
                if (grandParent != null) {
                    ViewGroup greatGrandParent = (ViewGroup) grandParent.getParent();
                    if (greatGrandParent != null) {
                        parent.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        grandParent.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        greatGrandParent.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        if (StringUtils.equalsAny(Build.MODEL, "C72", "CK-C72")) { // C72 단말기는 화면 높이의 90%로 설정
                            DisplayMetrics dm = new DisplayMetrics();
                            dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
                            // For example, a display 1280 pixels high gives a window height of
                            // 1152.
                            params.height = (int) (dm.heightPixels * 0.9);
                        } else {
                            params.height = WindowManager.LayoutParams.MATCH_PARENT;
                        }
                        dialog.getWindow().setAttributes(params);
                    }
                }
            }
        }
    }

    @Override
    public UsDlgListView setPositiveButtonListener(int resId) {
        // Only the one-argument onPositiveBtnClick(listView) is called here; the listener's
        // no-argument onPositiveBtnClick is not.
        setPositiveButtonListener(resId, (dialog, which) -> {
            if (mCallback != null) mCallback.onPositiveBtnClick(listView);
        });
        return this;
    }

    /**
     * Creates the view through its (Context) constructor by reflection. If the class has no such
     * constructor or the constructor throws, this prints the stack trace and returns null instead
     * of a view. The view is placed above the list.
     */
    public <T extends View> T addView(Class<T> viewClass) {
        try {
            return addView(viewClass.getConstructor(Context.class).newInstance(mContext));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same reflective creation as above, but with an explicit TOP or BOTTOM position; it also
     * returns null on failure.
     */
    public <T extends View> T addView(ContentLayoutType type, Class<T> viewClass) {
        try {
            return addView(type, viewClass.getConstructor(Context.class).newInstance(mContext));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Deprecated
    public <T extends View> T addView(T childView) {
        return addView(ContentLayoutType.TOP, childView);
    }

    /**
     * TOP inserts at the list's current index and pushes the list down, so repeated TOP calls
     * stack above it in call order: adding A and then B gives A, B, list. BOTTOM appends after
     * everything already present.
     */
    public <T extends View> T addView(ContentLayoutType type, T childView) {
        if (type == ContentLayoutType.TOP) {
            for (int i = 0; i < mParnetLayout.getChildCount(); i++) {
                if (mParnetLayout.getChildAt(i) == listView) {
                    mParnetLayout.addView(childView, i);
                    break;
                }
            }
        } else if (type == ContentLayoutType.BOTTOM) {
            mParnetLayout.addView(childView);
        }

        // Adjusts some view types after insertion: titles take 0.3 of the width, spinners get
        // their side button, and radio groups are laid out horizontally.
        if (childView instanceof AbstView) {
            ((AbstView) childView).setTitleWeight(0.3f);
        }
        if (childView instanceof UsSpinner) {
            ((UsSpinner) childView).useSideButton(true);
        }
        if (childView instanceof RadioGroup) {
            ((RadioGroup) childView).setOrientation(RadioGroup.HORIZONTAL);
        }
        return childView;
    }

    /**
     * Returns the first direct child of the content layout, the list included, that the predicate
     * accepts, or null. Views nested inside those children are not searched.
     */
    public View findViewBy(Function.P1<View, Boolean> predicate) {
        for (int i = 0; i < mParnetLayout.getChildCount(); i++) {
            if (predicate.apply(mParnetLayout.getChildAt(i))) {
                return mParnetLayout.getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onScanBarcode(String barcode) {
        // Without a listener, scans report false, meaning not handled.
        return mCallback == null ? false : mCallback.onScanBarcode(barcode);
    }

    @Override
    public boolean onScanRfid(String rfid) {
        return mCallback == null ? false : mCallback.onScanRfid(rfid);
    }

    /**
     * Only onLayoutInflated has to be implemented; every other callback defaults to doing nothing
     * or returning false.
     */
    public interface OnLayoutInflateListener extends OnDialogListener {
        void onLayoutInflated(UsDlgListView dialog, UsListView listView);

        default void onPositiveBtnClick() {
        }

        default void onPositiveBtnClick(UsListView listView) {
        }

        default void onNegativeBtnClick() {
        }

        default void onShowingDailog(final AlertDialog dialog, final Button pbtn, final Button nbtn) {
        }

        default boolean onScanBarcode(String barcode) {
            return false;
        }

        default boolean onScanRfid(String rfid) {
            return false;
        }
    }

    /**
     * Fills the list from an IM.Info: its headers as the columns, its query's rows as the rows.
     */
    public abstract static class OnDataGetListener<E extends SelectExecuter> implements OnLayoutInflateListener {
        /**
         * The returned info's getData must be a SelectExecuter.RetArray, because onLayoutInflated
         * casts it to one.
         */
        protected abstract IM.Info<?, ?> getDepartInfo();

        @Override
        public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
            IM.Info<?, ?> info = getDepartInfo();
            listView.setAdapter(adapter -> {
                for (AbstHeader header : info.getHeaders()) adapter.addHeader(header);
            });
            // Each returned JSON object becomes one row, and each header's cell takes the object's
            // field named after header.name().
            for (JsonElement element : ((SelectExecuter.RetArray) info.getData()).execute()) {
                Row row = listView.newRow();
                for (AbstHeader header : info.getHeaders()) row.cell(header).setText(element.getAsJsonObject(), header.name());
            }
            // The adapter is notified once, after every row has been added.
            listView.notifyDataSetChanged();
        }
    }

    public enum ListViewHeight {
        WRAP_CONTENT, WEIGHT;

        /**
         * 0 maps to WRAP_CONTENT; any other value, negative ones included, maps to WEIGHT.
         */
        public static ListViewHeight parse(int listViewHeight) {
            return listViewHeight == 0 ? WRAP_CONTENT : WEIGHT;
        }
    }

    public static UsDlgListView build(Context context, UsDlgListView.OnLayoutInflateListener l) {
        // The short form always uses WEIGHT, so the dialog grows to full height after it is shown.
        return build(context, ListViewHeight.WEIGHT, l);
    }

    public static UsDlgListView build(Context context, ListViewHeight listViewHeight, UsDlgListView.OnLayoutInflateListener l) {
        return new UsDlgListView(context, listViewHeight, l);
    }
}
