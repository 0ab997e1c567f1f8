/*
 * Wraps the map view in a FrameLayout so touches can be watched before the map gets them. A press
 * tells the host activity that holding has started. A release tells it that holding has ended and,
 * if the press lasted more than SCROLL_TIME, asks it to update the map. The event is always passed
 * on to the normal dispatch afterwards, so the map still gets every touch.
 */
package com.valnenia.strefaparkowania;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableMapWrapper extends FrameLayout
{
    private static final long   SCROLL_TIME = 100L;	// minimum touch duration in milliseconds before onUpdateMapAfterUserInterection() is called
    private long                lastTouched = 0; //the time the user last put a finger on the map
    private UpdateMapAfterUserInterection updateMapAfterUserInterection;

    public interface UpdateMapAfterUserInterection {
        public void onHoldMapStarted();
        public void onHoldMapEnd();
        public void onUpdateMapAfterUserInterection();
    }

    public TouchableMapWrapper (Context context) {
        super(context);

        try
        {
            // The context must be a MapsActivity. Any other context fails the cast, which is
            // rethrown with a message naming that context.
            updateMapAfterUserInterection = (MapsActivity) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement UpdateMapAfterUserInterection");
        }
    }

    @Override
    public boolean dispatchTouchEvent (MotionEvent ev) {
        // Only exact ACTION_DOWN and ACTION_UP values match. Other actions pass straight through.
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Update time map was touched
                lastTouched = SystemClock.uptimeMillis();
                updateMapAfterUserInterection.onHoldMapStarted();
                break;

            case MotionEvent.ACTION_UP:
                // User released the map
                updateMapAfterUserInterection.onHoldMapEnd();
                // Example: a press at uptime 1000 ms and a release at 1150 ms gives 150 > 100, so
                // the map is updated. A release at 1080 ms is treated as a tap, and no update is
                // requested.
                if(SystemClock.uptimeMillis() - lastTouched > SCROLL_TIME)
                {
                    updateMapAfterUserInterection.onUpdateMapAfterUserInterection();
                }
                break;

        }
        return super.dispatchTouchEvent(ev);
    }

}
