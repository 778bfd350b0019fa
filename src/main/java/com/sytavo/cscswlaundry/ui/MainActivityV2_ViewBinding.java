/*
 * Wires MainActivityV2's layout to its fields and click handling, as Butter Knife's generated
 * binder. The constructor looks up each required view by id under a root view, casts it to the
 * field's type and stores it on the activity. Six of those views also get a debouncing click
 * listener that forwards to the activity's onViewClicked, and the binder keeps a reference to each
 * of them. unbind later nulls every field and detaches those listeners, and it may run only once
 * per binder.
 */
package com.sytavo.cscswlaundry.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytavo.cscswlaundry.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Holds the activity only between construction and unbind; a null target marks the binding as
 * already cleared.
 */
public class MainActivityV2_ViewBinding implements Unbinder {
    private MainActivityV2 target;

    /**
     * Views that received click listeners, kept so unbind can still remove the listeners after it
     * has nulled the activity's own fields.
     */
    private View boundCard4View;
    private View boundLlAccountView;
    private View boundTvSetLaundryLocationView;
    private View boundTvRoomNameOrUlnView;
    private View boundLlScanCodeView;
    private View boundLlEnterNumberView;

    /**
     * Binds against the window's decor view, so the activity's content view must already be set
     * when this runs; otherwise the required lookups fail.
     */
    public MainActivityV2_ViewBinding(MainActivityV2 target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * target is final because the anonymous click listeners below capture it; every click on a
     * bound view calls back into this same activity instance.
     */
    public MainActivityV2_ViewBinding(final MainActivityV2 target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException naming the field when the id is
        // missing or the view has another type, so a layout that drops an id fails here at bind
        // time rather than later with a null field.
        target.card_2 = Utils.findRequiredViewAsType(source, R.id.card_2, "field 'card_2'", CardView.class);
        View view;
        // The description names both the field and the method, so a failed lookup reports that
        // both bindings depend on this id.
        view = Utils.findRequiredView(source, R.id.card_4, "field 'card_4' and method 'onViewClicked'");
        target.card_4 = Utils.castView(view, R.id.card_4, "field 'card_4'", CardView.class);
        // Stored separately from target.card_4 because unbind clears the activity field before it
        // detaches the listeners.
        boundCard4View = view;
        // The debouncing listener drops a click that arrives before an earlier debounced click has
        // been re-enabled, so a quick double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every bound clickable view shares this one handler, so the activity must tell
                // them apart by the view passed in, for example by its id.
                target.onViewClicked(v);
            }
        });
        target.bottomSheetBackground = Utils.findRequiredViewAsType(source, R.id.bottomsheet_background, "field 'bottomSheetBackground'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.ll_account, "field 'll_account' and method 'onViewClicked'");
        target.ll_account = Utils.castView(view, R.id.ll_account, "field 'll_account'", LinearLayout.class);
        boundLlAccountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Display-only views get a field and no listener, so unbind only nulls them.
        target.tv_user_name = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tv_user_name'", TextView.class);
        target.tv_balance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tv_balance'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_set_LaundryLocation, "field 'tv_set_LaundryLocation' and method 'onViewClicked'");
        target.tv_set_LaundryLocation = Utils.castView(view, R.id.tv_set_LaundryLocation, "field 'tv_set_LaundryLocation'", TextView.class);
        boundTvSetLaundryLocationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tv_intro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'tv_intro'", TextView.class);
        target.rl_location = Utils.findRequiredViewAsType(source, R.id.rl_location, "field 'rl_location'", RelativeLayout.class);
        target.ll_start_machine = Utils.findRequiredViewAsType(source, R.id.ll_start_machine, "field 'll_start_machine'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_room_name_or_uln, "field 'tv_room_name_or_uln' and method 'onViewClicked'");
        target.tv_room_name_or_uln = Utils.castView(view, R.id.tv_room_name_or_uln, "field 'tv_room_name_or_uln'", TextView.class);
        boundTvRoomNameOrUlnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tv_location_info = Utils.findRequiredViewAsType(source, R.id.tv_location_info, "field 'tv_location_info'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_scan_code, "field 'll_scan_code' and method 'onViewClicked'");
        target.ll_scan_code = Utils.castView(view, R.id.ll_scan_code, "field 'll_scan_code'", LinearLayout.class);
        boundLlScanCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_enter_number, "field 'll_enter_number' and method 'onViewClicked'");
        target.ll_enter_number = Utils.castView(view, R.id.ll_enter_number, "field 'll_enter_number'", LinearLayout.class);
        boundLlEnterNumberView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The last five views are plain field bindings, and none of them is tracked for listener
        // removal.
        target.ll_navi = Utils.findRequiredViewAsType(source, R.id.ll_navi, "field 'll_navi'", LinearLayout.class);
        target.smartRrefreshLayout = Utils.findRequiredViewAsType(source, R.id.smartRrefreshLayout, "field 'smartRrefreshLayout'", SmartRefreshLayout.class);
        target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
        target.badge_frame = Utils.findRequiredViewAsType(source, R.id.badge_frame, "field 'badge_frame'", FrameLayout.class);
        target.tv_badge = Utils.findRequiredViewAsType(source, R.id.tv_badge, "field 'tv_badge'", TextView.class);
    }

    @Override
    public void unbind() {
        MainActivityV2 target = this.target;
        // A second unbind on the same binder throws rather than doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes any later unbind call hit the check above.
        this.target = null;

        // Nulling the fields drops the activity's references to the view tree; reading any of them
        // after unbinding gives null.
        target.card_2 = null;
        target.card_4 = null;
        target.bottomSheetBackground = null;
        target.ll_account = null;
        target.tv_user_name = null;
        target.tv_balance = null;
        target.tv_set_LaundryLocation = null;
        target.tv_intro = null;
        target.rl_location = null;
        target.ll_start_machine = null;
        target.tv_room_name_or_uln = null;
        target.tv_location_info = null;
        target.ll_scan_code = null;
        target.ll_enter_number = null;
        target.ll_navi = null;
        target.smartRrefreshLayout = null;
        target.recycleView = null;
        target.badge_frame = null;
        target.tv_badge = null;

        // Removing each listener breaks the link from the view back to the activity through the
        // captured target; the order of these pairs does not matter.
        boundCard4View.setOnClickListener(null);
        boundCard4View = null;
        boundLlAccountView.setOnClickListener(null);
        boundLlAccountView = null;
        boundTvSetLaundryLocationView.setOnClickListener(null);
        boundTvSetLaundryLocationView = null;
        boundTvRoomNameOrUlnView.setOnClickListener(null);
        boundTvRoomNameOrUlnView = null;
        boundLlScanCodeView.setOnClickListener(null);
        boundLlScanCodeView = null;
        boundLlEnterNumberView.setOnClickListener(null);
        boundLlEnterNumberView = null;
    }
}
