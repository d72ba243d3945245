/*
 * Binds rows of GroupMemberSearchAppendAdapter one at a time, outside any RecyclerView, and checks
 * what each row shows. person() builds a type 0 bean with the given alias, nick and the two flags.
 * bind() creates and binds a holder for one position inside a bare FrameLayout parent. tick()
 * reports which drawable resource the status box's background was loaded from.
 */
package com.talvino.inner.activity.main.search.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.search.allstaff.AllStaffRecyclerBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The member-picking list: people rows show their name and a tick for their state, a row of type
 * -1 is a line of text.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberSearchAppendAdapterTest {

    /**
     * name is set to the id, so the shown name asserted below must come from the alias and nick.
     */
    private static AllStaffRecyclerBean person(String id, String alias, String nick, boolean enable, boolean selector) {
        AllStaffRecyclerBean bean = new AllStaffRecyclerBean();
        bean.setId(id);
        bean.setType(0);
        bean.setName(id);
        bean.setUserAlias(alias);
        bean.setNickName(nick);
        bean.setEnable(enable);
        bean.setSelector(selector);
        bean.setDepartInfo("Engineering");
        return bean;
    }

    private static View bind(GroupMemberSearchAppendAdapter adapter, int position) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The holder's view type comes from getItemViewType for the position, so the type -1 bean
        // at position 3 gets the text-line layout.
        BaseViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static int tick(View row) {
        // getCreatedFromResId is Robolectric's record of the resource a drawable came from, so
        // ticks are compared by drawable id, not by pixels.
        return shadowOf(row.findViewById(R.id.cb_invite_menber_status).getBackground()).getCreatedFromResId();
    }

    @Test
    public void rowsShowNameTickStateAndTextLines() {
        AllStaffRecyclerBean note = new AllStaffRecyclerBean();
        note.setType(-1);
        note.setName("no local results");
        GroupMemberSearchAppendAdapter adapter = new GroupMemberSearchAppendAdapter(new ArrayList<>(Arrays.asList(
                person("bob", "Li", "Bob Li", true, true),
                person("carol", null, "Carol Zhao", true, false),
                person("dave", null, "Dave Chen", false, true),
                note)));

        View bob = bind(adapter, 0);
        // With alias "Li" and nick "Bob Li", the row shows the alias followed by the nick in
        // parentheses: "Li(Bob Li)".
        assertEquals("Li(Bob Li)", ((TextView) bob.findViewById(R.id.tv_all_staff_name)).getText().toString());
        assertEquals("Engineering", ((TextView) bob.findViewById(R.id.tv_all_staff_desc)).getText().toString());
        assertEquals(R.drawable.userselected, tick(bob));
        // Carol can be picked but is not selected, so her box shows the unselected tick.
        assertEquals(R.drawable.userunselected, tick(bind(adapter, 1)));
        // a member who can't be picked shows the "already in" tick, selected or not
        assertEquals(R.drawable.existselect_big, tick(bind(adapter, 2)));

        // A bean of type -1 maps to view type 1, whose layout has the tv_empty_data line showing
        // the bean's name.
        assertEquals(1, adapter.getItemViewType(3));
        assertEquals("no local results", ((TextView) bind(adapter, 3).findViewById(R.id.tv_empty_data)).getText().toString());
    }
}
