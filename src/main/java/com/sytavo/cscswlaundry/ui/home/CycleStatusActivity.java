/*
 * Shows machine status in an expandable list whose groups stay open, or a not-found text when
 * there is nothing to show. onCreate builds the adapter from statusMap and parentList inherited
 * from BaseActivity. Later MachineTimerEvent deliveries refresh an existing adapter, or, for tag 2
 * with data, create it. onCreate and each tag 2 event leave exactly one of the list and the
 * not-found text visible.
 */
package com.sytavo.cscswlaundry.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.adapters.MachineStatusAdapter;
import com.sytavo.cscswlaundry.models.MachineTimerEvent;
import com.sytavo.cscswlaundry.ui.BaseActivity;
import com.sytavo.cscswlaundry.utils.LogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CycleStatusActivity extends BaseActivity {
    private static final String TAG = "CycleStatusActivity";

    @BindView(R.id.elv_cycleStatus)
    ExpandableListView elvCycleStatus;
    @BindView(R.id.cycle_not_found)
    TextView cycleNotFound;

    /**
     * Null until data arrives, either in onCreate or in the first tag 2 event with a non-empty
     * data set; both event paths check it before use.
     */
    private MachineStatusAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_cycle_status);
        ButterKnife.bind(this);

        mNavigationView.getMenu().findItem(R.id.nav_cycle).setChecked(true);
        mTitle.setText(getText(R.string.title_cycle));

        // statusMap and parentList come from BaseActivity. With no entries, the method returns
        // before any adapter is created; a later tag 2 event with entries creates it.
        if (statusMap == null || statusMap.size() <= 0) {
            cycleNotFound.setVisibility(View.VISIBLE);
            elvCycleStatus.setVisibility(View.GONE);
            return;
        }

        mAdapter = new MachineStatusAdapter(this, statusMap, parentList);
        if (null != elvCycleStatus) {
            elvCycleStatus.setAdapter(mAdapter);
            // Every group is expanded up front, and the click listener below keeps them expanded.
            // An exception during expansion is only logged, so setup still continues.
            try {
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    elvCycleStatus.expandGroup(i);
                }
            } catch (Exception e) {
                LogUtils.i(TAG, "onClick: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Groups stay expanded: swallow group clicks
        elvCycleStatus.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
        cycleNotFound.setVisibility(View.GONE);
        elvCycleStatus.setVisibility(View.VISIBLE);
    }

    /**
     * EventBus calls this on the main thread, so it may touch views directly. An existing adapter
     * is refreshed with the event's data whatever the tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMachineFinish(MachineTimerEvent event) {
        if (null != mAdapter) {
            mAdapter.updateAdapter(event.getDataSet(), event.getParentList());
        }
        if (event.getTag() == 1) {

        } else if (event.getTag() == 2) {
            if (null != event.getDataSet() && event.getDataSet().size() > 0) {
                // The refresh above was skipped while mAdapter was null, so the adapter is built
                // here directly from the event's data.
                if (null == mAdapter) {
                    mAdapter = new MachineStatusAdapter(this, event.getDataSet(), event.getParentList());
                    elvCycleStatus.setAdapter(mAdapter);
                    for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                        elvCycleStatus.expandGroup(i);
                    }
                }
                cycleNotFound.setVisibility(View.GONE);
                elvCycleStatus.setVisibility(View.VISIBLE);
            } else {
                // A null or empty data set hides the list, even if an adapter already exists.
                cycleNotFound.setVisibility(View.VISIBLE);
                elvCycleStatus.setVisibility(View.GONE);
            }
        }
    }
}
