/*
 * Lets the user drag the service's floating view. Each move shifts the window layout position by
 * how far the finger has travelled, and lifting the finger saves the final position through the
 * service.
 */
package com.belbeno.galaxychargingcurrent;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class WidgetTouchListener implements View.OnTouchListener {

    final DataUpdatesService service;
    final WindowManager.LayoutParams params;
    final WindowManager windowManager;

    private int startX;

    private int startY;
    private float startRawX;
    private float startRawY;

    WidgetTouchListener(DataUpdatesService service, WindowManager.LayoutParams params, WindowManager windowManager) {
        this.service = service;
        this.params = params;
        this.windowManager = windowManager;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // handle drag
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view moves under the finger, which
                // would skew view-relative ones.
                startX = this.params.x;
                startY = this.params.y;
                startRawX = event.getRawX();
                startRawY = event.getRawY();

                return true;
            case MotionEvent.ACTION_UP:
                this.service.saveChatHeadPosition(new Point(this.params.x, this.params.y));

                return true;
            case MotionEvent.ACTION_MOVE:
                // For example, start x 100 and a finger moving from 300 to 350 places the window
                // at 150.
                this.params.x = startX + (int) (event.getRawX() - startRawX);
                this.params.y = startY + (int) (event.getRawY() - startRawY);

                this.windowManager.updateViewLayout(this.service.chatHeadView, this.params);

                return true;
        }
        // Other actions are not consumed; the handled ones return true so later events in the
        // gesture keep arriving.
        return false;
    }
}
