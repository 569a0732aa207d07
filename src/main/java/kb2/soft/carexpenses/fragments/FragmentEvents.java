/*
 * Builds the current vehicle's event list and hands it to FragmentItems.show. onCreateView reads
 * each event row, may drop events on a card's day limit, loads the source info, and sorts by due
 * days. The click listener finds the tapped event through the row tag. It then opens that event's
 * pattern or note row and passes the cursor to AddData.Do through the static AddData.c. The
 * database is opened and closed around each of the two reads.
 */
package kb2.soft.carexpenses.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.CalcEvent;
import kb2.soft.carexpenses.obj.ItemEvent;
import kb2.soft.carexpenses.obj.card.ItemCardEvents;

/**
 * The events of the current vehicle, as the recalculation stored them, soonest first. With a card
 * ("withCard", "cardParam", "cardDayCount") only those the card selects. A tap opens the pattern's
 * expenses or the note.
 */
public class FragmentEvents extends Fragment {

    public static FragmentEvents newInstance(Bundle args) {
        FragmentEvents fragment = new FragmentEvents();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recyclerview_fab, container, false);
        v.findViewById(R.id.fab_add).setVisibility(View.GONE);
        // The day filter applies only when both withCard is set and cardParam is PARAM_COMING; the
        // arguments must be set, because getArguments is used without a null check.
        boolean coming = getArguments().getBoolean("withCard") && getArguments().getInt("cardParam") == ItemCardEvents.PARAM_COMING;
        final List<ItemEvent> events = new ArrayList<ItemEvent>();
        AddData.openDB();
        // The _id order from the query is replaced by the sort below, but the stable sort keeps it
        // among events with equal due days.
        Cursor c = AddData.db.getEventFilteredSorted("_id", "id_vehicle=?", String.valueOf(AddData.CURRENT_VEH.ID));
        while (c.moveToNext()) {
            ItemEvent event = new ItemEvent();
            event.readSimple(c);
            // An event due exactly cardDayCount days away is kept; with a limit of 30, due in 30
            // stays and due in 31 is skipped.
            if (coming && CalcEvent.getDueDays(event) > getArguments().getInt("cardDayCount")) continue;
            // The periods, which the subtitles show, come from the source.
            if (event.EVENT_SRC == 0) event.updatePatInfo(); else event.updateNoteInfo();
            event.loadFields();
            events.add(event);
        }
        // The cursor is closed before closeDB, once every row has been copied into an ItemEvent.
        c.close();
        AddData.closeDB();
        Collections.sort(events, new Comparator<ItemEvent>() {
            @Override
            public int compare(ItemEvent a, ItemEvent b) {
                // Integer.compare gives ascending due days without the overflow risk of
                // subtracting two ints.
                return Integer.compare(CalcEvent.getDueDays(a), CalcEvent.getDueDays(b));
            }
        });
        FragmentItems.show(v, events, new View.OnClickListener() {
            @Override
            public void onClick(View row) {
                // The tag is the position set in onBindViewHolder, and it indexes this same list,
                // which was passed to show.
                ItemEvent event = events.get((Integer) row.getTag());
                AddData.openDB();
                Cursor cursor = event.EVENT_SRC == 0 ? AddData.db.getPat(event.ID_PATTERN) : AddData.db.getNote(event.ID_NOTE);
                cursor.moveToFirst();
                AddData.RESULT_LIST_FROM_FIRST = false;
                // The cursor is closed as soon as Do returns, so Do must take what it needs from
                // AddData.c before returning.
                AddData.c = cursor;
                if (event.EVENT_SRC == 0) AddData.Do(getActivity(), 19, 6); else AddData.Do(getActivity(), 43, 9);
                cursor.close();
                AddData.closeDB();
            }
        });
        return v;
    }
}
