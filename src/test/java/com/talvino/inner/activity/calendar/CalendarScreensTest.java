/*
 * Runs the calendar screens end to end against the loopback server, with alice (10001) signed in
 * on the app and bob (10002) on a raw client. Screens are chained with AppHarness.start and next.
 * Results go back through returnResult, which parcels the intent. Schedules come from bob's client
 * or from ChatUtils.asyncCreateSchedule, and reached waits until both the server store and alice's
 * core hold one. Assertions read the server's Store.Schedule records, which the server updates in
 * place, the notifications bob receives, and the views.
 */
package com.talvino.inner.activity.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.prirator.tm.open.sdk.messages.protobuf.Head;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.viewmodel.CreateDeptFriendInfoVm;
import com.talvino.inner.view.adapter.CalendarSelectUserAdapter;
import com.talvino.inner.view.header.TMActionBar;
import com.talvino.inner.util.ChatUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.AllFriendGroupsVM;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;
import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.pojo.viewmodel.schedule.ScheduleInfoModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.util.SDKContants;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubs.server.RawClient;
import stubs.server.Store;

/** The calendar screens against the server stand-in: alice plans with bob. */
@RunWith(RobolectricTestRunner.class)
public class CalendarScreensTest {
    /**
     * As a class rule it starts the server once for the class. As a method rule it drains the main
     * looper after each test, because all tests share one signed-in core.
     */
    @ClassRule @Rule public static final TestRule SERVER = AppHarness.SERVER;

    /** alice on the main screen, once the core has what these screens read. */
    private static Activity signIn() throws Exception {
        // Every test starts here. The first test signs in through the login screen; later ones
        // reopen the main screen of the core that is already signed in.
        return AppHarness.session("alice", offered("10002"));
    }

    /** Whether the friend lists the screens show (the picker reads them once) hold this user, not just the store. */
    private static Callable<Boolean> offered(final String userId) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This is null until the core has friend groups. The poll then returns false, and
                // waitFor tries again.
                AllFriendGroupsVM friends = DataWatcher.getInstance().getAllFriendGroupsVM();
                if (friends != null) {
                    for (FriendInfoVM friend : friends.getAllFriendVM()) {
                        if (userId.equals(friend.getFriend().getFriendUserId())) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };
    }

    /** A reply from the server as the core's receiver hands it to its processor. */
    private static void reply(String cmd, com.google.protobuf.MessageLite body) throws Throwable {
        // Builds a TMProtocol from a header that names the command, with sequence id 1, plus the
        // serialized body. It hands this straight to the processor MTCmd maps the command to, with
        // no socket in between.
        MTCmd.parse(cmd).getProcessor().onMessage(new TMProtocol(
                Head.TMHeadMessage.newBuilder().setCmd(cmd).setCliSeqId(1).build().toByteArray(), body.toByteArray()));
    }

    /** The server's schedule with this title, or null. */
    private static Store.Schedule serverSchedule(String title) {
        // Holds the store's lock while scanning. Titles differ across this class's tests, so the
        // first match is the schedule the test made.
        synchronized (AppHarness.server().getStore()) {
            for (Store.Schedule schedule : AppHarness.server().getStore().schedules.values()) {
                if (schedule.title.equals(title)) {
                    return schedule;
                }
            }
        }
        return null;
    }

    /**
     * Hands the result the finished screen set back to the screen that started it, marshalled as
     * Android does (the screens share no objects).
     */
    private static void returnResult(Activity from, Activity to) {
        ShadowActivity finished = shadowOf(from);
        assertTrue(from.isFinishing());
        Intent data = null;
        if (finished.getResultIntent() != null) {
            // Writes the result intent to a Parcel and reads it back, so the receiving screen gets
            // an unmarshalled copy instead of the same object.
            Parcel parcel = Parcel.obtain();
            finished.getResultIntent().writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            data = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }
        // Delivers the result as if it answered the finished screen's own intent. It then runs
        // posted work so the receiving screen updates its views.
        shadowOf(to).receiveResult(from.getIntent(), finished.getResultCode(), data);
        AppHarness.idle();
    }

    /** Taps the day of this time in the month grid; returns the rows the calendar lists for it. */
    private static List<View> openDay(CalendarActivity calendar, long time) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTimeInMillis(time);
        CalendarView view = calendar.findViewById(R.id.calendarView);
        // Days of the neighbouring months are drawn in light gray. shown says whether the target
        // day lies in the selected month, so the chosen cell is one whose colour matches. For
        // example, with March selected and April 1 as the target, shown is false, so a gray "1"
        // cell is picked.
        boolean shown = day.get(java.util.Calendar.MONTH) + 1 == view.getSelectedCalendar().getMonth();
        TextView found = null;
        // Child 0 is not searched; each later child is treated as a row of TextView day cells.
        for (int row = 1; row < view.getChildCount(); row++) {
            ViewGroup cells = (ViewGroup) view.getChildAt(row);
            for (int i = 0; i < cells.getChildCount(); i++) {
                TextView cell = (TextView) cells.getChildAt(i);
                if (cell.getText().toString().equals(String.valueOf(day.get(java.util.Calendar.DAY_OF_MONTH)))
                        && (cell.getCurrentTextColor() != Color.LTGRAY) == shown) {
                    // There is no break, so when several cells match, the last one is tapped.
                    found = cell;
                }
            }
        }
        found.performClick();
        AppHarness.idle();
        return listed(calendar);
    }

    /** The rows the calendar lists for its selected day. */
    private static List<View> listed(CalendarActivity calendar) {
        List<View> rows = new ArrayList<>();
        ViewGroup list = calendar.findViewById(R.id.recyclerView);
        if (list.getVisibility() == View.VISIBLE) {
            // Measuring and laying out at a fixed 1080x1920 makes the list bind its rows as
            // children. A list that is not visible yields no rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.text_title)).getText().toString();
    }

    /** Bob plans a half-hour schedule with alice at this start, from his own client; alice's core has it. */
    private static Store.Schedule scheduleFromBob(RawClient bob, final String title, long start) throws Exception {
        // The schedule runs for 1800000 ms, half an hour. Adding 10001 as participant sends it to
        // alice's core.
        bob.send("CreateScheduleReq", Messages.CreateScheduleReq.newBuilder().setTitle(title).setContent("")
                .setStartTime(start).setEndTime(start + 1800000L).setRemindType(Messages.ScheduleRemindType.REMIND_NONE)
                .addUserIds("10001").build());
        return reached(title);
    }

    /** alice's schedule with bob an hour ahead, as CreateScheduleActivity.doComplete sends it; her core has it. */
    private static Store.Schedule aliceSchedule(final String title) throws Exception {
        // One hour ahead, 3600000 ms, so the schedule has not started when its detail screen
        // opens.
        long start = System.currentTimeMillis() + 3600000L;
        ScheduleInfoModel model = new ScheduleInfoModel();
        model.setTitle(title);
        model.setContent("");
        model.setStartDate(start);
        model.setEndDate(start + 1800000L);
        model.setRemindType("0");
        // Both ids go into the model and into the create call.
        ArrayList<String> users = new ArrayList<>(Arrays.asList("10002", "10001"));
        model.setSelectIds(users);
        // The show date is the calendar day of the start, formatted as yyyy-MM-dd.
        model.setShowTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(start));
        ChatUtils.asyncCreateSchedule(Pb2DbBean.toScheduleInfoDb(model), users);
        return reached(title);
    }

    /** The server's schedule of this title, once it has it and alice's core has it too. */
    private static Store.Schedule reached(String title) throws Exception {
        // The server needs the schedule for the assertions, and alice's core database needs it for
        // the calendar screens to list it.
        AppHarness.waitFor(() -> {
            Store.Schedule schedule = serverSchedule(title);
            return schedule != null && MTCoreData.getDefault().findScheduleInfoById("10001", schedule.id) != null;
        });
        return serverSchedule(title);
    }

    /** The calendar, the day of this schedule tapped, its row tapped: the detail screen. */
    private static ScheduleDetailActivity openDetail(Activity main, Store.Schedule schedule) throws Exception {
        // Every row with the schedule's title is clicked, and the next activity the calendar
        // starts is taken as the detail screen.
        CalendarActivity calendar = (CalendarActivity) AppHarness.start(new Intent(main, CalendarActivity.class));
        List<View> rows = openDay(calendar, schedule.startTime);
        for (View row : rows) {
            if (title(row).equals(schedule.title)) {
                row.performClick();
            }
        }
        return (ScheduleDetailActivity) AppHarness.next(calendar);
    }

    /**
     * Taps OK on the most recently shown dialog, which here is the confirmation a detail button
     * opens.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
    }

    @Test
    public void scheduleWithBobShowsOnItsDayOnTheServerAndAtBob() throws Exception {
        Activity main = signIn();
        RawClient bob = AppHarness.other("bob");
        final CalendarActivity calendar = (CalendarActivity) AppHarness.start(new Intent(main, CalendarActivity.class));

        // The calendar's right header button opens the create screen.
        calendar.findViewById(R.id.tv_right).performClick();
        final CreateScheduleActivity create = (CreateScheduleActivity) AppHarness.next(calendar);
        ((EditText) create.findViewById(R.id.tv_title_sechdule)).setText("Design review");

        create.findViewById(R.id.schedule_user_lin).performClick();
        SelectCalendarUserActivity select = (SelectCalendarUserActivity) AppHarness.next(create);
        ExpandableListView users = select.findViewById(R.id.create_groups_list);
        // Walks every group and child of the picker and clicks the child whose user id is 10002,
        // using its flat list position.
        for (int g = 0; g < users.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < users.getExpandableListAdapter().getChildrenCount(g); c++) {
                if ("10002".equals(((CreateDeptFriendInfoVm) users.getExpandableListAdapter().getChild(g, c)).getUserId())) {
                    users.performItemClick(null, users.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                }
            }
        }
        select.findViewById(R.id.create_sure).performClick();
        returnResult(select, create);
        // The count reads 2 after picking only bob, so the creator is counted as well.
        assertEquals("2人", ((TextView) create.findViewById(R.id.user_num)).getText().toString());

        ((TMActionBar) create.findViewById(R.id.sf_header)).mAction_right.performClick();
        // The create screen finishes some time after done is tapped, so the test polls instead of
        // checking at once.
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.isFinishing();
            }
        });
        Store.Schedule stored = serverSchedule("Design review");
        // The server's users list holds only the other participant, 10002.
        assertEquals("[10002]", stored.users.toString());
        assertEquals("Design review", Messages.ScheduleInfoNty.parseFrom(bob.await("ScheduleInfoNty").body).getScheduleInfo().getTitle());
        bob.close();

        // Back on the calendar, tapping the schedule's day must list the new title.
        returnResult(create, calendar);
        List<String> titles = new ArrayList<>();
        for (View row : openDay(calendar, stored.startTime)) {
            titles.add(title(row));
        }
        assertTrue(titles.toString(), titles.contains("Design review"));
    }

    @Test
    public void todaysScheduleIsListedWhenTheCalendarOpens() throws Exception {
        Activity main = signIn();
        RawClient bob = AppHarness.other("bob");
        java.util.Calendar today = java.util.Calendar.getInstance();
        // Sets today's date at 00:00:00. Calendar.set leaves MILLISECOND as it was, so the start
        // can sit a few hundred ms after midnight.
        today.set(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DAY_OF_MONTH), 0, 0, 0);
        scheduleFromBob(bob, "Morning sync", today.getTimeInMillis());
        bob.close();

        // No day is tapped; the rows checked are the ones the calendar lists when it opens.
        CalendarActivity calendar = (CalendarActivity) AppHarness.start(new Intent(main, CalendarActivity.class));
        List<String> titles = new ArrayList<>();
        for (View row : listed(calendar)) {
            titles.add(title(row));
        }
        assertTrue(titles.toString(), titles.contains("Morning sync"));
    }

    @Test
    public void participantCompletesBobsScheduleOnItsDetail() throws Exception {
        Activity main = signIn();
        RawClient bob = AppHarness.other("bob");
        // Starting an hour ahead keeps the schedule from having ended;
        // participantCannotCompleteAScheduleThatHasEnded covers the ended case.
        final Store.Schedule schedule = scheduleFromBob(bob, "Budget check", System.currentTimeMillis() + 3600000L);
        ScheduleDetailActivity detail = openDetail(main, schedule);

        // For a participant this button completes the schedule, and confirming the dialog sends
        // the request that reaches bob as DoneScheduleNty.
        detail.findViewById(R.id.text_detail_sure).performClick();
        confirm();
        Messages.DoneScheduleNty done = Messages.DoneScheduleNty.parseFrom(bob.await("DoneScheduleNty").body);
        bob.close();

        assertEquals("10001", done.getUserId());
        // schedule is the live store record returned by reached, so these reads see the server's
        // updates without fetching it again.
        assertEquals(Boolean.TRUE, schedule.done.get("10001"));
        assertEquals(1, schedule.status);
    }

    @Test
    public void creatorCancelsTheScheduleOnItsDetail() throws Exception {
        Activity main = signIn();
        RawClient bob = AppHarness.other("bob");
        Store.Schedule schedule = aliceSchedule("Offsite");
        final ScheduleDetailActivity detail = openDetail(main, schedule);

        // alice created this schedule, so the cancel button acts for the creator. bob's client
        // then gets ScheduleCanceledNty, and the detail screen closes.
        detail.findViewById(R.id.text_detail_cancel).performClick();
        confirm();
        Messages.ScheduleCanceledNty cancelled = Messages.ScheduleCanceledNty.parseFrom(bob.await("ScheduleCanceledNty").body);
        bob.close();
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });

        assertEquals(schedule.id, cancelled.getId());
        // Cancelling leaves status 3, while completing in
        // participantCompletesBobsScheduleOnItsDetail leaves 1.
        assertEquals(3, schedule.status);
    }

    @Test
    public void doneStaysOffForAnEmptyOrBlankTitle() throws Exception {
        Activity main = signIn();
        CalendarActivity calendar = (CalendarActivity) AppHarness.start(new Intent(main, CalendarActivity.class));
        calendar.findViewById(R.id.tv_right).performClick();
        CreateScheduleActivity create = (CreateScheduleActivity) AppHarness.next(calendar);
        EditText title = create.findViewById(R.id.tv_title_sechdule);
        View done = ((TMActionBar) create.findViewById(R.id.sf_header)).mAction_right;

        // Done starts disabled and then follows whether the title field has text.
        assertFalse(done.isEnabled());
        title.setText("Standup");
        assertTrue(done.isEnabled());
        title.setText("");
        assertFalse(done.isEnabled());
    }

    @Test
    public void titleKeepsTheFirstTypedLetterThatFitsAWeightOf100() throws Exception {
        Activity main = signIn();
        CalendarActivity calendar = (CalendarActivity) AppHarness.start(new Intent(main, CalendarActivity.class));
        calendar.findViewById(R.id.tv_right).performClick();
        CreateScheduleActivity create = (CreateScheduleActivity) AppHarness.next(calendar);
        EditText title = create.findViewById(R.id.tv_title_sechdule);
        StringBuilder letters = new StringBuilder();
        // With each of these letters counting one, 99 a's plus "bc" makes 101, one over 100. The
        // field keeps b, which fits, and drops c.
        for (int i = 0; i < 99; i++) {
            letters.append('a');
        }

        title.setText(letters);
        title.append("bc");

        assertEquals(letters + "b", title.getText().toString());
    }

    @Test
    public void creatorChangesTitleAndReminderOnTheEditScreen() throws Exception {
        Activity main = signIn();
        final Store.Schedule schedule = aliceSchedule("Roadmap");
        ScheduleDetailActivity detail = openDetail(main, schedule);
        // the creator's button on the detail edits the schedule
        detail.findViewById(R.id.text_detail_sure).performClick();
        final UpdateScheduleActivity update = (UpdateScheduleActivity) AppHarness.next(detail);
        ((EditText) update.findViewById(R.id.tv_title_update_sechdule)).setText("Roadmap review");

        update.findViewById(R.id.update_schedule_alarm_lin).performClick();
        ScheduleAlarmActivity alarm = (ScheduleAlarmActivity) AppHarness.next(update);
        ListView options = alarm.findViewById(R.id.choose_alarm_list);
        // Picks the option at position 3. The label below shows it as the 15-minute reminder,
        // which the server records as REMIND_15_MIN.
        options.performItemClick(null, 3, 3);
        AppHarness.idle();
        returnResult(alarm, update);
        assertEquals("提前15分钟", ((TextView) update.findViewById(R.id.update_user_alarm)).getText().toString());

        ((TMActionBar) update.findViewById(R.id.sf_header)).mAction_right.performClick();
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return update.isFinishing();
            }
        });
        // The live store record shows the new title and remind type once the update screen has
        // finished.
        assertEquals("Roadmap review", schedule.title);
        assertEquals(Messages.ScheduleRemindType.REMIND_15_MIN_VALUE, schedule.remindType);
    }

    @Test
    public void pickerListTakesAnEmptyListAfterAFullOne() throws Exception {
        // Opens the picker straight from the main screen after sign-in, when its list is already
        // filled.
        SelectCalendarUserActivity select = (SelectCalendarUserActivity) AppHarness.start(new Intent(signIn(), SelectCalendarUserActivity.class));
        ExpandableListView users = select.findViewById(R.id.create_groups_list);
        assertTrue(users.getCount() > 0);

        ((CalendarSelectUserAdapter) users.getExpandableListAdapter()).setDataSrc(new ArrayList<>());
        users.requestLayout();
        users.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        users.layout(0, 0, 1080, 1920);

        assertEquals(0, users.getCount());
    }

    @Test
    public void friendWhoseInfoIsHandledAfterTheGroupsIsStillOffered() throws Throwable {
        signIn();
        // The core handles each reply on a thread of its own: here alice's friend groups, now
        // with dave beside bob, are handled before dave's friend info is stored.
        Messages.FriendGroupsRsp.Builder groups = Messages.FriendGroupsRsp.newBuilder().setTimestamp(System.currentTimeMillis());
        // The groups reply is rebuilt from what the core holds, skipping device groups and listing
        // each friend by id. 10004 is added to the group that holds 10002.
        String bobs = null;
        for (FriendGroupsModel group : MTCoreData.getDefault().getAllFriendGroupsModel().getFriendGroups()) {
            if (group.getFriendGroupType() == SDKContants.FriendGroupType_device) {
                continue;
            }
            Messages.FriendGroupRsp.Builder g = Messages.FriendGroupRsp.newBuilder().setFriendGroupId(group.getFriendGroupId())
                    .setFriendGroupName(group.getFriendGroup().getFriendGroupName())
                    .setFriendGroupType(Messages.FriendGroupType.forNumber((int) group.getFriendGroupType()));
            for (FriendModel friend : group.getFriendsList()) {
                g.addFriends(Messages.FriendStatusRsp.newBuilder().setFriendUserId(friend.getFriend().getFriendUserId()));
            }
            // Keeps bob's group id, because the friend info reply below names that group for
            // 10004.
            if (group.indexOf("10002") >= 0) {
                bobs = group.getFriendGroupId();
                g.addFriends(Messages.FriendStatusRsp.newBuilder().setFriendUserId("10004"));
            }
            groups.addFriendGroups(g);
        }
        // The groups reply is handled first, while 10004 is still unknown. The lists must end up
        // offering 10004 and still offer 10002.
        reply("FriendGroupsRsp", groups.build());
        reply("FriendInfoRsp", Messages.FriendInfoRsp.newBuilder().setFriendGroupId(bobs)
                .setFriend(Messages.UserInfoRsp.newBuilder().setUserId("10004").setUserNickName("Dave Sun")).build());

        AppHarness.waitFor(offered("10004"));
        assertTrue(offered("10002").call());
    }

    @Test
    public void participantCannotCompleteAScheduleThatHasEnded() throws Exception {
        Activity main = signIn();
        RawClient bob = AppHarness.other("bob");
        // The schedule started two minutes ago and ended one minute later, so it is over when the
        // detail screen opens.
        long start = System.currentTimeMillis() - 120000L;
        bob.send("CreateScheduleReq", Messages.CreateScheduleReq.newBuilder().setTitle("Missed call").setContent("")
                .setStartTime(start).setEndTime(start + 60000L).setRemindType(Messages.ScheduleRemindType.REMIND_NONE)
                .addUserIds("10001").build());
        Store.Schedule schedule = reached("Missed call");
        bob.close();
        ScheduleDetailActivity detail = openDetail(main, schedule);

        // For an ended schedule the button opens a single-button dialog instead of completing.
        // After OK the button is hidden, and the server still has alice not done.
        detail.findViewById(R.id.text_detail_sure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_ok).performClick();
        AppHarness.idle();

        assertEquals(View.GONE, detail.findViewById(R.id.text_detail_sure).getVisibility());
        assertEquals(Boolean.FALSE, schedule.done.get("10001"));
    }

    @Test
    public void scheduleFromTheFirstToTheFirstOfNextMonthIsListedOnTheDaysBetween() throws Exception {
        Activity main = signIn();
        RawClient bob = AppHarness.other("bob");
        java.util.Calendar first = java.util.Calendar.getInstance();
        // Runs from 09:00 on the first of this month to 09:00 on the first of next month.
        first.set(first.get(java.util.Calendar.YEAR), first.get(java.util.Calendar.MONTH), 1, 9, 0, 0);
        java.util.Calendar next = (java.util.Calendar) first.clone();
        next.add(java.util.Calendar.MONTH, 1);
        bob.send("CreateScheduleReq", Messages.CreateScheduleReq.newBuilder().setTitle("Month plan").setContent("")
                .setStartTime(first.getTimeInMillis()).setEndTime(next.getTimeInMillis())
                .setRemindType(Messages.ScheduleRemindType.REMIND_NONE).addUserIds("10001").build());
        final Store.Schedule schedule = reached("Month plan");
        bob.close();
        // the participants are stored after the schedule's days
        AppHarness.waitFor(() -> !MTCoreData.getDefault().findAllUserByScheduleId("10001", schedule.id).isEmpty());

        CalendarActivity calendar = (CalendarActivity) AppHarness.start(new Intent(main, CalendarActivity.class));
        List<String> titles = new ArrayList<>();
        // One day, 86400000 ms, after the start falls on the second of the month, between the two
        // ends.
        for (View row : openDay(calendar, first.getTimeInMillis() + 86400000L)) {
            titles.add(title(row));
        }
        assertTrue(titles.toString(), titles.contains("Month plan"));
    }
}
