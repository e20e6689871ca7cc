/*
 * Shows the selected value in an overlay window while charging. update is the entry point: it
 * removes the overlay or builds it lazily, then refreshes its text. The view is created once with
 * the colours and window flags read at that moment, and reload drops it so the next update
 * rebuilds it. Dragging moves the window through the shared LayoutParams, and release stores the
 * spot that getPosition restores on the next build.
 */
package com.belbeno.galaxychargingcurrent.model;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belbeno.galaxychargingcurrent.R;

/**
 * The floating chat head: shows the chosen field's value over other apps while charging. It can
 * be dragged, and the place it is dropped at is saved as "x,y".
 */
public class ChatHeadController {

    private final AppSettings settings;
    private final ChargeMonitor monitor;
    private final Context context;
    /**
     * addView, updateViewLayout and removeView all go through this one instance.
     */
    private final WindowManager windowManager;
    /**
     * Non-null exactly while the overlay is attached to the window manager.
     */
    private View chatHeadView = null;

    public ChatHeadController(AppSettings settings, ChargeMonitor monitor, Context context) {
        this.settings = settings;
        this.monitor = monitor;
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Removes the overlay when not charging or turned off; otherwise shows it with the current
     * value. Returns true while it is shown.
     */
    public boolean update(boolean isCharging) {
        // The setting is checked on every call, so turning the switch off takes effect on the next
        // update without a reload.
        if (!isCharging || !settings.isChatHeadsEnabled()) {
            remove();
            return false;
        }

        // Later updates only change the text, so colours and flags chosen at creation stay until
        // reload.
        if (chatHeadView == null)
            chatHeadView = createView();

        TextView value = (TextView) chatHeadView.findViewById(R.id.txview_value);
        // For example, field 2 shows the now current with its unit.
        value.setText(monitor.formatValue(settings.getSelectedField(), true));
        return true;
    }

    // Drops the overlay, so the next update builds it with the present settings.
    public void reload() {
        remove();
    }

    private void remove() {
        if (chatHeadView != null) {
            // The null check makes remove do nothing when no overlay is attached; removeView on a
            // view that is not attached would throw.
            windowManager.removeView(chatHeadView);
            chatHeadView = null;
        }
    }

    private View createView() {
        // Inflated with no parent because the window manager, not a view tree, holds the view.
        final View view = LayoutInflater.from(context).inflate(R.layout.notification_chat_head, null);
        view.setBackgroundColor(settings.getChatHeadBackgroundColor());
        ((TextView) view.findViewById(R.id.txview_value)).setTextColor(settings.getChatHeadTextColor());

        // From API 26 (O) overlays must use TYPE_APPLICATION_OVERLAY, and older versions use
        // TYPE_PHONE. Both need the draw-over-other-apps permission.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // NOT_FOCUSABLE leaves key input with the app underneath. NOT_TOUCH_MODAL passes touches
        // outside the head on to other windows.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // over the system bar: place it in screen coordinates, status bar included
        if (settings.isOverlayEnabled())
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type, flags, PixelFormat.TRANSLUCENT);

        Point position = getPosition();
        // TOP|LEFT makes x and y offsets from the top-left corner, the same frame the saved "x,y"
        // uses.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = position.x;
        params.y = position.y;
        // The view is attached before the listener is set, because the listener calls
        // updateViewLayout, which needs an attached view.
        windowManager.addView(view, params);

        // Dragging works by deltas. On down the listener stores the window position and the raw
        // touch point, and each move sets the window to the start plus the finger's travel. For
        // example, a start of 100,50, a down at 300,400 and a move to 330,380 give 130,30.
        view.setOnTouchListener(new View.OnTouchListener() {
            private int startX;
            private int startY;
            private float startRawX;
            private float startRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = params.x;
                        startY = params.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        params.x = startX + (int) (event.getRawX() - startRawX);
                        params.y = startY + (int) (event.getRawY() - startRawY);
                        windowManager.updateViewLayout(view, params);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // saved only on release, not on every move
                        settings.setChatHeadPosition(params.x + "," + params.y);
                        return true;
                }
                // Other actions, such as ACTION_CANCEL, are not consumed and leave the saved
                // position unchanged.
                return false;
            }
        });
        return view;
    }

    /**
     * The saved "x,y", or the top centre of the screen when none was saved. A coordinate that is
     * not a number puts the head at 0,0.
     */
    private Point getPosition() {
        String saved = settings.getChatHeadPosition();
        Point point = new Point();
        // Only an empty string counts as never placed. On a display 1080 pixels wide the default
        // is 540,0, which puts the head's left edge, not its middle, at the centre.
        if (saved.isEmpty()) {
            windowManager.getDefaultDisplay().getSize(point);
            point.x = point.x / 2;
            point.y = 0;
        } else {
            // "120,-40" gives 120,-40. "a,5" gives 0,0, because a failure in either parse resets
            // both coordinates.
            String[] coords = saved.split(",");
            try {
                point.x = Integer.parseInt(coords[0]);
                point.y = Integer.parseInt(coords[1]);
            } catch (NumberFormatException e) {
                point.x = 0;
                point.y = 0;
            }
        }
        return point;
    }
}
