/*
 * Stand-in of the QuickAction popup menu library (net.londatiga.android), which no registry
 * serves: only the members this app calls. A small popup that lists the items and reports the
 * chosen one.
 */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final LinearLayout tracks;
    private final PopupWindow window;
    private final List<ActionItem> items = new ArrayList<ActionItem>();
    private OnActionItemClickListener listener;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        tracks = new LinearLayout(context);
        tracks.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        tracks.setBackgroundColor(Color.WHITE);
        window = new PopupWindow(tracks, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
    }

    public void addActionItem(ActionItem item) {
        final int pos = items.size();
        final int actionId = item.actionId;
        items.add(item);
        TextView view = new TextView(context);
        view.setText(item.title);
        view.setTextColor(Color.BLACK);
        view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(QuickAction.this, pos, actionId);
                }
                // Always closes the popup, whereas the library keeps it open after a click on an
                // item marked sticky.
                dismiss();
            }
        });
        tracks.addView(view);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // Always drops down below the anchor, whereas the library places the popup above or below
        // the anchor, with an arrow, depending on which side has room.
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }
}
