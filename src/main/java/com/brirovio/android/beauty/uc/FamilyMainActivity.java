/*
 * Hosts the fan-club page inside a slide-to-close activity. onCreate inflates the layout, looks up
 * the page and the popup menu, fills the menu from a string array, and wires the title bar's left
 * button to close the activity. onResume refreshes the page each time the activity comes back to
 * the foreground.
 */
package com.brirovio.android.beauty.uc;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.widget.PopupMenuView;
import com.brirovio.android.beauty.widget.main.page.FamilyPage;

import java.util.Arrays;

/**
 * 粉会主页面的Activitiy。
 */
public class FamilyMainActivity extends BaseSlideClosableActivity {
    /** 粉会主页面. */
    private FamilyPage mFamilyPage;
    /** 粉会菜单. */
    private PopupMenuView mFamilyMenuView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_main);
        mFamilyPage = (FamilyPage) findViewById(R.id.uc_family_page);

        mFamilyMenuView = (PopupMenuView) findViewById(R.id.uc_family_menu);
        // The menu items come from the family_type string array in array order and are bound
        // together with the FAMILY_TYPE_CHANGE event type.
        mFamilyMenuView.bindItems(Arrays.asList(getResources()
                .getStringArray(R.array.family_type)),
                EventType.FAMILY_TYPE_CHANGE);
        Button back = (Button) findViewById(R.id.family_title_bar_left_btn);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate reloads the page also after returning from
        // another screen.
        mFamilyPage.refresh();
    }
}
