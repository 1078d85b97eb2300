/*
 * Builds a two-level expandable list from the main menu's groups and reports each chosen entry to
 * the host through NavigationDrawerCallbacks after closing the drawer. onAttach takes the host as
 * the callback and onCreateView creates the list and its click handlers. setUp must then run to
 * fill mGroups and the adapter, whose rows line up index for index with mGroups. A group that is
 * itself a BaseSub has no children and is chosen by a click on its group row.
 */
package com.ixmenex.common.app;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixmenex.R;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The drawer: the main menu's groups, each opening to its entries. A group that is itself an entry
 * (a Sub standing as a group) is chosen at once.
 */
public class NavigationDrawerFragment extends Fragment {
    private static final String TITLE = "TITLE";

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ExpandableListView mListView;
    private List<AbstSubGroup> mGroups = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement NavigationDrawerCallbacks, or this cast throws
        // ClassCastException at attach.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = (ExpandableListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            AbstSubGroup group = mGroups.get(groupPosition);
            if (group instanceof BaseSub) {
                select((BaseSub) group);
                return true;
            }
            // Returning false lets the list expand or collapse an ordinary group as usual.
            return false;
        });
        mListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            select(mGroups.get(groupPosition).getSubs().get(childPosition));
            return true;
        });
        return mListView;
    }

    /**
     * Shows the groups of main (none for null) in the drawer of drawerLayout.
     */
    public void setUp(AbstMain main, int fragmentId, DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
        // setUp needs the list made in onCreateView, and openDrawer and select need the drawer
        // stored here.
        mGroups = main == null ? new ArrayList<>() : main.getGroups();

        List<Map<String, String>> groupData = new ArrayList<>();
        List<List<Map<String, String>>> childData = new ArrayList<>();
        for (AbstSubGroup group : mGroups) {
            groupData.add(Collections.singletonMap(TITLE, getString(group.getTitleRes())));
            List<Map<String, String>> children = new ArrayList<>();
            // A BaseSub group gets an empty child list so that both adapter lists keep one entry
            // per group; for example, a group with entries A and B followed by CMN_DOWNLOAD gives
            // childData [[A, B], []].
            if (!(group instanceof BaseSub)) {
                for (BaseSub sub : group.getSubs()) {
                    children.add(Collections.singletonMap(TITLE, getString(sub.getTitleRes())));
                }
            }
            childData.add(children);
        }
        mListView.setAdapter(new SimpleExpandableListAdapter(getActivity(),
                groupData, android.R.layout.simple_expandable_list_item_1, new String[]{TITLE}, new int[]{android.R.id.text1},
                childData, android.R.layout.simple_list_item_1, new String[]{TITLE}, new int[]{android.R.id.text1}));
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    private void select(BaseSub sub) {
        mDrawerLayout.closeDrawers();
        mCallbacks.onNavigationDrawerItemSelected(sub);
    }

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(BaseSub item);
    }
}
